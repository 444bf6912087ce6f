/*
 * Password check for a login in a given tenant's database.
 */
package com.evtetec.third;

import com.evtetec.exception.HorizonException;

public interface Identity {
	boolean checkUserPass(String loginName, String password, String tenantIdentifier) throws HorizonException;
}
