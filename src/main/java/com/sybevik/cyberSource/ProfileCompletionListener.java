/*
 * Completion callback handed to the TrustDefenderMobile library as an o; when a(D) is called, it
 * logs the result's b() and a() in the slots labelled status and sessionId, under the module's
 * TAG.
 */
package com.sybevik.cyberSource;

import android.util.Log;

import com.threatmetrix.TrustDefenderMobile.D;
import com.threatmetrix.TrustDefenderMobile.o;

class ProfileCompletionListener implements o {

    final CyberSourceModule module;

    ProfileCompletionListener(final CyberSourceModule module) {
        super();
        this.module = module;
    }

    @Override
    public void a(D result) {
        Log.d(module.TAG, String.format("Profile request completed with status: %s and sessionId: %s", result.b(), result.a()));
    }
}
