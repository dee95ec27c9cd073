/*
 * Exercises the time-period statistics classes, mostly with one-second periods that keep two
 * periods each. Before each test the default time zone is swapped for one that puts local time
 * near midnight, and the old zone is restored afterwards, so period keys cross a day boundary.
 * Tests that need values in a shared period call nextPeriod first; the first test relies on plain
 * sleeps instead.
 */
package com.eltevel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 周期统计: 值落在所在的周期, 周期结束后取回, 超过保存个数的旧周期被丢弃
 */
public class PeriodStatTest {

	/** 等到下一秒刚开始, 使后面的操作落在同一个1秒周期里 */
	static void nextPeriod() throws InterruptedException {
		// Example: at 700 ms past a second it sleeps 1000 - 700 + 30 = 330 ms and wakes 30 ms into
		// the next second; the 30 ms margin keeps sleep jitter from waking just before the
		// boundary.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 30);
	}

	/**
	 * Read when the instance is built, before nearMidnight runs, so restoreZone can put back the
	 * real zone.
	 */
	TimeZone zone = TimeZone.getDefault();

	/** 本地时间设为 23:59:58, 后面的周期跨过午夜 */
	@Before
	public void nearMidnight() {
		long now = System.currentTimeMillis();
		// now / 1000 % 86400 is seconds since UTC midnight; at 10:00:00 UTC that is 36000, giving
		// offset 86398000 - 36000000 = 50398000 ms and local time 36000000 + 50398000 = 86398000
		// ms, which is 23:59:58.
		TimeZone.setDefault(new SimpleTimeZone((int) (86398000L - now / 1000 % 86400 * 1000), "nearMidnight"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void timePeriodStatGivesCompletePeriod() throws Exception {
		for (int i = 0; i < 50; i++) {
			new TimePeriodStat("t" + i, 1, 2).addStatValue(1);
		}
		TimePeriodStat stat = new TimePeriodStat("t", 1, 2);
		Thread.sleep(300);
		stat.addStatValue(3);
		stat.addStatValue(7);
		stat.addStatValue(5);
		Thread.sleep(1000);
		StatValue v = stat.getRecentCompleteStatValue();
		assertEquals(3, v.getCount());
		assertEquals(15, v.getTotalValue());
		assertEquals(3, v.getMinValue());
		assertEquals(7, v.getMaxValue());
		// From 3, 7 and 5: count 3, total 15, min 3, max 7, average 15 / 3 = 5.0.
		assertEquals(5.0f, v.getAvg(), 0.001);
		Thread.sleep(2100);
		// After about two more seconds with no values the stat still holds two periods, and the
		// latest complete one is empty with count 0.
		assertEquals(2, stat.getRecentCounterDatas().size());
		assertEquals(0, stat.getRecentCompleteStatValue().getCount());
	}

	@Test
	public void groupStatRollsToListener() throws Exception {
		TimePeriodGroupStat stat = new TimePeriodGroupStat("g", 1, 2);
		final HashMap<String, StatValue> rolled = new HashMap<String, StatValue>();
		stat.setRollListener(new TimePeriodGroupStatRollListener() {
			public void eventRoll(HashMap<String, StatValue> lastGroupStat) {
				rolled.putAll(lastGroupStat);
			}
		});
		nextPeriod();
		stat.addStatValue("a", 2);
		stat.addStatValue("a", -4);
		stat.addStatValue("b", 1);
		// Values 2 and -4 for "a" and 1 for "b" land in one period, and no period has finished
		// yet, so there is nothing to read.
		assertNull(stat.getRecentCompleteStatValue("a"));
		nextPeriod();
		// The first value in the new period rolls the old one, and the listener receives "a" with
		// count 2 and min -4.
		stat.addStatValue("a", 100);
		assertEquals(2, rolled.get("a").getCount());
		assertEquals(-4, rolled.get("a").getMinValue());
		StatValue a = stat.getRecentCompleteStatValue("a");
		// Total 2 + (-4) = -2; max 2.
		assertEquals(-2, a.getTotalValue());
		assertEquals(2, a.getMaxValue());
		assertEquals(1, stat.getRecentCompleteStatValue("b").getCount());
		nextPeriod();
		stat.addStatValue("c", 1);
		// After a third period only two are kept, and the latest complete value of "a" is the
		// single 100.
		assertEquals(2, stat.getRecentCounterDatas().size());
		assertEquals(100, stat.getRecentCompleteStatValue("a").getTotalValue());
	}

	@Test
	public void countersKeepPeriodsUpToSize() throws Exception {
		TimePeriodCounter counter = new TimePeriodCounter("c", 1, 2);
		TimePeriodHashSetCounter setCounter = new TimePeriodHashSetCounter("s", 1, 2);
		TimePeriodCounters counters = new TimePeriodCounters(2, "cs", 1, 2);
		TimePeriodMonitorGroup monitors = new TimePeriodMonitorGroup("m", 1, 2);
		// Period p gets p + 1 increments, so the four periods receive 1, 2, 3 and 4.
		for (int p = 0; p < 4; p++) {
			nextPeriod();
			for (int i = 0; i <= p; i++) {
				counter.increaseCounter();
				setCounter.counter("x");
				setCounter.counter("y" + i);
				counters.increaseCounter(0);
				monitors.getMonitor().stop();
			}
			counters.increaseCounter(1);
			assertEquals(p + 1, counter.checkLastValue().intValue());
			// "x" plus y0 to yp makes p + 2 distinct members; repeats of "x" count once.
			assertEquals(p + 2, setCounter.getCurrentCounterValue().size());
			assertEquals(p + 1, counters.getCurrentCounterValue()[0]);
			// Slot 1 gets one increment per period whatever p is.
			assertEquals(1, counters.getCurrentCounterValue()[1]);
		}
		// The last complete period is p = 2 with 3 increments; p = 3 is still running.
		assertEquals(3, counter.getLastCompleteContainer().value);
		assertEquals(2, counter.getPeriodSize());
		// The set counter is expected to keep three containers while the other counters keep two.
		assertEquals(3, setCounter.getRecentCounterContainerMap().size());
		assertEquals(2, counters.getRecentCounterDatas().size());
		// lastEntry is the running fourth period, so slot 0 reads 4.
		assertEquals(4, counters.getRecentCounterDatas().lastEntry().getValue()[0]);
		assertEquals(2, monitors.getAllMonitor().size());
		// Four stop calls in the last period give 4 hits.
		assertEquals(4.0, monitors.getAllMonitor().lastEntry().getValue().getHits(), 0.001);
	}

	@Test
	public void classifyStatAndRecentLog() {
		ClassifyStat<String> stat = new ClassifyStat<String>();
		stat.count("b");
		stat.count("a");
		stat.count("b");
		// Keys come out sorted, "a" before "b" though "b" was counted first, each as key:count
		// ending in \r\n.
		assertEquals("a:1\r\nb:2\r\n", stat.toString());

		// With room for two entries, the third log pushes out "one"; each kept entry shows level,
		// a space and the message.
		RecentLog log = new RecentLog(2);
		log.addLog("info", "one");
		log.addLog("info", "two");
		log.addLog("error", "three");
		String all = log.getAllLogString();
		assertTrue(all, !all.contains("one") && all.contains("info two") && all.contains("error three"));
	}
}
