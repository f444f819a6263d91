package com.taltevio.mobilepstn.utils;

import com.taltevio.mobilepstn.pinyin.OutputFormat;
import com.taltevio.mobilepstn.pinyin.PinyinLookup;
import com.taltevio.mobilepstn.pinyin.ToneType;

public final class PinyinConverter {

    private OutputFormat dictionary = null;
	private String[] pinyins;
	PinyinLookup lookup;
	
	public PinyinConverter() {
		this.dictionary = new OutputFormat();
        this.dictionary.setToneType(ToneType.WITHOUT_TONE);
        this.pinyins = null;
        this.lookup = new PinyinLookup();
	}
	
	/**
	 * Takes the first reading of a character with several readings; returns null when the lookup
	 * gives none.
	 */
	private String getPinyin(char c) {
		try {
			pinyins = lookup.getPinyins(c, dictionary);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pinyins == null ? null : pinyins[0];
	}
	
	/**
	 * Characters without a reading are copied unchanged, and the whole result is lower-cased at
	 * the end.
	 */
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
		return pinyin.toString().toLowerCase();
	}
	
}
