package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Base class for activity detection. Two implementations extend this abstract class: one built
 * with foreground dispatching APIs for Android versions before KitKat, the other using reader mode.
 */
abstract class ActivityDetector {

	/** Logger. */
	private static final Logger logger = Logger.getLogger(ActivityDetector.class.getName());

	/**
	 * Listener notifying this instance of activity lifecycle events, so that detection follows the
	 * activity in front.
	 */
	private LifecycleListener lifecycleListener = null;

	/**
	 * Protected constructor, meant to be only instantiated by the factory method.
	 */
	protected ActivityDetector() {
	}

	/**
	 * Get the activity detector instance appropriate for the current Android OS in use.
	 * 
	 * @return appropriate activity detector
	 */
	public static ActivityDetector getInstance() {
		// KitKat is the first level offering reader mode, so earlier versions fall back to
		// foreground dispatch; each call returns a new instance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return new ForegroundDispatchDetector();
		}
		// KITKAT (19) or above
		return new ReaderModeDetector();
	}

	/**
	 * Callback notifying this instance that an activity has become active in front.
	 * 
	 * @param activity
	 *            activity to enable activity detection to
	 */
	public abstract void enableDetection(Activity activity);

	/**
	 * This method is to be executed as an activity goes to background.
	 * 
	 * @param activity
	 *            activity to disable activity detection to
	 */
	public abstract void disableDetection(Activity activity);

	/**
	 * Start auto detection. In essence, this method registers callbacks for app lifecycle events.
	 * 
	 * @param app
	 *            application in use
	 */
	public synchronized void startAutoDetection(final Application app) {
		// Registering only when no listener is held keeps a second call from adding duplicate
		// callbacks, which would enable and disable detection twice per lifecycle event.
		if (lifecycleListener == null) {
			lifecycleListener = new LifecycleListener();
			app.registerActivityLifecycleCallbacks(lifecycleListener);
			logger.info("Registered for app callbacks");
			return;
		}
		logger.info("Already registered for app callbacks");
	}

	/**
	 * Stop auto tag detection.
	 * 
	 * @param app
	 *            application in use
	 */
	public synchronized void stopAutoDetection(final Application app) {
		if (lifecycleListener == null) {
			logger.info("Already unregistered for app callbacks");
			return;
		}
		// The same listener instance that was registered must be passed here, so the field is
		// cleared only after unregistering.
		app.unregisterActivityLifecycleCallbacks(lifecycleListener);
		lifecycleListener = null;
		logger.info("Unregistered for app callbacks");
	}

	/**
	 * Activity lifecycle listener. Its callbacks delegate to the outer instance.
	 */
	final class LifecycleListener implements Application.ActivityLifecycleCallbacks {

		/**
		 * Keeps the outer detector so pause and resume are forwarded to whichever implementation
		 * the factory picked.
		 */
		private ActivityDetector owner = ActivityDetector.this;

		@Override
		public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
		}

		@Override
		public final void onActivityDestroyed(final Activity activity) {
		}

		@Override
		public final void onActivityPaused(final Activity activity) {
			// Pausing is the point where an activity leaves the front, so detection is turned off
			// for it before the next one resumes.
			owner.disableDetection(activity);
		}

		@Override
		public final void onActivityResumed(final Activity activity) {
			// Resume pairs with pause, so only the activity currently in front has detection
			// enabled.
			owner.enableDetection(activity);
		}

		@Override
		public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
		}

		@Override
		public final void onActivityStarted(final Activity activity) {
		}

		@Override
		public final void onActivityStopped(final Activity activity) {
		}
	}

}
