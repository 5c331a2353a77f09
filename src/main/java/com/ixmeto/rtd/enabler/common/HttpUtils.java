/*
 * Holds content-type constants and a check that throws an IOException for any OkHttp response
 * whose code is not 200, including other 2xx codes.
 */
package com.ixmeto.rtd.enabler.common;

import java.io.IOException;

import okhttp3.Response;

public class HttpUtils {
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    private HttpUtils() {
    }

    /**
     * @param response the response to check, not null.
     */
    public static void checkValidAndThrow(Response response) {
        if (response.code() != 200) {
            // The IOException is propagated without being declared
            throw rethrow(new IOException("Unexpected HTTP response: " + response.code() + " (" + response.message() + ")"));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked exception escapes unwrapped, and callers
        // can write throw rethrow(...).
        throw (T) thrown;
    }
}
