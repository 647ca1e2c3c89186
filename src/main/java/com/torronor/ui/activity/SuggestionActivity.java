/*
 * Feedback screen: the commit button sends the typed text together with the user's token,
 * Des2-encoded as the field p, to the feedback service. The message of any parsed reply is shown,
 * and the screen closes only on result code C_01314; an unparseable reply or a network error shows
 * the network toast instead.
 */
package com.torronor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.base.BaseEntity;
import com.torronor.global.Constant;
import com.torronor.net.params.other.SuggestionParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

public class SuggestionActivity extends BaseActivity {

	private TextView titleTxt;
	private Button backBtn;
	private Button commitBtn;
	private EditText contentEdt;

	private AsyncHttpClient client;
	private GsonUtil gsonUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_suggestion);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests posted with this activity as context, such as a feedback submission
		// still in flight when the screen closes.
		client.cancelRequests(this, true);
		super.onDestroy();
	}

	@Override
	public void initData() {
		// A client per activity lets onDestroy cancel only this screen's requests, unlike the
		// shared static client in AsyncHttpClientPost.
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
		super.initData();
	}

	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		commitBtn = (Button) findViewById(R.id.suggestion_commit_btn);
		contentEdt = (EditText) findViewById(R.id.suggestion_content_edt);
		titleTxt.setText(getResources().getString(R.string.feed_back));
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.suggestion_commit_btn:
			commit();
			break;
		}
		super.onClick(v);
	}

	private void commit() {
		// Only an empty box is rejected; text made only of spaces passes the check and is sent.
		if (contentEdt.getText().toString().isEmpty()) {
			showShortToast("反馈内容不能为空");
			return;
		}
		SuggestionParams sp = new SuggestionParams(this);
		sp.setToken(Constant.User.getToken());
		sp.setContent(contentEdt.getText().toString());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(sp));
		// The activity is passed as context so the request is grouped under it for the
		// cancelRequests call in onDestroy.
		client.post(this, "http://api.service.example/User/feedback", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				System.out.println("feedback:" + json);
				BaseEntity be = gsonUtil.getData(json, BaseEntity.class);
				// A reply that GsonUtil cannot map to BaseEntity is routed to onFailure, so the
				// user sees the network toast.
				if (be == null) {
					onFailure(null, json);
					return;
				}
				showShortToast(be.getMsg());
				// C_01314 is the code this screen treats as accepted; other codes leave the text
				// in place for another try.
				if (be.getResult_code().equals("C_01314")) {
					finish();
				}
				super.onSuccess(json);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast("网络异常");
				super.onFailure(error, content);
			}
		});
	}
}
