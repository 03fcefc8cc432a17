/*
 * Checks the web view and progress dialog that the bridge puts on the activity. Each call posts UI
 * work, so every step idles the main looper before looking.
 */
package com.ms.piano2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnelia.tplatform.TPlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void webViewIsPlacedLoadsAndIsRemoved() throws Exception {
		AppActivity activity = Game.start();
		TPlatformUtils.initWebView();
		TPlatformUtils.displayWebView(10, 20, 300, 200);
		Game.idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The layout holding the web view is taken to be the last child added to the content view.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView) layout.getChildAt(0);
		// The margins carry the position and the layout size carries the size, so
		// displayWebView(10, 20, 300, 200) gives left 10, top 20, and 300 by 200.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(200, params.height);

		TPlatformUtils.updateURL("http://www.example.com/notice");
		Game.idle();
		assertEquals("http://www.example.com/notice", shadowOf(web).getLastLoadedUrl());

		TPlatformUtils.removeWebView();
		Game.idle();
		// Removal empties the layout but keeps it in place, and a later display adds a new web
		// view rather than the old one.
		assertEquals(0, layout.getChildCount());
		TPlatformUtils.displayWebView(0, 0, 100, 100);
		Game.idle();
		assertNotSame(web, layout.getChildAt(0));
	}

	@Test
	public void progressDialogShowsAndCloses() throws Exception {
		Game.start();
		TPlatformUtils.showProgressDialog();
		Game.idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请稍候.....", shadowOf(dialog).getMessage());
		TPlatformUtils.dismissProgressDialog();
		Game.idle();
		assertFalse(dialog.isShowing());
	}
}
