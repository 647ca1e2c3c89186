/*
 * Robolectric tests of spending coins: the charge tab, the exchange form, saved exchange info, the
 * record and ranking lists, and their paging and pull-to-refresh. The helpers build on each other.
 * tab switches a main tab and waits for a view, charge opens the form for one exchange type, and
 * list opens a list screen from the "me" tab. next asserts which screen was started and builds it.
 * richUser raises a new user to 600 coins for tests that must afford an exchange. A list's count
 * is its records plus a header and a footer, so an empty list counts 2.
 */
package com.torronor;

import static com.torronor.TestServer.text;
import static com.torronor.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torronor.entity.cash.CashType;
import com.torronor.global.Constant;
import com.torronor.ui.activity.AdsActivity;
import com.torronor.ui.activity.ChargeActivity;
import com.torronor.ui.activity.ChargeInfolActivity;
import com.torronor.ui.activity.FreshActivity;
import com.torronor.ui.activity.ListActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.ShareActivity;
import com.torronor.ui.widget.FreshItem;
import com.torronor.ui.widget.ListViewPull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import cn.guomob.android.intwal.OpenIntegralWall;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	/** A new user who signed in on the task tab and did the five newbie steps: 600 coins, 6 task records. */
	private static MainActivity richUser() throws Exception {
		MainActivity main = TestServer.newUserOnMain();
		tab(main, R.id.main_task_img, R.id.task_sign_layout).performClick();
		// Signing in gives the first 100 coins, and the five steps below bring the total to 600.
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("100"));
		ActivityController<FreshActivity> c = Robolectric.buildActivity(FreshActivity.class).setup();
		FreshActivity fresh = c.get();
		TestServer.await(() -> fresh.findViewById(R.id.fresh_content_layout).isShown());
		fresh.findViewById(R.id.fresh_cheats).performClick();
		// Advances the main looper ten seconds so the delayed work queued by the cheats click runs
		// before that step is checked.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		step(fresh, R.id.fresh_cheats);
		fresh.findViewById(R.id.fresh_share).performClick();
		step(fresh, R.id.fresh_share);
		fresh.findViewById(R.id.fresh_follow).performClick();
		// Fetches the URL that the follow step opened, then pauses and resumes the screen so its
		// resume handling runs before the step is checked.
		new URL(shadowOf(fresh).getNextStartedActivity().getStringExtra("load_url")).openStream().close();
		c.pause().resume();
		step(fresh, R.id.fresh_follow);
		for (int id : new int[] {R.id.fresh_task1, R.id.fresh_task2}) {
			fresh.findViewById(id).performClick();
			// An offer-wall award is reported for each task before waiting for that task to show
			// as finished.
			OpenIntegralWall.getInstance().award("offer");
			step(fresh, id);
		}
		// 600 minus the sign-in's 100 leaves 500 earned over the five newbie steps.
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("600"));
		return main;
	}

	private static void step(FreshActivity fresh, int id) {
		TestServer.await(() -> ((FreshItem) fresh.findViewById(id)).isFinish());
	}

	private static View tab(MainActivity main, int tab, int id) {
		main.findViewById(tab).performClick();
		// The view is checked for null first, because a tab's views may not exist until the tab is
		// shown.
		TestServer.await(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
		return main.findViewById(id);
	}

	private static int icon(View row) {
		ImageView img = row.findViewById(R.id.item_ico_img);
		// A row's icon may be set as the image or as the background, and either one is compared by
		// its resource id.
		return shadowOf(img.getDrawable() != null ? img.getDrawable() : img.getBackground()).getCreatedFromResId();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is asserted first, so the wrong screen fails here instead of breaking later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ChargeActivity charge(MainActivity main, int row) {
		ListView types = (ListView) tab(main, R.id.main_charge_img, R.id.charge_type_list);
		// The three exchange types load asynchronously, so the test waits for all rows.
		TestServer.await(() -> types.getChildCount() == 3);
		types.performItemClick(types.getChildAt(row), row, 0);
		return next(main, ChargeActivity.class);
	}

	private static ListViewPull list(MainActivity main, int item, String title) {
		tab(main, R.id.main_me_img, item).performClick();
		ListActivity screen = next(main, ListActivity.class);
		assertEquals(title, text(screen, R.id.actionBar_title_txt));
		ListViewPull rows = screen.findViewById(R.id.list_data_view);
		TestServer.await(rows::isShown);
		return rows;
	}

	private static View row(ListView rows, int position) {
		// A null convertView makes the adapter build a fresh row, which also works for rows that
		// are off screen.
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void chargeTabListsExchangeTypesAndOpensChargeActivity() {
		MainActivity main = TestServer.newUserOnMain();
		ListView types = (ListView) tab(main, R.id.main_charge_img, R.id.charge_type_list);
		TestServer.await(() -> types.getChildCount() == 3);
		String[] names = {"话费充值", "Q币充值", "支付宝提现"};
		int[] icons = {R.drawable.charge_phone, R.drawable.charge_qq, R.drawable.charge_ali};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(types.getChildAt(i), R.id.item_name_txt));
			assertTrue(text(types.getChildAt(i), R.id.item_attach_txt).endsWith("起兑换，1-3个工作日到账"));
			assertEquals(icons[i], icon(types.getChildAt(i)));
		}
		types.performItemClick(types.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).peekNextStartedActivity();
		// The first type carries id 1 in its cashtype extra.
		assertEquals(1, intent.getExtras().<CashType>getParcelable("cashtype").getId());
		ChargeActivity charge = next(main, ChargeActivity.class);
		assertEquals("充值手机号", text(charge, R.id.charge_title_txt));
		assertEquals(Constant.User.getPhone(), text(charge, R.id.charge_num_edt));
		ListView amounts = charge.findViewById(R.id.charge_money_list);
		// There are four amounts, and the last, at row 3, is 10000 coins.
		assertEquals(4, amounts.getCount());
		assertEquals("10000金币（10.00元）", text(row(amounts, 3), R.id.charge_money_txt));
	}

	@Test
	public void exchangeTheBalanceCoversIsAppliedAndRecorded() throws Exception {
		MainActivity main = richUser();
		ChargeActivity charge = charge(main, 1);
		((EditText) charge.findViewById(R.id.charge_num_edt)).setText("10001");
		ListView amounts = charge.findViewById(R.id.charge_money_list);
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		charge.findViewById(R.id.charge_sure_btn).performClick();
		TestServer.await(charge::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// 600 minus the 500 exchanged leaves 100, and both the notification and the money label
		// show that.
		assertEquals("您现在的余额为100.0金币", n.extras.getString(Notification.EXTRA_TEXT));
		TestServer.await(() -> text(main, R.id.main_money_txt).equals("100"));
		ListViewPull rows = list(main, R.id.personal_chagreRecord_layout, "兑换记录");
		// 3 = header + the one exchange record + footer, so the record sits at row 1.
		assertEquals(3, rows.getCount());
		View row = row(rows, 1);
		assertEquals("兑换500.0金币", text(row, R.id.item_content_txt));
		assertEquals("审核中", text(row, R.id.item_describe_txt));
		// The time is shown as month-day and hours:minutes:seconds.
		assertTrue(text(row, R.id.item_time_txt).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(R.drawable.charge_qq, icon(row));
	}

	@Test
	public void exchangeInfoIsSavedShownPrefilledAndBackWithNextLogin() {
		MainActivity main = TestServer.newUserOnMain();
		tab(main, R.id.main_charge_img, R.id.actionBar_function_btn).performClick();
		ChargeInfolActivity info = next(main, ChargeInfolActivity.class);
		((EditText) info.findViewById(R.id.charge_qq_edt)).setText("10001");
		((EditText) info.findViewById(R.id.charge_ali_edt)).setText("pay@example.com");
		info.findViewById(R.id.charge_commit_btn).performClick();
		TestServer.await(info::isFinishing);
		assertEquals("兑换信息已保存", ShadowToast.getTextOfLatestToast());
		// Saved info prefills the form: type 1 gets the first account and type 2 the second.
		assertEquals("10001", text(charge(main, 1), R.id.charge_num_edt));
		assertEquals("pay@example.com", text(charge(main, 2), R.id.charge_num_edt));
		// A fresh login must bring the same info back into the info screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, TestServer.login(Constant.User.getPhone(), "123456")).setup().get();
		tab(again, R.id.main_charge_img, R.id.actionBar_function_btn).performClick();
		info = next(again, ChargeInfolActivity.class);
		assertEquals("10001", text(info, R.id.charge_qq_edt));
		assertEquals("pay@example.com", text(info, R.id.charge_ali_edt));
	}

	@Test
	public void taskRecordsLoadNextPageFromFooterAndPullRefreshesFromPageOne() throws Exception {
		MainActivity main = richUser();
		TestServer.await(() -> main.findViewById(R.id.task_duomeng_layout).isShown());
		main.findViewById(R.id.task_lookAds_layout).performClick();
		AdsActivity ads = next(main, AdsActivity.class);
		// Five ad views, with the progress text moving from 1/5 to 5/5.
		for (int i = 1; i <= 5; i++) {
			ads.findViewById(R.id.lookads_open_btn).performClick();
			String seen = i + "/5";
			TestServer.await(() -> text(ads, R.id.lookads_pro_txt).equals(seen));
		}
		ListViewPull rows = list(main, R.id.personal_madeMoneyRecord_layout, "赚钱记录");
		// 6 task records plus 5 ad views make 11, but only 10 show, giving 12 rows with the header
		// and footer. Clicking the footer adds the 11th.
		assertEquals(12, rows.getCount());
		assertEquals("获得20金币", text(row(rows, 1), R.id.item_content_txt));
		assertEquals(R.drawable.task_look_ads, icon(row(rows, 1)));
		assertEquals(R.drawable.task_fresh, icon(row(rows, 10)));
		assertTrue(text(row(rows, 10), R.id.item_describe_txt).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		rows.findViewById(R.id.footer_content).performClick();
		TestServer.await(() -> rows.getCount() == 13);
		// The 11th, oldest record is the 100-coin sign-in.
		assertEquals("获得100金币", text(row(rows, 11), R.id.item_content_txt));
		assertEquals(R.drawable.task_sign, icon(row(rows, 11)));
		long t = SystemClock.uptimeMillis();
		// A fake drag: down at y 0, then moves in steps of 20 up to 120, which is far enough for
		// the release hint.
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 20; y <= 120; y += 20) rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		assertEquals(main.getString(R.string.release_for_refresh), text(rows, R.id.refresh_tips));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 120, 0));
		assertEquals(main.getString(R.string.refreshing), text(rows, R.id.refresh_tips));
		// Refreshing reloads page one only, so the count drops back to 12.
		TestServer.await(() -> rows.getCount() == 12);
	}

	@Test
	public void rankingListsShowPlayersAndFriendsWithShareButton() {
		MainActivity main = TestServer.newUserOnMain();
		String me = Constant.User.getNickname(), friend = TestServer.newPhone();
		// The friend registers with this user's referral code, so it becomes row 1 of the friends
		// list with 0 coins.
		TestServer.register(friend, Constant.User.getReferralcode());
		ListViewPull friends = list(main, R.id.personal_child_layout, "我的好友");
		assertEquals(3, friends.getCount());
		assertEquals("1.", text(row(friends, 1), R.id.item_num_txt));
		assertEquals(friend, text(row(friends, 1), R.id.item_content_txt));
		assertEquals("0.0金币", text(row(friends, 1), R.id.item_describe_txt));
		Activity screen = (Activity) friends.getContext();
		screen.findViewById(R.id.actionBar_function_btn).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		ListViewPull world = list(main, R.id.personal_rank_layout, "财富排行榜");
		// The share button shows on the friends list only, not on the wealth ranking.
		assertFalse(((Activity) world.getContext()).findViewById(R.id.actionBar_function_btn).isShown());
		String shown = "";
		// Row 0 and the last row are the header and footer, so only the rows between are
		// collected.
		for (int i = 1; i < world.getCount() - 1; i++) shown += text(row(world, i), R.id.item_content_txt) + ",";
		assertTrue(shown.contains(me + ",") && shown.contains(friend + ","));
	}

	@Test
	public void emptyFieldsAndUncoveredExchangeAreRefused() {
		MainActivity main = TestServer.newUserOnMain();
		ChargeActivity charge = charge(main, 0);
		EditText account = charge.findViewById(R.id.charge_num_edt);
		// The checks run in order: empty account, then no amount chosen, then a balance the server
		// refuses.
		account.setText("");
		charge.findViewById(R.id.charge_sure_btn).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		account.setText("13800000000");
		charge.findViewById(R.id.charge_sure_btn).performClick();
		assertEquals("请选择兑换金额", ShadowToast.getTextOfLatestToast());
		ListView amounts = charge.findViewById(R.id.charge_money_list);
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		charge.findViewById(R.id.charge_sure_btn).performClick();
		// A new user without a sign-in has no coins yet, and toast waits for the server's refusal.
		toast("余额不足");
		assertFalse(charge.isFinishing());
		// The charge tab is still showing, so its action bar button opens the info screen.
		main.findViewById(R.id.actionBar_function_btn).performClick();
		ChargeInfolActivity info = next(main, ChargeInfolActivity.class);
		info.findViewById(R.id.charge_commit_btn).performClick();
		assertEquals("QQ账号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.charge_qq_edt)).setText("10001");
		info.findViewById(R.id.charge_commit_btn).performClick();
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}

	@Test
	public void recordListsWithoutRecordsOrWithAnExpiredSessionShowNoRows() {
		MainActivity main = TestServer.newUserOnMain();
		assertEquals(2, list(main, R.id.personal_chagreRecord_layout, "兑换记录").getCount());
		toast("没有记录");
		// Reset, so the second empty-list toast cannot match the first one.
		ShadowToast.reset();
		assertEquals(2, list(main, R.id.personal_madeMoneyRecord_layout, "赚钱记录").getCount());
		toast("没有记录");
		// With a token the server rejects, each of the three list modes must still show only the
		// header and footer.
		Constant.User.setToken("expired");
		for (int mode = 1; mode <= 3; mode++) {
			ListViewPull rows = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("list_mode", mode)).setup().get().findViewById(R.id.list_data_view);
			TestServer.await(rows::isShown);
			assertEquals(2, rows.getCount());
		}
	}
}
