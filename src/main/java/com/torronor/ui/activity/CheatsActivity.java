/*
 * Displays a static tips page from activity_cheats under a fixed action-bar title, and the back
 * button is the only view given a click listener. FreshActivity opens this screen from its first
 * task item and counts that task as done after a delay.
 */
package com.torronor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.ui.activity.base.BaseActivity;

public class CheatsActivity extends BaseActivity{


    private TextView titleTxt;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cheats);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        titleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
        backBtn = (Button)findViewById(R.id.actionBar_back_btn);

        titleTxt.setText("赚钱秘籍");

        super.initView();
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(this);
        super.initListener();
    }

    @Override
    public void onClick(View v) {
        // Every click closes the screen, because the back button is the only view that registers
        // this listener.
        finish();
        super.onClick(v);
    }
}
