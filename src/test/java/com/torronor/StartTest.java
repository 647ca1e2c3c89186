/*
 * Checks that the launcher asks the server for its version, finishes and opens the login screen.
 * When the server's version is newer, the launcher passes an upgrade record, and the main screen
 * then forces the upgrade. The tests run against the test server in this JVM, and tearDown puts
 * its version back to 1.0 so that a forced upgrade does not leak into other tests.
 */
package com.torronor;

import static com.torronor.TestServer.dialog;
import static com.torronor.TestServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torronor.entity.Upgrade;
import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		TestServer.version("1.0");
	}

	/** The launcher's auto update check, then the intent it opens the login screen with. */
	private static Intent launch() {
		// The server must be up before the launcher sends its check.
		TestServer.start();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TestServer.await(start::isFinishing);
		Intent next = started(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void startOpensLoginScreenWithItsFields() {
		Intent next = launch();
		// At version 1.0 the launcher passes no upgrade record.
		assertNull(next.getExtras().getParcelable("upgrade_info"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.login_phoneNum_edt) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_pwd_edt) instanceof EditText);
		assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.login_checkIn_btn)).getVisibility());
		assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.login_regist_btn)).getVisibility());
	}

	@Test
	public void newerServerVersionForcesUpgradeFromTheLauncher() {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "");
		TestServer.version("1.1");
		Intent next = launch();
		Upgrade upgrade = next.getExtras().getParcelable("upgrade_info");
		assertNotNull(upgrade);
		// Logging in with the launcher's intent carries the upgrade record on to the main screen,
		// which then insists on the upgrade.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestServer.login(next, phone, "123456")).setup().get();
		TestServer.toast("当前有可更新版本，需要您更新到新版本后才可继续操作");
		Dialog option = dialog("检测到新版本，立即更新吗\n\n版本1.1：修复已知问题");
		// Back does not close the forced offer, and it cannot be cancelled.
		option.onBackPressed();
		assertTrue(option.isShowing() && !shadowOf(option).isCancelable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		option.findViewById(R.id.dialog_sure_btn).performClick();
		assertFalse(option.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Waits for an install intent among the started activities, skipping any other.
		TestServer.await(() -> {
			Intent install = started(main);
			return install != null && Intent.ACTION_VIEW.equals(install.getAction());
		});
		// After the download the forced offer is shown again, so the app stays blocked until it is
		// upgraded.
		assertTrue(option.isShowing());
	}
}
