/*
 * Checks where the bridge puts the cache, file and backup folders. With no card found, it uses the
 * app's internal folders. When the card flags say a card is mounted, it uses the external app
 * folders plus a backup folder it creates under external storage.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalnelia.tplatform.TPlatformUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

	@Test
	public void noCardFallsBackToInternalStorage() throws Exception {
		AppActivity activity = Game.start();
		assertEquals(activity.getCacheDir().getAbsolutePath() + "/", TPlatformUtils.getExternalCachePath());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", TPlatformUtils.getExternalPath());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", TPlatformUtils.getExternalStoragePath());
	}

	@Test
	public void cardUsesExternalStorageAndMakesTheBackupFolder() throws Exception {
		AppActivity activity = Game.start();
		// As the probe finds it when a card is mounted.
		Game.setStatic(TPlatformUtils.class, "sdcardAvailabilityDetected", true);
		Game.setStatic(TPlatformUtils.class, "sdcardAvailable", true);
		assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/", TPlatformUtils.getExternalCachePath());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", TPlatformUtils.getExternalPath());
		String backup = TPlatformUtils.getExternalStoragePath();
		assertEquals(Environment.getExternalStorageDirectory() + "/ice4game/com.ms.piano2Bak/", backup);
		// The backup path is expected to be created on disk, not only returned.
		assertTrue(new File(backup).isDirectory());
	}
}
