package com.ixmeto.rtd.enabler.types.request;

/**
 * Fixes the order of the shared elements in the XML output.
 */
@org.simpleframework.xml.Order(elements = { "RequestId", "CardId", "CardType" })
public abstract class ModifyRequest implements
        com.ixmeto.rtd.enabler.types.request.Request {

    public void setRequestId(java.lang.String requestId) {
        int step = modifyFlowCounter + 97;
        modifyFlowState = step % 128;
        int parity = step % 2;
        this.requestId = requestId;
        int nextStep = modifyFlowCounter + 49;
        modifyFlowState = nextStep % 128;
        int nextParity = nextStep % 2;

    }

    public java.lang.String getCardId() {
        int step = modifyFlowState + 91;
        modifyFlowCounter = step % 128;
        int parity = step % 2;
        java.lang.String result = cardId;
        int nextStep = modifyFlowState + 37;
        modifyFlowCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;

    }

    public com.ixmeto.rtd.enabler.CardType getCardType() {
        int step = modifyFlowState + 83;
        modifyFlowCounter = step % 128;
        int parity = step % 2;
        com.ixmeto.rtd.enabler.CardType result = cardType;
        int nextStep = modifyFlowState + 109;
        modifyFlowCounter = nextStep % 128;
        if ((nextStep % 2) == 0) {
            return result;
        }
        java.lang.Object obj = null;
        obj.hashCode();
        return result;

    }

    public java.lang.String getRequestId() {
        int step = modifyFlowState + 23;
        modifyFlowCounter = step % 128;
        if ((step % 2) != 0) {
            java.lang.String result = requestId;
            java.lang.Object obj = null;
            obj.hashCode();
            return result;
        } else {
            return requestId;
        }

    }

    public abstract com.ixmeto.rtd.enabler.types.request.ModifyRequest addParam(java.lang.String name, java.lang.Object value);

    // The card type is checked before the card ID, so when both are missing only "Card type null"
    // is reported.
    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        int step = modifyFlowCounter + 11;
        modifyFlowState = step % 128;
        int parity = step % 2;
        if (null == cardType) {
            return new com.ixmeto.rtd.enabler.types.Outcome(
                    com.ixmeto.rtd.enabler.types.Outcome
                            .State.START,
                    com.ixmeto.rtd.enabler.types.Outcome
                            .Code.DENIED_PARAMETER_VALIDATION,
                    "Card type null");
        }
        if (null == cardId) {
            com.ixmeto.rtd.enabler.types.Outcome result = new com.ixmeto.rtd.enabler.types.Outcome(
                    com.ixmeto.rtd.enabler.types.Outcome
                            .State.START,
                    com.ixmeto.rtd.enabler.types.Outcome
                            .Code.DENIED_PARAMETER_VALIDATION,
                    "Card ID null");
            int nextStep = modifyFlowCounter + 43;
            modifyFlowState = nextStep % 128;
            if ((nextStep % 2) == 0) {
                int quotient = 92 / 0;
                return result;
            } else {
                return result;
            }
        }
        return null;

    }

    private static final long serialVersionUID = 1L;

    // Step counters for the parity checks in the methods above
    private static int modifyFlowState = 1;

    private static int modifyFlowCounter;

    // Fields are protected so subclass constructors can set them directly.
    @org.simpleframework.xml.Element
    protected java.lang.String cardId;

    @org.simpleframework.xml.Element
    protected com.ixmeto.rtd.enabler.CardType cardType;

    @org.simpleframework.xml.Element(required = false)
    private java.lang.String requestId;

    // Card type defaults to ITSO, so only the card ID must be supplied for the base checks to
    // pass.
    protected ModifyRequest() {
        cardId = null;
        cardType = com.ixmeto.rtd.enabler.CardType.ITSO;
    }

}
