// Stand-in for React Native's RCTEventEmitter (the host program, not rebuilt here): JavaScript's
// side of a view's events.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/**
 * React Native's interface also declares receiveTouches.
 */
public interface RCTEventEmitter {

    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
