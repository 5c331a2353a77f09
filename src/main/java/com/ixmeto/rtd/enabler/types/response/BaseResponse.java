/*
 * Holds the optional fields shared by per-product response elements read from XML, and turns some
 * of their raw text into typed values when read. Strings are stored as received. The date and the
 * two download fields are parsed only when their getters are called, so a bad value shows up as
 * null or UNKNOWN rather than failing deserialization.
 */
package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.DownloadFailureReason;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.LastDownloadOutcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage.RequestOutcome;

import org.simpleframework.xml.Element;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

public abstract class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @Element( required = false )
    private String creatingIsamId;

    @Element( required = false )
    private String creatingIsamSeqNum;

    @Element( required = false )
    private String downloadOutcome;

    @Element( required = false )
    private String reason;

    @Element( required = false )
    private String productId;

    @Element( required = false )
    private String dts;

    @Element( required = false )
    private String requestOriginator;

    @Element( required = false )
    private String requestId;
    @Element( required = false )
    private RequestOutcome outcome;

    public String getCreatingIsamId() {
        String ret = creatingIsamId;
        return ret;
    }

    public String getCreatingIsamSeqNum() {
        String ret = creatingIsamSeqNum;
        return ret;
    }

    /**
     * Parses dts on every call; a ParseException is printed to standard error and yields null, so
     * callers must handle a null Calendar.
     */
    public Calendar getDateTime() {
        try {
            Calendar ret = CalendarUtils.parseRTDDateWithTime(this.dts);
            return ret;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Enum.valueOf needs an exact, case-sensitive constant name; a null reason throws
     * NullPointerException and an unmatched one throws IllegalArgumentException, and both map to
     * UNKNOWN, so reason "x" gives UNKNOWN.
     */
    public DownloadFailureReason getLastDownloadFailureReason() {
        DownloadFailureReason ret;
        try {
            ret = DownloadFailureReason.valueOf(this.reason);
        } catch (Exception ex) {
            return DownloadFailureReason.UNKNOWN;
        }
        return ret;
    }

    /**
     * Uses the same mapping as the failure reason: null or unmatched downloadOutcome text yields
     * UNKNOWN.
     */
    public LastDownloadOutcome getLastDownloadOutcome() {
        LastDownloadOutcome ret;
        try {
            ret = LastDownloadOutcome.valueOf(this.downloadOutcome);
        } catch (Exception ex) {
            return LastDownloadOutcome.UNKNOWN;
        }
        return ret;
    }

    public RequestOutcome getOutcome() {
        RequestOutcome ret = this.outcome;
        return ret;
    }

    public String getProductId() {
        String ret = this.productId;
        return ret;
    }

    public String getRequestId() {
        String ret = this.requestId;
        return ret;
    }

    public String getRequestOriginator() {
        String ret = this.requestOriginator;
        return ret;
    }
}
