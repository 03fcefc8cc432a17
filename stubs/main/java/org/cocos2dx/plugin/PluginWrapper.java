// Stand-in for the Cocos2d-x plug-in wrapper. There is no GL thread here, so runOnGLThread runs
// the task on the main looper.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {

	public static void runOnGLThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
