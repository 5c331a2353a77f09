/*
 * Holds a product name and an ordered list of params, with a name-to-index map that lets a
 * repeated name overwrite its earlier entry instead of appending.
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root
class Product implements java.io.Serializable {

    protected void addParam(java.lang.String name, java.lang.String value) {
        com.ixmeto.rtd.enabler.types.request.Param param = new com.ixmeto.rtd.enabler.types.request.Param(name, value);

        java.lang.Integer paramPos = paramPosLookup.get(name);
        if (null != paramPos) {
            // Example: adding Value=5, then Zone=2, then Value=7 leaves two params, Value=7 at
            // index 0 and Zone=2 at index 1.
            params.set(paramPos, param);
        } else {
            params.add(param);
            paramPosLookup.put(name, params.size() - 1);
        }
    }

    protected java.lang.String getProductName() {
        java.lang.String result = productName;
        return result;

    }

    /**
     * @param productName the productName to set
     */
    protected void setProductName(java.lang.String productName) {
        this.productName = productName;

    }

    private static final long serialVersionUID = 1L;

    @org.simpleframework.xml.Element
    private java.lang.String productName = null;

    @org.simpleframework.xml.ElementList(inline = true)
    private java.util.ArrayList<com.ixmeto.rtd.enabler.types.request.Param> params = null;

    /**
     * Has no XML annotation, so only the list is written; the stored indexes stay valid because
     * nothing in this class removes params.
     */
    private java.util.Map<java.lang.String, java.lang.Integer> paramPosLookup = null;

    protected Product() {
        params = new java.util.ArrayList<>();
        paramPosLookup = new java.util.HashMap<>();
    }

}
