/*
 * Builds a request ID from the configured device ID and the current time, so device D1 at
 * millisecond 1700000000000 gives D1_1700000000000.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.ConfigManager;

public class RequestHelper {

	public static String generateRequestId() {
		String deviceId = ConfigManager.getInstance().getDeviceId();
		String requestId = deviceId + "_" + Long.toString(System.currentTimeMillis());
		return requestId;
	}
}
