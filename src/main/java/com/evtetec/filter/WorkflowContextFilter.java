/*
 * Screens HTTP requests in a fixed order before they reach the rest of the chain. Every HTTP
 * request first goes through TokenLoginIntercptor.preHandle. Init and language paths then pass
 * untouched, and any other path is forwarded to the init page while the default database is unset
 * or the license state is not 1. REST paths pass after that check. Other paths without a session
 * user id are treated as timed out, and a logged-in user asking for the index view is redirected
 * to the home page. validateInitApp writes errorPage, which doFilter reads right after the call.
 */
package com.evtetec.filter;

import com.evtetec.common.base.Objects;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.license.StartApplication;
import com.evtetec.profile.AppConfig;
import com.evtetec.third.SessionInfo;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.HorizonPorps;
import com.evtetec.utils.StringUtil;
import com.evtetec.workflow.rest.interceptor.TokenLoginIntercptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorkflowContextFilter implements Filter {
	private Logger LOGGER = LoggerFactory.getLogger(this.getClass());
    private final String VIEW_SUFFIX = HorizonPorps.getConfig("view.suffix");
	private final String dir4InitApp = HorizonPorps.getUrlPrefix() + "/init";
	private final String restApi = HorizonPorps.getUrlPrefix() + "/rest";
	private final String preUrlPage = dir4InitApp + "/sys" + HorizonPorps.getUrlSuffix();
	private String errorPage = "";
	/**
	 * Base of the init-page address; validateInitApp appends a one-digit code to it to form
	 * errorPage.
	 */
	private String gotoUrl = preUrlPage + "?loadFlag=";
    private static final String SLASH = "/";
	private final String sessionPastPage = "/index" + VIEW_SUFFIX;
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		if (!(servletRequest instanceof HttpServletRequest)) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String servletPath = request.getServletPath();
        TokenLoginIntercptor.preHandle(request);
        // Checked before validateInitApp so the setup pages stay reachable while the database or
        // license check fails.
        if (servletPath.startsWith(dir4InitApp)) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
        if (servletPath.startsWith(HorizonPorps.getUrlPrefix() + "/profile/lang")) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		// Runs before the REST check, so REST calls are also blocked until a default database
		// exists and the license state is 1.
		if (validateInitApp(servletPath)) {
			requestForward(servletRequest, servletResponse, errorPage);
			return;
		}
        if (servletPath.startsWith(restApi)) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
        // Only reached for non-REST paths; a request counts as timed out when its path is not
        // exempt and the session has no user id.
        if (validateSessionTimeOut(request, sessionPastPage)) {
            HttpServletResponse response = (HttpServletResponse) servletResponse;
			String reqHeader = request.getHeader("x-requested-with");
			// AJAX callers get the plain text systemTimeout instead of a redirect, because a
			// redirect would be followed inside the XHR rather than moving the page.
			if (reqHeader != null && "XMLHttpRequest".equalsIgnoreCase(reqHeader)) {
				// 如果是异步请求返回超时值并在页面中跳转
				PrintWriter writer = response.getWriter();
				writer.write("systemTimeout");
				writer.flush();
			} else {
				// 会话超时, 回到首页
                response.sendRedirect(request.getContextPath() + sessionPastPage);
			}
			return;
        }
        // 如果已经登陆，访问登陆页面时重定向到主页
        if (servletPath.equals(sessionPastPage) && null != HorizonCore.USER_ID.value()) {
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            String product = AppConfig.get("horizon", "product");
            String serverPath;
            if (Objects.equal(product, "workflow")) {
                serverPath = AppConfig.get("horizon", "sys.path")
                        + AppConfig.get("horizon", "home.url") + ".jsp";
            } else {
                serverPath = AppConfig.get("configuration", "operator.url");
            }
            response.sendRedirect(request.getContextPath() + serverPath);
            return;
        }
		filterChain.doFilter(servletRequest, servletResponse);
		return;
	}

	public void destroy() {
		LOGGER = null;
		errorPage = "";
	}

	/**
	 * Returns true when the request must go to the init page, and sets errorPage as a side effect.
	 * Without a default database identifier, the flag is 1 when the license state is not 1 and 2
	 * when it is. With an identifier, any state other than 1 gives flag 3. For example, an
	 * identifier present with state 2 gives loadFlag=3 and logs the expired-license message, while
	 * state 0 gives the same flag with the missing-or-mismatched message.
	 */
	private boolean validateInitApp(String servletPath) {
		String defaultIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		int licenseStartState = StartApplication.state();
		// 1 判断数据库是否已经初始化
		if (!StringUtil.hasValue(defaultIdentifier)) {
			if (licenseStartState != 1) {
				errorPage = gotoUrl + "1";
			} else {
				errorPage = gotoUrl + "2";
			}
			LOGGER.error("数据库还未初始化(URI: " + servletPath + ")");
			return true;
		}
		// 2 验证产品证书
		if (licenseStartState != 1) {
			errorPage = gotoUrl + "3";
			String errorMsg = "产品授权证书已过期";
			if (licenseStartState != 2) {
				errorMsg = "License文件不存在或者与产品信息不符合";
			}
			LOGGER.error(errorMsg + "(URI: " + servletPath + ")");
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a non-exempt path whose session has no user id according to the
	 * SessionInfo adapter. Exempt paths are one equal to the context path plus a slash, the past
	 * page compared ignoring case, and entries of the sessionExceptiveURL setting as matched by
	 * checkUri. getSession(true) creates a session when none exists, so the adapter always
	 * receives one.
	 */
	private boolean validateSessionTimeOut(final HttpServletRequest request, final String past) {
		String noFilter = HorizonPorps.getConfig("sessionExceptiveURL");
		String uri = request.getServletPath();
		String context = request.getContextPath();
		HttpSession httpSession = request.getSession(true);
		SessionInfo sessionInfo = ThirdAdapterFactory.getSessionInfo();
		if (uri.equals(context + SLASH) || uri.equalsIgnoreCase(past) || checkUri(uri, noFilter)) {
		} else {
			String userid = sessionInfo.getUserId(httpSession);
			if (!StringUtil.hasValue(userid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forwards on the server side to url; on failure it logs and rethrows the same exception type
	 * with a fixed message.
	 */
	private void requestForward(ServletRequest request, ServletResponse response, String url) throws ServletException, IOException {
        RequestDispatcher dispatcher = request.getRequestDispatcher(url);
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			LOGGER.error("page forward error");
			throw new ServletException("页面跳转异常");
		} catch (IOException e) {
			LOGGER.error("page forward error");
			throw new IOException("页面跳转异常");
		}
	}

    /**
     * 功能：判断比较的字符串是否是不过滤的URL. <br>
	 *
	 * @param uri 请求路径
	 * @param exceptiveURL 以分号分隔的不过滤URL
	 * @return 是否为不过滤的URL
	 */
	private boolean checkUri(String uri, String exceptiveURL) {
		boolean isFilter = false;
		final String dblslash = "//";
		final String semicolon = ";";
		if (exceptiveURL != null && !"".equals(exceptiveURL)) {
			// Both sides are lowercased, so matching ignores case but must be exact, with no
			// prefix matching.
			uri = uri.toLowerCase();
			exceptiveURL = exceptiveURL.trim();
			// 去掉多余的 '/'
			exceptiveURL = exceptiveURL.replaceAll(dblslash, SLASH);
			String[] urls = null;
			List<String> listExceptiveURL = null;
			if (exceptiveURL.length() > 0) {
				urls = exceptiveURL.split(semicolon);
				listExceptiveURL = new ArrayList<String>(urls.length);
				int posSlash = -1;
				int len = urls.length;
				for (int i = 0; i < len; i++) {
					String url = urls[i].trim();
					if (url.length() == 0) {
						continue;
					}
					// Entries that are not view paths become action URLs: ones starting with
					// /horizon get only the URL suffix, and the rest get both prefix and suffix.
					// For example, with view suffix .jsp, prefix /app and suffix .do, the entry "
					// /Login " becomes /app/Login.do and is stored as /app/login.do.
					if (!url.endsWith(VIEW_SUFFIX)) {
						if (url.startsWith("/horizon")) {
							url = url + HorizonPorps.getUrlSuffix();
						} else {
							url = HorizonPorps.getUrlPrefix() + url + HorizonPorps.getUrlSuffix();
						}
					}
					// replaceAll makes a single pass, so three slashes in a row become two, not
					// one.
					if (url.indexOf(dblslash) >= 0) {
						url = url.replaceAll(dblslash, SLASH);
					}
					// Adds a leading slash so entries compare like servlet paths.
					posSlash = url.indexOf(SLASH);
					if (posSlash != 0) {
						url = SLASH + url;
					}
					listExceptiveURL.add(url.toLowerCase());
				}
				// A null or empty setting leaves the result false, so every path is then subject
				// to the session check.
				isFilter = listExceptiveURL.contains(uri);
			}
		}
		return isFilter;
	}
}
