/*
 * Mutable running integer total whose hash and text are its current value.
 */
package com.eltevel.monitor;

/**
 * 计算总和的对象
 */
public class IntegerSumValue {
	public int value = 0;

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return value + "";
	}

}
