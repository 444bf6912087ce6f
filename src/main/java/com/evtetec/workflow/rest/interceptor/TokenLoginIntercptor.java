/*
 * Ties each request's existing session, or null when there is none, to the handling thread without
 * creating a session.
 */
package com.evtetec.workflow.rest.interceptor;

import com.evtetec.core.HorizonCore;

import javax.servlet.http.HttpServletRequest;

public final class TokenLoginIntercptor {
	private TokenLoginIntercptor() {
	}

	/** 将请求的会话绑定到当前线程, 供 HorizonCore 读取. */
	public static void preHandle(HttpServletRequest request) {
		HorizonCore.bind(request.getSession(false));
	}
}
