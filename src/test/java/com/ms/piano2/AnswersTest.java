/*
 * Checks that each way the bridge answers the native game reaches it as a JSON message: JSON text,
 * a map, and a purchase result code. The test reads the messages back from ShadowTPlatformUtils,
 * waiting for each through Game.message, and checks that all three came on the thread named
 * GLThread. It also checks that a payment tip becomes a toast once the main looper runs.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnelia.tplatform.TPlatformUtils;
import com.ms.piano2.stub.ShadowTPlatformUtils;
import com.sdk.andgame.IAPAndgameHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

	@Test
	public void answersReachTheGameOnItsThreads() throws Exception {
		Game.start();
		TPlatformUtils.onResponseToCpp("{\"action\":1,\"score\":90}");
		assertEquals(90, Game.message(1).getInt("score"));

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", 2);
		map.put("is_ok", true);
		TPlatformUtils.onResponseToCpp(map);
		JSONObject fromMap = Game.message(2);
		assertEquals(2, fromMap.getInt("action"));
		assertTrue(fromMap.getBoolean("is_ok"));

		TPlatformUtils.buyRespondse(3);
		JSONObject bought = Game.message(3);
		assertEquals(102, bought.getInt("action"));
		assertEquals(3, bought.getInt("error_code"));
		// Exactly three entries, because Game.start cleared the list, and a delivery from any
		// other thread would show its own name here.
		assertEquals(Arrays.asList("GLThread", "GLThread", "GLThread"), ShadowTPlatformUtils.threads);
	}

	@Test
	public void showTipsShowsAToast() throws Exception {
		Game.start();
		IAPAndgameHelper.showTips("支付成功");
		Game.idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
