/*
 * Robolectric tests drive the sign-in screens from end to end: splash routing, login, SMS
 * registration, password reset and the session-ended dialog. Helpers fill fields by view id, tap
 * buttons, and read either the toast shown or the next activity started. AppTest's register, login
 * and asUser helpers set up server state directly, while the activity under test reaches the same
 * server through the app's own requests. Each test uses its own phone number, so accounts that one
 * test creates on the server never collide with another test's.
 */
package com.eldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldaro.activity.ForgetPwdActivity;
import com.eldaro.activity.LoginActivity;
import com.eldaro.activity.MainActivity;
import com.eldaro.activity.MyPwdActivity;
import com.eldaro.activity.PackageActivity;
import com.eldaro.activity.RegisterActivity;
import com.eldaro.activity.SplashActivity;
import com.eldaro.activity.WebViewActivity;
import com.eldaro.app.App;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
	/** Taps button and checks the toast that names the bad field. */
	private static void refused(Activity a, int button, int message) {
		// No waitFor here, because these field checks are expected to toast as soon as the button
		// is clicked, before any request is sent.
		a.findViewById(button).performClick();
		assertEquals(a.getString(message), toast());
	}

	private static String next(Activity a) {
		// Gives the class name of the next activity that a starts, taken from AppTest's
		// waitForNext.
		return waitForNext(a).getComponent().getClassName();
	}

	private static String splash() {
		return next(start(SplashActivity.class));
	}

	/**
	 * Returns the activity so that callers can read its strings or the screen it opens next.
	 */
	private static LoginActivity logIn(String phone, String password) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.txtPhone, phone);
		type(a, R.id.txtPassword, password);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	/** Types phone, taps the code button, checks the countdown and returns the code the SMS brings. */
	private static String sms(final Activity a, String phone) throws Exception {
		type(a, R.id.txtPhone, phone);
		TextView button = a.findViewById(R.id.btnVCode);
		button.performClick();
		// The (Object) cast selects String.valueOf(Object), which turns a still-null mCode into
		// "null" instead of throwing. The wait therefore keeps polling until six digits arrive.
		waitFor(() -> String.valueOf((Object) ReflectionHelpers.getField(a, "mCode")).matches("\\d{6}"));
		// Once the code has arrived, the button shows a countdown ending in 秒 and stays disabled.
		assertTrue(button.getText().toString().endsWith("秒"));
		assertFalse(button.isEnabled());
		return ReflectionHelpers.getField(a, "mCode");
	}

	@Test
	public void splashRoutesStoredUser() throws Exception {
		assertEquals(LoginActivity.class.getName(), splash());
		signIn("13810000001");
		assertEquals(MainActivity.class.getName(), splash());
		// A stored password that the server rejects sends the splash back to the login screen.
		prefs().setPassword("wrong1");
		assertEquals(LoginActivity.class.getName(), splash());
	}

	@Test
	public void endedOrderOpensPackages() throws Exception {
		signIn("13810000002");
		// The inner call creates an order for package "1" and returns its order number, and the
		// outer call marks that order paid.
		asUser(App.WsMethod.updateTOrderStatus, "orderNo", asUser(App.WsMethod.addTOrder, "vipID", "1").getString("id"));
		// Forty days on the server clock are taken here to pass the paid period, so the order has
		// ended.
		server.advanceDays(40);
		try {
			assertEquals(PackageActivity.class.getName(), splash());
			assertEquals(PackageActivity.class.getName(), next(logIn("13810000002", "secret1")));
		} finally {
			// The clock shift is server state that later tests also see, so it is undone even when
			// an assertion fails.
			server.advanceDays(-40);
		}
	}

	@Test
	public void logInStoresProfile() throws Exception {
		register("13810000003", "secret1");
		// Reads the userID the server assigned, so it can be compared with what the app stored.
		String id = login("13810000003", "secret1", "guid1").getJSONObject("data").getString("userID");
		assertEquals(MainActivity.class.getName(), next(logIn("13810000003", "secret1")));
		assertEquals(id, prefs().getUserId());
		assertEquals("secret1", prefs().getPassword());
	}

	@Test
	public void logInRefusals() throws Exception {
		// An empty phone is refused before any request, so the toast can be read at once.
		assertEquals(logIn("", "secret1").getString(R.string.phone_input), toast());
		assertEquals(logIn("13810000004", "").getString(R.string.password_input), toast());
		register("13810000004", "secret1");
		// A wrong password does reach the server, so the refusal toast arrives asynchronously and
		// has to be waited for.
		logIn("13810000004", "wrong1");
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertEquals("", prefs().getUserId());
		// No server there, or no such host: each ends in the network-error toast.
		failsAt(closedBase(), () -> logIn("13810000004", "secret1"));
		// The reserved .invalid domain never resolves, which covers the unknown-host failure.
		failsAt("http://nohost.invalid/api/", () -> logIn("13810000004", "secret1"));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity a = start(RegisterActivity.class);
		a.findViewById(R.id.lblProtocol).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Tapping the protocol label opens the web page with action "4".
		assertEquals("4", web.getStringExtra("action"));
		type(a, R.id.txtVCode, sms(a, "13810000005"));
		// Idling 91 seconds of main-looper time runs the countdown out, so the label and the
		// enabled state are restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		TextView button = a.findViewById(R.id.btnVCode);
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
		type(a, R.id.txtPassword1, "secret1");
		type(a, R.id.txtPassword2, "secret1");
		((CheckBox) a.findViewById(R.id.chkAgree)).setChecked(true);
		a.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> "注册成功！".equals(toast()));
		assertTrue(a.isFinishing());
		// errCode "0" from a direct login confirms that the account exists with this password.
		assertEquals("0", login("13810000005", "secret1", "guid1").getString("errCode"));
	}

	@Test
	public void registerFieldToasts() throws Exception {
		RegisterActivity a = start(RegisterActivity.class);
		// Each refused click shows the message for the first field that fails, in this order:
		// phone, code present, code correct, password, repeated password, agreement.
		refused(a, R.id.btnVCode, R.string.phone_input);
		refused(a, R.id.btnRegister, R.string.phone_input);
		type(a, R.id.txtPhone, "13810000006");
		refused(a, R.id.btnRegister, R.string.validatecode_input);
		type(a, R.id.txtVCode, "1");
		// A code of "1" is refused without any SMS having been sent.
		refused(a, R.id.btnRegister, R.string.validatecode_error);
		// Registers the number beforehand, so the final, fully valid submit gets the server's
		// duplicate refusal.
		register("13810000006", "secret1");
		type(a, R.id.txtVCode, sms(a, "13810000006"));
		refused(a, R.id.btnRegister, R.string.password_input);
		type(a, R.id.txtPassword1, "secret1");
		type(a, R.id.txtPassword2, "secret2");
		refused(a, R.id.btnRegister, R.string.reppassword_input);
		type(a, R.id.txtPassword2, "secret1");
		refused(a, R.id.btnRegister, R.string.agree_input);
		((CheckBox) a.findViewById(R.id.chkAgree)).setChecked(true);
		a.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> "该手机号已注册".equals(toast()));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		register("13810000007", "secret1");
		ForgetPwdActivity a = start(ForgetPwdActivity.class);
		type(a, R.id.txtVCode, sms(a, "13810000007"));
		type(a, R.id.txtPassword1, "secret2");
		type(a, R.id.txtPassword2, "secret2");
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "密码重置成功！".equals(toast()));
		assertEquals("0", login("13810000007", "secret2", "guid1").getString("errCode"));
		// The old password no longer logs in, giving errCode "1".
		assertEquals("1", login("13810000007", "secret1", "guid2").getString("errCode"));
	}

	@Test
	public void endedSessionAsksToSignInAgain() throws Exception {
		signIn("13810000008");
		// Logging in again under another guid leaves the app's stored session stale.
		login("13810000008", "secret1", "elsewhere");
		MyPwdActivity a = start(MyPwdActivity.class);
		type(a, R.id.txtOldPassword, "secret1");
		type(a, R.id.txtNewPassword1, "secret2");
		type(a, R.id.txtNewPassword2, "secret2");
		a.findViewById(R.id.btnSubmit).performClick();
		// Two taps send two requests that both fail, so two toasts are awaited.
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		Dialog dialog = null;
		int shown = 0;
		// Only dialogs that contain confirm_btn are counted, and exactly one may appear even
		// though two failures came back.
		for (Dialog each : ShadowDialog.getShownDialogs())
			if (each.findViewById(R.id.confirm_btn) != null) {
				dialog = each;
				shown++;
			}
		assertEquals(1, shown);
		dialog.findViewById(R.id.confirm_btn).performClick();
		// Confirming clears the stored user id and then opens the login screen.
		assertEquals("", prefs().getUserId());
		assertEquals(LoginActivity.class.getName(), next(a));
	}
}
