// Stand-in for React Native's ViewManager (the host program, not rebuilt here): makes the native
// view behind a JavaScript component.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {

    /**
     * The component name JavaScript uses.
     */
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Called by the host; the view's id is the host's tag for it, which its events carry.
     */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }
}
