/*
 * Shows the ad reward screen for one PushType passed in the intent extras under ads_type: the
 * reward in coins and a progress bar of views done against the day's limit. The open button asks
 * ClearMoneyHelper to settle that type, and its onMoneyClear callback receives the new count,
 * updates the bar and broadcasts the updated type so other screens can refresh.
 */
package com.torronor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.entity.PushType;
import com.torronor.global.Constant;
import com.torronor.helper.ClearMoneyHelper;
import com.torronor.ui.activity.base.BaseActivity;

/**
 * 看广告领金币
 * 
 */
public class AdsActivity extends BaseActivity implements ClearMoneyHelper.ClearMoneyListener {

	private TextView titleTxt;
	private TextView tipsTxt;
	private TextView proTxt;
	private ProgressBar pro;
	private Button backBtn;
	private Button openBtn;

	private PushType type;
	private ClearMoneyHelper clearMoneyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lookads);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// getExtras() must be non-null and hold ads_type; every later use of type assumes this
		// lookup succeeded.
		type = getIntent().getExtras().getParcelable("ads_type");
		clearMoneyHelper = new ClearMoneyHelper(this);
		clearMoneyHelper.setClearMoneyListener(this);
		super.initData();
	}

	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		tipsTxt = (TextView) findViewById(R.id.lookads_tips_txt);
		pro = (ProgressBar) findViewById(R.id.lookads_pro);
		proTxt = (TextView) findViewById(R.id.lookads_pro_txt);
		openBtn = (Button) findViewById(R.id.lookads_open_btn);
		titleTxt.setText(getResources().getString(R.string.look_ads));
		// The award is a money string and times 1000 gives coins, e.g. "0.05" becomes 50; a
		// non-numeric award makes parseFloat throw here.
		tipsTxt.setText("每次观看可获得" + Math.round(Float.parseFloat(type.getAward()) * 1000) + "金币");
		updateCount();
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.lookads_open_btn:
			// Settlement is requested by the type's id; the result comes back through onMoneyClear
			// or onClearFailure on this activity.
			clearMoneyHelper.pushClear(type.getId());
			break;
		}
		super.onClick(v);
	}

	private void updateCount() {
		pro.setMax(type.getCount());
		// The bar's maximum is the daily total and its progress the views already counted, e.g. 2
		// of 5 fills it two fifths.
		pro.setProgress(type.getCounted());
		proTxt.setText(type.getCounted() + "/" + type.getCount());
	}

	@Override
	public void onMoneyClear(int count) {
		// 次数没有增加说明今天已达上限，结算助手不会提示
		if (count <= type.getCounted()) {
			showShortToast("今天的广告已经看完了");
			return;
		}
		// Counted is stored as a string, so the new int is converted; e.g. a count of 3 after 2
		// moves the bar and text from 2/5 to 3/5.
		type.setCounted(String.valueOf(count));
		updateCount();
		// The broadcast carries the updated PushType under the same ads_type key it arrived with,
		// for receivers of UPDATE_ADS_TYPE.
		Intent intent = new Intent(Constant.ADS.UPDATE_ADS_TYPE);
		intent.putExtra("ads_type", type);
		sendBroadcast(intent);
	}

	@Override
	public void onClearFailure() {
	}
}
