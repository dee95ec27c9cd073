// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

/**
 * 记录次数和用时, 算出速度
 */
public class SpeedMark {
	private long startTime = System.currentTimeMillis();
	private long stopTime;
	private long count = 0;

	public void addCount(int c) {
		count += c;
	}

	public String setStopAndGetInfo() {
		stopTime = System.currentTimeMillis();
		long t = stopTime - startTime;
		return "count:" + count + " time:" + t + "ms speed:" + (t > 0 ? count * 1000 / t : count) + "/s";
	}
}
