/*
 * Holds one name/value text pair for a product and rejects null or '<' and '>' characters when it
 * is built, so every stored pair has already passed the check.
 */
package com.ixmeto.rtd.enabler.types.request;

class Param implements java.io.Serializable {

    public final java.lang.String name;

    public final java.lang.String value;

    public Param(java.lang.String name, java.lang.String value) {
        // Name is checked before value, so when both are bad the exception describes the name; for
        // example, new Param("a<b", null) fails on '<'.
        validateString(name);
        validateString(value);

        this.name = name;
        this.value = value;
    }

    /**
     * Null throws IllegalArgumentException. A '<' or '>' anywhere in the string is rejected. An
     * empty string passes.
     */
    private static void validateString(java.lang.String name) {
        if (null == name) {
            throw new java.lang.IllegalArgumentException(
                    "String is null");
        }
        for (int i = 0; i < name.length(); i++) {
            char ch;
            ch = name.charAt(i);
            if ((ch == '>')
                    || (ch == '<'))
                throw new java.lang.IllegalArgumentException(
                        "String \"" + name + "\" has unsupported character '"
                                + ch + "'");
        }
    }

    private static final long serialVersionUID = 1L;

}
