/*
 * Logs a user in from the loginName, password and tenantCode request parameters. Requests lacking
 * either credential, or whose URI contains login, pass straight through. Otherwise, if the session
 * already carries the three markers for the same login name and tenant, the chain continues. If
 * not, loginUser checks the tenant and password, fills the session through setSessionInfo and
 * continues, or writes a JSON-style error and stops the chain.
 */
package com.evtetec.filter;

import com.evtetec.common.base.Objects;
import com.evtetec.common.collect.Maps;
import com.evtetec.exception.HorizonException;
import com.evtetec.third.Identity;
import com.evtetec.third.Organization;
import com.evtetec.third.SessionInfo;
import com.evtetec.third.TenantInfo;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.StringUtil;
import com.evtetec.workflow.system.model.UserModel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 流程中心过滤器.<br>
 * 用于免登录设置.<br>
 */
public class WorkflowUserSessionFilter implements Filter {
	/**
	 * Session attribute keys; together they mark a session logged in by this filter for one login
	 * name and tenant.
	 */
	private final static String LOGIN_FLAG = "WorkflowUserSessionFilter";
	private final static String LOGIN_NAME = "WorkflowUserSessionFilter_LoginName";
	private final static String TENANT = "WorkflowUserSessionFilter_tenant";
	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

		if (!(servletRequest instanceof HttpServletRequest)) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		String loginName = request.getParameter("loginName");
		String password = request.getParameter("password");
		String tenantCode = request.getParameter("tenantCode");
		UserModel userModel = new UserModel();
		userModel.setLoginName(loginName);
		userModel.setPassword(password);
		// A missing or empty tenantCode falls back to system, for both the tenant lookup and the
		// session comparison.
		userModel.setTenantCode(StringUtil.hasValue(tenantCode) ? tenantCode : "system");
		if (!(StringUtil.hasValue(loginName) && StringUtil.hasValue(password)) || isNotFilter(request)) {
			// 没提供用户名跟密码的, 或者是登陆的, 就直接过滤
			filterChain.doFilter(servletRequest, servletResponse);
		} else {
			HttpSession session = request.getSession();
			// All three must match, so a change of login name or tenant in the parameters forces a
			// fresh password check.
			boolean flag = (Objects.equal("true", session.getAttribute(LOGIN_FLAG)) && Objects
					.equal(userModel.getLoginName(), session.getAttribute(LOGIN_NAME))
					&& Objects.equal(userModel.getTenantCode(), session.getAttribute(TENANT)));
			if (flag) {
				filterChain.doFilter(servletRequest, servletResponse);
			} else {
				loginUser(userModel, request, response, filterChain);
			}

		}
	}

	/**
	 * Plain substring test on the whole request URI, including the context path, so any URI
	 * containing login skips this filter.
	 */
	private boolean isNotFilter(HttpServletRequest request) {
		String url = request.getRequestURI();
		return url.contains("login");
	}

	private void loginUser(UserModel user, HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		// A null tenant map means an unknown tenant code. The tenant's dbidentifierflag then
		// scopes both the password check and the user lookup.
		Map<String, String> mapTenant = getTenantInfoByCode(user.getTenantCode());
		if (mapTenant != null) {
			Identity identity = ThirdAdapterFactory.instanse(user.getTenantCode()).getIdentityInstance();
			String tenantIdentifier = mapTenant.get("dbidentifierflag");
			boolean isPass = false;
			// A HorizonException is printed and leaves isPass false, so it is reported as a wrong
			// name or password.
			try {
				isPass = identity.checkUserPass(user.getLoginName(), user.getPassword(), tenantIdentifier);
			} catch (HorizonException e) {
				e.printStackTrace();
			}
			if (isPass) {
				// 用于切换租户.
				Organization organization = ThirdAdapterFactory.instanse(user.getTenantCode()).getOrganizationInstance();
				Map<String, String> mapUser = organization.getUserByLoginName(user.getLoginName(), tenantIdentifier);
				// The user map from the organization adapter is extended with tenant data and the
				// three markers before being copied into the session.
				mapUser.put("tenantcode", user.getTenantCode());
				mapUser.put("tenantname", mapTenant.get("tenantname"));
				mapUser.put("dbidentifierflag", tenantIdentifier);
				// 设置标识
				mapUser.put(LOGIN_FLAG, "true");
				mapUser.put(LOGIN_NAME, user.getLoginName());
				mapUser.put(TENANT, user.getTenantCode());
				setSessionInfo(mapUser, request);
				filterChain.doFilter(request, response);
			} else {
				writeError(response, "用户名或密码错误！");
			}
		} else {
			writeError(response, "不存在的租户");
		}

	}

	/**
	 * Writes a body of the form {"msg":"message"} as UTF-8 with an HTML content type and closes
	 * the stream, leaving the status at its default. IO failures are only printed.
	 */
	private void writeError(HttpServletResponse response, String message) {
		OutputStream opt = null;
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/html;charset=UTF-8");
			opt = response.getOutputStream();
			String result = "{\"msg\":\"" + message + "\"}";
			opt.write(result.getBytes(Charset.forName("utf-8")));
			opt.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (opt != null) {
				try {
					opt.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void init(FilterConfig fConfig) throws ServletException {
	}

	/**
	 * <p>
	 * 根据租户编码获取租户信息
	 * </p>
	 * 
	 * @param tenantCode     租户编码
	 */
	private static Map<String, String> getTenantInfoByCode(String tenantCode) {
		TenantInfo tenant = ThirdAdapterFactory.getTenantInfo();
		return tenant.getTenantName(tenantCode);
	}

	/**
	 * The session is taken before changeSessionId, which keeps the same session and its attributes
	 * under a new id, so the attributes set next land in it.
	 */
	private void setSessionInfo(Map<String, String> mapUser, HttpServletRequest request) {
		HttpSession session = request.getSession();
		// 登录后更换会话ID
		request.changeSessionId();
		//记录登录类型
		session.setAttribute("loginSource", "tenant");
		session.removeAttribute("msg");

		SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
		// Only these seven keys reach the SessionInfo adapter; the three markers are stored as
		// plain attributes so doFilter can compare them on later requests.
		Map<String, String> sessionMap = Maps.newHashMap();
		sessionMap.put("HORIZON_SESSION_USER_ID", mapUser.get("user_id"));
		sessionMap.put("HORIZON_SESSION_USER_NAME", mapUser.get("user_name"));
		sessionMap.put("HORIZON_SESSION_DEPT_ID", mapUser.get("dept_id"));
		sessionMap.put("HORIZON_SESSION_DEPT_NAME", mapUser.get("dept_name"));
		sessionMap.put("HORIZON_SESSION_TENANT_CODE", mapUser.get("tenantcode"));
		sessionMap.put("HORIZON_SESSION_TENANT_NAME", mapUser.get("tenantname"));
		sessionMap.put("HORIZON_SESSION_TENANT_IDENTIFIER", mapUser.get("dbidentifierflag"));
		session.setAttribute(LOGIN_FLAG, mapUser.get(LOGIN_FLAG));
		session.setAttribute(LOGIN_NAME, mapUser.get(LOGIN_NAME));
		session.setAttribute(TENANT, mapUser.get(TENANT));
		sessionInfo.setSessionInfo(session, sessionMap);
	}

}
