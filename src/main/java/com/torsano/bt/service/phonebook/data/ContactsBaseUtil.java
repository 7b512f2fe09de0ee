/*
 * Turns contact names into pinyin for searching and sorting, one char at a time, through pinyin4j
 * with one shared lower-case, toneless format. pinyinOf takes only the first reading of a
 * character that has several, so getPinyin and getInitials always agree for the same name.
 */
package com.torsano.bt.service.phonebook.data;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of contact names, for searching and sorting them.
 */
public class ContactsBaseUtil {
	/**
	 * Shared by every call; the static block below configures it once, and nothing changes it
	 * afterwards.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Each Chinese character as its toneless lower-case pinyin, other characters as they are.
	 */
	public static String getPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		// name must not be null, because toCharArray is called on it; an empty name gives an empty
		// string.
		for (char c : name.toCharArray()) {
			String pinyin = pinyinOf(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * The first letter of each Chinese character's pinyin, other characters as they are.
	 */
	public static String getInitials(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String pinyin = pinyinOf(c);
			// For example, two characters read as zhang and san give zs, while a Latin letter or
			// digit is copied unchanged.
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}

	/** The first reading of a Chinese character, or null for any other character. */
	private static String pinyinOf(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// A null or empty array means the char has no reading, so the caller appends the char
			// itself.
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// A rejected format is handled in the same way as a char with no reading.
			return null;
		}
	}
}
