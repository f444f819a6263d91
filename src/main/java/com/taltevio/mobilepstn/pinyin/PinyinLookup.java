package com.taltevio.mobilepstn.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Looks up the Hanyu pinyin readings of one character through pinyin4j 2.5.0, formatted as the
 * given OutputFormat says. A character with no reading gives null.
 */
public final class PinyinLookup {

	public String[] getPinyins(char c, OutputFormat format) throws FormatException {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(format.getCaseType() == CaseType.UPPERCASE
				? HanyuPinyinCaseType.UPPERCASE : HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(format.getToneType() == ToneType.WITHOUT_TONE ? HanyuPinyinToneType.WITHOUT_TONE
				: format.getToneType() == ToneType.TONE_MARK ? HanyuPinyinToneType.WITH_TONE_MARK
				: HanyuPinyinToneType.WITH_TONE_NUMBER);
		f.setVCharType(format.getVCharType() == VCharType.V ? HanyuPinyinVCharType.WITH_V
				: format.getVCharType() == VCharType.U_UNICODE ? HanyuPinyinVCharType.WITH_U_UNICODE
				: HanyuPinyinVCharType.WITH_U_AND_COLON);
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, f);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new FormatException(e.getMessage());
		}
	}
}
