/*
 * Registers a new account by phone number: the user requests an SMS code, fills in the form and
 * submits it. getMCode sends the phone number to getSMS, stores the reply's verificationCode in
 * mCode and starts a 90-second countdown that disables the code button. onRegister checks the
 * fields in a fixed order and toasts the first problem. It also compares the typed code with
 * mCode, then sends username, password, user type, code and a fresh random GUID to register.
 * onDestroy cancels the countdown.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Countdown shared by getMCode and its reply callback. It is created in initView, and
	 * onDestroy relies on that having run.
	 */
	TimeCount time;
	/**
	 * Code received from getSMS; it stays empty until a reply arrives, so until then any typed
	 * code fails the match.
	 */
	String mCode = "";
	private EditText txtPhone;
	private EditText txtVCode;
	private EditText txtPassword1;
	private EditText txtPassword2;
	private EditText txtCity;
	private CheckBox chkAgree;
	private Button btnVCode;
	/**
	 * Sent as userType, and it is never changed from 1.
	 */
	private String mUserType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = View.inflate(this, R.layout.activity_register, null);
		this.setContentView(view);
		((TextView) findViewById(R.id.lblCaption)).setText("注册");
		((TextView) findViewById(R.id.btnBack)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblProtocol)).setOnClickListener(this);
		btnVCode = (Button) findViewById(R.id.btnVCode);
		btnVCode.setOnClickListener(this);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtVCode = (EditText) findViewById(R.id.txtVCode);
		txtPassword1 = (EditText) findViewById(R.id.txtPassword1);
		txtPassword2 = (EditText) findViewById(R.id.txtPassword2);

		chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		// 90秒
		time = new TimeCount(90000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lblProtocol:
			Intent intent = new Intent(this.getApplicationContext(),
					WebViewActivity.class);
			// WebViewActivity receives action 4 and the user-agreement title.
			intent.putExtra("action", "4");
			intent.putExtra("title", "用户协议");
			this.startActivity(intent);
			break;
		case R.id.btnVCode:
			getMCode();
			break;
		case R.id.btnRegister:
			onRegister();
			break;
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void getMCode() {
		String userphone = txtPhone.getText().toString();
		// An empty phone number shows the phone_input message and nothing is sent.
		if (userphone.equals("")) {
			UIHelper.shoToastMessage(
					RegisterActivity.this.getApplicationContext(),
					this.getResources().getString(R.string.phone_input));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", userphone));

			BaseHandler handler = new BaseHandler(RegisterActivity.this,
					App.WsMethod.getSMS, params);
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {
				@Override
				public void onPushDataEvent(List<JSONObject> list) {
					try {
						JSONObject object = list.get(0);
						mCode = object.getString("verificationCode");
						// Restarts the countdown so the full 90 seconds run from the moment the
						// reply arrives.
						time.start();
					} catch (JSONException e) {
						// A reply without verificationCode only prints the stack trace, and mCode
						// keeps its previous value.
						e.printStackTrace();
					}
				}
			});
			// The countdown starts as soon as the request is made, so the button is locked even
			// before a reply.
			time.start();
			handler.Start();
		}
	}

	private void onRegister() {
		String userphone = txtPhone.getText().toString();
		String password1 = txtPassword1.getText().toString();
		String password2 = txtPassword2.getText().toString();
		String vcode = txtVCode.getText().toString();

		// Checks run in this order, and only the first failing one is reported: phone, code
		// present, code matches mCode, password present, passwords equal, agreement ticked.
		if (userphone.equals("")) {
			UIHelper.shoToastMessage(getApplicationContext(), this.getResources()
					.getString(R.string.phone_input));
		} else if (vcode.equals("")) {
			UIHelper.shoToastMessage(getApplicationContext(),
					this.getResources().getString(R.string.validatecode_input));
		} else if (!mCode.equals(vcode)) {
			UIHelper.shoToastMessage(getApplicationContext(),
					this.getResources().getString(R.string.validatecode_error));
		} else if (password1.equals("")) {
			UIHelper.shoToastMessage(getApplicationContext(),
					this.getResources().getString(R.string.password_input));
		} else if (!password1.equals(password2)) {
			UIHelper.shoToastMessage(getApplicationContext(),
					this.getResources().getString(R.string.reppassword_input));
		} else if (!chkAgree.isChecked()) {
			UIHelper.shoToastMessage(getApplicationContext(),
					this.getResources().getString(R.string.agree_input));
		} else {

			// A new lowercase random UUID is sent as guid with each registration attempt.
			UUID uuid = UUID.randomUUID();
			String guid = uuid.toString().toLowerCase();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userphone));
			params.add(new BasicNameValuePair("password", password1));
			params.add(new BasicNameValuePair("userType", mUserType));
			// mCode equals what the user typed, since the match check above has passed.
			params.add(new BasicNameValuePair("code", mCode));
			params.add(new BasicNameValuePair("type", "0"));
			params.add(new BasicNameValuePair("guid", guid));

			BaseHandler handler = new BaseHandler(RegisterActivity.this,
					App.WsMethod.register, params);
			handler.showNoneMessage = true;
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

				@Override
				public void onPushDataEvent(List<JSONObject> list) {
					UIHelper.shoToastMessage(RegisterActivity.this, "注册成功！");
					// The screen closes only after the register call reports success.
					RegisterActivity.this.finish();
				}
			});
			handler.Start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from touching the button after the screen is destroyed.
		time.cancel();
	}

	/**
	 * Drives the code button: while running, the button is disabled and shows the remaining
	 * seconds; at the end it is re-enabled with its original label.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnVCode.setText("获取验证码");
			btnVCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			btnVCode.setEnabled(false);
			// Remaining milliseconds are divided by 1000 with integer division, so 45500 ms shows
			// as 45 followed by the seconds character.
			btnVCode.setText(new StringBuilder().append(
					millisUntilFinished / 1000).append("秒").toString());
		}
	}

}
