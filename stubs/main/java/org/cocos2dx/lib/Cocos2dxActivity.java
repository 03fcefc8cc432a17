// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with
// the one member the app calls, showDialog, shown as an AlertDialog.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;

public class Cocos2dxActivity extends Activity {

	public void showDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
