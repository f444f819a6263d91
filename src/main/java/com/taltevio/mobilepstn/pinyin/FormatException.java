package com.taltevio.mobilepstn.pinyin;

/**
 * Checked exception that carries only a message string.
 */
public final class FormatException extends Exception {

	public FormatException(String message) {
		super(message);
	}

}
