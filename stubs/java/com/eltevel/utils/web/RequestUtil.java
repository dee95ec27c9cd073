// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.web;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 客户端IP, 经过前端代理时取它的 client_ip 头
	 */
	public static String getIP(HttpServletRequest request) {
		String ip = request.getHeader("client_ip");
		if (ip != null && ip.length() > 0) {
			return ip;
		}
		return request.getRemoteAddr();
	}
}
