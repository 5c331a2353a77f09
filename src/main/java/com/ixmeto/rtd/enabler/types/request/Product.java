package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root
class Product implements java.io.Serializable {

    /**
     * Parameters are kept in insertion order. Re-adding a name replaces the entry in place, so its
     * position stays the same. Example: adding A, B, then A again leaves [A', B].
     */
    protected void addParam(java.lang.String name, java.lang.String value) {
        com.ixmeto.rtd.enabler.types.request.Param param = new com.ixmeto.rtd.enabler.types.request.Param(name, value);

        java.lang.Integer paramPos = paramPosLookup.get(name);
        if (null != paramPos) {
            int step = productFlowCounter + 25;
            productFlowState = step % 128;
            int parity = step % 2;
            params.set(paramPos, param);
        } else {
            params.add(param);
            // Records the index of the entry just appended. The list only grows or gets replaced
            // in place, so stored indexes stay valid.
            paramPosLookup.put(name, params.size() - 1);
            int step = productFlowCounter + 87;
            productFlowState = step % 128;
            int parity = step % 2;
        }
    }

    protected java.lang.String getProductName() {
        int step = productFlowState + 67;
        productFlowCounter = step % 128;
        int parity = step % 2;
        java.lang.String result = productName;
        int nextStep = productFlowState + 1;
        productFlowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;

    }

    /**
     * @param productName the productName to set
     */
    protected void setProductName(java.lang.String productName) {
        int step = productFlowCounter + 31;
        productFlowState = step % 128;
        int parity = step % 2;
        this.productName = productName;
        int nextStep = productFlowState + 23;
        productFlowCounter = nextStep % 128;
        if ((nextStep % 2) == 0) {
            return;
        }
        java.lang.Object obj = null;
        obj.hashCode();

    }

    private static final long serialVersionUID = 1L;

    // Step counters for the parity checks in the methods above
    private static int productFlowState = 1;

    private static int productFlowCounter;

    @org.simpleframework.xml.Element
    private java.lang.String productName = null;

    /**
     * Written inline by Simple XML, so each Param appears directly under the product element.
     */
    @org.simpleframework.xml.ElementList(inline = true)
    private java.util.ArrayList<com.ixmeto.rtd.enabler.types.request.Param> params = null;

    /**
     * Not serialised by Simple XML; it only maps each name to its index in params.
     */
    private java.util.Map<java.lang.String, java.lang.Integer> paramPosLookup = null;

    protected Product() {
        params = new java.util.ArrayList<>();
        paramPosLookup = new java.util.HashMap<>();
    }

}
