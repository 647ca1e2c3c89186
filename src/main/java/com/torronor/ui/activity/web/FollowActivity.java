/*
 * Shows the WeChat-follow web page: it runs the base WebActivity view setup first, then sets a
 * fixed title and loads getUrl().
 */
package com.torronor.ui.activity.web;

import android.annotation.SuppressLint;

import com.torronor.ui.activity.web.base.WebActivity;

public class FollowActivity extends WebActivity
{
	@Override
	public void initData()
	{
		super.initData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView()
	{
		super.initView();
		setTitle("关注微信");
		load(getUrl());
	}
}
