/*
 * Callback given a finished window's group statistics when TimePeriodGroupStat rolls.
 */
package com.eltevel.monitor;

import java.util.HashMap;

public interface TimePeriodGroupStatRollListener {
	public void eventRoll(HashMap<String,StatValue> lastGroupStat);
}
