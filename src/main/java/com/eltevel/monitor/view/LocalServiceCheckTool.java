/*
 * Returns a new, empty sorted map on every call.
 */
package com.eltevel.monitor.view;

import java.util.TreeMap;

public class LocalServiceCheckTool {

	public static TreeMap<String, Object>  listAllService(){
		TreeMap<String, Object> data=new TreeMap<String, Object>();
		return data;
	}
}
