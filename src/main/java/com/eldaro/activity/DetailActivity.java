/*
 * Shows one information record. loadData sends the "id" extra from the launching intent to the
 * getTInformationByID web method through BaseHandler. The listener fills in the date and title,
 * and reveals the content and image sections only when their fields are non-empty. The image is
 * fetched in the background by AsyncTaskGetBitmap after a placeholder is shown.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.AsyncTaskGetBitmap;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity implements View.OnClickListener{

	private EditText txtOldPassword;
	private EditText txtNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it sets the content view that the listener later searches with
		// findViewById.
		initView();
		loadData();
	}

	private void initView(){
		View view = View.inflate(this, R.layout.activity_detail, null);
		setContentView(view);
		TextView lblCaption=((TextView)findViewById(R.id.lblCaption));
		lblCaption.setText("详细");

		TextView btnBack=(TextView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

	}

	private void loadData(){
		// The launching intent must carry extras with an "id" string; with no extras, the bundle
		// is null and getString throws.
		Bundle bundle = this.getIntent().getExtras();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", bundle.getString("id")));
		BaseHandler handler=new BaseHandler(this, App.WsMethod.getTInformationByID, params);
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>(){
			@Override
			public void onPushDataEvent(List<JSONObject> data) {
				try {
					// The first item's "data" field holds JSON as text, so it is parsed a second
					// time.
					JSONObject obj=new JSONObject(data.get(0).getString("data"));
					((TextView)findViewById(R.id.lblDate)).setText(obj.getString("addDate"));
					((TextView)findViewById(R.id.lblTitle)).setText(obj.getString("title"));
					if(!obj.getString("contents").equals("")) {
						((TextView)findViewById(R.id.lblContent)).setText(obj.getString("contents"));
						((LinearLayout)findViewById(R.id.layContent)).setVisibility(View.VISIBLE);
					}
					if(!obj.getString("picurl").equals("")) {
						ImageView imgView=(ImageView) findViewById(R.id.imageView);
						// The placeholder is shown until the background download replaces it.
						imgView.setImageResource(R.drawable.icon_head);

						String picUrl=obj.getString("picurl");
						if(!TextUtils.isEmpty(picUrl)){
							// The tag and the task's targetUrl and imageView fields are set before
							// execute, so the task has them when it starts.
							imgView.setTag(picUrl);
							AsyncTaskGetBitmap myAsyncTaskGetBitmap=new AsyncTaskGetBitmap(null);
							myAsyncTaskGetBitmap.targetUrl=picUrl;
							myAsyncTaskGetBitmap.imageView=imgView;
							myAsyncTaskGetBitmap.execute("");
						}

						((LinearLayout)findViewById(R.id.layImage)).setVisibility(View.VISIBLE);					
					}
				}catch(JSONException e){
					// A missing key in the record stops the filling at that point and shows the
					// exception message.
					UIHelper.shoToastMessage(getApplicationContext(),e.getMessage());
				}
			}
		});
		// The listener is attached before Start, so it is in place when the response is delivered.
		handler.Start();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

}
