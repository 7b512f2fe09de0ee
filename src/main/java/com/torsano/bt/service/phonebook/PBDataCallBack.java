/*
 * Callback a client supplies to BTPhoneBook to receive pull progress and the lists read from the
 * contacts and call log providers.
 */
package com.torsano.bt.service.phonebook;

import com.torsano.bt.service.phonebook.data.ContactsData;

import java.util.ArrayList;

public interface PBDataCallBack {
	//state: PULL_START/PULL_END,type:PB,CALLHISTORY/ICH,OCH,MCH
	public void onDataStateChanged(int state,int type,int count);
	//path:PB,CALLHISTORY/ICH,OCH,MCH
	public void onPbDatasChanged(int path, ArrayList<ContactsData> datas);
}
