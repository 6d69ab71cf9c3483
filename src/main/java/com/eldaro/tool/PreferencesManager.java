/*
 * Wraps SharedPreferences behind one shared instance bound to the application context. Every
 * string getter and setter goes through get and set, which read with a default of "" and write
 * with commit, so a value is on disk when a setter returns. The tone flag and the tone resource
 * use their own keys and defaults, and clear removes every key, tone settings included.
 */
package com.eldaro.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldaro.R;

/**
 * The signed-in user's profile and the app's settings, kept in the "eldaro" SharedPreferences.
 */
public class PreferencesManager {
	/**
	 * The instance is shared by both getInstance methods and stays null until the Context overload
	 * has run once.
	 */
	private static PreferencesManager instance;
	private Context context;

	private PreferencesManager(Context context) {
		this.context = context;
	}

	public static PreferencesManager getInstance(Context context) {
		// Falls back to the given context when it has no application context. An instance bound to
		// a different context is replaced, not reused.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new PreferencesManager(app);
		}
		return instance;
	}

	/**
	 * Returns the last instance built, or null if getInstance(Context) has never been called.
	 */
	public static PreferencesManager getInstance() {
		return instance;
	}

	private SharedPreferences sp() {
		return context.getSharedPreferences("eldaro", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key yields "", never null.
	 */
	private String get(String key) {
		return sp().getString(key, "");
	}

	private void set(String key, String value) {
		// commit writes synchronously on the calling thread, unlike apply.
		sp().edit().putString(key, value).commit();
	}

	public void setPhone(String value) { set("phone", value); }
	public void setUserId(String value) { set("userID", value); }
	public void setNickName(String value) { set("nickname", value); }
	public void setAddDate(String value) { set("addDate", value); }
	public void setBirthday(String value) { set("birthday", value); }
	public void setEmail(String value) { set("email", value); }
	public void setLat(String value) { set("lat", value); }
	public void setLng(String value) { set("lng", value); }
	public void setPicUrl(String value) { set("picUrl", value); }
	public void setRealName(String value) { set("realname", value); }
	public void setSex(String value) { set("sex", value); }
	public void setStatus(String value) { set("status", value); }
	public void setVip(String value) { set("vip", value); }
	public void setUserName(String value) { set("username", value); }
	public void setUserType(String value) { set("userType", value); }
	public void setToken(String value) { set("token", value); }
	public void setVerificationCode(String value) { set("verificationCode", value); }
	public void setCity(String value) { set("city", value); }
	public void setGuid(String value) { set("guid", value); }
	public void setPower(String value) { set("power", value); }
	public void setPassword(String value) { set("password", value); }
	public void setPayApiKey(String value) { set("payApiKey", value); }

	public String getUserId() { return get("userID"); }
	public String getUserName() { return get("username"); }
	public String getPassword() { return get("password"); }
	public String getGuid() { return get("guid"); }
	public String getPower() { return get("power"); }
	public String getPicUrl() { return get("picUrl"); }
	public String getNickName() { return get("nickname"); }
	public String getPhone() { return get("phone"); }
	public String getRealName() { return get("realname"); }
	public String getSex() { return get("sex"); }
	public String getBirthday() { return get("birthday"); }
	public String getEmail() { return get("email"); }

	// Nothing turns push off.
	public boolean IsPush() {
		return true;
	}

	public boolean IsTone() {
		// Returns true until setTone(boolean) stores a value under the tone key.
		return sp().getBoolean("tone", true);
	}

	public void setTone(boolean value) {
		sp().edit().putBoolean("tone", value).commit();
	}

	/**
	 * This is a raw resource id, R.raw.notice until setTone(int) stores another. It is kept under
	 * toneRes, apart from the boolean tone key.
	 */
	public int getTone() {
		return sp().getInt("toneRes", R.raw.notice);
	}

	public void setTone(int res) {
		sp().edit().putInt("toneRes", res).commit();
	}

	public void clear() {
		sp().edit().clear().commit();
	}
}
