/*
 * Drives DataProxyAction with Spring mock requests against a temporary properties file and a local
 * JDK HttpServer. That server echoes back the method, query and body, so each forwarded request
 * can be checked as plain text. Each test starts from a fresh file path and an empty in-memory
 * server map, and the checks below show that registrations made through the action are written to
 * that file.
 */
package com.eltevel.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.eltevel.monitor.tool.ProxyUtil;
import com.eltevel.utils.lang.PropertyUtil;
import com.sun.net.httpserver.HttpServer;

public class DataProxyActionTest {

	@Before
	public void useTempConfig() throws Exception {
		File f = File.createTempFile("proxy", ".properties");
		// Only a unique path is wanted: the file is deleted so each test starts without a saved
		// configuration.
		f.delete();
		DataProxyAction.confPath = f.getPath();
		// A new map keeps servers registered by one test out of the next.
		DataProxyAction.proxySrvMap = new Properties();
	}

	/**
	 * Returns the status and body as one string, for example "200 [\"app1\"]".
	 */
	static String proxy(String method, String query, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/data_proxy.jsp");
		if (query != null) {
			request.setQueryString(query);
			for (String kv : query.split("&")) {
				// Splits on the first "=" only, so a value may itself contain "="; every pair must
				// contain "=" or p[1] fails.
				String[] p = kv.split("=", 2);
				request.addParameter(p[0], p[1]);
			}
		}
		if (body != null) {
			request.setContentType("text/plain");
			request.setContent(body.getBytes("UTF-8"));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		DataProxyAction.doProxy(request, response);
		return response.getStatus() + " " + response.getContentAsString();
	}

	@Test
	public void startNoticeRegistersOnce() throws Exception {
		DataProxyAction.recieveServerStartInfo("host1:8081/app", "user");
		DataProxyAction.recieveServerStartInfo("host1:8081/app", "user");
		Properties saved = PropertyUtil.loadFromFile(DataProxyAction.confPath);
		assertEquals(1, saved.size());
		assertEquals("http://host1:8081/app/__data.stat", saved.getProperty("host1:8081/app-user"));
	}

	@Test
	public void listAddDeleteAndForward() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer app = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		app.createContext("/app/__data.stat", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// The echo "METHOD query body" leaves a trailing space when the body is empty, as in
			// "200 GET srv=app1&type=data ".
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// Two extra headers let the test check that proxied responses keep every header, not
			// just the first.
			exchange.getResponseHeaders().set("X-A", "1");
			exchange.getResponseHeaders().set("X-B", "2");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		app.start();
		try {
			String url = "http://127.0.0.1:" + app.getAddress().getPort() + "/app/";
			proxy("POST", "act=add&addsrv=app1&url=" + url, null);
			// The URL ends with "/", so only "__data.stat" is appended.
			assertEquals(url + "__data.stat", PropertyUtil.loadFromFile(DataProxyAction.confPath).getProperty("app1"));
			assertTrue(proxy("GET", null, null).contains("?srv=app1&type=alive"));
			proxy("POST", "act=add&addsrv=<i>app2</i>&url=<b>/", null);
			String list = proxy("GET", null, null);
			// The server name and URL with markup are listed HTML-escaped; "<b>/" becomes
			// "<b>/__data.stat" before escaping.
			assertTrue(list.contains("&lt;i&gt;app2&lt;/i&gt; &lt;b&gt;/__data.stat"));
			assertFalse(list.contains("<i>"));
			proxy("GET", "act=del&__srv=<i>app2</i>", null);

			assertEquals("200 GET srv=app1&type=data ", proxy("GET", "srv=app1&type=data", null));
			MockHttpServletResponse response = new MockHttpServletResponse();
			ProxyUtil.doProxy(new MockHttpServletRequest("GET", "/x"), response, url + "__data.stat");
			assertEquals("1", response.getHeader("X-A"));
			assertEquals("2", response.getHeader("X-B"));
			assertEquals("200 POST srv=app1&type=alive posted", proxy("POST", "srv=app1&type=alive", "posted"));
			// ajaxSrvs answers with a JSON array of the configured server names.
			assertEquals("200 [\"app1\"]", proxy("GET", "act=op&act2=ajaxSrvs&key=pp", null));
			// The infotype value is forwarded to the server as its type parameter.
			assertTrue(proxy("GET", "act=op&act2=show_info&srv=app1&infotype=ver", null).endsWith("GET type=ver "));
			assertTrue(proxy("GET", "act=op&act2=show_info&srv=nosuch&infotype=ver", null).contains("server nosuch is not config"));
			// Template paths are set relative to the working directory so the show_allFunc page
			// can be rendered.
			AppGlobal.APP_CONF_PATH = "conf";
			AppGlobal.VelocityTplPath = "src/main/webapp/WEB-INF/tpl";
			assertTrue(proxy("GET", "act=op&act2=show_allFunc", null).contains("<option>ThreadMXBean</option>"));

			proxy("GET", "act=del&__srv=app1", null);
			assertFalse(proxy("GET", null, null).contains("app1"));
			// Deleting the last server also leaves the saved file empty.
			assertTrue(PropertyUtil.loadFromFile(DataProxyAction.confPath).isEmpty());
		} finally {
			app.stop(0);
		}
	}

	@Test
	public void proxyRefusesOtherMethods() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Only the status is checked: a DELETE request is expected to give 500.
		ProxyUtil.doProxy(new MockHttpServletRequest("DELETE", "/x"), response, "http://127.0.0.1:1/never");
		assertEquals(500, response.getStatus());
	}
}
