/*
 * Gives the signed-in user id for each thread. bind keeps a request's session in a ThreadLocal,
 * and USER_ID.value() reads the id through the shared session adapter.
 */
package com.evtetec.core;

import com.evtetec.third.ThirdAdapterFactory;

import javax.servlet.http.HttpSession;

/** 当前请求线程的会话信息. */
public enum HorizonCore {
	USER_ID;

	private static final ThreadLocal<HttpSession> SESSION = new ThreadLocal<HttpSession>();

	/** 将请求的会话绑定到当前线程. */
	public static void bind(HttpSession session) {
		SESSION.set(session);
	}

	/** 当前会话中登录用户的值, 没有登录时为 null. */
	public String value() {
		HttpSession session = SESSION.get();
		return session == null ? null : ThirdAdapterFactory.getSessionInfo().getUserId(session);
	}
}
