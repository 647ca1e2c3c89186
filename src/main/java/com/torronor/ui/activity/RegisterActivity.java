/*
 * Runs the sign-up screen: a raw resource may prefill the referral code and decide whether its
 * field is visible. A tap on the confirm button then checks the phone and password, encodes the
 * form with Des2 and posts it. A loading dialog covers the request, its dismissal cancels any
 * pending request through onDismiss, and a success code closes the screen.
 */
package com.torronor.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.RegisterInfo;
import com.torronor.entity.base.BaseEntity;
import com.torronor.net.params.user.RegisterParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;
import com.torronor.utils.WifiUtil;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity {
	public static final String REGIST_FINISH="regist_finish";
	private Button backBtn,registBtn;
	private TextView titleTxt;
	private EditText phoneEdt,pwdEdt,codeEdt;
	private AsyncHttpClient client;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels requests still pending for this activity so their callbacks do not touch the
		// destroyed screen.
		client.cancelRequests(this, true);
		super.onDestroy();
	}
	
	@Override
	public void initData() {
		client = new AsyncHttpClient();
		super.initData();
	}
	
	@Override
	public void initView() {
		loadingDialog=new LoadingDialog(this);
		pwdEdt=(EditText) findViewById(R.id.regist_pwd_edt);
		phoneEdt=(EditText) findViewById(R.id.regist_phone_edt);
		codeEdt=(EditText) findViewById(R.id.regist_code_edt);
		titleTxt=(TextView) findViewById(R.id.actionBar_title_txt);
		backBtn=(Button) findViewById(R.id.actionBar_back_btn);
		registBtn=(Button) findViewById(R.id.reigst_sure_btn);
		titleTxt.setText(getString(R.string.regist));
		try {
			// The raw resource is read in a single read, with available() used as its size.
			InputStream in=getResources().openRawResource(R.raw.code);
			int length=in.available();
			byte[] buffer=new byte[length];
			in.read(buffer);
			in.close();
			String res=EncodingUtils.getString(buffer, "UTF-8");
			if (null!=res) {
				// An empty resource only sets a hint. Otherwise it is read as code,flag: "A1,0"
				// hides the field but still fills it with A1, so the code is sent anyway, while
				// "A1,1" shows it.
				if (res.isEmpty()) {
					codeEdt.setHint("推荐码(选填)");
				}else {
					String []str=res.split(",");
					if (Integer.parseInt(str[1])==0) {
						codeEdt.setVisibility(View.GONE);
					}else {
						codeEdt.setVisibility(View.VISIBLE);
					}
					codeEdt.setText(str[0]);
				}
			}
		} catch (Exception e) {
			// A resource with no comma or a non-numeric flag throws and is only logged, leaving
			// the field as the layout defines it.
			e.printStackTrace();
		}
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		// With this listener set, every close of the loading dialog cancels this activity's
		// requests.
		loadingDialog.setOnDismissListener(this);
		super.initListener();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.reigst_sure_btn:
			register();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private void register() {
		RegisterInfo registerInfo = new RegisterInfo();
		// The checks run in order and stop at the first failure: empty phone, empty password, then
		// a password shorter than six characters, so "12345" is rejected.
		if (phoneEdt.getText().toString().isEmpty()) {
			showShortToast("手机号不能为空");
			return;
		} 
		if (pwdEdt.getText().toString().isEmpty()) {
			showShortToast("密码不能为空");
			return;
		} 
		
		if (pwdEdt.getText().length()<6) {
			showShortToast("密码不能少于6位");
			return;
		}
		
		RegisterParams rp=new RegisterParams(this);
		rp.setPhone(phoneEdt.getText().toString());
		rp.setPassword(pwdEdt.getText().toString());
		// The phone number doubles as the nickname, and the Wi-Fi MAC address is sent as the
		// client id.
		rp.setNickname(phoneEdt.getText().toString());
		rp.setClientid(WifiUtil.getWifiMac(this));
		rp.setReferralcode(codeEdt.getText().toString());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(rp));
		registerInfo.setPhone(phoneEdt.getText().toString());
		registerInfo.setPassword(pwdEdt.getText().toString());
		registerInfo.setClientid(WifiUtil.getWifiMac(this));
		registerInfo.setNickname(phoneEdt.getText().toString());
		registerInfo.setReferralcode(codeEdt.getText().toString());
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog opens when the request starts and is dismissed on both success and
				// failure.
				loadingDialog.show();
			}
			@Override
			public void onSuccess(String json) {
				loadingDialog.dismiss();
				System.out.println("register:" + json);
				GsonUtil gu = new GsonUtil();
				BaseEntity be = gu.getData(json, BaseEntity.class);
				if (be == null) {
					// An unparseable body is handled like a network failure.
					onFailure(null, json);
					return;
				}
				// Only result code C_01309 closes the screen; any other code shows the server's
				// message.
				if (be.getResult_code().equals("C_01309")) {
					System.out.println("注册成功");
					finish();
				} else {
					showShortToast(be.getMsg());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				loadingDialog.dismiss();
				showShortToast("网络异常");
			}
		};
		client.post(this,"http://api0.service.example/User/regist", params,
				responseHandler);
	}
	
	
	//=============================================================================
	//=============================================================================
	//===                                 短信倒计时
	//=============================================================================
	//=============================================================================
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// what 1 restores the button to its request-code label and enables it; what 2 disables
			// it and shows arg1 as the seconds left.
			switch (msg.what) {
			case 1:
				registBtn.setText("获取验证码");
				registBtn.setEnabled(true);
				break;
			case 2:
				registBtn.setEnabled(false);
				registBtn.setText(msg.arg1+"s重新发送");
				break;
			default:
				break;
			}
		};
	};

	
	//==============================================================================
	//==============================================================================
	//==                               取消网络请求
	//==============================================================================
	//==============================================================================

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs whenever the loading dialog closes, so closing it before a reply arrives cancels
		// the request.
		client.cancelRequests(this, true);
	}
}
