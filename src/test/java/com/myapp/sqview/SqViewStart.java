/*
 * Starts the app as a launch would under Robolectric and prints the labelled text of each main
 * screen field to standard output, with no asserts.
 */
package com.myapp.sqview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import media.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a phone would and prints its main screen: mvn -q test -Dtest=SqViewStart */
@RunWith(RobolectricTestRunner.class)
public class SqViewStart {
	@Test
	public void start() {
		// Registers the test media provider under the media store authority before the activity is
		// built.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MyAppClass app = (MyAppClass) RuntimeEnvironment.getApplication();
		// The application starts the main activity itself; its intent is reused so that the
		// activity sees the same launch.
		Intent intent = shadowOf(app).getNextStartedActivity();
		SqViewActivity a = Robolectric.buildActivity(SqViewActivity.class, intent).setup().get();
		// Interrupts the activity's timer thread without waiting for it to end.
		a.m_thread.interrupt();
		// ids and names are parallel arrays: each label is printed beside the text of the view at
		// the same index.
		int[] ids = { R.id.current, R.id.length, R.id.playtime, R.id.textbpm, R.id.textpitch,
				R.id.textloopstart, R.id.textloopstop, R.id.textqueue, R.id.texttimer };
		String[] names = { "Title", "Length", "Play time", "BPM", "Pitch", "Loop start",
				"Loop stop", "Queue", "Play timer" };
		System.out.println("SqView main screen");
		for (int i = 0; i < ids.length; i++)
			System.out.println(names[i] + ": " + ((TextView) a.findViewById(ids[i])).getText());
	}
}
