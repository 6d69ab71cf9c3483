/*
 * Signs a user in. onLogin checks that the phone and password are non-empty, generates a fresh
 * lowercase random UUID as guid, and sends them with itype android to the checkLogin web method
 * through BaseHandler. On success, the nested profile JSON is copied field by field into
 * PreferencesManager along with the guid and the typed password, and App.SignOn and App.HaveExit
 * are cleared. The user then goes to PackageActivity when power is "3", or to MainActivity
 * otherwise. Labels open RegisterActivity and ForgetPwdActivity, and onResume and onPause are
 * forwarded to JPush.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.service.ApkUpdateService;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{

	private EditText txtPhone;
	private EditText txtPassword;
	private View view;
	private ApkUpdateService mUpdateManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    initView();
	}
	
	private void initView(){
		view = View.inflate(this, R.layout.activity_login, null);
		setContentView(view);
		
		txtPhone=(EditText)findViewById(R.id.txtPhone);
		txtPassword=(EditText)findViewById(R.id.txtPassword);
		
		TextView lblPassword=(TextView)findViewById(R.id.lblPassword);
		lblPassword.setOnClickListener(this);
		TextView lblRegister=(TextView)findViewById(R.id.lblRegister);
		lblRegister.setOnClickListener(this);
		Button btnLogin=(Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnLogin:
			onLogin();
			break;
		case R.id.lblRegister:
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.lblPassword:
			Intent intent1 = new Intent(getApplicationContext(), ForgetPwdActivity.class);
			startActivity(intent1);
			break;
		}
	}

	private void onLogin(){
		String userphone=txtPhone.getText().toString();
		// final, so the response listener can store the exact password that was typed.
		final String password=txtPassword.getText().toString();
		if(userphone.equals("")){
			// The phone is checked before the password; either one empty shows its toast and sends
			// nothing.
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.phone_input));
		} else if(password.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.password_input));
		}  else {
			// A new guid is made for each attempt; the same value is sent to the server and saved
			// after success.
			UUID uuid = UUID.randomUUID();
			final String guid=uuid.toString().toLowerCase();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userphone));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("guid", guid));
			params.add(new BasicNameValuePair("itype", "android"));
			BaseHandler handler=new BaseHandler(this, App.WsMethod.checkLogin, params);
			handler.showNoneMessage=true;
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
				@Override
				public void onPushDataEvent(List<JSONObject> data) {
					try {
						// The first item's "data" field is itself JSON text and is parsed again
						// here.
						JSONObject obj=new JSONObject(data.get(0).getString("data"));
						// Each getString throws if its key is absent, so a missing field stops the
						// copy partway: the setters before it have already run, the toast shows
						// the message and the screen stays open.
						PreferencesManager.getInstance(getApplicationContext()).setPhone(obj.getString("phone"));
						PreferencesManager.getInstance(getApplicationContext()).setUserId(obj.getString("userID"));
						PreferencesManager.getInstance(getApplicationContext()).setNickName(obj.getString("nickname"));
						PreferencesManager.getInstance(getApplicationContext()).setAddDate(obj.getString("addDate"));
						PreferencesManager.getInstance(getApplicationContext()).setBirthday(obj.getString("birthday"));
						PreferencesManager.getInstance(getApplicationContext()).setEmail(obj.getString("email"));
						PreferencesManager.getInstance(getApplicationContext()).setLat(obj.getString("lat"));
						PreferencesManager.getInstance(getApplicationContext()).setLng(obj.getString("lng"));
						PreferencesManager.getInstance(getApplicationContext()).setPicUrl(obj.getString("picUrl"));
						PreferencesManager.getInstance(getApplicationContext()).setRealName(obj.getString("realname"));
						PreferencesManager.getInstance(getApplicationContext()).setSex(obj.getString("sex"));
						PreferencesManager.getInstance(getApplicationContext()).setStatus(obj.getString("status"));
						PreferencesManager.getInstance(getApplicationContext()).setVip(obj.getString("vip"));
						PreferencesManager.getInstance(getApplicationContext()).setUserName(obj.getString("username"));
						PreferencesManager.getInstance(getApplicationContext()).setUserType(obj.getString("userType"));
						PreferencesManager.getInstance(getApplicationContext()).setToken(obj.getString("token"));
						PreferencesManager.getInstance(getApplicationContext()).setVerificationCode(obj.getString("verificationCode"));
						PreferencesManager.getInstance(getApplicationContext()).setCity(obj.getString("city"));
						PreferencesManager.getInstance(getApplicationContext()).setGuid(guid);
						PreferencesManager.getInstance(getApplicationContext()).setPower(obj.getString("power"));
						PreferencesManager.getInstance(getApplicationContext()).setPassword(password);

						App.SignOn=false;
						App.HaveExit=false;
						
						// power "3" routes to PackageActivity; any other value, such as "1", opens
						// MainActivity.
						if(obj.getString("power").equals("3")) {
							Intent intent = new Intent(getApplicationContext(), PackageActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(intent);
						}
						
						// Finishing after startActivity removes the login screen, so Back from the
						// next screen does not return here.
						finish();
					}catch(JSONException e){
						UIHelper.shoToastMessage(LoginActivity.this, e.getMessage());
					}
				}
			});
			handler.Start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush calls are paired, onResume here and onPause below, following the activity
		// lifecycle.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
