/*
 * Reads connection settings from the database properties file and opens JDBC connections with
 * them. For an identifier such as system, getConnection reads system.url, system.user and
 * system.password, and default.identifier names the default database.
 */
package com.evtetec.db;

import com.evtetec.profile.AppConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** database.properties 中的数据库配置. */
public final class DBConfigInfoHelper {
	private static final String DATABASE = "database";

	private DBConfigInfoHelper() {
	}

	/** 默认数据库标识, 为空时数据库还未初始化. */
	public static String getDefaultDatabaseIdentifier() {
		return AppConfig.get(DATABASE, "default.identifier");
	}

	public static Connection getConnection(String identifier) throws SQLException {
		return DriverManager.getConnection(AppConfig.get(DATABASE, identifier + ".url"),
				AppConfig.get(DATABASE, identifier + ".user"), AppConfig.get(DATABASE, identifier + ".password"));
	}
}
