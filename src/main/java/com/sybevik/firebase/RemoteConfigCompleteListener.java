/*
 * Answers the JavaScript callback of FirebaseModule.getRemoteConfigs once the Remote Config task
 * completes. Whether the task succeeded or failed, it invokes the callback with what
 * a("android_configurations") returns on the module's stored instance, which getRemoteConfigs set
 * before attaching this listener.
 */
package com.sybevik.firebase;

import com.facebook.react.bridge.Callback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class RemoteConfigCompleteListener<TResult> implements OnCompleteListener<Boolean> {
    final FirebaseModule module;
    final Callback callback;
    RemoteConfigCompleteListener(FirebaseModule module, Callback callback) {
        super();
        this.module=module;
        this.callback=callback;
    }

    @Override
    public final void onComplete(@NotNull Task<Boolean> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        if (task.isSuccessful()) {
            Boolean updated =  task.getResult();
        }
        callback.invoke(module.firebaseRemoteConfig.a("android_configurations"));
    }
}
