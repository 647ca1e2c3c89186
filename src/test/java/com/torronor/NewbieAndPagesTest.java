/*
 * Drives the newbie task screen, the web pages and the personal tab under Robolectric against the
 * test server running in this JVM. It checks screens, toasts, notifications and the server's own
 * counters. Most tests start from a newly registered user logged in on the main screen. From there
 * each step clicks a view, takes the launched intent with started() and builds that activity from
 * it. TestServer.await runs the main looper until a condition holds, which is how the tests wait
 * for HTTP answers. The steps must be done in the order tips, share, follow, task1, task2; a click
 * out of order is refused.
 */
package com.torronor;

import static com.torronor.TestServer.click;
import static com.torronor.TestServer.dialog;
import static com.torronor.TestServer.started;
import static com.torronor.TestServer.text;
import static com.torronor.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.global.Constant;
import com.torronor.ui.activity.AboutActivity;
import com.torronor.ui.activity.CheatsActivity;
import com.torronor.ui.activity.FreshActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.SuggestionActivity;
import com.torronor.ui.activity.web.FollowActivity;
import com.torronor.ui.activity.web.NoticeActivity;
import com.torronor.ui.activity.web.RedPacketActivity;
import com.torronor.ui.activity.web.base.WebActivity;
import com.torronor.ui.widget.FreshItem;
import com.torronor.utils.DeviceInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.guomob.android.intwal.OpenIntegralWall;

@RunWith(RobolectricTestRunner.class)
public class NewbieAndPagesTest {
	/**
	 * Runs after every test because the server lives on in this JVM: a version left at 1.1 would
	 * make later tests see an upgrade offer.
	 */
	@After
	public void tearDown() {
		TestServer.version("1.0");
	}

	/**
	 * Opens the newbie task screen and waits up to 10 s, running the main looper, until its
	 * content layout is visible; callers read the item states only after that.
	 */
	private static ActivityController<FreshActivity> fresh() {
		ActivityController<FreshActivity> c = Robolectric.buildActivity(FreshActivity.class).setup();
		TestServer.await(() -> c.get().findViewById(R.id.fresh_content_layout).isShown());
		return c;
	}

	/**
	 * The status text of a newbie item is its second child, which reads "已完成" once the step is
	 * done, or the reward, such as "+100金币", while it is not.
	 */
	private static String detail(FreshActivity f, int id) {
		return ((TextView) ((ViewGroup) f.findViewById(id)).getChildAt(1)).getText().toString();
	}

	private static boolean finished(FreshActivity f, int id) {
		return ((FreshItem) f.findViewById(id)).isFinish();
	}

