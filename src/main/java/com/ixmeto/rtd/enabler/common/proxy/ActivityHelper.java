package com.ixmeto.rtd.enabler.common.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Static helpers for orientation locking and for proxies that move interface callbacks onto the
 * handler's thread.
 */
public final class ActivityHelper {

	/**
	 * Dynamically create a {@link Proxy} instance of the supplied {@link Class}.
	 * 
	 * @param <T>
	 *            The type of proxy required.
	 * @param clazz
	 *            The class to proxy.
	 * @param originalInstance
	 *            The instance calls are passed on to.
	 * @return The proxied type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getProxy(Class<T> clazz, T originalInstance) {
		if (clazz == null) { throw new NullPointerException("Class parameter cannot be null"); }
		if (originalInstance == null) { throw new NullPointerException("Instance cannot be null"); }
		// The proxy implements only clazz, so clazz must be an interface or newProxyInstance
		// throws.
		return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz },
				new CallbackHandler<T>(clazz, originalInstance)));
	}

	/**
	 * Lock orientation to the current orientation.
	 * 
	 * @param context
	 *            The Activity context.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	public static void lockOrientation(Activity context) {

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		// The configuration orientation and the display rotation together pick between normal and
		// reverse variants.
		int orientation = (context.getResources().getConfiguration().orientation);
		int screenOrientation = 0;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, rotations 0 and 270 keep normal portrait; any other rotation means
			// upside down.
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, rotations 0 and 90 keep normal landscape; any other rotation is
			// reversed.
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		// An orientation that is neither portrait nor landscape leaves screenOrientation at 0 and
		// requests that value unchanged.
		context.setRequestedOrientation(screenOrientation);
	}

	/**
	 * Unlock the orientation.
	 * 
	 * @param context
	 *            The Activity context.
	 */
	public static void unlockOrientation(Activity context) {

		// Returns control of orientation to the system.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}

	/**
	 * Dynamic proxy implementation.
	 */
	static final class CallbackHandler<T> implements InvocationHandler {

		// Logging.
		private final static Logger log = Logger.getLogger(CallbackHandler.class.getName());

		private final Class<T> type;
		private final T target;
		/**
		 * Created on the constructing thread, which must have a Looper; posted callbacks run on
		 * that thread.
		 */
		private final Handler handler = new Handler();

		private CallbackHandler(Class<T> type, T target) {
			this.type = type;
			this.target = target;
		}

		/**
		 * A method has been invoked on the dynamic proxy. Determine if the
		 * method is defined in the typed class, and if so post the call to the
		 * handler's thread, otherwise simply pass the call through.
		 */
		@Override
		public final Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {

			// Determine if this method is one we are listening for
			// (i.e. callback).
			if (Arrays.asList(this.type.getMethods()).contains(method)) {

				// Method implements a callback interface method, handle on the
				// handler's thread.
				this.handler.post(new Runnable() {
					@Override
					public final void run() {
						try {
							// Failures here are logged, never rethrown, because the original
							// caller has already returned.
							method.invoke(target, args);
						} catch (Exception e) {
							log.severe("Error invoking callback method");
							log.severe(OtherUtils.getStackTrace(e));
						}
					}
				});

				// Callbacks complete asynchronously, so they get no return value; a primitive
				// return type would fail to unbox this null.
				return null;

			} else {

				// Normal method, pass through.
				return method.invoke(target, args);

			}

		}

	}

}
