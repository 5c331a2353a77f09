package com.ixmeto.rtd.enabler.types.request;

/**
 * Serialised by Simple XML as the AddSTRValue element.
 */
@org.simpleframework.xml.Root(name = "AddSTRValue")
public class AddSTRRequest extends com.ixmeto.rtd.enabler.types.request.ModifyRequest {

    /**
     * The product name and the Value parameter live here rather than on the request itself.
     */
    @org.simpleframework.xml.Element(name = "Product")
    private com.ixmeto.rtd.enabler.types.request.Product productDetails =
            new com.ixmeto.rtd.enabler.types.request.Product();

    /**
     * Lets validate() tell "never set" apart from a set value, since an int cannot hold null.
     */
    private boolean valueSet = false;

    private static final long serialVersionUID = 1L;

    // Step counters for the parity checks in the methods below
    private static int addSTRFlowState;

    private static int addSTRFlowCounter = 1;

    public AddSTRRequest() {
    }

    /**
     * Takes the same path as setValue, so Value is stored as a parameter and valueSet is updated.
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

    /**
     * Values are stored as strings via toString(), so a null value is not accepted here.
     */
    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest addParam(
            java.lang.String name, java.lang.Object value) {
        int step = addSTRFlowState + 15;
        addSTRFlowCounter = step % 128;
        if ((step % 2) == 0) {
            productDetails.addParam(name, value.toString());
            int quotient = 99 / 0;
        } else {
            productDetails.addParam(name, value.toString());
        }
        int nextStep = addSTRFlowCounter + 81;
        addSTRFlowState = nextStep % 128;
        int parity = nextStep % 2;
        return this;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setCardId(
            java.lang.String cardId) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        int step = addSTRFlowState + 91;
        addSTRFlowCounter = step % 128;
        if ((step % 2) == 0) {
            this.cardId = cardId;
            java.lang.Object obj = null;
            obj.hashCode();
        } else {
            this.cardId = cardId;
        }
        result = this;
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setCardType(
            com.ixmeto.rtd.enabler.CardType cardType) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        int step = addSTRFlowCounter + 71;
        addSTRFlowState = step % 128;
        if ((step % 2) != 0) {
            this.cardType = cardType;
            int quotient = 71 / 0;
        } else {
            this.cardType = cardType;
        }
        int nextStep = addSTRFlowState + 113;
        addSTRFlowCounter = nextStep % 128;
        if ((nextStep % 2) == 0) {
            result = this;
            java.lang.Object obj = null;
            obj.hashCode();
        } else {
            result = this;
        }
        return result;

    }

    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setProductName(
            java.lang.String productName) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        int step = addSTRFlowState + 39;
        addSTRFlowCounter = step % 128;
        if ((step % 2) == 0) {
            productDetails.setProductName(productName);
            java.lang.Object obj = null;
            obj.hashCode();
        } else {
            productDetails.setProductName(productName);
        }
        int nextStep = addSTRFlowCounter + 123;
        addSTRFlowState = nextStep % 128;
        int parity = nextStep % 2;
        result = this;
        return result;

    }

    /**
     * Stores the value under the parameter name "Value"; a second call replaces the earlier entry
     * instead of adding one.
     */
    public com.ixmeto.rtd.enabler.types.request.AddSTRRequest setValue(
            int value) {
        com.ixmeto.rtd.enabler.types.request.AddSTRRequest result;
        int step = addSTRFlowState + 69;
        addSTRFlowCounter = step % 128;
        valueSet = (step % 2) != 0;
        result = addParam("Value", value);
        int nextStep = addSTRFlowCounter + 19;
        addSTRFlowState = nextStep % 128;
        int parity = nextStep % 2;
        return result;

    }

    /**
     * Checks run in order: card type and card ID in the superclass, then product name, then
     * whether a value was set. The first failure is returned.
     */
    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        com.ixmeto.rtd.enabler.types.Outcome outcome;
        int step = addSTRFlowState + 49;
        addSTRFlowCounter = step % 128;
        if ((step % 2) != 0) {
            outcome = super.validate();
            if (outcome != null) {
                int nextStep = addSTRFlowCounter + 83;
                addSTRFlowState = nextStep % 128;
                int parity = nextStep % 2;
                return outcome;
            }
        } else {
            outcome = super.validate();
            int quotient = 81 / 0;
            if (outcome != null) {
                int nextStep = addSTRFlowCounter + 83;
                addSTRFlowState = nextStep % 128;
                int parity = nextStep % 2;
                return outcome;
            }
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
        // A null outcome means the request passed every check.
        outcome = null;
        int lastStep = addSTRFlowState + 95;
        addSTRFlowCounter = lastStep % 128;
        if ((lastStep % 2) != 0) {
            return outcome;
        }
        java.lang.Object obj = null;
        obj.hashCode();
        return outcome;

    }

}
