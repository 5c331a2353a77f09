package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.types.response.ResponseMessage.RequestOutcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Where one request stands on the server: its Outcome and RequestId elements, each null when
 * absent.
 */
@Root( name = "StatusResponse" )
public class StatusResponse implements Serializable {
    private static final long serialVersionUID = 1;
    
    @Element( required = false )
    private RequestOutcome outcome;
    @Element( required = false )
    private String requestId;
    
    public RequestOutcome getOutcome() {
        RequestOutcome ret = this.outcome;
        return ret;
    }
    
    public String getRequestId() {
        String ret = this.requestId;
        return ret;
    }
}
