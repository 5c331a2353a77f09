// Stand-in for ThreatMetrix TrustDefenderMobile (a device-profiling service, not rebuilt here),
// under the minified names the app calls. Q is a profile request's status.
package com.threatmetrix.TrustDefenderMobile;

public enum Q {
    OK,
    NOT_CONFIGURED
}
