/*
 * Shows the splash layout, waits two seconds, then routes the user either to LoginActivity or
 * through an automatic re-login with the stored credentials. onCreate posts a delayed message to
 * mHandler, and its handleMessage calls suggestLaunch, which checks the saved user id. A non-empty
 * id leads to onLogin. onLogin sends checkLogin through BaseHandler and, on errCode "0", copies
 * the returned profile into PreferencesManager before choosing the next screen by the "power"
 * value. onDestroy removes the pending message, and JPushInterface is told of each resume and
 * pause.
 */
package com.eldaro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * The message code that mHandler matches in handleMessage; LOADING_DELAYED is the wait in
	 * milliseconds (2000, so two seconds).
	 */
	private static final int MSG_LOADING_TIMEOUT = 0;
	private static final int LOADING_DELAYED = 2000;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING_TIMEOUT:
				suggestLaunch();
				break;
			}
		}
	};
	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Starts the two-second wait; suggestLaunch runs when it ends unless onDestroy has removed
		// the message first.
		mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, LOADING_DELAYED);
	}

	private void suggestLaunch() {
		// An empty stored user id means there is no saved session. getUserId must not return null,
		// or equals would throw here.
		if (!PreferencesManager.getInstance(getApplicationContext()).getUserId().equals("")) {
			onLogin();
		} else {
			// finish() after startActivity takes the splash off the back stack, so Back from the
			// login screen does not return to it.
			Intent intent = new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a splash closed within the two seconds (for example by Back) would still
		// run suggestLaunch and open another screen.
		mHandler.removeMessages(MSG_LOADING_TIMEOUT);
	}

	private void onLogin() {

		// Credentials saved by an earlier successful login are sent again unchanged; the password
		// is written back at the end only on success.
		final String userphone = PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).getUserName();
		final String password = PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).getPassword();

		// A new lowercase random UUID is made on each attempt, sent as "guid", and stored with
		// setGuid only when the server accepts the login.
		final UUID uuid = UUID.randomUUID();
		final String guid = uuid.toString().toLowerCase();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", userphone));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("guid", guid));
		params.add(new BasicNameValuePair("itype", "android"));

		// The response is delivered to the listener registered below; Start() is called only after
		// the listener is set, so the result always has a receiver.
		BaseHandler handler = new BaseHandler(SplashActivity.this, App.WsMethod.checkLogin, params);
		handler.hintInfo = "";
		handler.EmptyPush = true;
		handler.showNoneMessage = false;
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {
			@Override
			public void onPushDataEvent(List<JSONObject> list) {
				try {
					// Only the first element of the list is read, and only errCode "0" counts as
					// success; any other code opens LoginActivity.
					if (list.get(0).getString("errCode").equals("0")) {
						// "data" arrives as a JSON string and is parsed a second time. Every
						// getString below throws JSONException on a missing key. If, say, "city"
						// is absent, the setters before it have already written their values when
						// the catch opens LoginActivity.
						JSONObject json = new JSONObject(list.get(0).getString("data"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setPhone(json.getString("phone"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setUserId(json.getString("userID"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setNickName(json.getString("nickname"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setAddDate(json.getString("addDate"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setBirthday(json.getString("birthday"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setEmail(json.getString("email"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setLat(json.getString("lat"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setLng(json.getString("lng"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setPicUrl(json.getString("picUrl"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setRealName(json.getString("realname"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setSex(json.getString("sex"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setStatus(json.getString("status"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setVip(json.getString("vip"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setUserName(json.getString("username"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setUserType(json.getString("userType"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setToken(json.getString("token"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setVerificationCode(json.getString("verificationCode"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setCity(json.getString("city"));
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setGuid(guid);
						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setPower(json.getString("power"));

						PreferencesManager.getInstance(SplashActivity.this.getApplicationContext()).setPassword(password);
						// A power of "3" goes to PackageActivity and every other value goes to
						// MainActivity; in both cases the splash then finishes.
						if (json.getString("power").equals("3")) {
							Intent intent = new Intent(SplashActivity.this.getApplicationContext(), PackageActivity.class);
							SplashActivity.this.startActivity(intent);
						} else {
							Intent intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
							SplashActivity.this.startActivity(intent);
						}
						SplashActivity.this.finish();
					} else {
						Intent intent = new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class);
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				} catch (JSONException e) {
					// On a malformed response a toast is shown and, as on a refusal, LoginActivity
					// opens.
					UIHelper.shoToastMessage(SplashActivity.this, e.getMessage());
					Intent intent = new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		});
		handler.Start();
	}
}
