package com.taltevio.mobilepstn.pinyin;

public final class OutputFormat {
	private VCharType vCharType;
	private CaseType caseType;
	private ToneType toneType;

	/**
	 * Defaults are U_AND_COLON, LOWERCASE and TONE_NUMBER. Only case has no setter here.
	 */
	public OutputFormat(){
		vCharType = VCharType.U_AND_COLON;
		caseType = CaseType.LOWERCASE;
		toneType = ToneType.TONE_NUMBER;
	}
	
	public CaseType getCaseType() {
		return caseType;
	}

	public void setToneType(ToneType toneType) {
		this.toneType = toneType;
	}

	public void setVCharType(VCharType type) {
		vCharType = type;
	}

	public ToneType getToneType() {
		return toneType;
	}

	public VCharType getVCharType() {
		return vCharType;
	}
}
