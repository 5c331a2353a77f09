// Stand-in for ThreatMetrix TrustDefenderMobile (a device-profiling service, not rebuilt here),
// under the minified names the app calls. l holds a profile request's options.
package com.threatmetrix.TrustDefenderMobile;

import android.content.Context;

public class l {
    Context context;
    String orgId;
    o endNotifier;

    public void a(Context context) {
        this.context = context;
    }

    public void a(String orgId) {
        this.orgId = orgId;
    }

    public void a(o endNotifier) {
        this.endNotifier = endNotifier;
    }

    /**
     * An option flag the stand-in has no use for.
     */
    public void a(boolean flag) {
    }
}
