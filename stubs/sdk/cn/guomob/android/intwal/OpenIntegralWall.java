/*
 * Plain stand-in for the Guomob offer-wall SDK (OpenIntegralWall), which cannot be had here.
 * show() only remembers that the wall is open for a user and logs it; award() does what the
 * wall's own service does when that user completes an offer: it sends the broadcast
 * "<package>.score.action" with the extra "content".
 */
package cn.guomob.android.intwal;

import android.content.Context;
import android.content.Intent;

public class OpenIntegralWall {
	private static OpenIntegralWall instance;
	private Context context;
	private String userId;

	public static synchronized OpenIntegralWall getInstance() {
		if (instance == null) {
			instance = new OpenIntegralWall();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void show(String userId) {
		this.userId = userId;
		System.out.println("OpenIntegralWall: show wall for " + userId);
	}

	public void stop() {
		userId = null;
	}

	/** A completed offer: only while the wall is shown for a user. */
	public void award(String content) {
		if (context == null || userId == null) {
			return;
		}
		Intent intent = new Intent(context.getPackageName() + ".score.action");
		intent.putExtra("content", content);
		context.sendBroadcast(intent);
	}
}
