/*
 * Registers the date-time picker with React Native as a package that adds views only.
 * createNativeModules returns an immutable empty list, and createViewManagers returns a fixed-size
 * list holding one new DateTimePickerViewManager. Each method first rejects a null context and
 * then checks the built list with the Kotlin intrinsics, whose second argument is only the text
 * shown in the error.
 */
package com.sybevik.datetime;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DateTimePickerPackage implements ReactPackage {
    @Override
    @NotNull
    public List<NativeModule> createNativeModules(@NotNull ReactApplicationContext reactContext) {
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");
        List<NativeModule> nativeModules = Collections.emptyList();
        Intrinsics.checkExpressionValueIsNotNull(nativeModules, "emptyList<NativeModule>()");
        return nativeModules;
    }

    @Override
    @NotNull
    public List<ViewManager<?, ?>> createViewManagers(@NotNull ReactApplicationContext reactContext) {
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");

        // The raw List type lets this one-element list be returned as List<ViewManager<?, ?>>
        // without a cast.
        List viewManagers = Arrays.asList(new DateTimePickerViewManager());
        Intrinsics.checkExpressionValueIsNotNull(viewManagers, "Arrays.asList<ViewManage\u2026erViewManager()\n        )");
        return viewManagers;
    }

}
