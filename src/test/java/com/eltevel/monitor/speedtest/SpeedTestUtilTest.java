/*
 * Starts a SpeedTestDataSource, runs SpeedTestUtil.runTest with a counting act over 3 threads and
 * 10 acts, then stops the source. The sets are synchronized because doAct runs on several threads
 * at once.
 */
package com.eltevel.monitor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.eltevel.utils.lang.SpeedMark;

public class SpeedTestUtilTest {

	@Test
	public void runsActOverThreadsOnSourceLines() throws Exception {
		SpeedTestDataSource source = new SpeedTestDataSource();
		source.start();
		Thread.sleep(200);
		final AtomicInteger count = new AtomicInteger();
		final Set<String> threads = Collections.synchronizedSet(new HashSet<String>());
		final Set<String> lines = Collections.synchronizedSet(new HashSet<String>());
		SpeedMark sm = SpeedTestUtil.runTest("st", source, new SpeedTestAct() {
			public void doAct(String lineStr) {
				count.incrementAndGet();
				threads.add(Thread.currentThread().getName());
				lines.add(lineStr.substring(0, 5));
			}
		}, 3, 10);
		source.setStop();
		// Exactly 10 acts ran, on three different threads, and every line passed in starts with
		// "line ".
		assertEquals(10, count.get());
		assertEquals(3, threads.size());
		assertEquals(Collections.singleton("line "), lines);
		// The returned SpeedMark reports the same count of 10.
		assertTrue(sm.setStopAndGetInfo().startsWith("count:10 "));
	}
}
