// Stand-in for React Native's SimpleViewManager (the host program, not rebuilt here): a view
// manager whose views need no layout of their own.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
