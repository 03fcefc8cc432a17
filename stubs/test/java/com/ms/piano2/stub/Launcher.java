// Stand-in for Android's launcher: starts AppActivity under Robolectric through create, start and
// resume, with the other stand-ins, and prints what it shows. Run: mvn test -Dtest=Launcher
package com.ms.piano2.stub;

import com.ms.piano2.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("AppActivity " + (activity.isResumed() ? "resumed" : "not resumed")
				+ ", label: " + activity.getTitle());
	}
}
