// Stand-in for React Native's Arguments (the host program, not rebuilt here): makes maps and turns
// them into Bundles. The real one keeps its maps in native code.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new MapImpl();
    }

    /**
     * Strings and numbers keep their types; a null map gives null.
     */
    public static Bundle toBundle(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
            if (entry.getValue() instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) entry.getValue());
            } else {
                // Non-Double values are cast to String, so a boolean throws here; React Native's
                // toBundle converts booleans.
                bundle.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        return bundle;
    }

    private static final class MapImpl implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        public String getString(String name) {
            return (String) values.get(name);
        }

        @Override
        public double getDouble(String name) {
            return (Double) values.get(name);
        }

        @Override
        public HashMap<String, Object> toHashMap() {
            return new HashMap<>(values);
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            values.put(key, value);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