	/** The step completes: "已完成" and a notification with the new total. */
	private static void done(FreshActivity f, int id, String coins) {
		// Waits for the item first, so the notification is read only after the award's answer has
		// arrived.
		shown(f, id);
		// Only the first notification is checked; its coin total is cumulative, for example 100.0
		// after the tips and 200.0 after sharing.
		List<Notification> all = shadowOf((NotificationManager) f.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals("新手任务完成了哦!", all.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您现在总赚得：" + coins + "金币", all.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	private static void shown(FreshActivity f, int id) {
		TestServer.await(() -> finished(f, id));
		assertEquals("已完成", detail(f, id));
	}

	/**
	 * Builds the web page from the intent its caller was started with, checks the action bar title
	 * and returns its WebView, whose last loaded URL the tests compare.
	 */
	private static <T extends WebActivity> WebView web(Class<T> page, Intent open, String title) {
		T a = Robolectric.buildActivity(page, open).setup().get();
		assertEquals(title, text(a, R.id.actionBar_title_txt));
		return a.findViewById(R.id.notify_web);
	}

	/**
	 * Walks all five steps in order; each adds 100 coins, so the notified totals go 100, 200, then
	 * 400 after the server-awarded follow step, then 500, which the main screen's balance also
	 * shows.
	 */
	@Test
	public void newbieStepsInOrderEachAwardAndAllGive500Coins() throws Exception {
		MainActivity main = TestServer.newUserOnMain();
		ActivityController<FreshActivity> left = fresh();
		click(left.get(), R.id.fresh_cheats);
		left.pause().stop().destroy(); // left before the tips counted: they don't
		// Counted before idling, so the equality below shows the destroyed screen's pending tip
		// award never reached the server, even after 10 s of looper time and half a second of real
		// time.
		int finishes = TestServer.hits("User/finish_newbie_task");
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Thread.sleep(500);
		assertEquals(finishes, TestServer.hits("User/finish_newbie_task"));
		ActivityController<FreshActivity> c = fresh();
		FreshActivity f = c.get();
		click(f, R.id.fresh_cheats);
		// Only checks that the tip click opened the tips page; the award counts after 10 s of
		// looper time, which the next idle runs out.
		CheatsActivity cheats = Robolectric.buildActivity(CheatsActivity.class, started(f)).setup().get();
		assertEquals("赚钱秘籍", text(cheats, R.id.actionBar_title_txt));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		done(f, R.id.fresh_cheats, "100.0");
		click(f, R.id.fresh_share);
		done(f, R.id.fresh_share, "200.0");
		click(f, R.id.fresh_follow);
		Intent follow = started(f);
		// The follow link carries the user's nickname as its id.
		assertEquals("http://wx.makerapp.example/CallbackApi/htlpAttention?id=" + Constant.User.getNickname(), follow.getStringExtra("load_url"));
		WebView page = web(FollowActivity.class, follow, "关注微信");
		new URL(shadowOf(page).getLastLoadedUrl()).openStream().close(); // the WebView's request
		// The server has recorded the follow, but the screen does not show it yet; it shows
		// finished only after the pause and resume below.
		assertFalse(finished(f, R.id.fresh_follow));
		c.pause().resume();
		shown(f, R.id.fresh_follow); // the server awarded it: no notification from the app
		click(f, R.id.fresh_task1);
		// The stub offer wall sends its score broadcast only after init() and show(), so this
		// relies on the task1 click having opened the wall; the total reaches 400 because the
		// follow step's 100 came from the server.
		OpenIntegralWall.getInstance().award("offer 1");
		done(f, R.id.fresh_task1, "400.0");
		click(f, R.id.fresh_task2);
		OpenIntegralWall.getInstance().award("offer 2");
		done(f, R.id.fresh_task2, "500.0");
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("500"));
	}

	@Test
	public void newbieStepsOutOfOrderRefusedAndDoneOnesNotAwardedAgain() throws Exception {
		TestServer.newUserOnMain();
		FreshActivity f = fresh().get();
		click(f, R.id.fresh_share);
		toast("请完成上一个任务");
		click(f, R.id.fresh_cheats);
		// Five seconds in, the first tip read has not counted yet; the second click must not make
		// it count twice.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		click(f, R.id.fresh_cheats); // read again before they counted: they count once, 10 s from now
		started(f);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		TestServer.await(() -> finished(f, R.id.fresh_cheats));
		// Real time and one more idle let any late answer arrive before checking that the share
		// step did not finish along with the tips.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(finished(f, R.id.fresh_share));
		click(f, R.id.fresh_share);
		TestServer.await(() -> finished(f, R.id.fresh_share));
		started(f);
		// Cleared so that the toast awaited next must be a new one, not the earlier refusal with
		// the same text.
		ShadowToast.reset();
		click(f, R.id.fresh_task1);
		toast("请完成上一个任务");
		// A refused step starts no activity.
		assertNull(started(f));
		// the offer wall's score while the follow step is due, and the finished tips read again
		f.sendBroadcast(new Intent("com.torronor.score.action").putExtra("content", "offer"));
		click(f, R.id.fresh_cheats);
		// Reading the finished tips again still opens the tips page.
		assertEquals(CheatsActivity.class.getName(), started(f).getComponent().getClassName());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// One more pass of the main looper handles anything the idling queued.
		TestServer.await(() -> true);
		// A new screen loads the step states afresh, so it shows what the server stored, not only
		// what the old screen drew.
		FreshActivity again = fresh().get();
		assertEquals("已完成", detail(again, R.id.fresh_cheats));
		assertEquals("已完成", detail(again, R.id.fresh_share));
		assertEquals("+100金币", detail(again, R.id.fresh_follow));
		// Neither the broadcast nor reading the tips again finished the follow step, on either
		// screen.
		assertFalse(finished(again, R.id.fresh_follow) || finished(f, R.id.fresh_follow));
	}

	@Test
	public void cheatsClosesAndWebPagesShowTitleAndLoadUrl() {
		CheatsActivity cheats = Robolectric.buildActivity(CheatsActivity.class).setup().get();
		click(cheats, R.id.actionBar_back_btn);
		assertTrue(cheats.isFinishing());
		String url = "http://api.app.example/Notice/detail?id=1";
		Intent open = new Intent().putExtra("load_url", url);
		assertEquals(url, shadowOf(web(NoticeActivity.class, open, "公告")).getLastLoadedUrl());
		assertEquals(url, shadowOf(web(RedPacketActivity.class, open, "抢红包")).getLastLoadedUrl());
		assertEquals(url, shadowOf(web(WebActivity.class, open, "随行赚")).getLastLoadedUrl());
	}

	/**
	 * Opens the personal tab of a new user's main screen; the upgrade row becoming visible marks
	 * the tab as shown.
	 */
	private static MainActivity personal() {
		MainActivity main = TestServer.newUserOnMain();
		click(main, R.id.main_me_img);
		TestServer.await(() -> main.findViewById(R.id.personal_upgrade_layout).isShown());
		return main;
	}

	@Test
	public void personalTabOpensNoticesSuggestionAndAbout() throws Exception {
		MainActivity main = personal();
		// Read before the feedback is sent, so the server's entry can be matched as phone, colon,
		// text.
		String phone = Constant.User.getPhone();
		click(main, R.id.personal_notify_layout);
		Intent notices = started(main);
		// The notice page's URL is built from the user's token and the device's IMEI.
		assertEquals("http://api0.mobile-service.example/Notice/show_notice?token=" + Constant.User.getToken() + "&device="
				+ DeviceInfoUtil.getInstance().getIMEI(), notices.getStringExtra("load_url"));
		assertEquals(notices.getStringExtra("load_url"), shadowOf(web(NoticeActivity.class, notices, "公告")).getLastLoadedUrl());

		click(main, R.id.personal_suggestion_layout);
		SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class, started(main)).setup().get();
		assertEquals("意见反馈", text(suggestion, R.id.actionBar_title_txt));
		// Empty feedback is refused with a toast, and the page stays open.
		click(suggestion, R.id.suggestion_commit_btn);
		toast("反馈内容不能为空");
		assertFalse(suggestion.isFinishing());
		((EditText) suggestion.findViewById(R.id.suggestion_content_edt)).setText("多些任务");
		click(suggestion, R.id.suggestion_commit_btn);
		TestServer.await(suggestion::isFinishing);
		toast("感谢您的反馈");
		// The server keeps feedback as "phone: text" entries in its feedback field.
		assertTrue(((List<?>) TestServer.serverState(null, "feedback")).contains(phone + ": 多些任务"));

		click(main, R.id.personal_about_layout);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(main)).setup().get();
		assertEquals("关于", text(about, R.id.actionBar_title_txt));
		assertEquals("随行赚", text(about, R.id.about_name_txt));
		// The version shown is the app's own, 1.0, the same one the server reports as latest once
		// tearDown has reset it.
		assertEquals("版本：1.0", text(about, R.id.about_version_txt));
		assertEquals("http://www.service.example/", text(about, R.id.about_site_txt));
	}

	/**
	 * Clicks the upgrade row and waits for the offer dialog, which appears only when the server's
	 * version is above the app's.
	 */
	private static Dialog upgradeDialog(MainActivity main) {
		click(main, R.id.personal_upgrade_layout);
		TestServer.await(() -> dialog("检测到新版本") != null);
		return dialog("检测到新版本");
	}

	/** The upgrade dialog's button: the download dialog. */
	private static Dialog download(Dialog option) {
		// The sure button replaces the offer with the download dialog, which is then the latest
		// dialog shown.
		option.findViewById(R.id.dialog_sure_btn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void manualUpgradeLatestOrNewDownloadsAndInstalls() {
		MainActivity main = personal();
		click(main, R.id.personal_upgrade_layout);
		toast("当前版本是最新版本");
		// At version 1.0 the check gives only a toast, no dialog.
		assertNull(dialog("检测到新版本"));
		TestServer.version("1.1");
		// The download is written to external storage, so the storage must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog option = upgradeDialog(main);
		assertEquals("检测到新版本，立即更新吗\n\n版本1.1：修复已知问题", text(option, R.id.dialog_content_txt));
		Dialog d = download(option);
		assertTrue(d.isShowing() && !option.isShowing());
		Intent[] install = new Intent[1];
		// Waits until the install intent is started; the one-element array keeps the intent that
		// the lambda received.
		TestServer.await(() -> (install[0] = started(main)) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "suixingzhuan/suixingzhuan.apk"), apk);
		// The server's package is 100 KiB, 102400 bytes, written out in full.
		assertEquals(100 * 1024, apk.length());
		assertEquals("100%", text(d, R.id.dialog_content_txt));
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.load_pro)).getProgress());
		// The download dialog closes itself after reaching 100%.
		assertFalse(d.isShowing());
	}

	@Test
	public void downloadWithoutCardFailedOrCancelledTakesItsPath() throws Exception {
		MainActivity main = personal();
		TestServer.version("1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Dialog d = download(upgradeDialog(main));
		toast("找不到SD卡");
		assertFalse(d.isShowing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "suixingzhuan");
		assertTrue(dir.createNewFile()); // a file where the download's folder goes: it can't be written
		d = download(upgradeDialog(main));
		toast("更新失败");
		assertFalse(d.isShowing());
		// Removed so that the third download can create its folder.
		assertTrue(dir.delete());
		Dialog option = upgradeDialog(main);
		synchronized (Looper.getMainLooper().getQueue()) { // holds the download at its first progress message: the cancel comes first
			download(option).cancel();
		}
		toast("取消更新");
		TestServer.await(() -> true);
		// A cancelled download starts no install.
		assertNull(started(main));
	}
}
