package com.evtetec.third;

import java.util.Map;

/**
 * Looked up in the default database; keys are lowercased column labels.
 */
public interface TenantInfo {
	/** 租户信息: tenantname, dbidentifierflag; 不存在的租户为 null. */
	Map<String, String> getTenantName(String tenantCode);
}
