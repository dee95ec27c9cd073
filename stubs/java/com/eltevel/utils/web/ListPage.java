// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.web;

/**
 * 分页, 页码从1开始
 */
public class ListPage {
	private int thisPageNumber;
	private int lastPageNumber;

	public ListPage(int totalCount, int page, int pageSize) {
		lastPageNumber = Math.max(1, (totalCount + pageSize - 1) / pageSize);
		thisPageNumber = Math.min(Math.max(page, 1), lastPageNumber);
	}

	public int getThisPageNumber() {
		return thisPageNumber;
	}

	public int getLastPageNumber() {
		return lastPageNumber;
	}
}
