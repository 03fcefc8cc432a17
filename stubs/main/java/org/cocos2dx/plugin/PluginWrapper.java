// Stand-in for the Cocos2d-x plug-in wrapper. The engine's renderer is not here, so its GL thread
// is one plain thread, named "GLThread", that runs the tasks in order.
package org.cocos2dx.plugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PluginWrapper {

	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void runOnGLThread(Runnable r) {
		glThread.execute(r);
	}
}
