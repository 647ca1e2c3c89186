/*
 * Dialog in the myDialog style whose content is the dialog_loading layout filled to match its
 * parent. It also holds an optional UpateDialog callback for a finished countdown.
 */
package com.torronor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torronor.R;

public class LoadingDialog extends Dialog {

	private View v;
	private UpateDialog upateDialog;
	public LoadingDialog(Context context) {
		super(context, R.style.myDialog);
		init(context, null);
	}
	
	public void init(Context context, String msg) {
		// Inflated without a parent; the layout params passed to setContentView size it instead.
		v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public interface UpateDialog {
		public void countDownFinish();
	}

	
	public interface CancelListener{
		public void onCancel();
	}

	public UpateDialog getUpateDialog() {
		return upateDialog;
	}

	/**
	 * Null is ignored, so once a callback is set it cannot be cleared through this setter.
	 */
	public void setUpateDialog(UpateDialog upateDialog) {
		if(upateDialog != null){
			this.upateDialog = upateDialog;
		}
	}
}
