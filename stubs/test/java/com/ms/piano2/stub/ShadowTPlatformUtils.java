// Stand-in for the native game, which is not in this repository: a Robolectric shadow of
// TPlatformUtils whose native onJavaCallback records each message to the game in order, and the
// thread it came on, and prints it.
package com.ms.piano2.stub;

import com.dalnelia.tplatform.TPlatformUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(TPlatformUtils.class)
public class ShadowTPlatformUtils extends ShadowBroadcastReceiver {

	public static final List<String> messages = new CopyOnWriteArrayList<String>();
	public static final List<String> threads = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void onJavaCallback(String msg) {
		System.out.println("onJavaCallback " + msg);
		threads.add(Thread.currentThread().getName());
		messages.add(msg);
	}
}
