package com.torronor.ui.activity.base;

/**
 * 使用Fragment的界面基类
 * 
 */
public class BaseFragmentActivity extends BaseActivity {
}
