// com.eltevel.utils 是作者自己的工具库, 没有发布到任何仓库; 这里只写了本项目调用到的部分.
package com.eltevel.utils.lang;

import java.util.HashMap;

/**
 * 计数用的 HashMap
 */
public class CountHashMap<K> extends HashMap<K, Integer> {

	public CountHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	public synchronized void addCount(K key) {
		Integer val = get(key);
		put(key, val == null ? 1 : val + 1);
	}
}
