/*
 * Builds the LoadProduct request: a card and a product, placed in a separate namespace, with any
 * number of text params. Unlike the stored-value and stored-use requests it needs no value or
 * count. validate() therefore adds only a product-name check to the card checks of ModifyRequest
 * and returns null when both pass. Setters return this, so a request can be built in one chained
 * expression.
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root(name = "LoadProduct")
public class LoadProductRequest extends ModifyRequest {

    /**
     * The namespace is declared on the Product element only; the inherited card fields carry no
     * namespace annotation.
     */
    @org.simpleframework.xml.Namespace(
            reference = "http://www.vendor.example/2011/11/ipebuilder/product")
    @org.simpleframework.xml.Element(name = "Product")
    private com.ixmeto.rtd.enabler.types.request.Product productDetails =
            new com.ixmeto.rtd.enabler.types.request.Product();

    private static final long serialVersionUID = 1L;

    public LoadProductRequest() {
    }

    public LoadProductRequest(java.lang.String cardId,
                              com.ixmeto.rtd.enabler.CardType cardType,
                              java.lang.String productName) {
        // Fields are assigned directly, so a null cardType overrides the ITSO default and
        // validate() reports it.
        this.cardId = cardId;
        this.cardType = cardType;
        productDetails.setProductName(productName);
    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.request.LoadProductRequest addParam(
            java.lang.String name, java.lang.Object value) {
        // Reusing a param name replaces the earlier value in place rather than adding a second
        // entry.
        productDetails.addParam(name, value.toString());
        return this;

    }

    public com.ixmeto.rtd.enabler.types.request.LoadProductRequest setCardId(
            java.lang.String cardId) {
        com.ixmeto.rtd.enabler.types.request.LoadProductRequest result;
        this.cardId = cardId;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.LoadProductRequest setCardType(
            com.ixmeto.rtd.enabler.CardType cardType) {
        com.ixmeto.rtd.enabler.types.request.LoadProductRequest result;
        this.cardType = cardType;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.LoadProductRequest setProductName(
            java.lang.String productName) {
        com.ixmeto.rtd.enabler.types.request.LoadProductRequest result;
        productDetails.setProductName(productName);
        result = this;
        return result;

    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        // A card failure is returned unchanged, so the product name is only checked once cardType
        // and cardId are set.
        com.ixmeto.rtd.enabler.types.Outcome outcome = super.validate();
        if (outcome == null) {
            if (null == productDetails.getProductName()) {
                outcome = new com.ixmeto.rtd.enabler.types.Outcome(
                        com.ixmeto.rtd.enabler.types.Outcome.State.START,
                        com.ixmeto.rtd.enabler.types.Outcome.Code.DENIED_PARAMETER_VALIDATION,
                        "Product name null");
                return outcome;
            }
            return null;
        }
        return outcome;

    }

}
