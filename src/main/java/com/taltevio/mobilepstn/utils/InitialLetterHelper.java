/*
 * Maps a display name to a single upper-case index letter, using only its first character. Blank
 * names and a leading digit give "#", and ASCII letters are upper-cased. Other characters are
 * looked up in pinyin4j, with a few polyphonic characters forced to a fixed letter. A character
 * with no reading gives a string holding the NUL character.
 */
package com.taltevio.mobilepstn.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class InitialLetterHelper {
    
	HanyuPinyinOutputFormat pinyinDict;
	
	public InitialLetterHelper() {
		this.pinyinDict = new HanyuPinyinOutputFormat();
	}
	
	/**
	 * 获取拼音首字母
	 */
	public final String getInitial(String displayName) {
		String target = "";
		// Whitespace-only names count as blank, so "  " gives "#".
		if (TextUtils.isEmpty(displayName) || displayName.trim().length() == 0) {
			target = "#";
			return target;
		}

		// 数字开头的返回#
		boolean number = true;
		// number_str holds one character, so the loop checks only the first character: "9abc"
		// gives "#", while "a9" gives "A".
		String number_str = String.valueOf(displayName.charAt(0));
		for (int i = number_str.length() - 1; i >= 0; i--) {
			char chr = number_str.charAt(i);
			if (chr < '0' || chr > '9') {
				number = false;
				break;
			}
		}
		char firstChar = displayName.charAt(0);
		boolean letter = (firstChar >= 'A' && firstChar <= 'Z')
				|| (firstChar >= 'a' && firstChar <= 'z'); // 字母开头
		if (number) {
			target = "#";
			return target;
		}
		if (letter) {
			char head = displayName.charAt(0);
			// 97 to 122 are 'a' to 'z', and subtracting 32 gives the capital, so 'm' (109) becomes
			// 'M' (77).
			if (head >= 97 && head <= 122) {
				head -= 32;
				return String.valueOf((char) head);
			} else {
				return String.valueOf((char) head);
			}
		}

		// These options are set on every call. WITH_V writes ü as v and WITHOUT_TONE drops tone
		// digits, so a reading starts with a plain letter.
		pinyinDict.setVCharType(HanyuPinyinVCharType.WITH_V);
		pinyinDict.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		char firstPinyinVal = displayName.charAt(0);

		try {
			String str[] = PinyinHelper.toHanyuPinyinStringArray(
					firstPinyinVal, pinyinDict);
			// A null array means the character has no Hanyu reading, for example punctuation, and
			// the method falls through to the NUL result.
			if (null != str) {
				if ('\u533a' == firstPinyinVal || '\u54e6' == firstPinyinVal) {
					target = "O";
					return target;
				}// '区' '哦' 归为O
				if ('\u67e5' == firstPinyinVal || '\u66fe' == firstPinyinVal
						|| '\u7fdf' == firstPinyinVal) {
					target = "Z";
					return target;
				}// '查' '曾' '翟' 归为Z
				if ('\u4ec7' == firstPinyinVal) {
					target = "Q";
					return target;
				}// '仇' 归为Q
				if ('\u5355' == firstPinyinVal || '\u6298' == firstPinyinVal) {
					target = "S";
					return target;
				}// '单' '折' 归为S
				
				if ('\u91cd' == firstPinyinVal)	{	//“重”字归为C 
					target = "C";
					return target;
				}
				if ('\u89e3' == firstPinyinVal)	{	//“解”字归为X 
					target = "X";
					return target;
				}
				
				// Runs once and takes the first letter of the first reading returned.
				for (int i = 0; i < 1; i++) {
					target += str[i].charAt(0);
				}
				char chr = target.charAt(0);
				if (chr >= 'a' && chr <= 'z') {
					chr -= 32;
					return String.valueOf(chr);
				} else {
					return String.valueOf(chr);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
			// A bad format combination is logged and files the name under "#".
			Logger.error("PinYinUtils ", "解析错误");
			target = "#";
			return target;
		}
		// 查不到拼音时返回空字符
		return String.valueOf('\0');
	}

}
