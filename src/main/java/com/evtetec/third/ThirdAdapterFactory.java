/*
 * Every getter hands out the same shared DatabaseAdapter under a different interface, and instanse
 * ignores its tenant code and returns the one factory.
 */
package com.evtetec.third;

public final class ThirdAdapterFactory {
	private static final DatabaseAdapter ADAPTER = new DatabaseAdapter();
	private static final ThirdAdapterFactory FACTORY = new ThirdAdapterFactory();

	private ThirdAdapterFactory() {
	}

	public static SessionInfo getSessionInfo() {
		return ADAPTER;
	}

	public static TenantInfo getTenantInfo() {
		return ADAPTER;
	}

	public static ThirdAdapterFactory instanse(String tenantCode) {
		return FACTORY;
	}

	public Identity getIdentityInstance() {
		return ADAPTER;
	}

	public Organization getOrganizationInstance() {
		return ADAPTER;
	}
}
