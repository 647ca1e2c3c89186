package com.torronor.global;

/**
 * 基础接口，实现初始化功能
 * 
 */
public interface BaseFuntion {
	/**
	 * 初始化绑定视图
	 */
	public abstract void initView();

	/**
	 * 初始化监听
	 */
	public abstract void initListener();

	/**
	 * 初始化数据
	 */
	public abstract void initData();
	/**
	 * 初始化控件(除listview以外)
	 */
	public abstract void initLoad();

}
