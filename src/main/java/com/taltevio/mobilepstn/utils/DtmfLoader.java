/*
 * Loads the dtmfcode native library when constructed and declares nothing else.
 */
package com.taltevio.mobilepstn.utils;

public final class DtmfLoader {
	
    public DtmfLoader() {
        System.loadLibrary("dtmfcode");
	}
}
