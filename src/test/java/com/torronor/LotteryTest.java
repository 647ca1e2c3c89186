/*
 * Drives the lucky-wheel game end to end against the test server, starting from a freshly
 * registered user on the main screen. Each test opens the wheel through the task tab, clicks its
 * pointer and its buy dialog, and then waits until the server's answers show up in the count text,
 * dialogs, toasts, coin display and notifications. Spins run an animation, so the main looper is
 * advanced 3 seconds before a settlement is expected. One test changes server-side user state
 * through reflection to force a refusal, and another uses an expired token.
 */
package com.torronor;

import static com.torronor.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.torronor.global.Constant;
import com.torronor.ui.activity.FreshActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.game.LotteryGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
	/** Spins each new user's 3 free spins until a prize and a miss were both seen (37% of the wheel wins). */
	@Test
	public void spinsSettleToPrizeOrMissAndFollowTheCount() {
		// Both flags must become true within at most 12 users; the loop stops early as soon as
		// both outcomes have been seen.
		boolean prize = false, miss = false;
		for (int u = 0; u < 12 && !(prize && miss); u++) {
			MainActivity main = TestServer.newUserOnMain();
			LotteryGameActivity wheel = openWheel(main);
			assertEquals("可抽奖次数：3", text(wheel, R.id.lottery_count_txt));
			assertEquals(View.VISIBLE, wheel.findViewById(R.id.lottery_continue_btn).getVisibility());
			// Each user starts with 3 spins, so after the first spin the count shows 2, and it
			// counts down to 0 over the next two.
			for (int left = 2; left >= 0; left--) {
				// The coin total is read before each spin so that a prize can be checked as an
				// exact increase.
				final int before = Integer.parseInt(text(main, R.id.main_money_txt));
				final String count = "可抽奖次数：" + left;
				wheel.findViewById(R.id.lottery_point_img).performClick();
				assertTrue(wheel.findViewById(R.id.lottery_disk_img).getAnimation() instanceof RotateAnimation);
				// Three seconds of looper time let the wheel animation finish before the
				// settlement answer is awaited.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				TestServer.await(() -> count.equals(text(wheel, R.id.lottery_count_txt)));
				Dialog d = ShadowDialog.getLatestDialog();
				assertTrue(d.isShowing());
				String msg = text(d, R.id.hint_msg_txt);
				// A win message carries the prize as a decimal; anything that does not match this
				// pattern is treated as a miss.
				Matcher won = Pattern.compile("恭喜你获得([0-9.]+)金币,已加入你的收益").matcher(msg);
				if (won.matches()) {
					prize = true;
					// The display shows whole coins, so the prize is rounded: 100 coins plus a
					// 12.6 prize is expected to show 113.
					final String coins = String.valueOf(before + Math.round(Float.parseFloat(won.group(1))));
					TestServer.await(() -> coins.equals(text(main, R.id.main_money_txt)));
					// Prize notifications are checked under id 1001, and their text must start
					// with the new coin total.
					Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
					assertEquals("又赚钱咯!", n.extras.getString(Notification.EXTRA_TITLE));
					assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("您现在共赚了" + coins));
				} else {
					miss = true;
					// A miss must state the spins left and leave the coin display unchanged.
					assertEquals("真遗憾, 没中奖你还剩下" + left + "次机会", msg);
					assertEquals(String.valueOf(before), text(main, R.id.main_money_txt));
				}
				d.dismiss();
			}
			// With no spins left, another click must give the no-spins toast instead of spinning.
			wheel.findViewById(R.id.lottery_point_img).performClick();
			assertEquals("已经没有抽奖次数了,可以通过'继续玩'增加抽奖次数", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(prize && miss);
	}

	@Test
	public void buyingSpinsTheBalanceCoversAddsThemAndLowersCoins() {
		MainActivity main = TestServer.newUserOnMain();
		// 300 coins are needed, since the 5 bought spins cost 250.
		earn300Coins(main);
		LotteryGameActivity wheel = openWheel(main);
		wheel.findViewById(R.id.lottery_continue_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// One step of the add button brings the amount to 5 spins at 50 coins each, hence 250.00.
		d.findViewById(R.id.lottery_add_imgBtn).performClick();
		assertEquals("现在兑换价格:250.00金币", text(d, R.id.lottery_msg_txt));
		d.findViewById(R.id.lottery_sure_btn).performClick();
		TestServer.await(() -> !d.isShowing());
		// 3 free spins plus 5 bought make 8, and 300 minus 250 leaves 50 coins.
		assertEquals("可抽奖次数：8", text(wheel, R.id.lottery_count_txt));
		TestServer.await(() -> "50".equals(text(main, R.id.main_money_txt)));
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		assertEquals("随行赚：您的兑换已成功申请", n.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void buyDialogStepsByFiveRefusesZeroAndShowsTheServersRefusal() {
		MainActivity main = TestServer.newUserOnMain();
		LotteryGameActivity wheel = openWheel(main);
		wheel.findViewById(R.id.lottery_continue_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog first shows the unit price of 50 and the minimum of 5.
		assertEquals("1次50.0金币元，5次起兑换", text(d, R.id.lottery_msg_txt));
		// Reducing from the starting amount shows 0, and confirming 0 is refused locally with a
		// toast while the dialog stays open.
		d.findViewById(R.id.lottery_reduce_imgBtn).performClick();
		assertEquals("0", text(d, R.id.lottery_count_txt));
		d.findViewById(R.id.lottery_sure_btn).performClick();
		assertEquals("兑换次数不能少于5次", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Two adds give 10 spins at 500.00, and one reduce goes back by 5 to 250.00.
		d.findViewById(R.id.lottery_add_imgBtn).performClick();
		d.findViewById(R.id.lottery_add_imgBtn).performClick();
		assertEquals("10", text(d, R.id.lottery_count_txt));
		assertEquals("现在兑换价格:500.00金币", text(d, R.id.lottery_msg_txt));
		d.findViewById(R.id.lottery_reduce_imgBtn).performClick();
		assertEquals("现在兑换价格:250.00金币", text(d, R.id.lottery_msg_txt));
		// The user has 0 coins, so the server refuses the purchase: the dialog closes and the
		// balance toast shows, while count and coins stay unchanged.
		d.findViewById(R.id.lottery_sure_btn).performClick();
		TestServer.await(() -> !d.isShowing());
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("可抽奖次数：3", text(wheel, R.id.lottery_count_txt));
		assertEquals("0", text(main, R.id.main_money_txt));
	}

	/** Spins and waits until the settlement is answered with toast; the pointer can be tapped again. */
	private static void spinRefused(LotteryGameActivity wheel, String toast) {
		// The pointer being clickable after the toast shows that a refused spin does not leave the
		// wheel locked.
		View pointer = wheel.findViewById(R.id.lottery_point_img);
		pointer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestServer.toast(toast);
		assertTrue(pointer.isClickable());
	}

	@Test
	public void refusedSettlementOrExpiredSessionIsReportedAndTheWheelStaysUsable() throws Exception {
		MainActivity main = TestServer.newUserOnMain();
		LotteryGameActivity wheel = openWheel(main);
		wheel.findViewById(R.id.lottery_point_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A first normal spin brings the count to 2 before the server state is changed.
		TestServer.await(() -> "可抽奖次数：2".equals(text(wheel, R.id.lottery_count_txt)));
		ShadowDialog.getLatestDialog().dismiss();
		// The server's user record is found by phone number, and its spinsUsed field is set
		// directly so the next settlement is refused.
		Object user = ((Map<?, ?>) TestServer.serverState(null, "users")).get(Constant.User.getPhone());
		Field used = user.getClass().getDeclaredField("spinsUsed");
		used.setAccessible(true);
		used.setInt(user, 3); // the day's spins were used on another device
		spinRefused(wheel, "网络不给力，结算失败");
		// A refused settlement must not take a spin off the count.
		assertEquals("可抽奖次数：2", text(wheel, R.id.lottery_count_txt));
		// With an expired token, the settle key is still requested once and the spin ends with a
		// different failure toast.
		Constant.User.setToken("expired");
		int keys = TestServer.hits("Game/dazhuanpan_settle_key");
		spinRefused(wheel, "网络异常，结算失败");
		assertEquals(keys + 1, TestServer.hits("Game/dazhuanpan_settle_key"));
		// The toast is reset so that the new wheel's init-failure toast is not confused with the
		// previous one.
		ShadowToast.reset();
		Robolectric.buildActivity(LotteryGameActivity.class).setup();
		TestServer.toast("初始化失败");
		// After a failed init, the latest dialog must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Task tab → lottery, loaded. */
	private static LotteryGameActivity openWheel(MainActivity main) {
		// Tapping the lottery entry starts the wheel activity; the test builds it from that intent
		// and waits until the count text is filled from the server.
		main.findViewById(R.id.task_lottery_layout).performClick();
		LotteryGameActivity wheel = Robolectric.buildActivity(LotteryGameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.await(() -> text(wheel, R.id.lottery_count_txt).length() > 0);
		return wheel;
	}

	/** Sign-in (100) and the first two newbie steps, tips and share (100 each). */
	private static void earn300Coins(MainActivity main) {
		main.findViewById(R.id.task_sign_layout).performClick();
		// Signing in is worth 100 coins.
		TestServer.await(() -> "100".equals(text(main, R.id.main_money_txt)));
		// The newbie-task tips dialog is confirmed, which starts the newbie activity that is then
		// built from the next started intent.
		for (Dialog tips : ShadowDialog.getShownDialogs())
			if (tips.findViewById(R.id.dialog_content_txt) != null && text(tips, R.id.dialog_content_txt).contains("新手任务"))
				tips.findViewById(R.id.dialog_sure_btn).performClick();
		FreshActivity fresh = Robolectric.buildActivity(FreshActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.await(() -> fresh.findViewById(R.id.fresh_content_layout).getVisibility() == View.VISIBLE);
		fresh.findViewById(R.id.fresh_cheats).performClick();
		// Eleven seconds of looper time pass after the tips step is opened, before its 100-coin
		// reward is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		TestServer.await(() -> "200".equals(text(main, R.id.main_money_txt)));
		// Sharing is the second newbie step and brings the total to 300.
		fresh.findViewById(R.id.fresh_share).performClick();
		TestServer.await(() -> "300".equals(text(main, R.id.main_money_txt)));
	}
}
