/*
 * Builds the AddStoredUse request: a card plus a product holding a name, an identifier, a
 * stored-use count and optional extra params. The product is a nested subclass of Product that
 * adds the identifier and storedUses elements, both starting null. The setters write straight into
 * that product and return this for chaining. validate() runs the card checks, then name, uses and
 * identifier, and returns the first failure as an Outcome or null when everything is set.
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root(name = "AddStoredUse")
public class AddStoredUseRequest extends ModifyRequest {

    @org.simpleframework.xml.Element(name = "Product")
    private StoredUseProduct storedUseProduct =
            new AddStoredUseRequest.StoredUseProduct();

    private static final long serialVersionUID = 1L;

    public AddStoredUseRequest() {
    }

    public AddStoredUseRequest(
            java.lang.String cardId,
            com.ixmeto.rtd.enabler.CardType cardType,
            java.lang.String identifierId,
            java.lang.String productName,
            int uses) {
        // Goes through the setters, so a null productName or identifierId is stored as is and only
        // reported by validate().
        this.setCardId(cardId);
        this.setCardType(cardType);
        this.setIdentifierId(identifierId);
        this.setProductName(productName);
        this.setUses(uses);
    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest addParam(
            java.lang.String name, java.lang.Object value) {
        // Extra params are kept as text beside the identifier and storedUses elements; a null
        // value throws from toString().
        storedUseProduct.addParam(name, value.toString());
        return this;

    }

    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest setCardId(
            java.lang.String cardId) {
        com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest result;
        this.cardId = cardId;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest setCardType(
            com.ixmeto.rtd.enabler.CardType cardType) {
        com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest result;
        this.cardType = cardType;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest setIdentifierId(
            java.lang.String identifierId) {
        com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest result;
        storedUseProduct.identifier = identifierId;
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest setProductName(
            java.lang.String productName) {
        com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest result;
        storedUseProduct.setProductName(productName);
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest setUses(
            int uses) {
        com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest result;
        // Autoboxing means storedUses is never null after this call, so the uses check in
        // validate() only fails when setUses was never called.
        storedUseProduct.storedUses = uses;
        result = this;
        return result;

    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        // Checks run in a fixed order, so with several fields missing only the first is reported;
        // for example, a missing name hides a missing identifier.
        com.ixmeto.rtd.enabler.types.Outcome outcome = super.validate();
        if (null == outcome) {
            if (null == storedUseProduct.getProductName()) {
                return new com.ixmeto.rtd.enabler.types.Outcome(
                        com.ixmeto.rtd.enabler.types.Outcome.State.START,
                        com.ixmeto.rtd.enabler.types.Outcome.Code.DENIED_PARAMETER_VALIDATION,
                        "Product name null");
            }
            if (null == storedUseProduct.storedUses) {
                outcome = new com.ixmeto.rtd.enabler.types.Outcome(
                        com.ixmeto.rtd.enabler.types.Outcome.State.START,
                        com.ixmeto.rtd.enabler.types.Outcome.Code.DENIED_PARAMETER_VALIDATION,
                        "Number of stored uses null");
                return outcome;
            }
            // This last check falls through to the shared return, which yields null when the
            // identifier is present.
            if (null == storedUseProduct.identifier) {
                outcome = new com.ixmeto.rtd.enabler.types.Outcome(
                        com.ixmeto.rtd.enabler.types.Outcome.State.START,
                        com.ixmeto.rtd.enabler.types.Outcome.Code.DENIED_PARAMETER_VALIDATION,
                        "Product Identifier null");
            }
        }
        return outcome;

    }

    /**
     * Subclassing keeps the stored-use fields inside the same Product element as the name and
     * params; the private constructor is reachable from the outer class, which creates one
     * instance per request.
     */
    static final class StoredUseProduct extends com.ixmeto.rtd.enabler.types.request.Product {

        @org.simpleframework.xml.Element
        private java.lang.String identifier;

        @org.simpleframework.xml.Element
        private java.lang.Integer storedUses;

        private static final long serialVersionUID = 1L;

        private StoredUseProduct() {
            identifier = null;
            storedUses = null;
        }

    }

}
