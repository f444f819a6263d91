package com.taltevio.mobilepstn.pinyin;

public final class CaseType {
	/**
	 * Fixed instances used in place of an enum. The private constructor makes reference comparison
	 * enough.
	 */
	public static final CaseType UPPERCASE = new CaseType("UPPERCASE");
	public static final CaseType LOWERCASE = new CaseType("LOWERCASE");
	protected String name;
	
	private CaseType(String n){
		name = n;
	}
}
