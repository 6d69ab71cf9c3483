/*
 * Shows the signed-in user's profile from PreferencesManager in editable fields and saves edits
 * through the updateUserInfo web method. initView fills the fields once on create. The save button
 * runs onSave, which sends the user ID plus five field values. Only when the handler passes data
 * to the listener does it write the same values back to preferences and close the screen, so
 * preferences change only after the call delivers data.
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

public class MyInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * These are the five fields onSave reads again. The phone field is shown but kept in no field,
	 * so it is neither sent nor stored.
	 */
	private EditText txtNickName;
	private EditText txtRealName;
	private EditText txtSex;
	private EditText txtBirthday;
	private EditText txtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView(){
		View view = View.inflate(this, R.layout.activity_my_info, null);
		setContentView(view);
		((TextView)findViewById(R.id.lblCaption)).setText("我的信息");
		((TextView)findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)findViewById(R.id.btnSave)).setOnClickListener(this);

		// One PreferencesManager lookup fills all six fields.
		PreferencesManager pm = PreferencesManager.getInstance(getApplicationContext());
		txtNickName=(EditText)findViewById(R.id.txtNickName);
		txtNickName.setText(pm.getNickName());
		((EditText)findViewById(R.id.txtPhone)).setText(pm.getPhone());
		txtRealName=(EditText)findViewById(R.id.txtRealName);
		txtRealName.setText(pm.getRealName());
		txtSex=(EditText)findViewById(R.id.txtSex);
		txtSex.setText(pm.getSex());
		txtBirthday=(EditText)findViewById(R.id.txtBirthday);
		txtBirthday.setText(pm.getBirthday());
		txtEmail=(EditText)findViewById(R.id.txtEmail);
		txtEmail.setText(pm.getEmail());
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			onSave();
			break;
		}
	}

	private void onSave(){
		// The values are captured as finals at click time, so the listener stores exactly what was
		// sent even if the fields change while the request runs.
		final String nickname=txtNickName.getText().toString();
		final String realname=txtRealName.getText().toString();
		final String sex=txtSex.getText().toString();
		final String birthday=txtBirthday.getText().toString();
		final String email=txtEmail.getText().toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", PreferencesManager.getInstance(getApplicationContext()).getUserId()));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("realname", realname));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("email", email));
		BaseHandler handler=new BaseHandler(this, App.WsMethod.updateUserInfo, params);
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
			@Override
			public void onPushDataEvent(List<JSONObject> data) {
				// Preferences change only here, so a request that never reaches this listener
				// leaves the stored profile as it was.
				PreferencesManager pm = PreferencesManager.getInstance(getApplicationContext());
				pm.setNickName(nickname);
				pm.setRealName(realname);
				pm.setSex(sex);
				pm.setBirthday(birthday);
				pm.setEmail(email);
				UIHelper.shoToastMessage(MyInfoActivity.this,"保存成功！");
				finish();
			}
		});
		handler.Start();
	}
}
