/*
 * Bridges Firebase Analytics and Remote Config to React Native under the name held in TAG.
 * trackEvent logs a named event, with the JavaScript map turned into a Bundle. trackPurchase
 * reshapes one purchase map into an ecommerce_purchase event carrying a single item.
 * getRemoteConfigs stores the Remote Config instance in a field and attaches
 * RemoteConfigCompleteListener to the task that c() returns. That listener reads the stored field
 * to answer the JavaScript callback.
 */
package com.sybevik.firebase;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class FirebaseModule extends ReactContextBaseJavaModule {
    /**
     * Set by getRemoteConfigs before the listener is attached; RemoteConfigCompleteListener reads
     * it when the task completes.
     */
    FirebaseRemoteConfig firebaseRemoteConfig;

    @NotNull
    private String TAG = "FirebaseAnalyticsModule";


    @NotNull
    public final String getTAG() {
        return TAG;
    }

    /**
     * Changing TAG also changes the module name that getName reports.
     */
    public final void setTAG(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        TAG = value;
    }


    @ReactMethod
    public final void trackEvent(String eventName, ReadableMap eventParams) {
        // Whitespace-only names count as empty, so they are dropped along with null ones.
        boolean isEmpty = eventName == null || StringsKt.isBlank(eventName);
        if (!isEmpty) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getReactApplicationContext());
            if (eventName == null) {
                Intrinsics.throwNpe();
            }
            firebaseAnalytics.logEvent(eventName, Arguments.toBundle(eventParams));
        }
    }

    /**
     * Currency is fixed to GBP and quantity to 1, and the event's value repeats the item price;
     * for example, price 9.99 gives an item priced 9.99 and an event value of 9.99.
     */
    @ReactMethod
    public final void trackPurchase(@NotNull ReadableMap contextData) {
        Intrinsics.checkParameterIsNotNull(contextData, "contextData");
        Bundle bundle = new Bundle();
        bundle.putString("item_id", contextData.getString("item_id"));
        bundle.putString("item_name", contextData.getString("item_name"));
        bundle.putString("item_category", contextData.getString("item_category"));
        bundle.putDouble("price", contextData.getDouble("price"));
        bundle.putString("currency", "GBP");
        bundle.putLong("quantity", 1L);

        ArrayList<Bundle> items = new ArrayList<>();
        items.add(bundle);

        // The item bundle now lives only inside items, so reusing the variable for the event
        // bundle leaves the item unchanged.
        bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        bundle.putString("transaction_id", contextData.getString("transaction_id"));
        bundle.putDouble("value", contextData.getDouble("price"));
        bundle.putString("currency", "GBP");
        bundle.putString("coupon", contextData.getString("coupon"));
        FirebaseAnalytics.getInstance(getReactApplicationContext()).logEvent("ecommerce_purchase", bundle);
    }

    @ReactMethod
    public final void getRemoteConfigs(@NotNull Callback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(remoteConfig, "FirebaseRemoteConfig.getInstance()");
        firebaseRemoteConfig = remoteConfig;
        try{
            // Without an activity JavaScript receives null, as on failure.
            if (getReactApplicationContext() .getCurrentActivity()==null) {
                callback.invoke((Object) null);
                return;
            }
            // The listener is scoped to the current activity, so Play services removes it if that
            // activity stops before the task finishes.
            firebaseRemoteConfig.c().addOnCompleteListener(getCurrentActivity(), new RemoteConfigCompleteListener<Boolean>(this, callback));}
        catch (Exception ex)
        {
            // Any exception thrown while attaching the listener answers the callback with null,
            // and the method name is passed to Crashlytics.a.
            callback.invoke((Object) null);
            Crashlytics.a("getRemoteConfigs - FirebaseModule");
        }
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace an already registered module of the same name
        // instead of causing a failure.
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    public FirebaseModule(@NotNull ReactApplicationContext reactContext) {
        super(reactContext);
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");
    }

}
