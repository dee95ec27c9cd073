// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.web;

public class ListPageUtil {

	/**
	 * 翻页条: 首页 上一页 当前页/总页数 下一页 末页
	 */
	public static String genSimpleListPageBarHtml(ListPage listPage, String prefixUrl) {
		int page = listPage.getThisPageNumber();
		int last = listPage.getLastPageNumber();
		StringBuilder buf = new StringBuilder();
		buf.append("<a href=\"").append(prefixUrl).append(1).append("\">首页</a> ");
		if (page > 1) {
			buf.append("<a href=\"").append(prefixUrl).append(page - 1).append("\">上一页</a> ");
		}
		buf.append(page).append("/").append(last).append(" ");
		if (page < last) {
			buf.append("<a href=\"").append(prefixUrl).append(page + 1).append("\">下一页</a> ");
		}
		buf.append("<a href=\"").append(prefixUrl).append(last).append("\">末页</a>");
		return buf.toString();
	}
}
