/*
 * Dialog whose content layout is chosen by the caller and that sets a message text each time it is
 * shown.
 */
package com.torronor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronor.R;

public class LotteryDialog extends Dialog {

	private TextView msg_txt;

	/**
	 * The layout passed in must contain a TextView with id hint_msg_txt, or show(String) has no
	 * view to write to.
	 */
	public LotteryDialog(Context context, int res) {
		this(context, R.style.myDialog, res);
	}

	public LotteryDialog(Context context, int theme, int res) {
		super(context, theme);
		View v = LayoutInflater.from(context).inflate(res, null);
		setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		msg_txt = (TextView) findViewById(R.id.hint_msg_txt);
	}

	/**
	 * Sets the text before showing, so each call can reuse the same dialog with a new message.
	 */
	public void show(String msg) {
		msg_txt.setText(msg);
		super.show();
	}

}
