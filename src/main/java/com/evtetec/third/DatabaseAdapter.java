/*
 * Each lookup goes through queryRow, which opens a new connection for the given database
 * identifier, reads at most one row into a map keyed by lowercased column label, and closes the
 * connection. The session methods only read and write HttpSession attributes.
 */
package com.evtetec.third;

import com.evtetec.common.base.Objects;
import com.evtetec.common.collect.Maps;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.exception.HorizonException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 基于数据库的租户、用户、身份验证及会话信息.<br>
 * 租户在默认数据库中, 用户和部门在租户的数据库中.<br>
 */
class DatabaseAdapter implements SessionInfo, Identity, Organization, TenantInfo {
	/**
	 * The sign-in side must store the user id under this same key, or getUserId returns null.
	 */
	private static final String USER_ID = "HORIZON_SESSION_USER_ID";

	public String getUserId(HttpSession session) {
		return (String) session.getAttribute(USER_ID);
	}

	public void setSessionInfo(HttpSession session, Map<String, String> sessionMap) {
		// Each entry becomes an attribute and replaces any attribute with the same key; an empty
		// map changes nothing.
		for (Map.Entry<String, String> entry : sessionMap.entrySet()) {
			session.setAttribute(entry.getKey(), entry.getValue());
		}
	}

	public boolean checkUserPass(String loginName, String password, String tenantIdentifier) throws HorizonException {
		try {
			Map<String, String> user = queryRow(tenantIdentifier, "select password from users where login_name = ?", loginName);
			// An unknown login gives a null row and so false; a null stored password matches only
			// a null given password.
			return user != null && Objects.equal(password, user.get("password"));
		} catch (SQLException e) {
			throw new HorizonException(e);
		}
	}

	public Map<String, String> getUserByLoginName(String loginName, String tenantIdentifier) {
		try {
			// The left join keeps users without a department, and their dept_name is then null.
			return queryRow(tenantIdentifier, "select u.user_id, u.user_name, u.dept_id, d.dept_name from users u"
					+ " left join departments d on d.dept_id = u.dept_id where u.login_name = ?", loginName);
		} catch (SQLException e) {
			throw new IllegalStateException("用户查询失败", e);
		}
	}

	public Map<String, String> getTenantName(String tenantCode) {
		try {
			return queryRow(DBConfigInfoHelper.getDefaultDatabaseIdentifier(),
					"select tenantname, dbidentifierflag from tenants where tenantcode = ?", tenantCode);
		} catch (SQLException e) {
			throw new IllegalStateException("租户查询失败", e);
		}
	}

	/** 第一行, 列名小写; 没有时为 null. */
	private static Map<String, String> queryRow(String identifier, String sql, String parameter) throws SQLException {
		Connection connection = DBConfigInfoHelper.getConnection(identifier);
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			statement.setString(1, parameter);
			ResultSet rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ResultSetMetaData meta = rs.getMetaData();
			Map<String, String> row = Maps.newHashMap();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Lowercasing makes USER_ID and user_id both the key user_id; SQL NULL comes back
				// as a null value.
				row.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
			}
			return row;
		} finally {
			// Runs on every path, including the early null return and SQL errors.
			connection.close();
		}
	}
}
