// Stand-in for React Native's ReactApplicationContext (the host program, not rebuilt here): the
// application's context plus the activity the host has in front.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /**
     * Called by the host when an activity comes to the front.
     */
    public void onHostResume(Activity activity) {
        // Only stores it; React Native also calls lifecycle listeners.
        currentActivity = activity;
    }

    /**
     * Null until the host has an activity.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
