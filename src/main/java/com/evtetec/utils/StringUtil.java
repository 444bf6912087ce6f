/*
 * Blank test: null, empty and whitespace-only strings all give false.
 */
package com.evtetec.utils;

public final class StringUtil {
	private StringUtil() {
	}

	/** 不为 null 且不是空白. */
	public static boolean hasValue(String s) {
		return s != null && s.trim().length() > 0;
	}
}
