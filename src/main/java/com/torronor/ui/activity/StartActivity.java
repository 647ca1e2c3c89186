package com.torronor.ui.activity;

import android.os.Bundle;

import com.torronor.ui.activity.base.BaseActivity;

/**
 * 启动界面，进入登录
 * 
 */
public class StartActivity extends BaseActivity {

	@Override
	public void initLoad() {
		// LoginActivity从getExtras()读取升级信息，必须带上Bundle
		openActivity(LoginActivity.class, new Bundle());
		finish();
		super.initLoad();
	}
}
