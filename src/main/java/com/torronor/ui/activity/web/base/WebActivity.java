/*
 * Screen that shows a page in a WebView under a title bar with a back button, and hides its
 * progress bar once a page finishes. When it is opened as this exact class, initLoad sets the app
 * name as its title and loads the URL from the "load_url" extra. Subclasses reuse the same views
 * and call load and setTitle themselves.
 */
package com.torronor.ui.activity.web.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.ui.activity.base.BaseActivity;

/**
 * 网页界面基类，地址由load_url传入
 * 
 */
public class WebActivity extends BaseActivity {
	private TextView titleTxt;
	private Button backBtn;
	private WebView webView;
	private ProgressBar loadPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because the base onCreate calls initView, which
		// looks up views in this layout.
		setContentView(R.layout.activity_notify);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		webView = (WebView) findViewById(R.id.notify_web);
		loadPro = (ProgressBar) findViewById(R.id.load_pro);
		webView.getSettings().setJavaScriptEnabled(true);
		// The progress bar is hidden in onPageFinished, which the WebView calls on the UI thread
		// after a page load completes.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadPro.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		super.initView();
	}

	/** Opened as itself (MainActivity's notice notification): its load_url under the app's name. */
	@Override
	public void initLoad() {
		// The exact-class check keeps subclasses from getting this default title and load.
		if (getClass() == WebActivity.class) {
			setTitle(getString(R.string.app_name));
			// getUrl is null when the intent has no load_url extra, and then nothing is loaded.
			if (getUrl() != null) {
				load(getUrl());
			}
		}
		super.initLoad();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		}
		super.onClick(v);
	}

	public String getUrl() {
		return getIntent().getStringExtra("load_url");
	}

	public void load(String url) {
		System.out.println("load:" + url);
		webView.loadUrl(url);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}
}
