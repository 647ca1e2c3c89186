package com.torronor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.MainActivity;
import com.torronor.ui.activity.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

/**
 * Test helper: starts the server stand-in (stubs/server) in this JVM and waits for async HTTP answers.
 */
public class TestServer {
	/** Starts the server once; a port already bound is taken to be ours (started from another sandbox's classloader). */
	public static void start() {
		// Any other I/O failure ends the test with an unchecked exception.
		try {
			AppServer.start();
		} catch (BindException e) {
			System.out.println("port 80 already bound: using the server there");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server's version, to get the "latest" (1.0, the app's) or "new version" upgrade answers. */
	public static void version(String version) {
		AppServer.setVersion(version);
	}

	/** While down, every server call fails (503), as with no network. */
	public static void down(boolean down) {
		AppServer.setDown(down);
	}

	/** How many requests the server has had for path. */
	public static int hits(String path) {
		try {
			Object n = ((Map<?, ?>) serverState(null, "hits")).get(path);
			// A path never requested has no entry and counts as 0.
			return n == null ? 0 : (Integer) n;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds, for up to 10 s. */
	public static void await(BooleanSupplier done) {
		// The limit is wall-clock time. idle() runs what the main looper has due by its own clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The looper runs before the first check, so await(() -> true) runs it exactly once.
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("not done within 10 s");
			try {
				// This lets the HTTP threads answer between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static int users;

	/** A phone number no other test has used in this server's life. */
	public static String newPhone() {
		// The number is "13", then up to eight digits of the clock, then one of a counter. At ms
		// ...123456789 with users 0 it gives "13234567890". The counter repeats every 10 calls.
		return "13" + (System.currentTimeMillis() % 100000000L) + (users++ % 10);
	}

	/** Registers phone through RegisterActivity (password "123456", optional referral code); waits until it closes or toasts. */
	public static RegisterActivity register(String phone, String code) {
		start();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.regist_phone_edt)).setText(phone);
		((EditText) register.findViewById(R.id.regist_pwd_edt)).setText("123456");
		((EditText) register.findViewById(R.id.regist_code_edt)).setText(code);
		// This clears old toasts so the wait below ends only on a toast from this registration.
		ShadowToast.reset();
		register.findViewById(R.id.reigst_sure_btn).performClick();
		// The wait ends on either outcome, and the caller tells them apart.
		await(() -> register.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return register;
	}

	/** Logs phone in on the login screen and gives the intent that opens the main screen. */
	public static Intent login(String phone, String password) {
		return login(new Intent().putExtras(new Bundle()), phone, password);
	}

	/** The same on the login screen that open starts; the phone state is granted, as it is at install for the app's target SDK. */
	public static Intent login(Intent open, String phone, String password) {
		// The permission is granted before the screen is built, so the screen finds it already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		((EditText) login.findViewById(R.id.login_phoneNum_edt)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_edt)).setText(password);
		login.findViewById(R.id.login_checkIn_btn).performClick();
		ShadowActivity shadow = shadowOf(login);
		// A failed login keeps the screen open, and the wait throws after 10 s.
		await(login::isFinishing);
		return shadow.getNextStartedActivity();
	}

	/** A newly registered user logged in, on the main screen. */
	public static MainActivity newUserOnMain() {
		String phone = newPhone();
		register(phone, "");
		return Robolectric.buildActivity(MainActivity.class, login(phone, "123456")).setup().get();
	}

	/** The text that view id shows on the screen a. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text that view id shows inside view v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text that view id shows in dialog d. */
	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Clicks view id on a and handles what the main looper has. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// This runs the main looper once, so the click's immediate work is done on return.
		await(() -> true);
	}

	/** The next activity that a started, or null. */
	public static Intent started(Activity a) {
		// Each call takes the intent off the queue, so a second call gives the next one or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** A field of the server stand-in's state: AppServer's own, or with a phone that user's. */
	public static Object serverState(String phone, String name) throws ReflectiveOperationException {
		Object owner = null;
		Class<?> type = AppServer.class;
		// Without a phone the field must be static, since it is read with a null owner.
		if (phone != null) {
			Field users = type.getDeclaredField("users");
			users.setAccessible(true);
			// A phone the server doesn't know gives a null owner, and getClass() then throws.
			owner = ((Map<?, ?>) users.get(null)).get(phone);
			type = owner.getClass();
		}
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Waits until the latest toast says s. */
	public static void toast(String s) {
		// This waits up to 10 s. A toast shown earlier with the same text also ends the wait.
		await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The showing app dialog whose message starts with startOfMsg, or null. */
	public static Dialog dialog(String startOfMsg) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without this view are skipped. Among the rest, the first match in shown
			// order is returned.
			TextView msg = (TextView) d.findViewById(R.id.dialog_content_txt);
			if (d.isShowing() && msg != null && msg.getText().toString().startsWith(startOfMsg)) return d;
		}
		return null;
	}
}
