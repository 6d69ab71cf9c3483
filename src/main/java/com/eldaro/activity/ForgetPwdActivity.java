/*
 * Resets a forgotten password by phone. The code button calls getSMS, keeps the returned
 * verificationCode in mCode and starts a 90-second countdown that disables the button. Submit then
 * validates the form locally, including comparing the typed code with mCode, before calling
 * updatePasswordByPhone. On success a toast is shown and the activity closes. The timer built in
 * initView is cancelled in onDestroy.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.db.DbHelper;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements View.OnClickListener{

	private EditText txtPhone;
	private EditText txtVCode;
	private EditText txtPassword1;
	private EditText txtPassword2;
	/**
	 * Null until an SMS response arrives; until then vcode.equals(mCode) is false, so submit stops
	 * at the code-error toast.
	 */
	String mCode;
    private Button btnVCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper.initDb(this); 
	    initView();
	}
	
	private void initView(){
		View view = View.inflate(this, R.layout.activity_forgetpwd, null);
		setContentView(view);
		
		TextView lblCaption=((TextView)findViewById(R.id.lblCaption));
		lblCaption.setText("找回密码");
		
		TextView btnBack=(TextView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
        
        btnVCode=(Button)findViewById(R.id.btnVCode);
        btnVCode.setOnClickListener(this);
		
		txtPhone=(EditText)findViewById(R.id.txtPhone);
		txtVCode=(EditText)findViewById(R.id.txtVCode);
		
		txtPassword1=(EditText)findViewById(R.id.txtPassword1);
		txtPassword2=(EditText)findViewById(R.id.txtPassword2);
		Button btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		// 90000 ms in total with a tick every 1000 ms; it is created here because onDestroy calls
		// cancel on it.
		time = new TimeCount(90000,1000);

	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnVCode:
			getMCode();
			break;
		case R.id.btnSubmit:
			onSubmit();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	TimeCount time;
	
	private void getMCode(){
		String userphone=txtPhone.getText().toString();
		// An empty phone only shows a toast; no request is sent and the countdown does not start.
		if(userphone.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.phone_input));
			
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", userphone));
			BaseHandler handler=new BaseHandler(this, App.WsMethod.getSMS, params);
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
				@Override
				public void onPushDataEvent(List<JSONObject> data) {
					try {
						// A response without verificationCode leaves mCode unchanged and only
						// prints the stack trace.
						mCode=data.get(0).getString("verificationCode");
						time.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			// The countdown starts before the request is sent, so the button is disabled from the
			// first tick without waiting for the reply.
			time.start();
			handler.Start();
		}
	}

	private void onSubmit(){
		String userphone=txtPhone.getText().toString();
		String password=txtPassword1.getText().toString();
		String password2=txtPassword2.getText().toString();
		String vcode=txtVCode.getText().toString();
		// Checks run in order and only the first failure is reported: phone, code present, code
		// matching mCode, password present, then both passwords equal.
		if(userphone.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.phone_input));
		} else if(vcode.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.validatecode_input));
		} else if(!vcode.equals(mCode)){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.validatecode_error));
		} else if(password.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.password_input));
		} else if(!password.equals(password2)){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.reppassword_input));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("phone", userphone));
			params.add(new BasicNameValuePair("code", vcode));
			// type is sent as the fixed value "1" with every reset request.
			params.add(new BasicNameValuePair("type", "1"));

			BaseHandler handler=new BaseHandler(this, App.WsMethod.updatePasswordByPhone, params);
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
				@Override
				public void onPushDataEvent(List<JSONObject> data) {
					UIHelper.shoToastMessage(ForgetPwdActivity.this,"密码重置成功！");
					finish();
				}
			});
			handler.Start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}

	class TimeCount extends CountDownTimer {        
		public TimeCount(long millisInFuture, long countDownInterval) {            
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔         
		}      
		@Override        
		public void onFinish() {//计时完毕时触发           
			// Restores the label and re-enables the button once the 90 seconds have passed.
			btnVCode.setText("获取验证码");            
			btnVCode.setEnabled(true);        
		}        
		@Override        
		public void onTick(long millisUntilFinished){//计时过程显示           
			btnVCode.setEnabled(false);           
			// Integer division shows whole seconds: 89500 ms left displays as 89秒.
			btnVCode.setText(millisUntilFinished /1000+"秒");        
		}   
	}

}
