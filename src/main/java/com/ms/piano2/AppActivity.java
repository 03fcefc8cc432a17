/*
 * Readies both platform helpers with this activity, then keeps the bridge registered for card
 * mount and unmount broadcasts until onDestroy.
 */
package com.ms.piano2;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnelia.tplatform.TPlatformUtils;
import com.sdk.andgame.IAPAndgameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TPlatformUtils.prepare(this);
		IAPAndgameHelper.prepare(this);

		// sdcard插拔时重新检测
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, so a filter without this scheme would match none of
		// them.
		filter.addDataScheme("file");
		registerReceiver(TPlatformUtils.getInstance(), filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(TPlatformUtils.getInstance());
		super.onDestroy();
	}
}
