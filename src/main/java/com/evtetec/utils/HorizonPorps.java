/*
 * Reads keys from the horizon properties file through the shared cache; the URL prefix and suffix
 * are null when unset.
 */
package com.evtetec.utils;

import com.evtetec.profile.AppConfig;

/** horizon.properties 的配置. */
public final class HorizonPorps {
	private HorizonPorps() {
	}

	public static String getConfig(String key) {
		return AppConfig.get("horizon", key);
	}

	public static String getUrlPrefix() {
		return getConfig("url.prefix");
	}

	public static String getUrlSuffix() {
		return getConfig("url.suffix");
	}
}
