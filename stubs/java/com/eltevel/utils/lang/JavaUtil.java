// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Map;

public class JavaUtil {

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;
	}

	public static void debugPrint(Object obj) {
		System.out.println(obj);
	}

	/**
	 * JVM的内存和运行时间
	 */
	public static String getState() {
		Runtime rt = Runtime.getRuntime();
		StringBuilder buf = new StringBuilder();
		buf.append("totalMemory:").append(rt.totalMemory() / 1024 / 1024).append("M");
		buf.append(" freeMemory:").append(rt.freeMemory() / 1024 / 1024).append("M");
		buf.append(" maxMemory:").append(rt.maxMemory() / 1024 / 1024).append("M");
		buf.append(" uptime:").append(ManagementFactory.getRuntimeMXBean().getUptime() / 1000).append("s\r\n");
		return buf.toString();
	}

	public static String getAllThreadInfo() {
		return getAllThreadInfo(false);
	}

	/**
	 * 所有线程, all 为 true 时带上调用栈
	 */
	public static String getAllThreadInfo(boolean all) {
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		StringBuilder buf = new StringBuilder();
		buf.append("threads:").append(traces.size()).append("\r\n");
		for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
			Thread t = entry.getKey();
			buf.append(t.getId()).append(" ").append(t.getName()).append(" ").append(t.getState()).append("\r\n");
			if (all) {
				for (StackTraceElement el : entry.getValue()) {
					buf.append("\tat ").append(el).append("\r\n");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * 执行命令, 返回它的输出
	 */
	public static String Exec(String cmd) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(cmd.split(" "));
		pb.redirectErrorStream(true);
		Process p = pb.start();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IOUtil.copyStream(p.getInputStream(), baos);
		p.waitFor();
		return baos.toString();
	}
}
