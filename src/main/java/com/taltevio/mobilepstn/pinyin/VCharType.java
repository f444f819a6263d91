package com.taltevio.mobilepstn.pinyin;

public final class VCharType {
	/**
	 * Only these three instances can exist, so identity comparison is enough.
	 */
	public static final VCharType U_AND_COLON = new VCharType("WITH_U_AND_COLON");
	public static final VCharType V = new VCharType("WITH_V");
	public static final VCharType U_UNICODE = new VCharType("WITH_U_UNICODE");

	protected String name;
	private VCharType(String name){
		this.name = name;
	}
}
