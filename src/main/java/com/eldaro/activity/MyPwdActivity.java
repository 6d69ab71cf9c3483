/*
 * Changes the user's password. onSubmit checks the three fields locally, then calls the
 * updatePassWord web method with the user ID, the old password and the new password. Only when the
 * handler passes data to the listener is the new password stored in preferences, after which a
 * toast is shown and the screen closes.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyPwdActivity extends Activity implements View.OnClickListener{

	/**
	 * These hold the old password, the new password and its repeat; onSubmit reads all three on
	 * each tap.
	 */
	private EditText txtOldPassword;
	private EditText txtNewPassword1;
	private EditText txtNewPassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView(){
		View view = View.inflate(this, R.layout.activity_my_pwd, null);
		setContentView(view);
		((TextView)findViewById(R.id.lblCaption)).setText("修改密码");
		((TextView)findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)findViewById(R.id.btnSubmit)).setOnClickListener(this);
		txtOldPassword=(EditText)findViewById(R.id.txtOldPassword);
		txtNewPassword1=(EditText)findViewById(R.id.txtNewPassword1);
		txtNewPassword2=(EditText)findViewById(R.id.txtNewPassword2);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSubmit:
			onSubmit();
			break;
		}
	}

	private void onSubmit(){
		String oldPassword=txtOldPassword.getText().toString();
		final String password=txtNewPassword1.getText().toString();
		String password2=txtNewPassword2.getText().toString();
		// The checks run in order and stop at the first failure: any empty field first, then a
		// mismatch. E.g. old "abc", new "x1", repeat "x2" passes the first test and shows the
		// mismatch message. The old password is sent as typed and is not compared with the stored
		// one here.
		if(oldPassword.equals("") || password.equals("") || password2.equals("")){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.password_input));
		} else if(!password.equals(password2)){
			UIHelper.shoToastMessage(getApplicationContext(),getResources().getString(R.string.reppassword_input));
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", PreferencesManager.getInstance(getApplicationContext()).getUserId()));
			params.add(new BasicNameValuePair("oldPassword", oldPassword));
			params.add(new BasicNameValuePair("newPassword", password));
			BaseHandler handler=new BaseHandler(this, App.WsMethod.updatePassWord, params);
			handler.showNoneMessage = true;
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
				@Override
				public void onPushDataEvent(List<JSONObject> data) {
					// The stored password changes only when this listener runs, so a request that
					// never reaches it keeps the previous value.
					PreferencesManager.getInstance(getApplicationContext()).setPassword(password);
					UIHelper.shoToastMessage(MyPwdActivity.this,"密码修改成功！");
					finish();
				}
			});
			handler.Start();
		}
	}
}
