/*
 * Exercises small app helpers under Robolectric: Shanghai-time conversions, saving a view as an
 * image, the pull-to-refresh list and its item widget, and the countdown broadcast receiver. Each
 * test builds its objects directly on the Robolectric application, with no server involved. Tests
 * that change global state, such as the default time zone or the storage state, set it themselves
 * before acting.
 */
package com.torronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torronor.broadcast.CountDownReceiver;
import com.torronor.global.MyApplication;
import com.torronor.ui.widget.FooterView;
import com.torronor.ui.widget.FreshItem;
import com.torronor.ui.widget.ListViewPull;
import com.torronor.utils.ScreenShot;
import com.torronor.utils.TimeTurner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void timeConversionsUseShanghaiTimeOnAnyDevice() {
		TimeZone device = TimeZone.getDefault();
		// Moving the device zone to New York makes any use of the default zone show up as an 8- or
		// 13-hour shift; the finally block restores the zone so later tests keep their own.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			String text = "2014年01月29日15时22分33秒";
			// Seconds and milliseconds forms must both give 2014-01-29 15:22:33 in Shanghai
			// (UTC+8) for 1390980153.
			assertEquals(text, TimeTurner.getStrTime(1390980153L));
			assertEquals(text, TimeTurner.toStrTime(1390980153000L));
			assertEquals(1390980153L, TimeTurner.getTime(text));
			// Midnight of 2000-01-01 in Shanghai is 16:00 UTC the day before, hence 946656000
			// rather than the UTC midnight value.
			assertEquals(946656000L, TimeTurner.getTime("2000年01月01日00时00分00秒"));
			// The date text must equal the first 11 characters of the full text, which is the
			// year-month-day part up to and including the day character.
			assertEquals(TimeTurner.getStrTime(System.currentTimeMillis() / 1000).substring(0, 11), TimeTurner.getStrDate());
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void screenShotSavesViewAsPngOnlyWhenStorageIsMounted() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setBackgroundColor(Color.RED);
		// Laying the view out at 20×10 gives it a size without attaching it to a window, so the
		// saved bitmap must come out 20 by 10.
		view.layout(0, 0, 20, 10);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScreenShot.screenShot(view, ScreenShot.AD);
		File ad = new File(MyApplication.cacheDir, ScreenShot.AD);
		assertEquals(ad, new File(ScreenShot.getFilePath()));
		Bitmap saved = BitmapFactory.decodeFile(ad.getPath());
		assertEquals(20, saved.getWidth());
		assertEquals(10, saved.getHeight());
		// With storage removed, the second shot must write nothing, and the reported path must
		// stay the one from the last successful shot.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ScreenShot.screenShot(view, ScreenShot.GAME);
		assertFalse(new File(MyApplication.cacheDir, ScreenShot.GAME).exists());
		assertEquals(ad, new File(ScreenShot.getFilePath()));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void pullListsKeepTheirOwnFooterModeAndRefreshOnceAndItemTextIsSevenSp() {
		Context c = RuntimeEnvironment.getApplication();
		// Index 0 counts header refreshes and index 1 counts footer refreshes, kept in an array so
		// the anonymous listener can change them.
		int[] refreshes = new int[2];
		ListViewPull list = new ListViewPull(c);
		list.setOnRefreshListener(new ListViewPull.OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onFooterRefresh() {
				refreshes[1]++;
			}
		});
		list.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, new String[] {"row"}));
		// Setting pull mode on a different list must leave this list's footer unchanged, so a
		// click on it still triggers exactly one footer refresh.
		new ListViewPull(c).setFooterMode(FooterView.FOOTER_OPTIONS_PULL);
		// Position 2 follows the single data row; the test expects the footer there and taps its
		// content view.
		list.getAdapter().getView(2, null, list).findViewById(R.id.footer_content).performClick();
		assertEquals(1, refreshes[1]);
		// Two pull-and-release gestures with the header stretched to 100 must start only one
		// header refresh, so a second release during a refresh starts nothing.
		for (int pull = 0; pull < 2; pull++) {
			list.getmHeaderView().setHeaderHeight(100);
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		assertEquals(1, refreshes[0]);
		// Hiding and then showing the footer again must leave exactly one footer view, not add a
		// second one.
		list.setHideFooterView(true);
		list.setHideFooterView(false);
		assertEquals(1, list.getFooterViewsCount());
		TextView title = (TextView) new FreshItem(c).getChildAt(0);
		// At xxhdpi the scaled density is 3, so 7 sp should give a text size of 21 px.
		assertEquals(7 * c.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
	}

	@Test
	public void countDownStateIsForwardedToHandler() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> got = new ArrayList<>();
		// Each message is recorded as "what/arg1", so one list shows both the forwarded state and
		// the seconds.
		Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + "/" + m.arg1));
		CountDownReceiver receiver = new CountDownReceiver(handler, app);
		receiver.openReceiver();
		// The same GET_ABLE intent is sent once with 30 seconds and once without, giving arg1 30
		// and then the default 0.
		Intent able = new Intent(CountDownReceiver.ACTION).putExtra("countdownstate", CountDownReceiver.GET_ABLE);
		app.sendBroadcast(new Intent(able).putExtra("countdownsecounds", 30));
		app.sendBroadcast(able);
		app.sendBroadcast(new Intent(CountDownReceiver.ACTION).putExtra("countdownstate", CountDownReceiver.GET_UNABLE));
		// An intent with no state extra must still be forwarded, as what 0.
		app.sendBroadcast(new Intent(CountDownReceiver.ACTION));
		// The handler posts to the main looper, so nothing reaches the list until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("2/30", "2/0", "1/0", "0/0"), got);
		// After closing, another broadcast must not reach the handler, so the list stays at four
		// entries.
		receiver.closeReceiver();
		app.sendBroadcast(able);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, got.size());
	}
}
