/*
 * Backs a React Native date-time picker view. Each view made here is a DateTimePicker's view,
 * tagged with that picker, and every prop handler finds the picker through the tag. Date props are
 * strings in the pattern "EEE MMM dd yyyy HH:mm", read in the UK locale, and a failed parse is
 * only logged and changes nothing. Setting getSelectedDate to true sends the current selection
 * back to JavaScript as a topChange event.
 */
package com.sybevik.datetime;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateTimePickerViewManager extends SimpleViewManager<View> {
    /**
     * One formatter serves every view for both parsing and formatting; SimpleDateFormat keeps
     * internal state, so calls to it must not overlap across threads.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.UK);
    /**
     * The most recently created picker. Each view also carries its own picker as its tag, and the
     * props and events of a view go to that picker.
     */
    private DateTimePicker dateTimeView;
    private ThemedReactContext mReactContext;

    /**
     * Works as a trigger: only true sends an event, and false or null sends nothing. For example,
     * a selection of 14:30 on 5 March 2021 is sent to this view's id as selectedDate "Fri Mar 05
     * 2021 14:30".
     */
    @ReactProp(name = "getSelectedDate")
    public final void getSelectableDate(@NotNull View view, @Nullable Boolean value) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        if (Boolean.TRUE.equals(value)) {
            WritableMap map = Arguments.createMap();
            map.putString("selectedDate", this.simpleDateFormat.format(pickerOf(view).getSelected().getTime()));
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "topChange", map);
        }
    }

    @ReactProp(name = "mode")
    public final void setDateTimePickerMode(@NotNull View view, @NotNull String mode) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(mode, "mode");
        Log.d(TAG, "mode - " + mode);
        try {
            pickerOf(view).setMode(mode);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @ReactProp(name = "maximumDate")
    public final void setMaximumDate(@NotNull View view, @NotNull String maximumDate) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(maximumDate, "maximumDate");
        Log.d(TAG, "maximumDate - " + maximumDate);
        // getInstance starts at the current time, but setTime replaces the whole instant, so "Sun
        // Dec 31 2023 23:59" becomes that minute with zero seconds in the default time zone.
        Calendar end = Calendar.getInstance();
        try {
            Intrinsics.checkExpressionValueIsNotNull(end, "end");
            end.setTime(simpleDateFormat.parse(maximumDate));
            pickerOf(view).setMaxDate(end);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        }

    }

    @ReactProp(name = "minimumDate")
    public final void setMinimumDate(@NotNull View view, @NotNull String minimumDate) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(minimumDate, "minimumDate");
        Log.d(TAG, "minimumDate - " + minimumDate);
        Calendar start = Calendar.getInstance();
        try {
            Intrinsics.checkExpressionValueIsNotNull(start, "start");
            start.setTime(simpleDateFormat.parse(minimumDate));
            pickerOf(view).setMinDate(start);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @ReactProp(name = "selectedDate")
    public final void setSelectedDate(@NotNull View view, @NotNull String selectedDate) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(selectedDate, "selectedDate");
        Log.d(TAG, "selectedDate - " + selectedDate);
        try {
            // The parsed time is written into the Calendar that getSelected returns, and no setter
            // is called; a null Calendar means the prop is ignored.
            Calendar selected = pickerOf(view).getSelected();
            if (selected != null) {
                selected.setTime(simpleDateFormat.parse(selectedDate));
            }
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    @NotNull
    protected View createViewInstance(@NotNull ThemedReactContext reactContext) {
        Intrinsics.checkParameterIsNotNull(reactContext, "reactContext");
        mReactContext = reactContext;
        mActivity = new WeakReference<>(reactContext.getCurrentActivity());
        if (mActivity == null) {
            Intrinsics.throwNpe();
        }
        Activity activity = mActivity.get();
        dateTimeView = new DateTimePicker(activity);
        // Without this tag, pickerOf would return null and every prop handler for the view would
        // throw.
        dateTimeView.getView().setTag(dateTimeView);
        return dateTimeView.getView();
    }

    /**
     * A view whose tag holds another type makes this cast throw ClassCastException.
     */
    private static DateTimePicker pickerOf(View view) {
        return (DateTimePicker) view.getTag();
    }

    @Override
    @NotNull
    public String getName() {
        // TAG serves both as the log tag and as the name JavaScript uses to find this view
        // manager.
        return TAG;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    static {
        // Runs when the class loads, before any instance exists, so the formatter initializer
        // above already sees DATE_TIME_FORMAT.
        DATE_TIME_FORMAT = "EEE MMM dd yyyy HH:mm";
        TAG = "BNDateTimePicker";
        Companion = new Companion(null);
    }
    /**
     * Static and weak: all manager instances share one activity reference, which is replaced each
     * time a view is created and does not keep the activity alive.
     */
    private static WeakReference<Activity> mActivity;
    public static final Companion Companion;

    private static String TAG;
    private static String DATE_TIME_FORMAT;


}
