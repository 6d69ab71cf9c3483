/*
 * Signs and submits a payment built from the order fields set on the public members. pay joins
 * them into a quoted key=value string and appends its URL-encoded RSA signature. It then runs
 * PayTask on a new thread and posts the outcome to the main looper, where exactly one of the two
 * listeners runs with OrderNo.
 */
package com.eldaro.tool.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs an order, pays it through PayTask off the main thread, and tells the success or
 * failure listener on the main thread.
 */
public class Alipay {
	public String Partner;
	public String Seller;
	public String RsaPrivate;
	public String Subject;
	public String Body;
	public String OrderNo;
	/**
	 * Set all of these fields before pay. A null one is written as the text null in the order
	 * string, except Body, which falls back to Subject.
	 */
	public String Price;

	private Activity activity;
	private OnPaySuccessListener onPaySuccessListener;
	private OnPayFailureListener onPayFailureListener;

	public interface OnPaySuccessListener {
		void onPaySuccessEvent(String orderno);
	}

	public interface OnPayFailureListener {
		void onPayFailureEvent(String orderno);
	}

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	public void setPaySuccessListener(OnPaySuccessListener listener) {
		this.onPaySuccessListener = listener;
	}

	public void setPayFailureListener(OnPayFailureListener listener) {
		this.onPayFailureListener = listener;
	}

	public void pay(View v) throws Exception {
		String info = "partner=\"" + Partner + "\"&seller_id=\"" + Seller
				+ "\"&out_trade_no=\"" + OrderNo + "\"&subject=\"" + Subject
				+ "\"&body=\"" + (Body != null ? Body : Subject)
				+ "\"&total_fee=\"" + Price + "\"";
		final String orderInfo = info + "&sign=\"" + URLEncoder.encode(sign(info), "UTF-8")
				+ "\"&sign_type=\"RSA\"";
		// The listeners run on the main thread through this handler, so they may touch views. Both
		// must be set before the result arrives, because the posted code calls them directly.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// Only a result containing resultStatus={9000} counts as paid; any other result,
				// including null, goes to the failure listener.
				final boolean paid = result != null && result.contains("resultStatus={9000}");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							onPaySuccessListener.onPaySuccessEvent(OrderNo);
						} else {
							onPayFailureListener.onPayFailureEvent(OrderNo);
						}
					}
				});
			}
		}).start();
	}

	// SHA1withRSA with the PKCS#8 Base64 private key; the signature as Base64.
	private String sign(String content) throws Exception {
		// The key is decoded from RsaPrivate on every call, so an invalid key throws out of pay
		// before any thread starts.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(RsaPrivate, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
