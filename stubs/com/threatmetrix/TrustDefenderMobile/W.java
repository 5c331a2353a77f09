// Stand-in for ThreatMetrix TrustDefenderMobile (a device-profiling service, not rebuilt here),
// under the minified names the app calls. W is the profiler: it answers a profile request by calling the
// end notifier at once with the request's session id and a status.
package com.threatmetrix.TrustDefenderMobile;

public class W {
    private l options;

    /**
     * The stand-in has no use for the org id it is made with.
     */
    public W(String orgId) {
    }

    public void a(l options) {
        this.options = options;
    }

    /**
     * Starts profiling under the session id; without a context, an org id and an end notifier
     * nothing starts.
     */
    public Q a(String sessionId) {
        if (options == null || options.context == null || options.orgId == null || options.endNotifier == null) {
            return Q.NOT_CONFIGURED;
        }
        options.endNotifier.a(new D(sessionId, Q.OK));
        return Q.OK;
    }
}
