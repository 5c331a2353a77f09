/*
 * Builds a Cancel request listing request IDs, written inline without a wrapping list element, and
 * validates that none of them is null.
 */
package com.ixmeto.rtd.enabler.types.request;

@org.simpleframework.xml.Root(name = "Cancel")
public class CancelRequest implements com.ixmeto.rtd.enabler.types.request.Request {

    @org.simpleframework.xml.ElementList(inline = true)
    java.util.List<java.lang.String> requestIds = null;

    private static final long serialVersionUID = 1L;

    public CancelRequest(java.lang.String... requestIds) {
        // Arrays.asList wraps the caller's array without copying, so passing no IDs gives an empty
        // list, which validate() accepts.
        this.requestIds =
                java.util.Arrays.asList(requestIds);
    }

    @java.lang.Override
    public com.ixmeto.rtd.enabler.types.Outcome validate() {
        if (requestIds != null) {
            if (!requestIds.contains(null))
                return null;
        }
        return new com.ixmeto.rtd.enabler.types.Outcome(
                com.ixmeto.rtd.enabler.types.Outcome.State.START,
                com.ixmeto.rtd.enabler.types.Outcome.Code.DENIED_PARAMETER_VALIDATION,
                "Request ID null");

    }

}
