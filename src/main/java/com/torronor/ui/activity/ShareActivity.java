/*
 * Referral screen that shows the user's referral code, copies it to the clipboard, or shares it to
 * QZone through ShareSDK with the official site as the link. ShareSDK is started in onCreate and
 * stopped in onDestroy, and this activity is the listener that turns each share outcome into a
 * toast.
 */
package com.torronor.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.torronor.R;
import com.torronor.global.Constant;
import com.torronor.ui.activity.base.BaseActivity;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements PlatformActionListener {

	private TextView titleTxt;
	private TextView codeTxt;
	private Button backBtn;
	private Button copyBtn;
	private Button zoneBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		// initSDK has to run before getPlatform in shareZone; starting it here, when the screen is
		// created, covers every later click.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Releases what initSDK set up; shareZone must not run after this point.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		codeTxt = (TextView) findViewById(R.id.share_code_txt);
		copyBtn = (Button) findViewById(R.id.share_copyCode_btn);
		zoneBtn = (Button) findViewById(R.id.share_qqZone_btn);
		titleTxt.setText(getResources().getString(R.string.share));
		// The code shown and the code copied or shared all come from
		// Constant.User.getReferralcode().
		codeTxt.setText(Constant.User.getReferralcode());
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);
		zoneBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.share_copyCode_btn:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The label referralcode only names the clip; the text placed on the clipboard is the
			// code itself.
			cm.setPrimaryClip(ClipData.newPlainText("referralcode", Constant.User.getReferralcode()));
			showShortToast("已复制");
			break;
		case R.id.share_qqZone_btn:
			shareZone();
			break;
		}
		super.onClick(v);
	}

	private void shareZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(Constant.ServerInfo.SHARE_TITLE);
		// The referral code is appended after the fixed share text, while the title links to the
		// official site address.
		sp.setText(Constant.ServerInfo.SHARE_TEXT + " 推荐码:" + Constant.User.getReferralcode());
		sp.setTitleUrl(Constant.ServerInfo.OFFICIAL);
		Platform zone = ShareSDK.getPlatform(this, QZone.NAME);
		// Setting this activity as listener before share() routes success, error and cancel to the
		// three callbacks below, each of which shows one toast.
		zone.setPlatformActionListener(this);
		zone.share(sp);
	}

	// 分享结果在主线程回调
	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		showShortToast("分享成功");
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		showShortToast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int i) {
		showShortToast("取消分享");
	}
}
