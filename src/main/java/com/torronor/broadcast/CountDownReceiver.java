/*
 * Turns broadcasts on the countdownbroadcast action into messages for the Handler given to the
 * constructor, sending exactly one message for each intent received. openReceiver registers this
 * instance on the constructor's context, and closeReceiver unregisters it. Calls must therefore
 * pair in that order, because unregistering a receiver that is not registered throws.
 */
package com.torronor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

/**
 * Receives countdown state broadcasts and forwards them to a handler.
 */

public class CountDownReceiver extends BroadcastReceiver {
	private int state;
	public final static int GET_ABLE = 1;
	public final static int GET_UNABLE = 2;
	public final static String ACTION = "countdownbroadcast";
	private Handler handler;
	private Context context;

	public CountDownReceiver(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = handler.obtainMessage();
		// A missing state extra reads as -1, and in that case or for any unknown state the message
		// is still sent with the default what of the obtained message.
		state = intent.getIntExtra("countdownstate", -1);
		if (state != -1) {
			switch (state) {
			case GET_ABLE:
				// State GET_ABLE is sent as what GET_UNABLE with the countdownsecounds extra in
				// arg1, so an extra of 30 gives arg1 30, while state GET_UNABLE is sent as
				// GET_ABLE.
				msg.what = GET_UNABLE;
				int second = intent.getIntExtra("countdownsecounds", -1);
				if (second != -1) {
					msg.arg1 = second;
				}
				break;

			case GET_UNABLE:
				msg.what = GET_ABLE;
				break;

			default:
				break;
			}
		}
		handler.sendMessage(msg);
	}

	public void openReceiver() {
		IntentFilter intentFilter = new IntentFilter(ACTION);
		context.registerReceiver(this, intentFilter);
	}

	public void closeReceiver() {
		context.unregisterReceiver(this);
	}

}
