/*
 * Loads the speexfixed native library when constructed and declares nothing else.
 */
package com.taltevio.mobilepstn.utils;

public final class SpeexFixedLoader {
	
    public SpeexFixedLoader() {
        System.loadLibrary("speexfixed");
	}
}
