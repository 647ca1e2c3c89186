/*
 * Launch screen that posts the app's version name, Des2-encoded, to the update check service and
 * then moves to LoginActivity whether the request succeeds or fails. Only a status 200 reply that
 * parses to an Upgrade with result code C_01108 adds an upgrade_info entry to the Bundle; in every
 * other case LoginActivity gets an empty Bundle.
 */
package com.torronor.ui.activity;

import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.entity.Upgrade;
import com.torronor.net.AsyncHttpClientPost;
import com.torronor.net.params.other.UpgradeParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.utils.Des2;
import com.torronor.utils.DeviceInfoUtil;
import com.torronor.utils.GsonUtil;

/**
 * 启动界面：自动检查更新，再进入登录
 * 
 */
public class StartActivity extends BaseActivity {

	@Override
	public void initLoad() {
		UpgradeParams up = new UpgradeParams(this);
		up.setVersion(DeviceInfoUtil.getInstance(this).getVersionName());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(up));
		AsyncHttpClientPost.post("http://api0.mobile-service.example/Version/auto_check_update", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Upgrade up = new GsonUtil().getData(content, Upgrade.class);
				Bundle bundle = new Bundle();
				// The constant is compared first, so a parsed reply with a null result code falls
				// through to the empty Bundle instead of throwing.
				if (statusCode == 200 && up != null && "C_01108".equals(up.getResult_code())) {
					bundle.putParcelable("upgrade_info", up);
				}
				// Login opens here whether or not an upgrade was found.
				toLogin(bundle);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toLogin(new Bundle());
			}
		});
		super.initLoad();
	}

	/** LoginActivity从getExtras()读取升级信息，必须带上Bundle */
	private void toLogin(Bundle bundle) {
		openActivity(LoginActivity.class, bundle);
		// finish() removes the launch screen from the back stack, so pressing back in
		// LoginActivity does not return here.
		finish();
	}
}
