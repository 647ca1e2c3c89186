/*
 * Shows the red-packet web page: it runs the base view setup, then sets a title and loads
 * getUrl().
 */
package com.torronor.ui.activity.web;

import android.annotation.SuppressLint;

import com.torronor.ui.activity.web.base.WebActivity;

public class RedPacketActivity extends WebActivity
{
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView()
	{
		super.initView();
		setTitle("抢红包");
		load(getUrl());
	}
}
