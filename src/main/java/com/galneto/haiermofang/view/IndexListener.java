package com.galneto.haiermofang.view;

/**
 * 
 * Index listener of CustomSeekbar, the same shape as IndexChangeListener
 * 索引监听
 * 
 * */
public interface IndexListener extends IndexChangeListener {
}
