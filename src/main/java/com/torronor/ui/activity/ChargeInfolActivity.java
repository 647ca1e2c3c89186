/*
 * Lets the user set the QQ and Alipay accounts used for exchange, with both fields prefilled from
 * the values stored in Constant.User. Commit requires both fields to be non-empty. It then packs
 * the token and both values into a ChangePersonalParams, encodes that through Des2.toDESParams
 * into a single "p" field, and posts it. A loading dialog is shown while the request runs, and any
 * dismissal of that dialog cancels this activity's requests. Only result code C_01305 copies the
 * new values back into Constant.User and closes the screen.
 */
package com.torronor.ui.activity;

import android.content.DialogInterface;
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
import com.torronor.net.params.user.ChangePersonalParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

public class ChargeInfolActivity extends BaseActivity {

    private Button backBtn;
    private Button commitBtn;
    private TextView titleTxt;
    private EditText aliEdt;
    private EditText qqEdt;

    /**
     * Requests are posted with this activity as their context, which is what cancelRequests(this,
     * true) in onDestroy and onDismiss refers to.
     */
    private AsyncHttpClient client;
    private GsonUtil gsonUtil;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_charge_info);
        openTransition(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so that no response handler can touch the dialog or the fields
        // after the activity is destroyed.
        client.cancelRequests(this,true);
        super.onDestroy();
    }

    @Override
    public void initData() {
        gsonUtil = new GsonUtil();
        client = new AsyncHttpClient();
        super.initData();
    }

    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(this);
        titleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
        backBtn = (Button)findViewById(R.id.actionBar_back_btn);
        commitBtn = (Button)findViewById(R.id.charge_commit_btn);
        aliEdt = (EditText)findViewById(R.id.charge_ali_edt);
        qqEdt = (EditText)findViewById(R.id.charge_qq_edt);

        titleTxt.setText("设置兑换信息");


        // A null or empty stored value leaves the field as the layout defines it, and the same
        // holds for the QQ field below.
        if (Constant.User.getAli()!=null){
            if (!Constant.User.getAli().isEmpty()){
                aliEdt.setText(Constant.User.getAli());
            }
        }
        if (Constant.User.getQq()!=null){
            if (!Constant.User.getQq().isEmpty()){
                qqEdt.setText(Constant.User.getQq());
            }
        }
        super.initView();
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // The dismiss listener ties the dialog to the request: closing the dialog, for example
        // with the back key, runs onDismiss, which cancels the post.
        loadingDialog.setOnDismissListener(this);
        super.initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBar_back_btn:
                finish();
                break;
            case R.id.charge_commit_btn:
                commit();
                break;
        }
        super.onClick(v);
    }

    private void commit(){
        ChangePersonalParams cpp = new ChangePersonalParams(this);
        // QQ is checked first, so when both fields are empty only the QQ message is shown.
        if (qqEdt.getText().toString().isEmpty()){
            showShortToast("QQ账号不能为空");
        }else if (aliEdt.getText().toString().isEmpty()){
            showShortToast("支付宝账号不能为空");
        }
        else{
            cpp.setToken(Constant.User.getToken());
            cpp.setQq(qqEdt.getText().toString());
            cpp.setAlipay(aliEdt.getText().toString());
            RequestParams params = new RequestParams();
            // The whole parameter object travels encoded in the single field "p" rather than as
            // separate form fields.
            params.put("p", Des2.toDESParams(cpp));
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                    loadingDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(String json) {
                    // Dismissing here also fires onDismiss, which calls cancelRequests for this
                    // context.
                    loadingDialog.dismiss();
                    System.out.println(json);
                    BaseEntity baseEntity = gsonUtil.getData(json,BaseEntity.class);
                    // An unparseable body is routed to onFailure with a null throwable and the raw
                    // body as content, so the dialog is dismissed either way.
                    if (baseEntity == null) {
                        onFailure(null, json);
                        return;
                    }
                    // Only this code stores the edited values and closes the screen; any other
                    // code keeps the form open for another try.
                    if (baseEntity.getResult_code().equals("C_01305")){
                        Constant.User.setAli(aliEdt.getText().toString());
                        Constant.User.setQq(qqEdt.getText().toString());
                        finish();
                    }
                    // The server message is shown for every parsed response, including after
                    // finish() on success.
                    showShortToast(baseEntity.getMsg());
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    loadingDialog.dismiss();
                    super.onFailure(throwable, content);
                }
            };
            client.post(this,"http://api.makerapp.example/User/set_userinfo",params,responseHandler);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        client.cancelRequests(this,true);
        super.onDismiss(dialog);
    }
}
