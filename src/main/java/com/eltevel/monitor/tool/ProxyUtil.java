/*
 * Forwards a GET or POST servlet request to another URL and copies the upstream response headers
 * and body back to the client. It passes the caller's address as a clientip header. Scratch
 * buffers are kept per thread and reused across calls, so a thread must not re-enter doProxy while
 * a call is running.
 */
package com.eltevel.monitor.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * proxy功能
 * 
 */
public class ProxyUtil {
	private final static Logger logger = Logger.getLogger(ProxyUtil.class);
	
	
	/**
	 * Per-thread buffers, created on first use in a thread: a 100 KB read chunk, a growable byte
	 * collector and a log string builder.
	 */
	private static ThreadLocal<byte[]> localByteDataBuf=new ThreadLocal<byte[]>();
	private static ThreadLocal<ByteArrayOutputStream> localDataBuf=new ThreadLocal<ByteArrayOutputStream>();
	private static ThreadLocal<StringBuilder> localStrBuf=new ThreadLocal<StringBuilder>();

	/**
	 * proxy功能尽量调用这个方法,可以避免重复创建buffer(implemented by threadlocal)
	 * 
	 * @param request
	 * @param response
	 * @param newUrl
	 * @throws IOException
	 */
	public static void doProxy(HttpServletRequest request,
			HttpServletResponse response, String newUrl) throws IOException {

		if (request.getQueryString() != null) {
			newUrl += ("?" + request.getQueryString());
		}
		StringBuilder strBuf=localStrBuf.get();
		if(strBuf==null){
			strBuf=new StringBuilder(1024);
			localStrBuf.set(strBuf);
		}
		
		// Clears text left from this thread's previous call.
		strBuf.setLength(0);
		
		
		
		ByteArrayOutputStream baos =localDataBuf.get();
		if (baos == null) {
			baos = new ByteArrayOutputStream(1024 * 100); 
			localDataBuf.set(baos);
		}
		
		byte[] buf = localByteDataBuf.get();
		if(buf==null){
			buf = new byte[1024 * 100];
			localByteDataBuf.set(buf);
		}

		
		// Drops bytes left from this thread's previous request.
		baos.reset();

		String method = request.getMethod();

		strBuf.append("method:").append(method).append(" ").append(request.getRequestURI()).append(" ").append(newUrl);
		logger.info( strBuf.toString());

		// The method check runs after logging, so unsupported methods are still logged before the
		// 500 reply.
		if (!method.equals("GET") && !method.equals("POST")) {
			logger.info("method:" + method + " is not support");
			// 错误连接 500
			response.sendError(500);
			return;
		}

		String clientIp = request.getRemoteAddr();

		// 接受返回的数据
		URL url = new URL(newUrl);

		URLConnection connection = url.openConnection();

		connection.addRequestProperty("clientip", clientIp);

		// 遍历请求header,不转发
		Enumeration enu = request.getHeaderNames();
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
		}

		// 记录http的post数据
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			ServletInputStream inputStream = request.getInputStream();

			int readCount;
			int postTotal = 0;
			// Keeps reading while data arrives or more is reported as available; the whole body is
			// collected before being sent upstream.
			do {
				readCount = inputStream.read(buf);
				if (readCount > 0) {
					baos.write(buf, 0, readCount);
					postTotal += readCount;
				}
			} while (readCount > 0 || inputStream.available() > 0);

			logger.info("postTotal:" + postTotal);

			byte[] data = baos.toByteArray();
			// Writing the body before getInputStream below is required, since the request is sent
			// when the response is first read.
			connection.getOutputStream().write(data);

		}

		// The same collector is reused for the response body.
		baos.reset();
		InputStream ins = connection.getInputStream();

		// 第0个是状态行, 没有名字
		for (int i = 1; ; i++) {
			String name = connection.getHeaderFieldKey(i);
			if (name == null) {
				break;
			}
			
			// addHeader keeps repeated upstream headers as separate entries.
			response.addHeader(name, connection.getHeaderField(i));

		}

		int readCount;
		int outputTotal = 0;
		// 进行数据输出
		do {
			readCount = ins.read(buf);
			// A read of 0 bytes is recorded harmlessly; only -1 is skipped.
			if (readCount >= 0) {
				baos.write(buf, 0, readCount);
				outputTotal += readCount;
			}
		} while (readCount > 0 || ins.available() > 0);

		logger.info("outputTotal:" + outputTotal);

		response.setContentType(connection.getContentType());
		// The response is fully buffered in memory and written in one call.
		response.getOutputStream().write(baos.toByteArray());

	}

}
