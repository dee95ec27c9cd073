/*
 * Hands out sequential integer ids starting at 0 to stored values, optionally registering a unique
 * name for each id, so callers can fetch a value by id or by name.
 */
package com.eltevel.monitor.dbproxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常量辅助，会自动分配一个id给常量
 */

public class ConstantCreator<T> {
	private int idIndex = 0;
	private int maxCount;
	
	// 如果没有使用默认值的作数组的index，可以不用数组
	public ArrayList<T> conArr = null;
	// 如果有名称，创建一个名称到id的对应关系
	public HashMap<String, Integer> conMap = new HashMap<String, Integer>();
	
	/**
	 * Pre-fills the list with maxCount nulls so set(id, v) works for every id in 0..maxCount-1.
	 */
	public ConstantCreator(int maxCount){
		this.maxCount = maxCount;
		conArr = new ArrayList<T>(maxCount);
		for(int i=0; i < maxCount; i++){
			conArr.add(null);
		}
	}
	
	public int addConstant(T v){
		int id = idIndex;
		idIndex ++;
		// With maxCount 5, ids 0 to 4 are stored and the sixth call throws; idIndex has already
		// advanced by then.
		if(id>maxCount-1){
			throw new RuntimeException("maxCount is too small. id > maxCount-1");
		}else{
			conArr.set(id, v);
		}
		
		return id;
	}
	
	public int addConstant(String name, T v){
		int id = idIndex;
		idIndex ++;
		if(id>maxCount-1){
			throw new RuntimeException("maxCount is too small. id > maxCount-1");
		}
		
		if(!conMap.containsKey(name)){
			conMap.put(name, id);
		}else{
			throw new RuntimeException("Constant is redefine:" + name);
		}
		
		conArr.set(id, v);
		
		return id;
	}
	
	public T get(int id){
		return conArr.get(id);
	}
	
	public Integer getIdByName(String name){
		Integer id = conMap.get(name);
		return id;
	}
	
	public T get(String name){
		Integer id = conMap.get(name);
		if(id != null){
			return conArr.get(id);
		}
		
		return null;
	}
		
}
