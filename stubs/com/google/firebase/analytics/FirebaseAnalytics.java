// Stand-in for Firebase Analytics (a Google service, not rebuilt here): it keeps the events logged
// to it, so a run can show them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps every event as given; Firebase checks event names and parameters first.
        loggedEvents.add(Pair.create(name, params));
    }

    /**
     * Every event logged in this process, oldest first.
     */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }
}
