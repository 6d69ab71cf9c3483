package com.eldaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldaro.app.App;
import com.eldaro.net.HttpPostThread;
import com.eldaro.net.HttpThread;
import com.eldaro.stub.ApiServer;
import com.eldaro.tool.PreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What every screen test shares: the stub server, the app's clock and looper, a signed-in user. */
public abstract class AppTest {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() {
		server = ApiServer.start();
	}

	@Before
	public void resetApp() {
		App.SignOn = false;
		App.HaveExit = false;
	}

	/** Lets the app's clock and the network run until done holds: replies reach a screen through the main looper. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Real time: the app's own clock moves on only as the looper idles.
		Instant end = Instant.now().plusSeconds(20);
		while (Instant.now().isBefore(end)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Points the app at base, sends request and waits for the network-error toast and for the request's thread to end; then points it back at the stub server. */
	protected static void failsAt(String base, Runnable request) throws Exception {
		ShadowToast.reset();
		System.setProperty("eldaro.api", base);
		try {
			request.run();
			waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.process_error).equals(toast())
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpThread || t instanceof HttpPostThread));
		} finally {
			System.setProperty("eldaro.api", server.base());
		}
	}

	/** An API base on this machine where nothing listens. */
	protected static String closedBase() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/api/";
		}
	}

	protected static PreferencesManager prefs() {
		return PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A screen started with string extras (name, value, …), created, started and resumed. */
	protected static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger from (x0, y0) to (x1, y1) in ten steps, then lifted. */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The next screen that activity starts, once it does. */
	protected static Intent waitForNext(final Activity activity) {
		final Intent[] next = new Intent[1];
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					next[0] = shadowOf(activity).getNextStartedActivity();
					return next[0] != null;
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return next[0];
	}

	/** One signed request straight to the server, as the app sends it. */
	protected static JSONObject call(App.WsMethod method, String... fields) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(App.getUrl(method, "", "")).openConnection();
		conn.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** A request as the app's signed-in user: its userID and guid go with the fields. */
	protected static JSONObject asUser(App.WsMethod method, String... fields) throws Exception {
		String[] all = Arrays.copyOf(fields, fields.length + 4);
		all[fields.length] = "userID";
		all[fields.length + 1] = prefs().getUserId();
		all[fields.length + 2] = "guid";
		all[fields.length + 3] = prefs().getGuid();
		return call(method, all);
	}

	/** Registers phone with password on the server. */
	protected static void register(String phone, String password) throws Exception {
		String code = call(App.WsMethod.getSMS, "phone", phone).getString("verificationCode");
		call(App.WsMethod.register, "username", phone, "password", password, "userType", "1", "code", code, "type", "0");
	}

	protected static JSONObject login(String phone, String password, String guid) throws Exception {
		return call(App.WsMethod.checkLogin, "username", phone, "password", password, "guid", guid, "itype", "android");
	}

	/** A new user, registered and stored as the app's signed-in user; returns its userID. */
	protected static String signIn(String phone) throws Exception {
		String guid = UUID.randomUUID().toString();
		register(phone, "secret1");
		JSONObject data = login(phone, "secret1", guid).getJSONObject("data");
		PreferencesManager prefs = prefs();
		prefs.setUserId(data.getString("userID"));
		prefs.setUserName(phone);
		prefs.setPhone(phone);
		prefs.setNickName(data.getString("nickname"));
		prefs.setPassword("secret1");
		prefs.setGuid(guid);
		prefs.setPower(data.getString("power"));
		return data.getString("userID");
	}
}
