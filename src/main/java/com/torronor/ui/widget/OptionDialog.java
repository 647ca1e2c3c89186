/*
 * Dialog built from the dialog_option layout, with a message text and one confirm button whose
 * label, click handler and text gravity the caller sets before showing it.
 */
package com.torronor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torronor.R;

public class OptionDialog extends Dialog{

	private View v;
	private Button sureBtn;
	private TextView contentTxt;
	
	public OptionDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	public OptionDialog(Context context) {
		this(context, R.style.myDialog);
	}
	
	private void initView(Context context) {
		v = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
		// Wrap-content params size the dialog to the layout instead of filling the window.
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		sureBtn = (Button) findViewById(R.id.dialog_sure_btn);
		contentTxt = (TextView) findViewById(R.id.dialog_content_txt);
	}
	
	/**
	 * A null listener is ignored and keeps any earlier one.
	 */
	public void setClickListener(View.OnClickListener clickListener){
		if(clickListener != null){
			sureBtn.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * false makes the dialog non-cancelable. true leaves the cancelable setting as it was and does
	 * not restore it.
	 */
	public void show(boolean b){
		if(!b)
			setCancelable(b);
		super.show();
	}

	public void setMsg(String msg) {
		setMsg(msg, -1);
	}
	
	/**
	 * -1 acts as "keep the current gravity"; any other value, such as Gravity.CENTER, is applied
	 * before the text is set.
	 */
	public void setMsg(String msg, int gravity) {
		if ((gravity != -1)) {
			contentTxt.setGravity(gravity);
		}
		contentTxt.setText(msg);
	}
	
	public void setBtnMsg(String msg) {
		sureBtn.setText(msg);
	}
	
}
