/*
 * Keeps a bounded, time-stamped in-memory log: addLog appends an entry stamped with the current
 * time and drops the oldest entries once more than maxCount are held, and getAllLogString renders
 * the kept entries oldest first, one per line. Both methods lock on the instance, so the list is
 * never read while it is being trimmed.
 */
package com.eltevel.monitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class RecentLog {
	public static class Log {
		long time;
		String type;
		String content;
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
	}

	/**
	 * New entries go to the tail, so the head is always the oldest and is the one removeFirst
	 * discards.
	 */
	LinkedList<Log> logList = new LinkedList<RecentLog.Log>();
	private int maxCount;

	public RecentLog(int maxCount) {
		this.maxCount = maxCount;
	}

	public synchronized String getAllLogString() {
		StringBuffer buf = new StringBuffer();
		ArrayList<Log> arr=new ArrayList<>();
		arr.addAll(logList);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date dt;
		for (int i = 0; i < arr.size(); i++) {
			Log log=arr.get(i);
			dt = new Date(log.time);
			buf.append(sdf.format(dt)).append(" ");
			buf.append(log.type).append(" ");
			// Each line reads "HH:mm:ss type content" and ends with CRLF.
			buf.append(log.getContent()).append("\r\n");
		}
		return buf.toString();
	}

	public synchronized void addLog(String type, String logStr) {
		Date dt=new Date();
		Log log=new Log();
		log.content=logStr;
		log.time=dt.getTime();
		log.type=type;
		logList.add(log);
		// With maxCount 3, a fourth add leaves size 4 > 3 and removes one entry; a maxCount of
		// zero or less empties the list, and the size check stops the loop once it is empty.
		while (logList.size() > maxCount && logList.size() > 0) {
			logList.removeFirst();
		}
	}
}
