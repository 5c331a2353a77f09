/*
 * Holds the card ID, card type and optional request ID shared by the add and load requests, and
 * performs their common validation. Subclasses add their own product content through addParam and
 * extend validate(), calling this version first so card errors are reported before product errors.
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Order(elements = { "RequestId", "CardId", "CardType" })
public abstract class ModifyRequest implements
        com.ixmeto.rtd.enabler.types.request.Request {

    public void setRequestId(java.lang.String requestId) {
        this.requestId = requestId;

    }

    public java.lang.String getCardId() {
        java.lang.String result = cardId;
        return result;

    }

    public com.ixmeto.rtd.enabler.CardType getCardType() {
        com.ixmeto.rtd.enabler.CardType result = cardType;
        return result;

    }

    public java.lang.String getRequestId() {
        return requestId;

    }

    // Subclasses narrow the return type to themselves so param calls chain with their own setters.
    public abstract com.ixmeto.rtd.enabler.types.request.ModifyRequest addParam(java.lang.String name, java.lang.Object value);

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        // Card type is checked before card ID, so a request missing both reports only "Card type
        // null".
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
            return result;
        }
        return null;

    }

    private static final long serialVersionUID = 1L;

    @org.simpleframework.xml.Element
    protected java.lang.String cardId;

    @org.simpleframework.xml.Element
    protected com.ixmeto.rtd.enabler.CardType cardType;

    // Optional in the XML and not checked by validate().
    @org.simpleframework.xml.Element(required = false)
    private java.lang.String requestId;

    protected ModifyRequest() {
        cardId = null;
        // A subclass built with no arguments therefore starts with type ITSO and a null card ID,
        // and fails validation until setCardId is called.
        cardType = com.ixmeto.rtd.enabler.CardType.ITSO;
    }

}
