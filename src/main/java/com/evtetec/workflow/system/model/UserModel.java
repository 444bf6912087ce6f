/*
 * Mutable bean for sign-in input whose getters and setters do no checks; each value stays null
 * until it is set.
 */
package com.evtetec.workflow.system.model;

public class UserModel {
	private String loginName;
	private String password;
	private String tenantCode;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}
}
