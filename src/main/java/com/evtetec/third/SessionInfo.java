/*
 * Reads the signed-in user id from an HTTP session and writes attributes into it.
 */
package com.evtetec.third;

import java.util.Map;

import javax.servlet.http.HttpSession;

public interface SessionInfo {
	String getUserId(HttpSession session);

	void setSessionInfo(HttpSession session, Map<String, String> sessionMap);
}
