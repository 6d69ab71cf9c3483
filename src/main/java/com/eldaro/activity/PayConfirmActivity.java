/*
 * Runs the payment step: it shows the amount passed in, fetches payment credentials from getPayApi
 * and, for payment type 1, starts an Alipay payment with them. The private key is stored through
 * PreferencesManager before the payment type is checked. On success it reports the order to
 * updateTOrderStatus and highlights the success panel; on failure it highlights the failure panel.
 * The user then taps success to open MyPackageActivity, or failure to close.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.tool.DesUtil;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;
import com.eldaro.tool.alipay.Alipay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmActivity extends Activity implements View.OnClickListener {
	private View view = null;

	private LinearLayout laySuccess;
	private LinearLayout layFailure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_pay_confirm, null);
		setContentView(view);

		initView();

		// The payment itself only begins inside loadPayKey's callback, once the credentials are in
		// hand.
		loadPayKey();
		loadData();
	}

	private void initView() {
		((TextView) findViewById(R.id.lblCaption)).setText("支付确认");
		((TextView) findViewById(R.id.btnBack)).setOnClickListener(this);
		laySuccess = (LinearLayout) findViewById(R.id.laySuccess);
		layFailure = (LinearLayout) findViewById(R.id.layFailure);
	}

	private void loadData() {
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			((TextView) findViewById(R.id.lblAmount)).setText("￥"
					+ bundle.getString("amount"));
		}
	}

	private void loadPayKey() {
		// Declared final so the callback below can read the paytype extra.
		final Bundle bundle = this.getIntent().getExtras();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BaseHandler handler = new BaseHandler(PayConfirmActivity.this,
				App.WsMethod.getPayApi, params);
		handler.hintInfo = "";
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

			@Override
			public void onPushDataEvent(List<JSONObject> list) {
				try {
					PreferencesManager.getInstance().setPayApiKey(
							list.get(0).getString("privateKey"));

					// Only type 1 starts a payment. Types 2 and 3 from PayActivity fall to the
					// default branch, and nothing further happens.
					switch (bundle.getInt("paytype")) {
					case 1:
						onAlipay(list.get(0).getString("partner"), list.get(0)
								.getString("seller"), list.get(0).getString(
								"privateKey"));
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					UIHelper.shoToastMessage(PayConfirmActivity.this,
							e.getMessage());
				}
			}
		});
		handler.Start();
	}

	/**
	 * Builds an Alipay helper with success and failure listeners and the order fields, then calls
	 * pay with the root view.
	 */
	private void onAlipay(String partner, String seller, String rsaPrivate) {
		final Bundle bundle = this.getIntent().getExtras();

		PayTask task = new PayTask(PayConfirmActivity.this);

		Alipay alipay = new Alipay(PayConfirmActivity.this);
		alipay.setPaySuccessListener(new Alipay.OnPaySuccessListener() {

			@Override
			public void onPaySuccessEvent(String orderno) {
				// Marks the order as paid on the server, using the stored user id and the order
				// number the helper reports.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userID",
						PreferencesManager.getInstance(getApplicationContext())
								.getUserId()));
				params.add(new BasicNameValuePair("orderNo", orderno));

				BaseHandler handler = new BaseHandler(PayConfirmActivity.this,
						App.WsMethod.updateTOrderStatus, params);
				handler.hintInfo = "";
				handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

					@Override
					public void onPushDataEvent(List<JSONObject> list) {
						UIHelper.shoToastMessage(PayConfirmActivity.this, "支付成功！");
						// Success is shown as a light-blue background on the success panel after
						// the server replies.
						laySuccess.setBackgroundColor(Color
								.parseColor("#C8E9FB"));
					}
				});
				handler.Start();
			}
		});
		alipay.setPayFailureListener(new Alipay.OnPayFailureListener() {

			@Override
			public void onPayFailureEvent(String orderno) {
				layFailure.setBackgroundColor(Color.parseColor("#C8E9FB"));
			}
		});

		try {
			// Partner and seller arrive encrypted and are decrypted with DesUtil; the private key
			// is used as received.
			alipay.Partner = DesUtil.decrypt(partner, "YOUR_KEY");
			alipay.Seller = DesUtil.decrypt(seller, "YOUR_KEY");
			alipay.RsaPrivate = rsaPrivate;

			// Subject and OrderNo both take the orderno extra, and the amount extra becomes the
			// price.
			alipay.Subject = bundle.getString("orderno");
			alipay.Body = bundle.getString("orderinfo");
			alipay.OrderNo = bundle.getString("orderno");
			alipay.Price = bundle.getString("amount");

			alipay.pay(view);
		} catch (IOException e) {
			UIHelper.shoToastMessage(getApplicationContext(), e.getMessage());
		} catch (Exception e) {
			UIHelper.shoToastMessage(getApplicationContext(), e.getMessage());
		}
	}

	/**
	 * Highlights success and resets failure to white, then opens MyPackageActivity and closes this
	 * screen.
	 */
	public void onSuccessClick(View v) {
		laySuccess.setBackgroundColor(Color.parseColor("#C8E9FB"));
		layFailure.setBackgroundColor(Color.parseColor("#FFFFFF"));

		Intent intent = new Intent(PayConfirmActivity.this,
				MyPackageActivity.class);
		startActivity(intent);
		finish();
	}

	public void onFailureClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
