/*
 * Loads a classpath properties file the first time its name is asked for, then caches the
 * Properties under that name so later lookups stay in memory. A file that cannot be found is
 * cached as empty, so every key in it answers null.
 */
package com.evtetec.profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** 读取类路径下的 /NAME.properties 配置文件. */
public final class AppConfig {
	private static final Map<String, Properties> FILES = new ConcurrentHashMap<String, Properties>();

	private AppConfig() {
	}

	/** 配置文件 name 中 key 的值, 没有时为 null. */
	public static String get(String name, String key) {
		Properties properties = FILES.get(name);
		if (properties == null) {
			properties = new Properties();
			InputStream in = AppConfig.class.getResourceAsStream("/" + name + ".properties");
			if (in != null) {
				try {
					properties.load(in);
					in.close();
				} catch (IOException e) {
					throw new IllegalStateException("配置文件读取失败: " + name, e);
				}
			}
			FILES.put(name, properties);
		}
		return properties.getProperty(key);
	}
}
