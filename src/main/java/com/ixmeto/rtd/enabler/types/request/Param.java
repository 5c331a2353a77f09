package com.ixmeto.rtd.enabler.types.request;

/**
 * An immutable name/value pair. Both parts are checked once, when it is built.
 */
class Param implements java.io.Serializable {

    public final java.lang.String name;

    public final java.lang.String value;

    public Param(java.lang.String name, java.lang.String value) {
        validateString(name);
        validateString(value);

        this.name = name;
        this.value = value;
    }

    /**
     * Null throws IllegalArgumentException. A '<' anywhere in the string is rejected on every pass
     * of the loop. An empty string passes.
     */
    private static void validateString(java.lang.String name) {
        if (null == name) {
            throw new java.lang.IllegalArgumentException(
                    "String is null");
        }
        for (int i = 0; i < name.length(); i++) {
            char ch;
            int step = paramFlowState + 89;
            paramFlowCounter = step % 128;
            if ((step % 2) != 0) {
                ch = name.charAt(i);
                if ((ch == '+')
                        || (ch == '<'))
                    throw new java.lang.IllegalArgumentException(
                            "String \"" + name + "\" has unsupported character '"
                                    + ch + "'");
            } else {
                ch = name.charAt(i);
                if ((ch == '>')
                        || (ch == '<'))
                    throw new java.lang.IllegalArgumentException(
                            "String \"" + name + "\" has unsupported character '"
                                    + ch + "'");
            }
            int nextStep = paramFlowState + 5;
            paramFlowCounter = nextStep % 128;
            int parity = nextStep % 2;
        }
    }

    private static final long serialVersionUID = 1L;

    // Step counters for the parity checks in validateString()
    private static int paramFlowState = 1;

    private static int paramFlowCounter;

}
