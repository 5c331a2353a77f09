/*
 * Exposes one React Native method, doProfile, under the name "CyberSource", which starts a profile
 * request through the TrustDefenderMobile library. It fills an l with the current activity's
 * application context, orgId, a ProfileCompletionListener tied to this module and true, passes it
 * to a W built from orgIdTest, then starts the request for sessionId. The outcome is only logged,
 * here on start and in the listener on completion.
 */
package com.sybevik.cyberSource;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.threatmetrix.TrustDefenderMobile.Q;
import com.threatmetrix.TrustDefenderMobile.W;
import com.threatmetrix.TrustDefenderMobile.l;

public class CyberSourceModule extends ReactContextBaseJavaModule {
    String TAG = "CyberSource";

    public CyberSourceModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "CyberSource";
    }

    @ReactMethod
    public void doProfile(String orgIdTest, String sessionId, String orgId) {
        Log.d(TAG, "Started Profiling");
        try {
            final W profile=new W(orgIdTest);
            l options = new l();
            options.a(getCurrentActivity().getApplicationContext());
            options.a(orgId);

            options.a(new ProfileCompletionListener(this));
            options.a(true);
            profile.a(options);
            Q status= profile.a(sessionId);

            Log.d(TAG, "Profile request initiated with status: "+status.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
