/*
 * Turns text into a lowercase sort key: each Chinese character becomes its toneless pinyin, and
 * every other character is just lowercased. One pinyin4j format is shared by all calls.
 */
package com.quavitia.dlna.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort keys for the media DB: Chinese characters become their pinyin, other characters stay.
 */
public class StringHelper {

	/**
	 * Shared by every call and set only in the static block below.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * "周杰伦 Jay" gives "zhoujielun jay"; null gives null.
	 */
	public static String getPingYin(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, which sends them to
				// the lowercase branch.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination ignored) {
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings takes the first one, and syllables are joined
				// without spaces.
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
