package com.taltevio.mobilepstn.pinyin;

import java.io.BufferedInputStream;

public class ResourceLoader {
	/**
	 * Relative names resolve against this class's package; a leading slash means the classpath
	 * root.
	 */
	static BufferedInputStream openResource(String resource) {
		return new BufferedInputStream(ResourceLoader.class.getResourceAsStream(resource));
	}
}
