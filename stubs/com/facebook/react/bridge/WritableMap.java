// Stand-in for React Native's WritableMap (the host program, not rebuilt here): a JavaScript object
// built by native code or by the host.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putDouble(String key, double value);
}
