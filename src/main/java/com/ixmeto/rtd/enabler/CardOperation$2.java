package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

/**
 * Lookup tables mapping enum constants to switch case indices.
 */
final class CardOperation$2 {
    static final int[] $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome;
    static final int[] $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result;
    static final int[] $SwitchMap$com$ixmeto$rtd$enabler$DownloadMode;

    static {
        // Sized from the enum as loaded at run time, so constants added later simply keep entry 0.
        $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome = new int[ResponseMessage.UpdateOutcome.values().length];
        try {
            // NoSuchFieldError is swallowed so a constant removed from the enum leaves its slot
            // unset instead of failing class initialisation.
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_IN_PROGRESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ISRN_INVALID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_INVALID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_BLOCKED_ORIGINATOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_UNKNOWN_ORIGINATOR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_VGXREF_REQUIRED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_XML_INVALID.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNSUITABLE_FOR_CM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNKNOWN.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ALREADY_CARRIED_OUT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_REQUEST_ID_INVALID.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.REQUEST_DENIED_DUPLICATE_REQUEST_ID.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$types$response$ResponseMessage$UpdateOutcome[ResponseMessage.UpdateOutcome.UNKNOWN.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        // Numbering restarts at 1 for each enum; values are only meaningful within their own
        // table.
        $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result = new int[CardOperation.Result.values().length];
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_CORRUPT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_EXPIRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.CARD_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.COMPLETE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.ISAM_ALLOCATION_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.ISAM_ERROR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.NOT_ALL_REQUESTS_PERFORMED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.NO_TRANSACTION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.REPRESENT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.REQUEST_DETAILS_REQUIRED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$CardOperation$Result[CardOperation.Result.UNSPECIFIED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$ixmeto$rtd$enabler$DownloadMode = new int[DownloadMode.values().length];
        try {
            // With two modes the table is, for example, DOWNLOAD_ANY -> 1 and DOWNLOAD_SPECIFIC ->
            // 2, and a switch on DownloadMode branches by these numbers.
            $SwitchMap$com$ixmeto$rtd$enabler$DownloadMode[DownloadMode.DOWNLOAD_ANY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ixmeto$rtd$enabler$DownloadMode[DownloadMode.DOWNLOAD_SPECIFIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
