// Stand-in for ThreatMetrix TrustDefenderMobile (a device-profiling service, not rebuilt here),
// under the minified names the app calls. o is told when a profile request ends.
package com.threatmetrix.TrustDefenderMobile;

public interface o {

    void a(D result);
}
