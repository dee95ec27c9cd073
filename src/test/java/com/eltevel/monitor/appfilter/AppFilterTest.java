/*
 * Drives AppFilter with Spring mock requests and responses instead of a servlet container. get
 * builds a GET request, adds a type parameter when one is given, runs it through doFilter with the
 * given chain and returns the response body. The first test covers the __data.stat pages, timing
 * of passing and failing requests, exception recording and the access log read after destroy.
 */
package com.eltevel.monitor.appfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.FilterChain;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AppFilterTest {

	static String get(AppFilter filter, String uri, String type, FilterChain chain) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		if (type != null) {
			request.addParameter("type", type);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response.getContentAsString();
	}

	@Test
	public void dataPagesAndTimedRequests() throws Exception {
		File logDir = Files.createTempDirectory("applog").toFile();
		// A fresh temporary directory holds only this run's access log.
		AppFileterUtil.setAppLogPath(logDir.getPath());
		MockFilterConfig conf = new MockFilterConfig();
		conf.addInitParameter("AliveAction.class", DemoAliveAction.class.getName());
		conf.addInitParameter("isNeedStartReport", "false");
		AppFilter filter = new AppFilter();
		filter.init(conf);
		Thread.sleep(100);

		assertEquals(AliveAction.SUCCESS, get(filter, "/app/__data.stat", "alive", null));
		assertEquals("2.0", get(filter, "/app/__data.stat", "ver", null));
		assertTrue(get(filter, "/app/__data.stat", "data", null).contains("jvm_mem "));
		// An unknown type answers with a help text that lists ?type=alive.
		assertTrue(get(filter, "/app/__data.stat", "nosuch", null).contains("?type=alive"));

		// A one-element array lets the lambda set the flag, since captured locals must be
		// effectively final.
		final boolean[] passed = { false };
		get(filter, "/app/page.do", null, (req, res) -> {
			passed[0] = true;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		});
		assertTrue(passed[0]);
		// The chain's exception is expected to come out of doFilter unchanged.
		try {
			get(filter, "/app/fail.do", null, (req, res) -> {
				throw new IllegalStateException("chain-failed");
			});
			fail();
		} catch (IllegalStateException e) {
			// 计数后交给容器
		}
		String detail = get(filter, "/app/__data.stat", "detail_data", null);
		// Both page.do and fail.do are counted, the failing request included.
		assertTrue(detail, detail.contains(" count_10s 2\r\n"));
		// Because the chain slept 30 ms, max_speed_10s must match 30 to 99 or any number of three
		// or more digits.
		assertTrue(detail, detail.matches("(?s).* max_speed_10s ([3-9]\\d|\\d{3,})\r\n.*"));

		AppFilter.recordException(new IllegalArgumentException("recorded-by-hand"));
		String ex = get(filter, "/app/__data.stat", "ex", null);
		assertTrue(ex, ex.contains("chain-failed") && ex.contains("recorded-by-hand"));

		filter.destroy();
		// The log file is named access.log plus today's date, with each URI between # marks.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String log = new String(Files.readAllBytes(new File(logDir, "access.log." + day).toPath()), "UTF-8");
		assertTrue(log, log.contains("#/app/page.do#") && log.contains("#/app/fail.do#"));
	}

	@Test
	public void noAliveActionAnswersUnknown() throws Exception {
		// Clears any alive action so the fresh AppFileterAction answers UNKNOW.
		AppFileterUtil.setAliveAction(null);
		assertEquals(AliveAction.UNKNOW, new AppFileterAction().alivePage());
	}
}
