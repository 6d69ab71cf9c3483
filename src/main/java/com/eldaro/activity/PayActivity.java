/*
 * Shows the chosen package's title and price and lets the user pick a payment method before moving
 * on to PayConfirmActivity. loadData reads the package id and order number passed in the intent,
 * asks getTVipInfoByID for the package details, fills the labels and keeps the amount. The three
 * click handlers set mPayType to 1, 2 or 3. onSave refuses to continue while it is still 0;
 * otherwise it forwards the order number, payment type and amount.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.UIHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
	private ImageView chkAlipay;
	private ImageView chkWxPay;
	private ImageView chkBankPay;

	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Payment method code: 0 means none chosen, and 1, 2 and 3 are set by the Alipay, WeChat and
	 * bank handlers. PayConfirmActivity only starts a payment for 1.
	 */
	private int mPayType = 0;
	private String mOrderNo = "";
	/**
	 * Price text from the server; it is empty until the details load, and onSave forwards whatever
	 * it holds.
	 */
	private String mAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_pay, null);
		setContentView(view);
		initView();
		loadData();
	}

	private void initView() {
		((TextView) findViewById(R.id.lblCaption)).setText("支付");
		((TextView) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnPay)).setOnClickListener(this);
		// Only the Alipay checkbox image is looked up, and the click handlers update only that
		// image.
		chkAlipay = (ImageView) findViewById(R.id.chkAlipay);
	}

	private void loadData() {
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is requested, so the labels stay as laid out and mOrderNo stays
		// empty.
		if (bundle != null) {
			String id = bundle.getString("id");
			mOrderNo = bundle.getString("orderno");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));

			BaseHandler handler = new BaseHandler(PayActivity.this,
					App.WsMethod.getTVipInfoByID, params);
			handler.showNoneMessage = true;
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

				@Override
				public void onPushDataEvent(List<JSONObject> list) {
					try {
						// The reply's data field holds a JSON string, which is parsed a second
						// time to read title and amount.
						JSONObject object = new JSONObject(list.get(0)
								.getString("data"));
						((TextView) findViewById(R.id.lblTitle)).setText(object
								.getString("title"));
						((TextView) findViewById(R.id.lblContent))
								.setText(object.getString("title"));
						((TextView) findViewById(R.id.lblAmount1))
								.setText("￥" + object.getString("amount"));
						((TextView) findViewById(R.id.lblAmount))
								.setText(object.getString("amount"));

						mAmount = object.getString("amount");
					} catch (JSONException e) {
						UIHelper.shoToastMessage(PayActivity.this,
								e.getMessage());
					}
				}
			});
			handler.Start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPay:
			onSave();
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Public with a single View parameter, which is the signature Android requires for handlers
	 * named in a layout's onClick attribute.
	 */
	public void onAlipayClick(View v) {
		mPayType = 1;
		chkAlipay.setImageResource(R.drawable.icon_checkbox_selected);
	}

	public void onWxPayClick(View v) {
		// Choosing WeChat or bank shows the Alipay box as unselected.
		mPayType = 2;
		chkAlipay.setImageResource(R.drawable.icon_checkbox_unselected);
	}

	public void onBankPayClick(View v) {
		mPayType = 3;
		chkAlipay.setImageResource(R.drawable.icon_checkbox_unselected);
	}

	private void onSave() {
		if (mPayType == 0) {
			UIHelper.shoToastMessage(getApplicationContext(), "请选择支付方式");
		} else {
			Intent intent = new Intent(PayActivity.this,
					PayConfirmActivity.class);
			intent.putExtra("orderno", mOrderNo);
			intent.putExtra("paytype", mPayType);
			intent.putExtra("amount", mAmount);
			// This screen stays open, so going back from the confirmation step returns here.
			startActivity(intent);
		}
	}
}
