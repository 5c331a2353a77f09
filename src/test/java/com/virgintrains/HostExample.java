/*
 * Runs the app's React packages under Robolectric the way the React Native host would. It gathers
 * the native modules and view managers from MainApplication's packages, then calls module methods
 * and view props through call, using the names JavaScript uses. Nothing is asserted; instead it
 * prints the recorded analytics events, the remote config reply, the log lines under the profiling
 * tag and the events the picker emits.
 */
package com.virgintrains;

import android.app.Activity;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: React Native's part, done under Robolectric. It takes MainApplication's
 * packages, calls their methods and props by the names JavaScript uses, and prints what the
 * stand-ins received. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
   @Test
   public void run() throws Exception
   {
      // This is set before getRemoteConfigs is called, so that remote config reads its values from
      // this test file.
      System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, "src/test/resources/remote-config.properties");
      MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      ReactApplicationContext context = new ReactApplicationContext(app);
      // Gives the context a current activity; ReactPackagesTest shows that getRemoteConfigs
      // replies null without one.
      context.onHostResume(activity);
      List<NativeModule> modules = new ArrayList<>();
      List<ViewManager<?, ?>> managers = new ArrayList<>();
      // Modules and managers are gathered in package order, so index 0 is the analytics module and
      // index 1 the profiling module, as ReactPackagesTest asserts.
      for (ReactPackage reactPackage : app.getPackages())
      {
         modules.addAll(reactPackage.createNativeModules(context));
         managers.addAll(reactPackage.createViewManagers(context));
      }

      WritableMap search = Arguments.createMap();
      search.putString("origin", "EUS");
      search.putString("destination", "MAN");
      call(modules.get(0), ReactMethod.class, "trackEvent", "journey_search", search);
      WritableMap purchase = Arguments.createMap();
      purchase.putString("item_id", "SVR-1");
      purchase.putString("item_name", "Super Off-Peak Return");
      purchase.putString("item_category", "ticket");
      purchase.putDouble("price", 84.5);
      purchase.putString("transaction_id", "T-9");
      call(modules.get(0), ReactMethod.class, "trackPurchase", purchase);
      // Prints every event recorded so far, including the two logged just above.
      FirebaseAnalytics.getInstance(app).getLoggedEvents()
            .forEach(event -> System.out.println("Analytics event " + event.first + ": " + event.second));
      // The reply arrives through the Callback, and its first argument is what gets printed.
      call(modules.get(0), ReactMethod.class, "getRemoteConfigs",
            (Callback) args -> System.out.println("Remote config reply: " + args[0]));
      call(modules.get(1), ReactMethod.class, "doProfile", "org-test", "session-42", "org-1");
      ShadowLog.getLogsForTag("CyberSource").forEach(log -> System.out.println("CyberSource log: " + log.msg));

      ViewManager<?, ?> picker = managers.get(0);
      // The emitter registered here receives what the picker sends toward JavaScript and prints
      // it; the 7 passed to createView is the view tag shown in that output.
      ThemedReactContext themed = new ThemedReactContext(context, activity);
      themed.registerJSModule(RCTEventEmitter.class, (tag, name, event) ->
            System.out.println("JavaScript event " + name + " for view " + tag + ": " + event));
      View view = picker.createView(7, themed);
      // Props are passed as the bridge passes them, view first and then value, and each is found
      // by the name in its ReactProp annotation.
      call(picker, ReactProp.class, "mode", view, "date");
      call(picker, ReactProp.class, "minimumDate", view, "Wed Jan 01 2020 00:00");
      call(picker, ReactProp.class, "maximumDate", view, "Sat Feb 29 2020 00:00");
      call(picker, ReactProp.class, "selectedDate", view, "Mon Jan 06 2020 14:30");
      // Passing true asks the picker to send its current selection, which then reaches the emitter
      // registered above.
      call(picker, ReactProp.class, "getSelectedDate", view, true);
   }

   /**
    * Calls the method marked for JavaScript under that name, as the bridge does.
    */
   private static void call(Object target, Class<? extends Annotation> marker, String name, Object... args)
         throws Exception
   {
      // getMethods returns public methods only, including inherited ones, and the first match
      // found is the one invoked.
      for (Method method : target.getClass().getMethods())
      {
         Annotation annotation = method.getAnnotation(marker);
         // A ReactProp is matched by the name given in its annotation, which can differ from the
         // Java method name. Any other marker, such as ReactMethod, is matched by the method's own
         // name.
         if (annotation != null && name.equals(annotation instanceof ReactProp
               ? ((ReactProp) annotation).name() : method.getName()))
         {
            // The varargs array is spread as the method's arguments, so their number and types
            // must fit its parameters or invoke throws.
            method.invoke(target, args);
            return;
         }
      }
      // If nothing matches, a NoSuchMethodException is thrown that carries the JavaScript name.
      throw new NoSuchMethodException(name);
   }
}
