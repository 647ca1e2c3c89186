/*
 * Logs the user in by phone number and password and, on success, opens the main screen with the
 * user and upgrade data. Start-up reads the upgrade info from the intent. It starts push
 * registration when the stored push ids are incomplete. It prefills the phone field from an
 * encrypted preference. The login request posts encrypted parameters and shows a loading dialog
 * while it runs. Dismissing that dialog cancels the activity's requests.
 */
package com.torronor.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.db.DBManager;
import com.torronor.entity.Upgrade;
import com.torronor.entity.UserInfo;
import com.torronor.global.Constant;
import com.torronor.helper.SharedPreferencesHelper;
import com.torronor.net.params.user.LoginParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;
import com.torronor.utils.Utils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private Button loginBtn;
    private Button registBtn;
    private LoadingDialog loadingDialog;
    private EditText phoneEdt;
    private EditText pwdEdt;

    private AsyncHttpClient client;
    private GsonUtil gsonUtil;
    private DBManager dbManager;
    private SharedPreferencesHelper spfh;
    /**
     * Reused for the launch of MainActivity and cleared before each fill.
     */
    private Bundle bundle;
    private Upgrade upgrade;
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Extras must be present. The upgrade object is passed through unchanged to MainActivity.
        upgrade = getIntent().getExtras().getParcelable("upgrade_info");
        client = new AsyncHttpClient();
        gsonUtil = new GsonUtil();
        dbManager = DBManager.getInstance();
        spfh = new SharedPreferencesHelper(this);
        bundle = new Bundle();
        setExit(true);
        map = dbManager.queryPushInfo();
        // Push work starts only if either the user id or the channel id is missing from the stored
        // push info.
        if (map.get("user_id") == null || map.get("channel_id") == null) {
            initPushManager();
        }
        super.initData();
    }

    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(this);
        loginBtn = (Button) findViewById(R.id.login_checkIn_btn);
        registBtn = (Button) findViewById(R.id.login_regist_btn);
        phoneEdt = (EditText) findViewById(R.id.login_phoneNum_edt);
        pwdEdt = (EditText) findViewById(R.id.login_pwd_edt);
        // Both the preference key and its value are encrypted. A decrypt failure is only logged
        // and leaves the phone field empty.
        String userid = spfh.getString(Des2.toDESParams("userid"));
        if (userid != null && !userid.isEmpty()) {
            try {
                phoneEdt.setText(Des2.decrypt(userid, "<DESKEY>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.initView();
    }

    @Override
    public void initListener() {
        loginBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
        // The dialog is dismissed when the user closes it or when onSuccess runs. Closing it while
        // a request is pending cancels the login.
        loadingDialog.setOnDismissListener(this);
        super.initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_checkIn_btn:
                login();
                break;

            case R.id.login_regist_btn:
                openActivity(RegisterActivity.class);
                break;
        }
        super.onClick(v);
    }

    private void login() {
        // Phone is checked first, so with both fields empty only the phone warning appears and no
        // request is sent.
        if (phoneEdt.getText().toString().equals("")) {
            showShortToast("手机号不能为空");
        } else if (pwdEdt.getText().toString().equals("")) {
            showShortToast("密码不能为空");
        } else {

            LoginParams lp = new LoginParams(this);
            lp.setPhone(phoneEdt.getText().toString());
            lp.setPassword(pwdEdt.getText().toString());
            RequestParams params = new RequestParams();
            // The login fields are serialized and encrypted into the single "p" parameter, the
            // same form the other requests use.
            params.put("p", Des2.toDESParams(lp));

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String json) {
                    loadingDialog.dismiss();
                    // Only a 200 response is parsed. A 408 shows a timeout toast, and any other
                    // status shows nothing.
                    if (statusCode == 200) {
                        UserInfo info = gsonUtil.getData(json, UserInfo.class);
                        // An unparseable body goes to onFailure, which shows the network-error
                        // toast.
                        if (info == null) {
                            onFailure(null, json);
                            return;
                        }
                        // On this code the session values are copied into Constant.User, the
                        // credentials are saved and MainActivity is opened. finish() then removes
                        // the login screen. Any other code shows the server's msg.
                        if (info.getResult_code().equals("C_02011")) {
                            bundle.clear();
                            bundle.putParcelable("userinfo", info);
                            bundle.putParcelable("upgrade_info", upgrade);
                            Constant.User.setToken(info.getToken());
                            Constant.User.setPhone(phoneEdt.getText().toString());
                            Constant.User.setReferralcode(info.getReferralcode());
                            Constant.User.setNickname(info.getNickname());
                            Constant.User.setAli(info.getAlipay());
                            Constant.User.setQq(info.getQq());
                            // The key is encrypted with the same call that initView uses for its
                            // lookup, so the saved phone can be found and decrypted on the next
                            // start.
                            spfh.putString(Des2.toDESParams("userid"), Des2.toDESParams(phoneEdt.getText().toString()));
                            spfh.putString(Des2.toDESParams("userpwd"), Des2.toDESParams(pwdEdt.getText().toString()));
                            openActivity(MainActivity.class, bundle);
                            finish();
                        } else {
                            showShortToast(info.getMsg());
                        }
                    } else if (statusCode == 408) {
                        showShortToast("网络超时");
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    showShortToast("网络异常");
                }
            };
            client.post(this, "http://api.service.example/User/login", params, responseHandler);
        }
    }

    private void initPushManager() {
        System.out.println("获取百度推送信息！");
        // Starts push registration with the application context and the value Utils.getMetaValue
        // returns for "api_key".
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(getApplicationContext(), "api_key"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        client.cancelRequests(this, true);
        super.onDismiss(dialog);
    }
}
