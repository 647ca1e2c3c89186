/*
 * Robolectric tests of login, registration, push binding and logout, all run against TestServer.
 * Each test starts the server first and afterwards puts its reported version back to "1.0".
 * Results that arrive asynchronously, such as toasts, database rows or a finishing screen, are
 * waited on with TestServer.await rather than asserted straight away.
 */
package com.torronor;

import static com.torronor.TestServer.click;
import static com.torronor.TestServer.started;
import static com.torronor.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.torronor.db.DBManager;
import com.torronor.entity.Upgrade;
import com.torronor.global.Constant;
import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.RegisterActivity;
import com.torronor.utils.Des2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		TestServer.start();
	}

	@After
	public void tearDown() {
		// The logout test raises the version to 1.1, and this reset keeps later tests from getting
		// upgrade info.
		TestServer.version("1.0");
	}

	private static LoginActivity loginScreen() {
		// Opens login with an empty extras bundle and takes it through create, start and resume.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new Bundle())).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static SharedPreferences prefs() {
		// This is the preferences file the tests check for the saved user and first-run flag.
		return RuntimeEnvironment.getApplication().getSharedPreferences("torronor", Context.MODE_PRIVATE);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		String phone = TestServer.newPhone();
		// This makes a real account, so the wrong password below fails at the server and not in
		// the form checks.
		TestServer.register(phone, "");
		LoginActivity login = loginScreen();
		// The form checks the phone, then the password, and each click shows only the first
		// missing field.
		type(login, R.id.login_phoneNum_edt, "");
		click(login, R.id.login_checkIn_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phoneNum_edt, phone);
		click(login, R.id.login_checkIn_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pwd_edt, "654321");
		click(login, R.id.login_checkIn_btn);
		// A wrong password passes the form checks, and its refusal arrives asynchronously from the
		// server, so the toast is awaited.
		TestServer.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginOpensMainWithUserAndSavesPhone() {
		MainActivity first = TestServer.newUserOnMain();
		// Signing in earns the 100 coins that the main screen below must show.
		first.findViewById(R.id.task_sign_layout).performClick();
		TestServer.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		String phone = Constant.User.getPhone();
		// Logging in a second time builds a new main screen from the login result. It must show
		// this user's phone, level 1 and 100 coins.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestServer.login(phone, "123456")).setup().get();
		assertEquals("ID：" + phone, text(main, R.id.main_nickname_txt));
		assertEquals("lv：1", text(main, R.id.main_lv_txt));
		assertEquals("100", text(main, R.id.main_money_txt));
		// The phone used to log in was saved, so a new login screen opens with it prefilled.
		assertEquals(phone, text(loginScreen(), R.id.login_phoneNum_edt));
	}

	@Test
	public void pushBindIsStoredOnceAndReplaced() throws Exception {
		DBManager db = DBManager.getInstance();
		// The push table is emptied so that opening the login screen has to store a fresh bind.
		db.deletePushInfo();
		loginScreen();
		// A stored channel_id shows that the bind started by the login screen reached the
		// database.
		TestServer.await(() -> db.queryPushInfo().get("channel_id") != null);
		assertNotNull(db.queryPushInfo().get("user_id"));
		Intent bind = new Intent(PushManager.ACTION_RECEIVE).putExtra("method", "method_bind")
				.putExtra("user_id", "u2").putExtra("channel_id", "c2");
		// A bind broadcast carrying new ids must replace the stored pair.
		RuntimeEnvironment.getApplication().sendBroadcast(bind.setPackage("com.torronor"));
		TestServer.await(() -> "c2".equals(db.queryPushInfo().get("channel_id")));
		assertEquals("u2", db.queryPushInfo().get("user_id"));
		// A bind broadcast with an error code and no ids must leave c2 in place. idleMainLooper
		// runs the receiver before the check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION_RECEIVE).putExtra("method", "method_bind")
				.putExtra("error_code", 30607).setPackage("com.torronor"));
		ShadowLooper.idleMainLooper();
		assertEquals("c2", db.queryPushInfo().get("channel_id"));
		// Reflection reaches the private dbHelper so the push rows can be counted. Exactly 1 row
		// proves the bind replaced the old one instead of adding another.
		Field helper = DBManager.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		assertEquals(1, DatabaseUtils.queryNumEntries(((SQLiteOpenHelper) helper.get(db)).getReadableDatabase(), "push"));
		// Opening login again must not overwrite the bind received by broadcast.
		loginScreen();
		assertEquals("c2", db.queryPushInfo().get("channel_id"));
	}

	@Test
	public void registerRefusesEmptyFieldsAndShortPassword() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_regist_btn);
		// started(login) is the intent the register button fired, and the register screen is built
		// from it.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(login)).setup().get();
		assertEquals("推荐码(选填)", ((EditText) register.findViewById(R.id.regist_code_edt)).getHint().toString());
		click(register, R.id.reigst_sure_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist_phone_edt, TestServer.newPhone());
		click(register, R.id.reigst_sure_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters is one short of the six-character minimum.
		type(register, R.id.regist_pwd_edt, "12345");
		click(register, R.id.reigst_sure_btn);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerTakenPhoneShowsServerMessage() {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		// Registering the same phone again returns the server's message, and the screen stays
		// open.
		RegisterActivity again = TestServer.register(phone, "");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void logoutForgetsUserAndOpensLogin() {
		MainActivity main = TestServer.newUserOnMain();
		// toDESParams is deterministic, so encrypting "userid" again gives the same key the app
		// saved under.
		assertTrue(prefs().contains(Des2.toDESParams("userid")) && prefs().getBoolean("not_frist", false));
		// The server now reports 1.1, so the login intent that logout starts must carry upgrade
		// info.
		TestServer.version("1.1");
		click(main, R.id.main_me_img);
		click(main, R.id.personal_logout_btn);
		// Logout finishes the screen asynchronously, after the server replies.
		TestServer.await(main::isFinishing);
		Intent open = started(main);
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("版本1.1：修复已知问题", open.getExtras().<Upgrade>getParcelable("upgrade_info").getLog());
		assertFalse(prefs().contains(Des2.toDESParams("userid")));
		assertFalse(prefs().contains(Des2.toDESParams("userpwd")));
		assertFalse(prefs().contains("not_frist"));
		// After logout the phone is no longer prefilled, unlike after a normal login.
		assertEquals("", text(Robolectric.buildActivity(LoginActivity.class, open).setup().get(), R.id.login_phoneNum_edt));
	}

	@Test
	public void logoutWhileServerIsDownStillOpensLogin() {
		MainActivity main = TestServer.newUserOnMain();
		click(main, R.id.main_me_img);
		// The server is put back in the finally block, so a failed assertion cannot leave it down
		// for later tests.
		TestServer.down(true);
		try {
			click(main, R.id.personal_logout_btn);
			// Even after the network error toast, logout must still close main, open login and
			// clear the saved user.
			TestServer.toast("网络异常");
			assertTrue(main.isFinishing());
			assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
			assertFalse(prefs().contains(Des2.toDESParams("userid")));
		} finally {
			TestServer.down(false);
		}
	}
}
