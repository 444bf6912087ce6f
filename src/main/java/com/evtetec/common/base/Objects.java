/*
 * Null-safe equality check: two nulls count as equal.
 */
package com.evtetec.common.base;

public final class Objects {
	private Objects() {
	}

	/** 两个对象是否相等, 可以为 null. */
	public static boolean equal(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
