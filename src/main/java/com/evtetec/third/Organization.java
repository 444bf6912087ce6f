package com.evtetec.third;

import java.util.Map;

/**
 * Keys are lowercased column labels; null when the login is not found.
 */
public interface Organization {
	/** 用户信息: user_id, user_name, dept_id, dept_name. */
	Map<String, String> getUserByLoginName(String loginName, String tenantIdentifier);
}
