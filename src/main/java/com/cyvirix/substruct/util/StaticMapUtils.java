package com.cyvirix.substruct.util;

public class StaticMapUtils {
	/**
	 * Starts a builder for a static map centred on center.
	 */
	public static StaticMapUtils$StaticMapUrlBuilder createUrlBuilder(String center) {
		return new StaticMapUtils$StaticMapUrlBuilder(center);
	}
}
