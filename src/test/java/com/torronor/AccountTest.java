package com.torronor;

import static com.torronor.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.torronor.db.DBManager;
import com.torronor.entity.Ranking;
import com.torronor.entity.Upgrade;
import com.torronor.global.Constant;
import com.torronor.ui.activity.ListActivity;
import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.RegisterActivity;
import com.torronor.utils.Des2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		TestServer.start();
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new Bundle())).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestServer.await(() -> true);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("torronor", Context.MODE_PRIVATE);
	}

	private static RegisterActivity registerScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_regist_btn);
		return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static RegisterActivity register(String phone, String code) {
		RegisterActivity register = registerScreen();
		type(register, R.id.regist_phone_edt, phone);
		type(register, R.id.regist_pwd_edt, "123456");
		type(register, R.id.regist_code_edt, code);
		ShadowToast.reset();
		click(register, R.id.reigst_sure_btn);
		TestServer.await(() -> register.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return register;
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		LoginActivity login = loginScreen();
		type(login, R.id.login_phoneNum_edt, "");
		click(login, R.id.login_checkIn_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phoneNum_edt, phone);
		click(login, R.id.login_checkIn_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pwd_edt, "654321");
		click(login, R.id.login_checkIn_btn);
		TestServer.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginOpensMainWithUserAndSavesPhone() {
		MainActivity first = TestServer.newUserOnMain();
		first.findViewById(R.id.task_sign_layout).performClick();
		TestServer.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		String phone = Constant.User.getPhone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestServer.login(phone, "123456")).setup().get();
		assertEquals("ID：" + phone, text(main, R.id.main_nickname_txt));
		assertEquals("lv：1", text(main, R.id.main_lv_txt));
		assertEquals("100", text(main, R.id.main_money_txt));
		assertEquals(phone, text(loginScreen(), R.id.login_phoneNum_edt));
	}

	@Test
	public void pushBindIsStoredOnceAndReplaced() throws Exception {
		DBManager db = DBManager.getInstance();
		db.deletePushInfo();
		loginScreen();
		TestServer.await(() -> db.queryPushInfo().get("channel_id") != null);
		assertNotNull(db.queryPushInfo().get("user_id"));
		Intent bind = new Intent(PushManager.ACTION_RECEIVE).putExtra("method", "method_bind")
				.putExtra("user_id", "u2").putExtra("channel_id", "c2");
		RuntimeEnvironment.getApplication().sendBroadcast(bind.setPackage("com.torronor"));
		TestServer.await(() -> "c2".equals(db.queryPushInfo().get("channel_id")));
		assertEquals("u2", db.queryPushInfo().get("user_id"));
		Field helper = DBManager.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		assertEquals(1, DatabaseUtils.queryNumEntries(((SQLiteOpenHelper) helper.get(db)).getReadableDatabase(), "push"));
		loginScreen();
		assertEquals("c2", db.queryPushInfo().get("channel_id"));
	}

	@Test
	public void registerRefusesEmptyFieldsAndShortPassword() {
		RegisterActivity register = registerScreen();
		assertEquals("推荐码(选填)", ((EditText) register.findViewById(R.id.regist_code_edt)).getHint().toString());
		click(register, R.id.reigst_sure_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist_phone_edt, TestServer.newPhone());
		click(register, R.id.reigst_sure_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist_pwd_edt, "12345");
		click(register, R.id.reigst_sure_btn);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerClosesAndPhoneLogsIn() {
		String phone = TestServer.newPhone();
		assertTrue(register(phone, "").isFinishing());
		Intent main = TestServer.login(phone, "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void registerTakenPhoneShowsServerMessage() {
		String phone = TestServer.newPhone();
		register(phone, "");
		RegisterActivity again = register(phone, "");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void referralCodeMakesFriend() {
		MainActivity referrer = TestServer.newUserOnMain();
		String phone = TestServer.newPhone();
		register(phone, Constant.User.getReferralcode());
		click(referrer, R.id.main_me_img);
		click(referrer, R.id.personal_child_layout);
		Intent open = shadowOf(referrer).getNextStartedActivity();
		assertEquals(4, open.getIntExtra("list_mode", 0));
		ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
		ListView view = list.findViewById(R.id.list_data_view);
		TestServer.await(() -> view.getCount() > 2);
		Ranking.Players friend = (Ranking.Players) view.getItemAtPosition(1);
		assertEquals(phone, friend.getNickname());
	}

	private static Intent logout(MainActivity main) {
		click(main, R.id.main_me_img);
		click(main, R.id.personal_logout_btn);
		TestServer.await(main::isFinishing);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void logoutForgetsUserAndOpensLogin() {
		MainActivity main = TestServer.newUserOnMain();
		assertTrue(prefs().contains(Des2.toDESParams("userid")) && prefs().getBoolean("not_frist", false));
		Intent open = logout(main);
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertNull(open.getExtras().getParcelable("upgrade_info"));
		assertFalse(prefs().contains(Des2.toDESParams("userid")));
		assertFalse(prefs().contains(Des2.toDESParams("userpwd")));
		assertFalse(prefs().contains("not_frist"));
		assertEquals("", text(Robolectric.buildActivity(LoginActivity.class, open).setup().get(), R.id.login_phoneNum_edt));
	}

	@Test
	public void newerServerVersionForcesUpgradeAfterLogout() {
		MainActivity main = TestServer.newUserOnMain();
		String phone = Constant.User.getPhone();
		TestServer.version("1.1");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, logout(main)).setup().get();
			type(login, R.id.login_phoneNum_edt, phone);
			type(login, R.id.login_pwd_edt, "123456");
			click(login, R.id.login_checkIn_btn);
			TestServer.await(login::isFinishing);
			Intent next = shadowOf(login).getNextStartedActivity();
			Upgrade upgrade = next.getExtras().getParcelable("upgrade_info");
			assertNotNull(upgrade);
			Robolectric.buildActivity(MainActivity.class, next).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing() && !shadowOf(dialog).isCancelable());
			assertEquals("检测到新版本，立即更新吗\n\n版本1.1：修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_content_txt)).getText().toString());
			assertEquals("当前有可更新版本，需要您更新到新版本后才可继续操作", ShadowToast.getTextOfLatestToast());
		} finally {
			TestServer.version("1.0");
		}
	}
}
