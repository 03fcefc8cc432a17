/*
 * Checks how the bridge picks the card ordinal from the shadow telephony service. It also checks
 * that with operator 46003 and a ready card each purchase is sent as an SMS, and that the send
 * result reaches the game as a message.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.dalnelia.tplatform.TPlatformUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	@Test
	public void cardTypeByOperatorThenSubscriberPrefix() throws Exception {
		AppActivity activity = Game.start();
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		// An absent card gives 0, even for the operator code that the next test buys with by SMS.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		phone.setSimOperator("46003");
		assertEquals(0, TPlatformUtils.getCardTypeCpp());

		// The card must be ready before the codes count. Each row sets both values, so no value
		// from an earlier row carries over.
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		// operator, subscriber id, ordinal: 1 Mobile, 2 Unicom, 3 Telecom
		String[][] cases = { { "46001", "", "2" }, { "", "460060123456789", "2" },
				{ "46007", "", "1" }, { "", "460020123456789", "1" },
				{ "46011", "", "3" }, { "", "460050123456789", "3" },
				{ "46000", "460010123456789", "2" }, { "31026", "310260123456789", "0" } };
		// In the last two rows both values are set. 46000 is in no other row, and the expected 2
		// matches the answer for the 46001 prefix. A pair that matches no listed code gives 0.
		for (String[] c : cases) {
			phone.setSimOperator(c[0]);
			phone.setSubscriberId(c[1]);
			assertEquals(c[0] + "/" + c[1], Integer.parseInt(c[2]), TPlatformUtils.getCardTypeCpp());
		}
	}

	@Test
	public void telecomCardBuysBySmsAndTellsTheGameTheSendResult() throws Exception {
		AppActivity activity = Game.start();
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setSimOperator("46003");
		String[] codes = { "zs158820001", "zs458820001", "th558820001", "cz158820001", "hh1558820001", "zz358820001" };
		PendingIntent[] sent = new PendingIntent[codes.length];
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < codes.length; i++) {
			// Purchases use no user id. Each send replaces the shadow's last-sent record, so the
			// record is read right after idling.
			TPlatformUtils.requestIAPPurchase(String.valueOf(i), "", "");
			Game.idle();
			assertEquals("1181011", sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals(codes[i], sms.getLastSentTextMessageParams().getText());
			sent[i] = sms.getLastSentTextMessageParams().getSentIntent();
		}
		// The progress dialog is expected to stay up from the first send until a send result
		// arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// The radio reports each send with a result code on the PendingIntent's broadcast.
		radioReports(activity, sent[5], Activity.RESULT_OK);
		JSONObject ok = Game.message(1);
		assertEquals(102, ok.getInt("action"));
		assertEquals(0, ok.getInt("error_code"));
		assertFalse(progress.isShowing());
		radioReports(activity, sent[2], SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals(1, Game.message(2).getInt("error_code"));
	}

	private static void radioReports(Activity activity, PendingIntent sent, int resultCode) {
		// The saved intent is what the PendingIntent would broadcast. Sending it ordered, with an
		// initial result code, lets the receiver's getResultCode see the chosen value.
		Intent status = shadowOf(sent).getSavedIntent();
		activity.sendOrderedBroadcast(status, null, null, null, resultCode, null, null);
	}
}
