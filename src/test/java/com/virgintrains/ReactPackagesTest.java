/*
 * Tests the native modules and view manager that MainApplication's packages hand to React Native;
 * before each test, host sets them up as the host would. The analytics tests read the event list
 * kept by FirebaseAnalytics, and the profiling test reads Robolectric's log. The picker tests
 * collect every event the picker emits into emitted and read the selection back through selection.
 */
package com.virgintrains;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.NumberPicker;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybevik.cyberSource.CyberSourceModule;
import com.sybevik.datetime.DateTimePicker;
import com.sybevik.datetime.DateTimePickerViewManager;
import com.sybevik.firebase.FirebaseModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs S and 8-12: the modules and view manager as React Native gets them from MainApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactPackagesTest
{
   /**
    * host fills this in package order; JUnit makes a fresh instance for each test, so the lists
    * start empty every time.
    */
   private final List<NativeModule> modules = new ArrayList<>();
   private final List<ViewManager<?, ?>> managers = new ArrayList<>();
   /**
    * Holds one entry per emitted event, in the form "tag name selectedDate".
    */
   private final List<String> emitted = new ArrayList<>();
   private ReactApplicationContext context;
   private Activity activity;
   /**
    * Taken once in host. The tests read it after later calls, so they rely on it being the list
    * that keeps receiving logged events, not a copy.
    */
   private List<Pair<String, Bundle>> events;

   @Before
   public void host()
   {
      MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
      activity = Robolectric.buildActivity(Activity.class).setup().get();
      context = new ReactApplicationContext(app);
      // Without this the context has no current activity, and getRemoteConfigs replies null, as
      // the remote config test shows.
      context.onHostResume(activity);
      for (ReactPackage reactPackage : app.getPackages())
      {
         modules.addAll(reactPackage.createNativeModules(context));
         managers.addAll(reactPackage.createViewManagers(context));
      }
      events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
   }

   private FirebaseModule firebase()
   {
      // The cast depends on the analytics module staying first in the package order.
      return (FirebaseModule) modules.get(0);
   }

   private DateTimePickerViewManager picker()
   {
      return (DateTimePickerViewManager) managers.get(0);
   }

   private View createPicker()
   {
      // Each call registers a fresh emitter on a new themed context, and all of these emitters
      // append to the same emitted list.
      ThemedReactContext themed = new ThemedReactContext(context, activity);
      themed.registerJSModule(RCTEventEmitter.class,
            (tag, name, event) -> emitted.add(tag + " " + name + " " + event.getString("selectedDate")));
      // Tag 7 is what begins every emitted entry.
      return picker().createView(7, themed);
   }

   private String selection(View view)
   {
      // Passing true makes the picker emit its selection. The newest entry is then returned; if
      // nothing was emitted, get throws.
      picker().getSelectableDate(view, true);
      return emitted.get(emitted.size() - 1);
   }

   @Test
   public void startHandsTheHostTheThreePackages()
   {
      assertEquals("FirebaseAnalyticsModule", modules.get(0).getName());
      assertEquals("CyberSource", modules.get(1).getName());
      // The size checks pin down the number of modules as well as their order.
      assertEquals(2, modules.size());
      assertEquals("BNDateTimePicker", picker().getName());
      assertEquals(1, managers.size());
   }

   @Test
   public void trackEventLogsTheEventWithItsParams()
   {
      WritableMap params = Arguments.createMap();
      params.putString("origin", "EUS");
      // A number put in as a double comes out of the logged Bundle as a double.
      params.putDouble("adults", 2);
      firebase().trackEvent("journey_search", params);
      Pair<String, Bundle> last = events.get(events.size() - 1);
      assertEquals("journey_search", last.first);
      assertEquals("EUS", last.second.getString("origin"));
      assertEquals(2.0, last.second.getDouble("adults"), 0);
   }

   @Test
   public void blankEventNameLogsNothing()
   {
      int before = events.size();
      // Both a whitespace-only name and a null name are skipped, so the event count stays the
      // same.
      firebase().trackEvent("  ", Arguments.createMap());
      firebase().trackEvent(null, Arguments.createMap());
      assertEquals(before, events.size());
   }

   @Test
   public void trackPurchaseLogsOnePurchaseWithItsItem()
   {
      WritableMap purchase = Arguments.createMap();
      purchase.putString("item_id", "SVR-1");
      purchase.putString("item_name", "Super Off-Peak Return");
      purchase.putString("item_category", "ticket");
      purchase.putDouble("price", 84.5);
      purchase.putString("transaction_id", "T-9");
      purchase.putString("coupon", "RAILCARD");
      int before = events.size();
      firebase().trackPurchase(purchase);
      // Each purchase adds exactly one event, so index before is the new one.
      assertEquals(before + 1, events.size());
      Pair<String, Bundle> last = events.get(before);
      // The price is logged under value, coupon passes through unchanged, and the item gains
      // currency GBP and quantity 1, neither of which the input set.
      assertEquals("ecommerce_purchase", last.first);
      assertEquals("T-9", last.second.getString("transaction_id"));
      assertEquals(84.5, last.second.getDouble("value"), 0);
      assertEquals("RAILCARD", last.second.getString("coupon"));
      List<Bundle> items = last.second.getParcelableArrayList("items");
      assertEquals(1, items.size());
      assertEquals("SVR-1", items.get(0).getString("item_id"));
      assertEquals("GBP", items.get(0).getString("currency"));
      assertEquals(1L, items.get(0).getLong("quantity"));
   }

   @Test
   public void remoteConfigsReachTheCallbackAndNullWithoutAnActivity()
   {
      // Points remote config at the test properties file before the first fetch.
      System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, "src/test/resources/remote-config.properties");
      List<Object> replies = new ArrayList<>();
      firebase().getRemoteConfigs(args -> replies.add(args[0]));
      // The configs arrive as one JSON string in the callback's first argument.
      assertEquals(List.of("{\"minimumAppVersion\":\"4.2.0\"}"), replies);

      // This module's context never received onHostResume, so it has no activity and its callback
      // gets null. Arrays.asList is used below because List.of rejects null elements.
      new FirebaseModule(new ReactApplicationContext(activity.getApplication()))
            .getRemoteConfigs(args -> replies.add(args[0]));
      assertEquals(Arrays.asList("{\"minimumAppVersion\":\"4.2.0\"}", null), replies);
   }

   @Test
   public void doProfileLogsTheCompletedRequest()
   {
      ((CyberSourceModule) modules.get(1)).doProfile("org-test", "session-42", "org-1");
      // The module reports completion only through a log line under its tag, which ShadowLog keeps
      // for the test to read.
      boolean logged = ShadowLog.getLogsForTag("CyberSource").stream().anyMatch(log -> log.msg.equals(
            "Profile request completed with status: OK and sessionId: session-42"));
      assertTrue(logged);
   }

   @Test
   public void propsSetThePickersAndGetSelectedDateEmitsTheSelection()
   {
      View view = createPicker();
      picker().setDateTimePickerMode(view, "datetime");
      // The limits span January and February, so the month picker is expected to offer just those
      // two names.
      picker().setMinimumDate(view, "Wed Jan 01 2020 09:00");
      picker().setMaximumDate(view, "Sat Feb 29 2020 09:00");
      picker().setSelectedDate(view, "Mon Jan 06 2020 14:30");
      NumberPicker months = view.findViewById(R.id.month);
      assertArrayEquals(new String[] {"Jan", "Feb"}, months.getDisplayedValues());
      // An entry reads as the tag, the event name topChange, then the selected date in the same
      // format the props take.
      assertEquals("7 topChange Mon Jan 06 2020 14:30", selection(view));
   }

   @Test
   public void dateStringThatDoesNotParseLeavesThePicker()
   {
      View view = createPicker();
      picker().setSelectedDate(view, "Mon Jan 06 2020 14:30");
      // Strings in any other format, whether words, an ISO date or an empty string, leave the
      // selection and the limits as they were.
      picker().setSelectedDate(view, "tomorrow");
      picker().setMinimumDate(view, "2020-01-07");
      picker().setMaximumDate(view, "");
      assertEquals("7 topChange Mon Jan 06 2020 14:30", selection(view));
   }

   @Test
   public void dateModeHidesTheTimePickers()
   {
      View view = createPicker();
      picker().setDateTimePickerMode(view, "date");
      // Date mode hides the hour, minute and separator pickers but keeps the day picker visible.
      assertEquals(View.GONE, view.findViewById(R.id.hour).getVisibility());
      assertEquals(View.GONE, view.findViewById(R.id.minute).getVisibility());
      assertEquals(View.GONE, view.findViewById(R.id.separator).getVisibility());
      assertEquals(View.VISIBLE, view.findViewById(R.id.day).getVisibility());
   }

   @Test
   public void maximumBeforeTheSelectionMovesItBack()
   {
      View view = createPicker();
      picker().setMaximumDate(view, "Mon Jan 06 2020 10:00");
      // The selection is expected to land on the maximum's day at 23:59, not at the maximum's own
      // 10:00.
      assertEquals("7 topChange Mon Jan 06 2020 23:59", selection(view));
   }

   @Test
   public void propsAndEventsGoToTheViewTheyAreSetOn()
   {
      View first = createPicker();
      View second = createPicker();
      picker().setSelectedDate(first, "Mon Jan 06 2020 14:30");
      picker().setSelectedDate(second, "Tue Jan 07 2020 08:00");
      // Each view keeps its own selection, so the date set on the second view does not reach the
      // first.
      assertEquals("7 topChange Mon Jan 06 2020 14:30", selection(first));
      int before = emitted.size();
      // Passing null instead of true emits nothing.
      picker().getSelectableDate(first, null);
      assertEquals(before, emitted.size());
   }

   @Test
   public void monthChangeKeepsTheDayWithinTheLimits()
   {
      View view = createPicker();
      NumberPicker months = view.findViewById(R.id.month);
      picker().setMinimumDate(view, "Wed Jan 01 2020 09:00");
      picker().setMaximumDate(view, "Mon Feb 10 2020 09:00");
      picker().setSelectedDate(view, "Sat Jan 11 2020 14:30");
      ((DateTimePicker) view.getTag()).onValueChange(months, 0, 1);
      // view.getTag() holds the DateTimePicker, and onValueChange(months, 0, 1) acts as a user
      // moving from January to February. The selected 11th then lies past the maximum of February
      // 10, so the day becomes the 10th while 14:30 is kept.
      assertEquals("7 topChange Mon Feb 10 2020 14:30", selection(view));

      picker().setMinimumDate(view, "Mon Jan 20 2020 09:00");
      picker().setSelectedDate(view, "Wed Feb 05 2020 14:30");
      ((DateTimePicker) view.getTag()).onValueChange(months, 1, 0);
      // Moving from February back to January with the 5th selected would fall before the January
      // 20 minimum, so the day becomes the 20th.
      assertEquals("7 topChange Mon Jan 20 2020 14:30", selection(view));
   }
}
