/*
 * Drives the two web filters end to end. Each test builds a GET request with optional sign-in
 * parameters and runs it through the session filter, the context filter and a servlet that writes
 * served. It then checks the body, the forward target or the session. The cases are the init-path
 * gate, a successful sign-in, a wrong password, an unknown tenant and a request with no password.
 */
package com.evtetec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.evtetec.db.DBConfigInfoHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Both filters chained as in web.xml, against the in-memory database of src/test/resources. */
public class FiltersTest {
	/**
	 * Forward target expected for every path outside /horizon/init in these tests.
	 */
	private static final String INIT_PAGE = "/horizon/init/sys.jsp?loadFlag=3";

	@BeforeClass
	public static void addUser() throws Exception {
		// Both inserts share one connection, closed in finally even if an insert fails; the
		// department goes in first so the user's d1 can join to Sales.
		Connection connection = DBConfigInfoHelper.getConnection("system");
		try {
			PreparedStatement dept = connection.prepareStatement("insert into departments values (?, ?)");
			dept.setString(1, "d1");
			dept.setString(2, "Sales");
			dept.executeUpdate();
			// The values u1, alice, secret, Alice and d1 are what the sign-in tests use as id,
			// login, password, name and department.
			PreparedStatement user = connection.prepareStatement("insert into users values (?, ?, ?, ?, ?)");
			user.setString(1, "u1");
			user.setString(2, "alice");
			user.setString(3, "secret");
			user.setString(4, "Alice");
			user.setString(5, "d1");
			user.executeUpdate();
		} finally {
			connection.close();
		}
	}

	private static MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpServlet servlet = new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().write("served");
			}
		};
		// The filters run in the given order, session filter first, and the servlet runs only if
		// both pass the request on.
		new MockFilterChain(servlet, new WorkflowUserSessionFilter(), new WorkflowContextFilter()).doFilter(request, response);
		return response;
	}

	private static MockHttpServletRequest request(String path, String loginName, String password, String tenantCode) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		// MockHttpServletRequest does not derive the servlet path from the URI, so it is set
		// explicitly.
		request.setServletPath(path);
		// A null value makes getParameter return null, just as for a field that was never sent.
		request.setParameter("loginName", loginName);
		request.setParameter("password", password);
		request.setParameter("tenantCode", tenantCode);
		return request;
	}

	@Test
	public void gatePassesInitPathsAndSendsTheRestToTheInitPageWithoutLicence() throws Exception {
		// The init path reaches the servlet, while any other path is forwarded to the init page.
		assertEquals("served", run(request("/horizon/init/sys.jsp", null, null, null)).getContentAsString());
		assertEquals(INIT_PAGE, run(request("/index.jsp", null, null, null)).getForwardedUrl());
	}

	@Test
	public void signInWithTheRightPasswordFillsTheSessionUnderANewId() throws Exception {
		MockHttpServletRequest request = request("/index.jsp", "alice", "secret", null);
		// The session is created before the run so the test can check that sign-in issues a
		// different session id.
		String idBefore = request.getSession().getId();
		// Even a correct sign-in ends at the init page, because the gate still forwards this path.
		assertEquals(INIT_PAGE, run(request).getForwardedUrl());
		HttpSession session = request.getSession(false);
		assertNotEquals(idBefore, session.getId());
		assertEquals("u1", session.getAttribute("HORIZON_SESSION_USER_ID"));
		assertEquals("Alice", session.getAttribute("HORIZON_SESSION_USER_NAME"));
		assertEquals("Sales", session.getAttribute("HORIZON_SESSION_DEPT_NAME"));
		// With no tenant code, the tenant identifier becomes system, the database the user was
		// inserted into.
		assertEquals("system", session.getAttribute("HORIZON_SESSION_TENANT_IDENTIFIER"));
	}

	@Test
	public void signInRefusesAWrongPasswordAndAnUnknownTenant() throws Exception {
		// A wrong password gives a JSON error body and no forward, so the request stops at
		// sign-in.
		MockHttpServletResponse wrong = run(request("/index.jsp", "alice", "nope", null));
		assertEquals("{\"msg\":\"用户名或密码错误！\"}", wrong.getContentAsString());
		assertNull(wrong.getForwardedUrl());
		// The password is correct but tenant code other is expected to be reported as an unknown
		// tenant.
		MockHttpServletResponse tenant = run(request("/index.jsp", "alice", "secret", "other"));
		assertEquals("{\"msg\":\"不存在的租户\"}", tenant.getContentAsString());
	}

	@Test
	public void requestWithoutPasswordPassesSignInUntouched() throws Exception {
		MockHttpServletRequest request = request("/index.jsp", "alice", null, null);
		assertEquals(INIT_PAGE, run(request).getForwardedUrl());
		// Without a password, sign-in is skipped, so no session is created even though loginName
		// is set.
		assertNull(request.getSession(false));
	}
}
