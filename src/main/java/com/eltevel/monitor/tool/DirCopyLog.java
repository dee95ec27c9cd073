/*
 * Receiver for progress text lines written by DirCopy.
 */
package com.eltevel.monitor.tool;

/**
 * 目录复制日志接口
 *
 */
public interface DirCopyLog {

	public void addLog(String str);
	
}
