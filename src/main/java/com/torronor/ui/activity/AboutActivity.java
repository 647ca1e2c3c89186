/*
 * About screen that shows the app name, the version name from DeviceInfoUtil and the official site
 * address, and closes when the back button is pressed.
 */
package com.torronor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.global.Constant;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.utils.DeviceInfoUtil;

public class AboutActivity extends BaseActivity {

	private TextView titleTxt;
	private TextView nameTxt;
	private TextView versionTxt;
	private TextView siteTxt;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keep setContentView ahead of super.onCreate: initView looks up its views with
		// findViewById, which finds nothing until the layout is set.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		nameTxt = (TextView) findViewById(R.id.about_name_txt);
		versionTxt = (TextView) findViewById(R.id.about_version_txt);
		siteTxt = (TextView) findViewById(R.id.about_site_txt);

		titleTxt.setText(getResources().getString(R.string.about));
		nameTxt.setText(getResources().getString(R.string.app_name));
		// The version shown is the installed package's version name, prefixed with the label text,
		// e.g. a version name of 1.2 shows as 版本：1.2.
		versionTxt.setText("版本：" + DeviceInfoUtil.getInstance(this).getVersionName());
		siteTxt.setText(Constant.ServerInfo.OFFICIAL);
		super.initView();
	}

	@Override
	public void initListener() {
		// Only the back button gets a listener; the site text is display-only.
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
		// super.onClick runs after the switch for every click, including the one that has just
		// called finish().
		super.onClick(v);
	}
}
