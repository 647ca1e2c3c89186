/*
 * Posts system notifications from a single reused Notification.Builder. Settings from earlier
 * calls, such as sound defaults or a content intent, carry over unless a later call overwrites
 * them. Every notification uses id 1001, so each new one replaces the one before.
 */
package com.torronor.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torronor.R;

public class NotifyHelper {
	private Context context;
	private NotificationManager manager;
	private Notification.Builder builder;
	private boolean isVibrate;

	public NotifyHelper(Context context) {
		this.context = context;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notifications this app is already showing whenever a helper is created.
		manager.cancelAll();
		isVibrate = true;
		builder=new Notification.Builder(context);
	}

	/**
	 * 显示通知
	 * 
	 * @param bar
	 *            通知栏消息
	 * @param title
	 *            标题
	 * @param msg
	 *            标题下面的内容
	 */
	public void showNotify(String bar, String title, String msg) {
		showNotify(bar, title, msg, null, null);
	}

	/**
	 * 显示通知
	 * 
	 * @param bar
	 *            通知栏消息
	 * @param title
	 *            标题
	 * @param msg
	 *            标题下面的内容
	 * @param clazz
	 *            点击后跳转的界面
	 */
	public <T> void showNotify(String bar, String title, String msg, Class<T> clazz) {
		showNotify(bar, title, msg, clazz, null);
	}

	/**
	 * 显示通知
	 * 
	 * @param bar
	 *            通知栏消息
	 * @param title
	 *            标题
	 * @param msg
	 *            标题下面的内容
	 * @param clazz
	 *            点击后跳转的界面
	 */
	public <T> void showNotify(String bar, String title, String msg, Class<T> clazz, Bundle bundle) {
		System.out.println("notify!!!");
		builder.setSmallIcon(R.drawable.logo);
		builder.setTicker(bar);
		builder.setContentTitle(title);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentText(msg);

		Intent intent;
		PendingIntent pi;
		if (clazz != null) {
			intent = new Intent();
			intent.setClass(context, clazz);
			// NEW_TASK is required to start an Activity from a non-Activity context; SINGLE_TOP
			// reuses the target if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(bundle!=null){
				intent.putExtras(bundle);
			}
			// FLAG_ONE_SHOT lets this pending intent fire only once.
			pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(pi);
		}

		Notification notification = builder.getNotification();
		if (isVibrate) {
			// Alternating wait and on times in milliseconds: start at once, then three 200 ms
			// pulses separated by 100 ms pauses.
			long[] v = { 0, 200, 100, 200, 100, 200 };
			notification.vibrate = v;
		}
		manager.notify(1001, notification);
	}

	public boolean isVibrate() {
		return isVibrate;
	}

	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}
	
	public void setDefaultSound(){
		// Replaces the builder's defaults with sound only; vibration comes from the explicit
		// pattern in showNotify instead.
		builder.setDefaults(Notification.DEFAULT_SOUND);
	}
}
