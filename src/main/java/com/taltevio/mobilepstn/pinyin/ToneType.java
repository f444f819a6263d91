package com.taltevio.mobilepstn.pinyin;

public final class ToneType {
	/**
	 * Only these three instances can exist, so compare tone styles by identity.
	 */
	public static final ToneType TONE_NUMBER   = new ToneType("WITH_TONE_NUMBER");
	public static final ToneType WITHOUT_TONE = new ToneType("WITHOUT_TONE");
	public static final ToneType TONE_MARK     = new ToneType("WITH_TONE_MARK");
	protected String name;

	private ToneType(String type){
		name = type;
	}
}
