/*
 * Checks the main screen against the test server: user details, first-run and holiday dialogs,
 * notice notifications, tab switching, coin updates from broadcasts, daily sign-in, offer walls,
 * push binding and push messages, banners, the watch-ads task, sharing, and retries while the
 * server is down. Most tests start from a new registered user via TestServer and wait for server
 * answers with TestServer.await, then read view text, shown dialogs, toasts, notifications and
 * started intents from Robolectric shadows. Local helpers read notifications, open the ads screen,
 * claim an ad, send push broadcasts and step the main looper in real time. Where a later step
 * depends on an earlier screen, tests rebuild MainActivity from the same intent or pause and
 * resume it.
 */
package com.torronor;

import static com.torronor.TestServer.dialog;
import static com.torronor.TestServer.started;
import static com.torronor.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.guomob.android.intwal.OpenIntegralWall;

import com.torronor.db.DBManager;
import com.torronor.global.Constant;
import com.torronor.ui.activity.AdsActivity;
import com.torronor.ui.activity.FreshActivity;
import com.torronor.ui.activity.ListActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.ShareActivity;
import com.torronor.ui.activity.web.NoticeActivity;
import com.torronor.ui.activity.web.RedPacketActivity;
import com.torronor.ui.activity.web.base.WebActivity;
import com.torronor.ui.activity.game.LotteryGameActivity;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.utils.DeviceInfoUtil;
import com.torronor.ui.fragment.TaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static NotificationManager manager() {
		// Notifications are read from the application's manager, the one the activities post to.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		return shadowOf(manager()).getAllNotifications();
	}

	private static String ticker() {
		// The app posts notifications after server answers, so this waits for the first one and
		// returns its ticker text.
		TestServer.await(() -> notifications().size() > 0);
		return notifications().get(0).tickerText.toString();
	}

	private static boolean pushThreadRuns() {
		// The push binding runs on a thread whose class name starts with the TaskFragment class
		// name, so a live thread with such a class name means it is still working.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().startsWith(TaskFragment.class.getName()) && t.isAlive()) return true;
		return false;
	}

	private static MainActivity mainAfterInit() {
		MainActivity main = TestServer.newUserOnMain();
		// The first wall entry becomes visible only once init has been answered, so returning
		// after that means init has finished.
		TestServer.await(() -> main.findViewById(R.id.task_duomeng_layout).getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void mainScreenShowsUserCountNoticesAndBothDialogs() {
		MainActivity main = TestServer.newUserOnMain();
		// A new user needs 5 tasks before the next withdrawal.
		TestServer.await(() -> text(main, R.id.main_taskCount_txt).equals("距离下次提现需要：5任务"));
		assertEquals("ID：" + Constant.User.getNickname(), text(main, R.id.main_nickname_txt));
		assertEquals("lv：1", text(main, R.id.main_lv_txt));
		assertEquals("0", text(main, R.id.main_money_txt));
		// The new user's three unread notices must produce one summary notification.
		assertEquals("随行赚：有3条新公告呢！", ticker());

		// Confirming the newbie dialog must open the newbie activity and close that dialog.
		dialog("完成新手任务").findViewById(R.id.dialog_sure_btn).performClick();
		assertEquals(FreshActivity.class.getName(), started(main).getComponent().getClassName());
		assertNull(dialog("完成新手任务"));
		// Confirming the holiday dialog opens the red packet page, with the user's nickname as id
		// in the URL; the page must load exactly that URL.
		dialog("春节假期").findViewById(R.id.dialog_sure_btn).performClick();
		Intent red = started(main);
		assertEquals("http://api0.service.example/Activities/newyearHongbao?id=" + Constant.User.getNickname(), red.getStringExtra("load_url"));
		RedPacketActivity page = Robolectric.buildActivity(RedPacketActivity.class, red).setup().get();
		assertEquals("抢红包", text(page, R.id.actionBar_title_txt));
		assertEquals(red.getStringExtra("load_url"), shadowOf((WebView) page.findViewById(R.id.notify_web)).getLastLoadedUrl());
	}

	@Test
	public void firstRunTipsShowOnlyOnFirstMainScreen() {
		MainActivity main = TestServer.newUserOnMain();
		assertTrue(dialog("完成新手任务") != null);
		dialog("完成新手任务").dismiss();
		// A second main screen for the same user must not show the newbie dialog again, while the
		// holiday dialog still appears.
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		assertNull(dialog("完成新手任务"));
		assertTrue(dialog("春节假期") != null);
	}

	@Test
	public void noticeNotificationOpensTheNoticesPageThatMarksThemSeen() throws Exception {
		MainActivity main = TestServer.newUserOnMain();
		ticker();
		// The notification's pending intent must open the web page for notices, with the token and
		// device IMEI in its URL.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		String url = "http://api0.mobile-service.example/Notice/show_notice?token=" + Constant.User.getToken() + "&device=" + DeviceInfoUtil.getInstance().getIMEI();
		assertEquals(url, open.getStringExtra("load_url"));
		WebView page = Robolectric.buildActivity(WebActivity.class, open).setup().get().findViewById(R.id.notify_web);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The WebView does not fetch in Robolectric, so the URL is requested here to let the
		// server mark the notices as seen.
		new URL(url).openStream().close(); // the WebView's request
		manager().cancelAll();
		// A new main screen must then read an unread count of 0 and post no notice notification.
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		TestServer.await(() -> Constant.User.getNotifyCount() == 0);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void tabsSwitchFragmentTitleAndCoinsArea() {
		MainActivity main = TestServer.newUserOnMain();
		// The coin area and the edit button belong to the charge and personal tabs only, and the
		// task tab hides both.
		View coins = main.findViewById(R.id.main_monyArea_layout), edit = main.findViewById(R.id.actionBar_function_btn);
		assertEquals(View.GONE, coins.getVisibility());
		main.findViewById(R.id.main_charge_img).performClick();
		TestServer.await(() -> main.findViewById(R.id.charge_type_list).isShown());
		assertEquals("兑换", text(main, R.id.actionBar_title_txt));
		assertTrue(coins.isShown() && edit.isShown() && main.findViewById(R.id.charge_type_list).isShown());
		assertFalse(main.findViewById(R.id.task_sign_layout).isShown());
		main.findViewById(R.id.main_me_img).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("我的", text(main, R.id.actionBar_title_txt));
		assertTrue(coins.isShown() && main.findViewById(R.id.personal_logout_btn).isShown());
		assertFalse(edit.isShown() || main.findViewById(R.id.charge_type_list).isShown());
		main.findViewById(R.id.main_task_img).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("随行赚", text(main, R.id.actionBar_title_txt));
		assertFalse(coins.isShown() || edit.isShown() || main.findViewById(R.id.personal_logout_btn).isShown());
		assertTrue(main.findViewById(R.id.task_sign_layout).isShown());
	}

	@Test
	public void coinsRiseOnUpdateAndAreSetOnCharge() {
		MainActivity main = TestServer.newUserOnMain();
		// Each row is action, total and expected display: 0.5 shows as 500; an update to 0.2 after
		// that still shows 500; a charge of 0.2 sets 200.
		for (Object[] b : new Object[][]{{"com.torronor.updatemoney", 0.5f, "500"}, {"com.torronor.updatemoney", 0.2f, "500"}, {"com.torronor.charegmoney", 0.2f, "200"}}) {
			main.sendBroadcast(new Intent((String) b[0]).putExtra("com.torronor.totalmoney", (float) b[1]));
			// The receiver runs on the main looper, so it is idled before each check.
			ShadowLooper.idleMainLooper();
			assertEquals(b[2], text(main, R.id.main_money_txt));
		}
	}

	@Test
	public void signInOnceADayAndTaskCountFollows() {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		// The same phone is registered and logged in directly, so the activity can be driven by
		// its controller.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, TestServer.login(phone, "123456")).setup();
		MainActivity main = c.get();
		TestServer.await(() -> text(main, R.id.main_taskCount_txt).endsWith("5任务"));
		main.findViewById(R.id.task_sign_layout).performClick();
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("100"));
		assertEquals("随行赚：恭喜你获得100.0金币", ticker());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the screen ask for the task count again, which is now one
		// lower.
		c.pause().resume();
		TestServer.await(() -> text(main, R.id.main_taskCount_txt).equals("距离下次提现需要：4任务"));

		// Notifications are cleared so that a second sign-in that posts nothing can be seen as no
		// notification.
		manager().cancelAll();
		main.findViewById(R.id.task_sign_layout).performClick();
		TestServer.await(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(notifications().isEmpty());
		// The refused second sign-in must leave the coins at 100.
		assertEquals("100", text(main, R.id.main_money_txt));
	}

	@Test
	public void initShowsListedWallsEachOpeningTheWall() {
		MainActivity main = mainAfterInit();
		for (int id : new int[]{R.id.task_duomeng_layout, R.id.task_guomen_layout, R.id.task_yinggao_layout, R.id.task_youmi_layout, R.id.task_dianle_layout}) {
			// The wall is stopped before each click so every entry starts it fresh; award then
			// must send the score broadcast.
			OpenIntegralWall.getInstance().stop();
			main.findViewById(id).performClick();
			OpenIntegralWall.getInstance().award("offer");
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals("com.torronor.score.action", sent.get(sent.size() - 1).getAction());
			// The broadcast list is cleared between entries.
			sent.clear();
		}
	}

	@Test
	public void pushInfoMissingIsBoundFirstThenSent() throws Exception {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		Intent toMain = TestServer.login(phone, "123456");
		// Deleting the stored push info forces the main screen to bind before sending.
		DBManager.getInstance().deletePushInfo();
		Robolectric.buildActivity(MainActivity.class, toMain).setup();
		TestServer.await(() -> DBManager.getInstance().queryPushInfo().get("user_id") != null);
		// Waiting for the push thread to end makes sure the send has finished before server state
		// is compared.
		TestServer.await(() -> !pushThreadRuns());
		Map<String, String> bound = DBManager.getInstance().queryPushInfo();
		// The server must hold the same user id and channel id as the local store.
		assertEquals(bound.get("user_id"), TestServer.serverState(phone, "pushUser"));
		assertEquals(bound.get("channel_id"), TestServer.serverState(phone, "pushChannel"));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void bannersWithDotsScrollAndOpenTheirPages() {
		MainActivity main = TestServer.newUserOnMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.task_ads_pager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.task_dots_layout);
		TestServer.await(() -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		// At xxhdpi, 10 dp is 30 px, so this checks the dot width was set in dp.
		assertEquals(30, dots.getChildAt(0).getLayoutParams().width); // 10 dp
		// Five seconds move the banner on by one page, and the enabled dot moves with it.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
		String[] opens = {FreshActivity.class.getName(), RedPacketActivity.class.getName(), NoticeActivity.class.getName()};
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			// The page whose left edge equals the pager's scroll offset is the one on screen, and
			// only that page is clicked.
			for (int c = 0; c < pager.getChildCount(); c++) if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
			Intent page = started(main);
			// Page 0 opens the newbie screen, page 1 the red packet page, and pages 2 to 4 the
			// notice detail with id 1 to 3.
			assertEquals(opens[Math.min(i, 2)], page.getComponent().getClassName());
			if (i == 1) assertEquals("http://api.app.example/Activities/newyearHongbao?id=" + Constant.User.getNickname(), page.getStringExtra("load_url"));
			if (i > 1) assertEquals("http://api.app.example/Notice/detail?id=" + (i - 1), page.getStringExtra("load_url"));
		}
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		// After the last page, the next automatic step goes back to page 0.
		assertEquals(0, pager.getCurrentItem());
	}

	private static AdsActivity openAds(MainActivity main) {
		main.findViewById(R.id.task_lookAds_layout).performClick();
		// The ads activity is built from the intent the main screen started.
		return Robolectric.buildActivity(AdsActivity.class, started(main)).setup().get();
	}

	private static void claim(AdsActivity ads, String after) {
		ads.findViewById(R.id.lookads_open_btn).performClick();
		// Claiming waits until the progress text shows the expected count, so each claim has been
		// answered before the next.
		TestServer.await(() -> text(ads, R.id.lookads_pro_txt).equals(after));
	}

	@Test
	public void lookAdsClaimsAwardAndTaskTabGetsNewCount() {
		MainActivity main = mainAfterInit();
		AdsActivity ads = openAds(main);
		assertEquals("每次观看可获得20金币", text(ads, R.id.lookads_tips_txt));
		assertEquals("0/5", text(ads, R.id.lookads_pro_txt));
		claim(ads, "1/5");
		assertEquals("随行赚：恭喜你获得20.0金币", ticker());
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("20"));
		// Reopening the screen must show the same progress, since it comes from the server.
		assertEquals("1/5", text(openAds(main), R.id.lookads_pro_txt));
	}

	@Test
	public void lookAdsAtDailyLimitShowsMessage() {
		AdsActivity ads = openAds(mainAfterInit());
		// Five claims reach the daily limit of 5.
		for (int i = 1; i <= 5; i++) claim(ads, i + "/5");
		ShadowToast.reset();
		ads.findViewById(R.id.lookads_open_btn).performClick();
		TestServer.toast("今天的广告已经看完了");
		// A claim at the limit must give the limit toast and leave the progress at 5/5.
		assertEquals("5/5", text(ads, R.id.lookads_pro_txt));
	}

	@Test
	public void lookAdsBeforeInitAnswersIsRefused() {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		Intent toMain = TestServer.login(phone, "123456");
		// With the token expired before setup, init fails with the not-logged-in toast.
		Constant.User.setToken("expired");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		TestServer.await(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		main.findViewById(R.id.task_lookAds_layout).performClick();
		// Before init has succeeded, the ads entry only shows an initializing toast and starts
		// nothing.
		assertEquals("正在初始化", ShadowToast.getTextOfLatestToast());
		assertNull(started(main));
	}

	@Test
	public void shareShowsCopiesAndSharesReferralCode() {
		MainActivity main = TestServer.newUserOnMain();
		main.findViewById(R.id.task_share_layout).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started(main)).setup().get();
		String code = Constant.User.getReferralcode();
		// Referral codes are 8 followed by five digits.
		assertTrue(code.matches("8\\d{5}"));
		assertEquals(code, text(share, R.id.share_code_txt));
		share.findViewById(R.id.share_copyCode_btn).performClick();
		assertEquals(code, ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_qqZone_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	private static void push(String nickname) {
		// The message has a nickname, 0.0125 as money and 1.5 as balance.
		pushMessage("{\"nickname\":\"" + nickname + "\",\"money\":0.0125,\"balance\":1.5}");
	}

	private static void pushMessage(String message) {
		// The broadcast is sent to the app package with the message extra, then the main looper is
		// idled so the receiver has run before checks.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage("com.torronor")
				.putExtra("message_string", message));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pushedResultNotifiesOnlyItsUser() {
		MainActivity main = mainAfterInit();
		manager().cancelAll();
		ShadowToast.reset();
		// A push for another nickname, a non-JSON message and a message without nickname must all
		// be ignored: no notification, toast or coin change.
		push("someone else");
		pushMessage("hello");
		pushMessage("{\"money\":0.0125,\"balance\":1.5}");
		assertTrue(notifications().isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(main, R.id.main_money_txt));
		push(Constant.User.getNickname());
		// 0.0125 is shown as 12.5 coins in the ticker and 12.500 in the toast, and the balance 1.5
		// is displayed as 1500.
		assertEquals("随行赚：恭喜你获得12.5金币", ticker());
		assertEquals("结算成功,您现在赚了12.500金币", ShadowToast.getTextOfLatestToast());
		assertEquals("1500", text(main, R.id.main_money_txt));
	}

	/** Runs the main looper for half a second of real time, while answers come in. */
	private static void idleHalfASecond() throws InterruptedException {
		// 25 rounds of 20 ms give about half a second, with the looper idled between sleeps so
		// answers can be handled.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void unreachableServerIsAskedAgainEveryThreeSecondsWhileTheScreensAreOpen() throws Exception {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		Intent toMain = TestServer.login(phone, "123456");
		// These are the requests that the main, charge, newbie and wheel screens make while they
		// are open.
		String[] paths = {"System/init", "Exchange/get_exchange_count", "Exchange/exchange_type", "User/newbie_task_count", "Game/dazhuanpan_today_residue_count"};
		int[] before = new int[paths.length];
		// Hit counts are recorded before the server goes down, so only this test's requests are
		// compared.
		for (int i = 0; i < paths.length; i++) before[i] = TestServer.hits(paths[i]);
		TestServer.down(true);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
			main.findViewById(R.id.task_sign_layout).performClick();
			// Signing in shows a loading dialog, and the test waits until it closes after the
			// failure.
			TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
			Dialog signing = ShadowDialog.getLatestDialog();
			TestServer.await(() -> !signing.isShowing());
			main.findViewById(R.id.main_charge_img).performClick();
			FreshActivity fresh = Robolectric.buildActivity(FreshActivity.class).setup().get();
			ActivityController<LotteryGameActivity> wheel = Robolectric.buildActivity(LotteryGameActivity.class).setup();
			// A new dialog, different from the sign-in one, must be showing once the other screens
			// fail.
			TestServer.await(() -> ShadowDialog.getLatestDialog() != signing && ShadowDialog.getLatestDialog().isShowing());
			for (int i = 0; i < paths.length; i++) {
				final int path = i;
				TestServer.await(() -> TestServer.hits(paths[path]) > before[path]);
			}
			idleHalfASecond();
			// Half a second after the first failure, each path must have been hit exactly once
			// more, so retries are not immediate.
			for (int i = 0; i < paths.length; i++) assertEquals(paths[i], before[i] + 1, TestServer.hits(paths[i]));
			ShadowDialog.getLatestDialog().cancel();
			ShadowLooper.idleMainLooper();
			// Cancelling the wheel's dialog must finish the wheel activity, and it is destroyed so
			// it stops retrying.
			assertTrue(wheel.get().isFinishing());
			wheel.destroy();
			for (int mode = 1; mode <= 3; mode++) {
				// Each list mode must stop loading, show its list and toast the network error.
				ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("list_mode", mode)).setup().get();
				TestServer.await(() -> list.findViewById(R.id.list_data_view).isShown());
				assertEquals(View.GONE, list.findViewById(R.id.load_pro).getVisibility());
				assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
			}
			TestServer.down(false);
			// With the server back, three seconds of looper time allow the next retry, after which
			// every open screen must show its loaded data.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			TestServer.await(() -> main.findViewById(R.id.task_duomeng_layout).getVisibility() == View.VISIBLE && text(main, R.id.main_taskCount_txt).endsWith("5任务")
					&& ((ListView) main.findViewById(R.id.charge_type_list)).getChildCount() == 3 && fresh.findViewById(R.id.fresh_content_layout).isShown());
			idleHalfASecond();
			// The destroyed wheel must not ask again, so its path stays at one hit more than
			// before.
			assertEquals(before[4] + 1, TestServer.hits(paths[4]));
		} finally {
			// The server is brought back even if an assertion failed, so later tests can reach it.
			TestServer.down(false);
		}
	}
}
