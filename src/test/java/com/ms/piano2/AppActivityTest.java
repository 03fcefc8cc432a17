/*
 * Starts the activity and checks that it resumes with the app name as its title. It also checks
 * that a line number set on the shadow telephony service is what IAPAndgameHelper reports, and
 * that a card broadcast makes the storage path be worked out again.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalnelia.tplatform.TPlatformUtils;
import com.sdk.andgame.IAPAndgameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startPreparesTheBridgeAndReprobesTheCardOnMediaBroadcasts() throws Exception {
		AppActivity activity = Game.start();
		assertTrue(activity.isResumed());
		assertEquals(activity.getString(R.string.app_name), activity.getTitle());
		shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("13800000000");
		assertEquals("13800000000", IAPAndgameHelper.getNativePhoneNumber());

		// No card on this host: the probe falls back to internal storage.
		String internal = activity.getFilesDir().getAbsolutePath() + "/";
		assertEquals(internal, TPlatformUtils.getExternalPath());
		// As if the card had been mounted when probed; the unmount broadcast probes again.
		Game.setStatic(TPlatformUtils.class, "sdcardAvailable", true);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", TPlatformUtils.getExternalPath());
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		// Broadcast receivers run on the main looper, so the path is compared only after idling
		// it.
		Game.idle();
		assertEquals(internal, TPlatformUtils.getExternalPath());
	}
}
