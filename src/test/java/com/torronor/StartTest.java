package com.torronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensLoginScreenWithItsFields() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.login_phoneNum_edt) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_pwd_edt) instanceof EditText);
		assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.login_checkIn_btn)).getVisibility());
		assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.login_regist_btn)).getVisibility());
	}
}
