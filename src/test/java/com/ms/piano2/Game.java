/*
 * Shared setup for the Robolectric tests. start clears the static state that TPlatformUtils and
 * IAPAndgameHelper keep between tests, along with the recorded messages and threads, then builds
 * AppActivity through create, start and resume. Messages may be recorded from other threads, so
 * message polls through await, which runs the main looper between checks.
 */
package com.ms.piano2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnelia.tplatform.TPlatformUtils;
import com.ms.piano2.stub.ShadowTPlatformUtils;
import com.sdk.andgame.IAPAndgameHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Starts AppActivity as the launcher does, and waits for what the native game hears. */
public class Game {

	public static AppActivity start() throws Exception {
		// The bridge keeps the first activity in static fields, which outlive a test's application.
		for (String name : new String[] { "m_mainActivity", "m_webView", "m_webLayout", "mProgressDialog" }) {
			setStatic(TPlatformUtils.class, name, null);
		}
		setStatic(TPlatformUtils.class, "sdcardAvailabilityDetected", false);
		setStatic(IAPAndgameHelper.class, "m_mainActivity", null);
		IAPAndgameHelper.EXTERNET_AGREEMENT_NO = "";
		ShadowTPlatformUtils.messages.clear();
		ShadowTPlatformUtils.threads.clear();
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver only works for static fields; naming an instance field here makes set
		// throw.
		field.set(null, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// A timeout raises nothing: after ten seconds the loop just ends, and the caller's
		// assertion, or the list lookup in message, fails instead.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	/** The n-th message the game has heard, waiting for it. */
	public static JSONObject message(final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowTPlatformUtils.messages.size() >= n;
			}
		});
		// n counts from 1, so message(1) is the first message recorded since start.
		return new JSONObject(ShadowTPlatformUtils.messages.get(n - 1));
	}
}
