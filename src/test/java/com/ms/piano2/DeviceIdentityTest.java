/*
 * Checks the device identity helpers against values set on Robolectric's shadow services. These
 * are the phone number, a 32-hex-digit UUID, the user id fallbacks, the Wi-Fi IP and its integer
 * form, the host address and the installed-package check.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dalnelia.tool.AppUtils;
import com.dalnelia.tplatform.TPlatformUtils;
import com.sdk.andgame.IAPAndgameHelper;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

	@Test
	public void phoneNumberUuidAndUserIdFallbacks() throws Exception {
		AppActivity activity = Game.start();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");

		assertEquals("13800000000", TPlatformUtils.getNativePhoneNumber());
		assertTrue(TPlatformUtils.getUUID().matches("[0-9a-f]{32}"));
		// The test expects getUserID to keep a non-blank id, to give the phone number for a blank
		// one, and to give the Wi-Fi MAC text once no number is set.
		assertEquals("player7", IAPAndgameHelper.getUserID("player7"));
		assertEquals("13800000000", IAPAndgameHelper.getUserID(" "));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("");
		assertEquals("本机的mac地址是：02:00:00:00:00:01", IAPAndgameHelper.getUserID(null));
	}

	@Test
	public void networkAddressesAndInstalledApps() throws Exception {
		AppActivity activity = Game.start();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 7 }));
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		assertEquals("127.0.0.7", AppUtils.getLocalIpAddress(activity));
		assertEquals("1.2.3.4", AppUtils.int2ip(0x04030201));
		String host = AppUtils.getLocalHostIp();
		// The host may have no non-loopback interface, so an empty answer passes; any other answer
		// must not be a loopback address, and the assertion message shows it.
		assertTrue(host, host.isEmpty() || !InetAddress.getByName(host).isLoopbackAddress());

		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// A PackageInfo with only its package name is enough for the shadow package manager to
		// report the package as installed.
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		assertTrue(AppUtils.isPkgInstalled(activity, "com.eg.android.AlipayGphone"));
		assertFalse(AppUtils.isPkgInstalled(activity, "com.example.absent"));
	}
}
