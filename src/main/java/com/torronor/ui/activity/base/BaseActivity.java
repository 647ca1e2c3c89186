/*
 * Base screen that runs four init hooks in a fixed order on create and offers helpers to open
 * screens and show short toasts. It also gives a three-second retry that is tied to the screen's
 * lifetime, and an optional exit that needs the back key pressed twice. Subclasses override the
 * empty hooks they need. Every retry queued through retryLater is dropped in onDestroy, so none
 * runs once the screen is gone.
 */
package com.torronor.ui.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.torronor.R;
import com.torronor.global.BaseFuntion;

/**
 * 界面基类：onCreate中依次调用initData、initView、initListener、initLoad
 * 
 */
public class BaseActivity extends Activity implements BaseFuntion, View.OnClickListener, DialogInterface.OnDismissListener {
	private boolean isExit = false;
	private long exitTime = 0;
	private Handler retryHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hooks run after super.onCreate, so a subclass whose initView looks up views must set
		// its layout before calling super.onCreate.
		initData();
		initView();
		initListener();
		initLoad();
	}

	@Override
	protected void onDestroy() {
		// Clears every pending retry, so a queued Runnable cannot run against a destroyed screen.
		retryHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 3秒后重试；界面已关闭时不再重试
	 */
	public void retryLater(Runnable retry) {
		// A screen that is already closing queues nothing, so a failed load on a closing screen is
		// not repeated.
		if (!isFinishing()) {
			retryHandler.postDelayed(retry, 3000);
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initLoad() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void openActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置为true时，两秒内按两次返回键才退出
	 */
	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	/**
	 * 打开界面时的渐变效果
	 */
	public void openTransition(boolean isOpen) {
		if (isOpen) {
			overridePendingTransition(R.anim.normal_alpha, 0);
		}
	}

	@Override
	public void onBackPressed() {
		long now = SystemClock.uptimeMillis();
		// Example with isExit true: a first press at 10000 ms stores 10000 and shows the hint. A
		// press at 11500 is 1500 ms later, which is within 2000, so it falls through and exits. A
		// press at 13000 would instead restart the window.
		if (isExit && (exitTime == 0 || now - exitTime > 2000)) {
			exitTime = now;
			showShortToast("再按一次退出程序");
			return;
		}
		super.onBackPressed();
	}
}
