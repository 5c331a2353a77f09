/*
 * Registers the Firebase bridge module with React Native. createNativeModules returns a new list
 * holding one FirebaseModule built on the given context, and createViewManagers returns an empty
 * list because the package adds no views. Both methods first reject a null context through the
 * Kotlin parameter check.
 */
package com.sybevik.firebase;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FirebasePackage implements ReactPackage {

    @Override
    @NotNull
    public List<NativeModule> createNativeModules(@NotNull ReactApplicationContext reactContext) {
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");
        ArrayList<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new FirebaseModule(reactContext));
        return nativeModules;
    }

    @Override
    @NotNull
    public List<ViewManager<?, ?>> createViewManagers(@NotNull ReactApplicationContext reactContext) {
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");
        return CollectionsKt.emptyList();
    }

}
