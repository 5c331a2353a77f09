// Stand-in for React Native's NativeModule (the host program, not rebuilt here).
package com.facebook.react.bridge;

public interface NativeModule {

    /**
     * The name JavaScript knows the module by.
     */
    String getName();

    boolean canOverrideExistingModule();
}
