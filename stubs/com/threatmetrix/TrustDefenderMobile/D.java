// Stand-in for ThreatMetrix TrustDefenderMobile (a device-profiling service, not rebuilt here),
// under the minified names the app calls. D is a finished profile request.
package com.threatmetrix.TrustDefenderMobile;

public class D {
    private final String sessionId;
    private final Q status;

    D(String sessionId, Q status) {
        this.sessionId = sessionId;
        this.status = status;
    }

    /**
     * The session id.
     */
    public String a() {
        return sessionId;
    }

    /**
     * The status.
     */
    public Q b() {
        return status;
    }
}
