/*
 * A mutable holder for one contact or call-log row. The type is fixed when the object is built;
 * the name, the number, both pinyin forms and the call date and time are set afterwards and stay
 * null until then.
 */
package com.torsano.bt.service.phonebook.data;

/**
 * One contact or call-log entry, as BTPhoneBook reads it and hands it to PBDataCallBack.
 */
public class ContactsData {
	/**
	 * This is the only field set by the constructor, so an entry's type cannot change once it
	 * exists.
	 */
	private final int mType;
	private String mName;
	private String mNumber;
	private String mNamePinyin;
	private String mNameInitial;
	/**
	 * The date and the time are kept as the strings they were given, with no parsing or format
	 * applied here.
	 */
	private String mCallDate;
	private String mCallTime;

	public ContactsData(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public String getNamePinyin() {
		return mNamePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		mNamePinyin = namePinyin;
	}

	public String getNameInitial() {
		return mNameInitial;
	}

	public void setNameInitial(String nameInitial) {
		mNameInitial = nameInitial;
	}

	public String getCallDate() {
		return mCallDate;
	}

	public void setCallDate(String callDate) {
		mCallDate = callDate;
	}

	public String getCallTime() {
		return mCallTime;
	}

	public void setCallTime(String callTime) {
		mCallTime = callTime;
	}
}
