// Stand-in for React Native's ReadableMap (the host program, not rebuilt here): a JavaScript object
// as native code reads it.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    String getString(String name);

    double getDouble(String name);

    HashMap<String, Object> toHashMap();
}
