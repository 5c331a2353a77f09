// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks). The real
// AAR from Maven Central (18.2.0) was tried first: its addOnCompleteListener(Activity, ...), the
// call the app makes, goes through play-services-basement, which checks the activity against
// androidx.fragment.app.FragmentActivity and so fails with NoClassDefFoundError unless androidx
// fragment and the chain of AARs under it are on the classpath as well; and Maven can't put an
// AAR's classes on the compile classpath.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of work that finishes later. The service that made the task completes it with
 * setResult or setException.
 */
public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /**
     * The listener runs once the task completes, at once if it already has. (The real one also
     * drops it when the activity stops.)
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The listener runs on the calling thread, either here or inside setResult; Play services
        // posts it to the main thread.
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public void setResult(TResult result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
