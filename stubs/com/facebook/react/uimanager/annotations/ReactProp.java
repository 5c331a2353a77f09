// Stand-in for React Native's ReactProp (the host program, not rebuilt here): marks the setter of a
// JavaScript prop.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only name is declared; React Native's ReactProp also declares customType and default values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {

    /**
     * The prop's name in JavaScript.
     */
    String name();
}
