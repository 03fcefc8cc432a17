/*
 * Drives the payment paths against PayService, a local HTTP server that the JVM's proxy settings
 * send the code's requests to. Each test calls the bridge as the game would and waits for the JSON
 * message the game hears. PayService's records show what was sent, and PayTask's next status
 * decides a one-time payment. PayService's maps and id counter are static and never cleared, so a
 * test finds its records by the id it was answered with, or as the newest entry.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.dalnelia.tplatform.TPlatformUtils;
import com.ms.piano2.stub.PayService;
import com.ms.piano2.stub.ShadowTPlatformUtils;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	private AppActivity activity;

	@Before
	public void startWithThePaymentService() throws Exception {
		activity = Game.start();
		PayService.start();
	}

	@Test
	public void oneTimePaymentFailsUnpaidAndSucceedsWhenPaid() throws Exception {
		// No status was set, so PayTask answers as not paid. The order record keeps the user and
		// the item's fee and subject as the server received them.
		TPlatformUtils.requestIAPPurchase("1", "player1", "");
		JSONObject unpaid = Game.message(1);
		assertEquals(1004, unpaid.getInt("action"));
		assertFalse(unpaid.getBoolean("is_ok"));
		awaitToast("支付失败");
		JSONObject order = lastOrder();
		assertEquals(400, order.getInt("total_fee"));
		// The server decodes the form once, yet the stored subject still equals the encoded text,
		// so the subject was encoded once more before the form was built.
		assertEquals(URLEncoder.encode("40个钻石", "UTF-8"), order.getString("subject"));
		assertEquals("player1", order.getString("user_id"));

		// PayTask clears the status after one pay call, so each purchase that needs a status sets
		// its own.
		PayTask.setNextStatus("8000");
		TPlatformUtils.requestIAPPurchase("1", "player1", "");
		assertFalse(Game.message(2).getBoolean("is_ok"));
		awaitToast("支付结果确认中");

		PayTask.setNextStatus("9000");
		TPlatformUtils.requestIAPPurchase("0", "player1", "2");
		assertTrue(Game.message(3).getBoolean("is_ok"));
		assertEquals(10, lastOrder().getInt("total_fee"));
	}

	@Test
	public void monthlyOrderOpensThePaymentAppOrAsksToInstallIt() throws Exception {
		// subscribe waits for message n, so n counts every message this test has heard so far.
		String id = subscribe("3", "player2", 1);
		JSONObject agreement = PayService.agreements.get(id);
		assertEquals("vip_135000000000000241862", agreement.getString("product_id"));
		assertEquals("player2", agreement.getString("user_id"));
		awaitToast("抱歉，请安装支付宝APP");

		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		// With the package installed, the second order is expected to open the payment app through
		// a view intent. The test polls, because the start may come after the message.
		final String second = subscribe("2", "player2", 2);
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url=external_sign_no=" + second));
	}

	@Test
	public void checkOnceOrderTellsWhetherItIsPaid() throws Exception {
		TPlatformUtils.requestIAPPurchase("1", "player3", "");
		Game.message(1);
		// out_trade is the id PayService gave the order; the server looks orders up by the
		// out_trad_no parameter.
		String id = lastOrder().getString("out_trade");
		TPlatformUtils.CheckOnceOrder(id);
		JSONObject unpaid = Game.message(2);
		assertEquals(1003, unpaid.getInt("action"));
		assertFalse(unpaid.getBoolean("is_ok"));
		assertEquals(0, unpaid.getInt("total_fee"));

		PayService.markPaid(id);
		TPlatformUtils.CheckOnceOrder(id);
		JSONObject paid = Game.message(3);
		assertTrue(paid.getBoolean("is_ok"));
		assertEquals(400, paid.getInt("total_fee"));
	}

	@Test
	public void checkSignStatusBeforeAndAfterSigning() throws Exception {
		String id = subscribe("4", "player4", 1);
		// queryprotocol returns only the agreements whose user_id and product_id both match the
		// query, so the check must send the same pair that the order stored.
		TPlatformUtils.CheckSignStatus("4", "player4");
		JSONObject unsigned = Game.message(2);
		assertEquals(1002, unsigned.getInt("action"));
		assertFalse(unsigned.getBoolean("is_signed"));
		assertEquals(4, unsigned.getInt("iap_index"));

		PayService.sign(id);
		TPlatformUtils.CheckSignStatus("4", "player4");
		JSONObject signed = Game.message(3);
		assertTrue(signed.getBoolean("is_signed"));
		assertEquals(id, signed.getString("externer_agreement_no"));
		// sign sets invalid_time to one month after signing, and the bridge is expected to pass
		// that value through unchanged.
		assertEquals(PayService.agreements.get(id).getString("invalid_time"), signed.getString("invalid_time"));
		assertFalse(signed.getString("sign_time").isEmpty());
	}

	@Test
	public void cancelSignEndsTheAgreementAndRefusesAnEmptyNumber() throws Exception {
		String id = subscribe("5", "player5", 1);
		PayService.sign(id);
		TPlatformUtils.CancelSign(id);
		JSONObject cancelled = Game.message(2);
		assertEquals(102, cancelled.getInt("action"));
		assertEquals(4, cancelled.getInt("error_code"));
		assertEquals("STOP", PayService.agreements.get(id).getString("status"));

		TPlatformUtils.CancelSign("");
		awaitToast("商家签约号为空");
		// An empty number ends in the same toast text that PayService answers for an empty
		// external_sign_no, and the game has still heard only two messages.
		assertEquals(2, ShadowTPlatformUtils.messages.size());
	}

	/** Orders a subscription as the game does, and returns the agreement number it hears. */
	private static String subscribe(String item, String user, int n) throws Exception {
		TPlatformUtils.requestIAPPurchase(item, user, "");
		JSONObject ordered = Game.message(n);
		assertEquals(1001, ordered.getInt("action"));
		assertEquals(Integer.parseInt(item), ordered.getInt("iap_index"));
		return ordered.getString("order_id");
	}

	/**
	 * LinkedHashMap keeps insertion order, so the loop ends on the newest order; the result is
	 * null if there is none.
	 */
	private static JSONObject lastOrder() {
		JSONObject last = null;
		for (JSONObject order : PayService.orders.values()) {
			last = order;
		}
		return last;
	}

	/**
	 * If the toast never matches, the final assertion names the text that was actually shown.
	 */
	private static void awaitToast(final String text) throws Exception {
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
