// Stand-in for the payment SDK, a billing service that is not rebuilt here. pay() answers in the
// SDK's form with status 6001 (cancelled, not paid) unless a test's own call to setNextStatus
// gave the status of the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextStatus = null;

	/**
	 * The activity is ignored here, whereas the SDK's PayTask uses it to open its payment screens.
	 */
	public PayTask(Activity activity) {
	}

	public static synchronized void setNextStatus(String status) {
		nextStatus = status;
	}

	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus == null ? "6001" : nextStatus;
			nextStatus = null;
		}
		return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "not paid")
				+ "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}
