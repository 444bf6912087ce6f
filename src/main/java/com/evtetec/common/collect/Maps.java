/*
 * Creates an empty HashMap whose type arguments come from the caller's target type.
 */
package com.evtetec.common.collect;

import java.util.HashMap;

public final class Maps {
	private Maps() {
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
