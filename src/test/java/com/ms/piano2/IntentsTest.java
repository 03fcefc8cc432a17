/*
 * Checks the intents the bridge starts, read back from the shadow activity after idling the main
 * looper. They are a share of plain text or of an image, a view of a web address, and a rating
 * request. The rating request opens a market link or, when nothing can handle the intent, shows an
 * alert dialog.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalnelia.tplatform.TPlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

	@Test
	public void shareMsgSendsTextOrAnImage() throws Exception {
		AppActivity activity = Game.start();
		// An empty image path selects the plain text share, with the message as both subject and
		// text.
		TPlatformUtils.shareMsg("我弹了一首曲子", "");
		Game.idle();
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("text/plain", text.getType());
		assertEquals("我弹了一首曲子", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("我弹了一首曲子", text.getStringExtra(Intent.EXTRA_SUBJECT));

		// With a path, the test expects an image share that also carries the message as sms_body
		// and as text, and that sets the new-task flag.
		TPlatformUtils.shareMsg("我弹了一首曲子", "file:///sdcard/shot.png");
		Game.idle();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals("image/*", image.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("我弹了一首曲子", image.getStringExtra("sms_body"));
		assertEquals("我弹了一首曲子", image.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue((image.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void openUrlViewsTheAddress() throws Exception {
		AppActivity activity = Game.start();
		TPlatformUtils.openUrl("http://www.example.com/help");
		Game.idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/help"), view.getData());
	}

	@Test
	public void gotoRateOpensTheMarketOrSaysThereIsNone() throws Exception {
		AppActivity activity = Game.start();
		TPlatformUtils.gotoRate("com.ms.piano2");
		Game.idle();
		assertEquals(Uri.parse("market://details?id=com.ms.piano2"), shadowOf(activity).getNextStartedActivity().getData());

		// No market app on the device: nothing can open the address.
		shadowOf(activity.getApplication()).checkActivities(true);
		TPlatformUtils.gotoRate("com.ms.piano2");
		Game.idle();
		assertEquals("您没有安装手机助手，请检查设备！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
