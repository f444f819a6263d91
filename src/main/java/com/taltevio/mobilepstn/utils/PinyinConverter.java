/*
 * Converts a string to lower-case toneless pinyin. Each character with a Hanyu reading is replaced
 * by its first reading and all others are kept, so "Li明" gives "liming".
 */
package com.taltevio.mobilepstn.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public final class PinyinConverter {

    private HanyuPinyinOutputFormat dictionary = null;
	private String[] pinyins;
	
	public PinyinConverter() {
		this.dictionary = new HanyuPinyinOutputFormat();
        this.dictionary.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        this.pinyins = null;
	}
	
	/**
	 * Polyphonic characters yield their first reading. Null means the library returned no reading.
	 */
	private String getPinyin(char c) {
		try {
			pinyins = PinyinHelper.toHanyuPinyinStringArray(c, dictionary);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pinyins == null ? null : pinyins[0];
	}
	
	public final String toPinyin(String str) {
		StringBuilder pinyin = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			String py = getPinyin(str.charAt(i));
			if (py == null) {
				pinyin.append(str.charAt(i));
				continue;
			}
			pinyin.append(py);
		}
		// Readings are joined without separators, and kept characters are lower-cased too, so "AB"
		// gives "ab".
		return pinyin.toString().toLowerCase();
	}
	
}
