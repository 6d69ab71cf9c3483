// Stand-in for the Alipay SDK's payment service (no real payment): every order is answered unpaid,
// unless a test's own call answerPaid(true) makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void answerPaid(boolean value) {
		paid = value;
	}

	/**
	 * Fixed answer, unlike PayTask, which runs Alipay's payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
