// Small replacement for a share SDK's UI handler, which no registry serves: hands the message to
// the callback on the main thread. The message itself is not queued, so the looper does not
// recycle it while the callback's own tasks still read it.
package m.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		return new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
