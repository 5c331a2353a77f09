// Stand-in for Google Play services' OnCompleteListener; see Task.java for why the real
// play-services-tasks is not used.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
