package com.galneto.haiermofang.view;

/**
 * 
 * Index change listener
 * 索引改变监听
 * 
 * */
public interface IndexChangeListener {
	/**
	 * Implementers receive only the new index as a single int, not the previous one.
	 */
	public void onIndexChanged(int index);
}
