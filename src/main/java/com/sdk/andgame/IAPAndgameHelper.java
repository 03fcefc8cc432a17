/*
 * Handles in-app purchases for a Cocos2d-x game through a remote payment service and Alipay, and
 * reports each outcome to the game as a serialized map. prepare must run first, because every
 * other method reads the stored activity and TelephonyManager. PayMonthOrder (signed agreements)
 * and PayOnce (single orders) post form data asynchronously. Their callbacks then either open the
 * Alipay app through a URL or run a PayTask on a background thread, using the shared
 * s_alipayOnceOrderInfo and s_alipayOnceRunnable. CheckSignStatus, CheckOnceOrder and CancelSign
 * query or cancel on the same service, and each result is tagged with an action number and handed
 * to TPlatformUtils.onResponseToCpp.
 */
package com.sdk.andgame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnelia.tool.AppUtils;
import com.dalnelia.tool.HttpUtils;
import com.dalnelia.tplatform.TPlatformUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.framework.utils.Hashon;

import org.apache.commons.httpclient.NameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPAndgameHelper {
	
	static Cocos2dxActivity m_mainActivity = null;
	private static TelephonyManager telephonyManager;

	// note id(唯一标识)
	static String[] IAPProductID = { "135000000000000241835",
			"135000000000000241857", "vip_135000000000000241859",
			"vip_135000000000000241862", "vip_135000000000000241850",
			"vip_135000000000000241863"
	};
	/**
	 * Parallel to IAPProductID and IAPProductPrice: one productIndex selects the same slot in all
	 * three, so the arrays must keep the same length and order.
	 */
	static String[] IAPProductName = { "1个钻石", "40个钻石", "VIP特惠大礼包",
			"VIP超值大礼包", "VIP豪华大礼包", "VIP至尊大礼包"
	};
	/**
	 * PayOnce sends this value unchanged as both total_fee and body; for example, productIndex 1
	 * sends 400 for the second product id.
	 */
	static int[] IAPProductPrice = { 10, 400, 500, 1000, 1500, 3000
	};

	private static String CANCEL_PAY_URL = "http://api.118100.cn/openapi/services/v2/qd/cooperateservice/cancelprotocol.json";
	static String FIRST_PAY_URL = "http://api.118100.cn/openapi/services/v2/qd/cooperateservice/createpaybyform.json";
	/**
	 * PayMonthOrder appends the server's order_form_string to this prefix as it is, with no
	 * further encoding.
	 */
	static String ALIPAY_URL ="alipays://platformapi/startapp?appId=20000067&url=";
	static String ONCE_PAY_URL = "http://api.118100.cn/openapi/services/v2/pay/payservice/createorderform.json";
	private static String CHECK_PAY_URL = "http://api.118100.cn/openapi/services/v2/qd/cooperateservice/queryprotocol.json";
	private static String CHECK_ONCE_PAY_URL = "http://api.118100.cn/openapi/services/v2/pay/payservice/queryorderresult.json";

	static String channelId = "5882"; // 一级渠道

	/**
	 * CheckSignStatus sets this from a NORMAL query entry, and it is never reset when no agreement
	 * is found; it holds the agreement number a caller can pass to CancelSign.
	 */
	public static String EXTERNET_AGREEMENT_NO = "";

	/**
	 * Only the first activity is kept, so later calls do nothing. Every other method dereferences
	 * m_mainActivity or telephonyManager and throws if this has not run.
	 */
	public static void prepare(Cocos2dxActivity act) {
		if (m_mainActivity == null) {
			m_mainActivity = act;

			telephonyManager = (TelephonyManager) m_mainActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	/**
	 * Posting to the UI thread lets network callbacks and the payment thread call this directly.
	 */
	public static void showTips(final String msg) {
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_mainActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * getLine1Number can return null or an empty string when the number is unavailable; both
	 * callers treat that as missing and fall back.
	 */
	public static String getNativePhoneNumber() {

		return telephonyManager.getLine1Number();
	}
	
	/**
	 * Takes the first of these that is neither null nor blank: the given id, the phone number, the
	 * local MAC, then a UUID. For example, a userId of "  " counts as blank, so the phone number
	 * is tried next.
	 */
	public static String getUserID(String userId) {
		String capture = userId; 
		if (capture == null || capture.trim().equals("")) {
			capture = getNativePhoneNumber();
		}

		if (capture == null || capture.trim().equals("")) {
			capture = AppUtils.getLocalMac(m_mainActivity);
		}

		if (capture == null || capture.trim().equals("")) {
			capture = TPlatformUtils.getUUID();
		}
		return capture;
	}
	
	// 注销签约
	public static void CancelSign(String externer_agreement_no) {
		// The dialog appears before the empty check, so the early return has to dismiss it again.
		TPlatformUtils.showProgressDialog();


		if (externer_agreement_no.equals("")) {
			TPlatformUtils.dismissProgressDialog();
			showTips("商家签约号为空");
			return;
		}

		// 整合订单信息
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("external_sign_no", externer_agreement_no));
		nvps.add(new NameValuePair("remark", "cancelSign"));
		try {

			HttpUtils.doPostAsyn(CANCEL_PAY_URL, nvps, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result)
						throws JSONException {

					// The dialog is dismissed before parsing, so it closes even when the body is
					// not valid JSON and the constructor below throws.
					TPlatformUtils.dismissProgressDialog();

					JSONObject jsonObject = new JSONObject(result);
					// A missing res_code becomes an empty string, which matches neither
					// comparison; only 0000 and 0002 lead to any reaction.
					String code = jsonObject.isNull("res_code") ? ""
							: jsonObject.getString("res_code");

					if (code.equals("0000")) {
						// On 0000 the cancellation is reported through TPlatformUtils.buyRespondse
						// with code 4, not through onResponseToCpp.
						TPlatformUtils.buyRespondse(4);
					}
					if (code.equals("0002")) {
						showTips("商家签约号为空");
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 查询订单支付状态
		public static void CheckOnceOrder(String order_id) {

			// 整合订单信息
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The id goes out under the key out_trad_no. String.valueOf turns a null id into the
			// text "null" rather than throwing.
			nvps.add(new NameValuePair("out_trad_no", String.valueOf(order_id)));

			try {

				HttpUtils.doGetAsyn(CHECK_ONCE_PAY_URL, nvps,
						new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result)
									throws JSONException {

								JSONObject jsonObject = new JSONObject(result);
								String res_code = jsonObject.isNull("res_code") ? ""
										: jsonObject.getString("res_code");

								boolean isSuccess = false;
								if (res_code.equals("0000")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("result");
									// Every entry whose status is NORMAL sends its own action 1003
									// message with its total_fee, so a result holding two NORMAL
									// orders reports twice.
									for (int i = 0; i < jsonArray.length(); i++) {

										String status = ((JSONObject) jsonArray.get(i))
												.getString("status");
										if (status.equals("NORMAL")) {
											int total_fee = ((JSONObject) jsonArray
													.get(i)).getInt("total_fee");
											isSuccess = true;
											
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("action",1003);
											map.put("is_ok", isSuccess);
											map.put("total_fee", total_fee);
											Hashon hashon = new Hashon();
											String msg = hashon.fromHashMap(map);
											System.gc();
											TPlatformUtils.onResponseToCpp(msg);
										}
									}
								}
								
								// If res_code was not 0000, or no entry was NORMAL, one message
								// with is_ok false and total_fee 0 is sent. A parseable response
								// therefore always yields at least one message.
								if (!isSuccess) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("action",1003);
									map.put("is_ok", isSuccess);
									map.put("total_fee", 0);
									Hashon hashon = new Hashon();
									String msg = hashon.fromHashMap(map);
									System.gc();
									TPlatformUtils.onResponseToCpp(msg);
								}
								
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	// 查询签约状态
	public static void CheckSignStatus(final int productIndex, String userId) {

		// Uses the same fallback chain as getUserID, so the query is made under whichever id that
		// chain picks on this device.
		String phone = getUserID(userId);
		// productIndex must be in 0..5, the range of IAPProductID; otherwise this throws before
		// any request is sent.
		String product_id = IAPProductID[productIndex];

		// 整合订单信息
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new NameValuePair("user_id", phone));
		nvps.add(new NameValuePair("product_id", product_id));

		try {

			HttpUtils.doGetAsyn(CHECK_PAY_URL, nvps, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result)
						throws JSONException {

					JSONObject jsonObject = new JSONObject(result);
					String res_code = jsonObject.isNull("res_code") ? ""
							: jsonObject.getString("res_code");

					boolean isSigned = false;
					if (res_code.equals("0000")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {

							String status = ((JSONObject) jsonArray.get(i))
									.getString("status");
							if (status.equals("NORMAL")) {
								// Writes the shared static that CancelSign can later use. With
								// several NORMAL entries the last one remains stored, and each
								// entry still sends its own message.
								EXTERNET_AGREEMENT_NO = ((JSONObject) jsonArray
										.get(i)).getString("externer_agreement_no");
								String agreement_no = ((JSONObject) jsonArray
										.get(i)).getString("agreement_no");
								String sign_time = ((JSONObject) jsonArray.get(i))
										.getString("sign_time");
								String valid_time = ((JSONObject) jsonArray.get(i))
										.getString("valid_time");
								String invalid_time = ((JSONObject) jsonArray
										.get(i)).getString("invalid_time");
								isSigned = true;
								
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("action",1002);
								map.put("is_signed", isSigned);
								// productIndex is captured as final so that the asynchronous reply
								// can echo which product was queried.
								map.put("iap_index", productIndex);
								map.put("status", status);
								map.put("externer_agreement_no", EXTERNET_AGREEMENT_NO);
								map.put("sign_time", sign_time);
								map.put("valid_time", valid_time);
								map.put("invalid_time", invalid_time);
								Hashon hashon = new Hashon();
								String msg = hashon.fromHashMap(map);
								System.gc();
								TPlatformUtils.onResponseToCpp(msg);
							}
						}

					}
					
					// No NORMAL entry, or a res_code other than 0000, gives one action 1002
					// message with is_signed false and every text field empty.
					if (!isSigned) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("action",1002);
						map.put("is_signed", isSigned);
						map.put("iap_index", productIndex);
						map.put("status", "");
						map.put("externer_agreement_no", "");
						map.put("sign_time", "");
						map.put("valid_time", "");
						map.put("invalid_time", "");
						Hashon hashon = new Hashon();
						String msg = hashon.fromHashMap(map);
						System.gc();
						TPlatformUtils.onResponseToCpp(msg);
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取签约订单
		public static void PayMonthOrder(final int productIndex, final String userId) {
			// The request is built on the UI thread; only the HTTP call itself is handed to
			// HttpUtils.doPostAsyn.
			m_mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					String product_id = IAPProductID[productIndex];

					TPlatformUtils.showProgressDialog();

					int pay_type = 1; // 支付方式默认 1 代表支付宝
					int user_type = 2; // 用户类型1 手机号 2 设备号
					String user_id = userId;
					// user_type follows the source of the id: a non-blank userId keeps 2, the
					// phone number sets 1, and the MAC or UUID fallbacks reset it to 2. For
					// example, a null userId with a phone number available sends user_type 1 and
					// that number as both user_id and display_account.
					if (user_id == null || user_id.trim().equals("")) {
						user_type = 1;
						user_id = getNativePhoneNumber();
					}

					if (user_id == null || user_id.trim().equals("")) {
						user_id = AppUtils.getLocalMac(m_mainActivity); // 设备号
						user_type = 2;
					}

					if (user_id == null || user_id.trim().equals("")) {
						user_id = TPlatformUtils.getUUID();
						user_type = 2;
					}

					String show_url = "http://www.118100.cn"; // 支付过程中当前页面显示的
																// URL
					String return_url = "imusicalipay://firstpayactivity"; // 支付完成后返回商家的URL
					String request_from_url = "imusicalipay://firstpayactivity"; // 支付完成后跳转商家的URL
					// Unlike PayOnce, this sends the device's own local IP address.
					String exter_invoke_ip = AppUtils.getLocalIpAddress(m_mainActivity);

					// 整合订单信息
					try {

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new NameValuePair("user_id",user_id));
						nvps.add(new NameValuePair("user_type", String.valueOf(user_type)));
						nvps.add(new NameValuePair("product_id", product_id));
						nvps.add(new NameValuePair("pay_type", String.valueOf(pay_type)));
						nvps.add(new NameValuePair("show_url", show_url));
						nvps.add(new NameValuePair("exter_invoke_ip",exter_invoke_ip));
						nvps.add(new NameValuePair("return_url", return_url));
						nvps.add(new NameValuePair("request_from_url",request_from_url));
						nvps.add(new NameValuePair("display_account", user_id));
						nvps.add(new NameValuePair("sys_type", String.valueOf(1)));

						HttpUtils.doPostAsyn(FIRST_PAY_URL, nvps,new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) throws JSONException {

								TPlatformUtils.dismissProgressDialog();

								JSONObject jsonObject = new JSONObject(result);

								String res_code = jsonObject.isNull("res_code") ? ""
										: jsonObject.getString("res_code");
								String out_trade = jsonObject.isNull("out_trade") ? ""
										: jsonObject.getString("out_trade");
								String order_form_string = jsonObject.isNull("order_form_string") ? ""
										: jsonObject.getString("order_form_string");
								
								// On 0000 the game receives the order id (action 1001) before
								// Alipay is opened. Any other res_code ends without a message to
								// the game.
								if (res_code.equals("0000")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("action",1001);
									map.put("order_id",out_trade);
									map.put("iap_index",productIndex);
									Hashon hashon = new Hashon();
									String msg = hashon.fromHashMap(map);
									System.gc();
									TPlatformUtils.onResponseToCpp(msg);

									// The URL is opened only when the Alipay package is installed;
									// otherwise a toast is shown, although the order has already
									// been reported above.
									if (AppUtils.isPkgInstalled(m_mainActivity, "com.eg.android.AlipayGphone")) {
										Uri uri = Uri.parse(ALIPAY_URL+order_form_string);
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										m_mainActivity.startActivity(it);
										System.out.println("===open=="+ALIPAY_URL+order_form_string);
									}else {
										showTips("抱歉，请安装支付宝APP");
								    }

								}

							}

						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	// 获取单次订单
	public static void PayOnce(final int productIndex, final int payType,
			final String userId) {
		m_mainActivity.runOnUiThread(new Runnable() {
			public void run() {

				String product_id = IAPProductID[productIndex];

				String str_subject = IAPProductName[productIndex];

				TPlatformUtils.showProgressDialog();

				// Unlike PayMonthOrder, which always sends 1, the payment type comes from the
				// caller.
				int pay_type = payType; // 支付方式默认
				String user_id = getUserID(userId);

				int total_fee = IAPProductPrice[productIndex];
				String str_body = String.valueOf(total_fee);
				String show_url = "http://www.118100.cn"; // 支付过程中当前页面显示的
															// URL
				String return_url = "imusicalipay://firstpayactivity"; // 支付完成后返回前一页面的URL
				String exter_invoke_ip = "203.0.113.10";

				// 整合订单信息
				try {

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new NameValuePair("pay_type", String
							.valueOf(pay_type)));
					// subject, show_url and return_url are URL-encoded here; every other value is
					// added as it is.
					nvps.add(new NameValuePair("subject", URLEncoder
							.encode(str_subject)));
					nvps.add(new NameValuePair("total_fee", String
							.valueOf(total_fee)));
					nvps.add(new NameValuePair("body", str_body));
					nvps.add(new NameValuePair("show_url", URLEncoder
							.encode(show_url)));
					nvps.add(new NameValuePair("extra_common_param", product_id));
					nvps.add(new NameValuePair("exter_invoke_ip", exter_invoke_ip));
					nvps.add(new NameValuePair("return_url", URLEncoder
							.encode(return_url)));
					nvps.add(new NameValuePair("app_id", ""));
					nvps.add(new NameValuePair("appenv", "system=android^version=1.0"));
					nvps.add(new NameValuePair("user_id", user_id));
					nvps.add(new NameValuePair("order_type", String.valueOf(1)));
					nvps
							.add(new NameValuePair("music_id",
									product_id));
					HttpUtils.doPostAsyn(ONCE_PAY_URL, nvps,
							new HttpUtils.CallBack() {

								@Override
								public void onRequestComplete(String result)
										throws JSONException {

									TPlatformUtils.dismissProgressDialog();

									JSONObject jsonObject = new JSONObject(result);
									// This reply nests its fields under order_form_create_resp and
									// signals success with res_code 0, not 0000. A missing object
									// or any other code ends without any message to the game.
									if (!jsonObject.isNull("order_form_create_resp")) {
										JSONObject order_form_create_resp = jsonObject.getJSONObject("order_form_create_resp");
										String res_code = order_form_create_resp.isNull("res_code") ? "": order_form_create_resp.getString("res_code");
										String out_trade = order_form_create_resp.isNull("out_trade") ? "": order_form_create_resp.getString("out_trade");
										String order_form_string = order_form_create_resp.isNull("order_form_string") ? "": order_form_create_resp.getString("order_form_string");
										if (res_code.equals("0")) {
											// The static Runnable takes no parameters, so the
											// order string is passed through this shared field,
											// which must be set before the thread starts.
											s_alipayOnceOrderInfo = order_form_string;
											Thread payThread = new Thread(s_alipayOnceRunnable);
											payThread.start();
										}
									}
								}

							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public static String s_alipayOnceOrderInfo;
	
	/**
	 * PayTask.pay blocks until the user finishes in Alipay, so it runs on the thread that PayOnce
	 * starts; the result is then handled back on the UI thread.
	 */
	public static Runnable s_alipayOnceRunnable = new Runnable() {
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(m_mainActivity);
			// 调用支付接口，获取支付结果
			final String result = alipay.pay(s_alipayOnceOrderInfo);

			m_mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// PayResult parses the raw result string. Status 9000 reports is_ok true,
					// while 8000 and every other status report false, differing only in the toast
					// shown.
					PayResult payResult = new PayResult(result);
					String resultStatus = payResult.getResultStatus();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("action",1004);
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						map.put("is_ok", true);
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							showTips("支付结果确认中");
							map.put("is_ok", false);
						} else {
							// 其他值就可以判断为支付失败
							showTips("支付失败");
							map.put("is_ok", false);
						}
					}
					Hashon hashon = new Hashon();
					String msg = hashon.fromHashMap(map);
					System.gc();
					// Each payment attempt sends exactly one action 1004 message.
					TPlatformUtils.onResponseToCpp(msg);
				}
			});
		}
	};
}
