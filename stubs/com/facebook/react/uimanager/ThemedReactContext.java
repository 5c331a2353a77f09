// Stand-in for React Native's ThemedReactContext (the host program, not rebuilt here): the context
// views are made in. JavaScript's side of a JavaScript module is whatever the host registers.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

public class ThemedReactContext extends ContextWrapper {
    private final ReactApplicationContext reactApplicationContext;
    private final Map<Class<?>, Object> jsModules = new HashMap<>();

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /**
     * Called by the host with JavaScript's side of a module.
     */
    public <T> void registerJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    /**
     * Null when the host registered none.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }
}
