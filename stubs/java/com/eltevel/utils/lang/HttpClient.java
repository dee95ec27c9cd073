// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取一个网页的内容, 请求失败时抛出异常
 */
public class HttpClient {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String get() throws IOException {
		return get(30000);
	}

	public String get(int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			IOUtil.copyStream(conn.getInputStream(), baos);
		} finally {
			conn.disconnect();
		}
		String charset = "UTF-8";
		String contentType = conn.getContentType();
		if (contentType != null && contentType.indexOf("charset=") >= 0) {
			charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
		}
		return baos.toString(charset);
	}
}
