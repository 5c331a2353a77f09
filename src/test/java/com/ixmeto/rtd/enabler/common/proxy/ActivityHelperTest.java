/*
 * Checks that ActivityHelper.lockOrientation pins an activity to the orientation it shows now,
 * using the display rotation to pick the reverse orientations, and that unlockOrientation removes
 * the lock again.
 */
package com.ixmeto.rtd.enabler.common.proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

	/**
	 * Qualifiers and rotation are set before the activity is built, so its configuration and the
	 * default display already hold them when the lock reads them. The method returns the
	 * orientation that the lock requested.
	 */
	private static int lockedOrientation(String qualifiers, int rotation) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityHelper.lockOrientation(activity);
		return activity.getRequestedOrientation();
	}

	@Test
	public void locksTheCurrentOrientationAndUnlocks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityHelper.lockOrientation(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		ActivityHelper.unlockOrientation(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void rotationPicksTheReverseOrientations() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, lockedOrientation("port", Surface.ROTATION_180));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_90));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, lockedOrientation("land", Surface.ROTATION_270));
	}
}
