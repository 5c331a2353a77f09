/*
 * Builds the AddSTRValue request, which carries a card, its type and one product whose params must
 * include a value; validate() reports the first missing piece as an Outcome or returns null when
 * the request is complete. The value travels as a product param named "Value". A separate flag
 * records that setValue ran, because validate() checks that flag rather than the param list.
 * Setters return this, so calls can be chained before validate().
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root(name = "AddSTRValue")
public class AddSTRRequest extends com.ixmeto.rtd.enabler.types.request.ModifyRequest {

    @org.simpleframework.xml.Element(name = "Product")
    private com.ixmeto.rtd.enabler.types.request.Product productDetails =
            new com.ixmeto.rtd.enabler.types.request.Product();

    /**
     * Only setValue sets this; a "Value" param added through addParam leaves it false, so
     * validate() would still deny the request.
     */
    private boolean valueSet = false;

    private static final long serialVersionUID = 1L;

    public AddSTRRequest() {
    }

    /**
     * Assigns the card fields directly, so a null cardType here replaces the ITSO default and is
     * caught later by validate().
     */
    public AddSTRRequest(java.lang.String cardId,
                         com.ixmeto.rtd.enabler.CardType cardType,
                         java.lang.String productName,
                         int value) {
        this.cardId = cardId;
        this.cardType = cardType;
        productDetails.setProductName(productName);
        this.setValue(value);
    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest addParam(
            java.lang.String name, java.lang.Object value) {
        // Every value is stored as its toString() text, so a null value throws here; Product
        // replaces an existing param of the same name in place.
        productDetails.addParam(name, value.toString());
        return this;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setCardId(
            java.lang.String cardId) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        this.cardId = cardId;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setCardType(
            com.ixmeto.rtd.enabler.CardType cardType) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        this.cardType = cardType;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setProductName(
            java.lang.String productName) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        productDetails.setProductName(productName);
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setValue(
            int value) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        // Example: setValue(5) stores param Value="5", and a later setValue(8) overwrites that
        // entry at the same position.
        valueSet = true;
        result = addParam("Value", value);
        return result;

    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        com.ixmeto.rtd.enabler.types.Outcome outcome;
        // Card type and card ID are checked first, so their outcome wins over the product checks
        // below.
        outcome = super.validate();
        if (outcome != null) {
            return outcome;
        }
        if (null == productDetails.getProductName()) {
            return new com.ixmeto.rtd.enabler.types.Outcome(
                    com.ixmeto.rtd.enabler.types.Outcome.State.START,
                    com.ixmeto.rtd.enabler.types.Outcome
                            .Code.DENIED_PARAMETER_VALIDATION,
                    "Product name null");
        }
        if (!valueSet) {
            return new com.ixmeto.rtd.enabler.types.Outcome(
                    com.ixmeto.rtd.enabler.types.Outcome.State.START,
                    com.ixmeto.rtd.enabler.types.Outcome
                            .Code.DENIED_PARAMETER_VALIDATION,
                    "Value null");
        }
        outcome = null;
        return outcome;

    }

}
