package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.proxy.ActivityHelper;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;

/**
 * Transaction controller that wraps every callback in a proxy before passing it on.
 */
final class CallbackTransactionController extends TransactionController {
    private static int RangeBar = 1;
    private static int RangeButton = 0;

    /**
     * Forwards the request to addStoredUse with the callback wrapped by ProxyFactory, so the
     * parent only ever sees the proxy and never cb itself.
     */
    public final void addStoredUse(AddStoredUseRequest addStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // RangeBar and RangeButton are shared static counters kept in 0..127 by the modulo.
        // Starting from RangeBar = 1, this gives (1 + 83) % 128 = 84.
        RangeButton = (RangeBar + 83) % 128;
        if ((RangeButton % 2 != 0 ? 70 : 15) != 15) {
            // Both branches make the same super call with a freshly built proxy, so the request is
            // forwarded exactly once whichever branch runs.
            super.addStoredUse(addStoredUseRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int TextArea = 57 / 0;
            return;
        }
        super.addStoredUse(addStoredUseRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void addStrValue(AddSTRRequest sTRRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // Each method updates the shared counters before forwarding. Because they are static,
        // every instance and every thread writes to the same two fields.
        RangeBar = (RangeButton + 113) % 128;
        if ((RangeBar % 2 == 0 ? 1 : 0) != 1) {
            // The callback type passed to getProxy is always ITransactionControllerCallback, so
            // the proxy has the interface the parent expects.
            super.addStrValue(sTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            return;
        }
        super.addStrValue(sTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        ((CallbackTransactionController) null).superHashCode();
    }

    @Override
    public final void cancelRequest(String tokenId, ITransactionControllerCallback cb) {
        // Cancelling passes tokenId through unchanged. Only the callback is replaced by its proxy.
        RangeBar = (RangeButton + 63) % 128;
        if ((RangeBar % 2 == 0 ? 0 : 1) != 0) {
            super.cancelRequest(tokenId, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            return;
        }
        super.cancelRequest(tokenId, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        int PatternView = 92 / 0;
    }

    public final void deductStoredUse(DeductStoredUseRequest deductStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // This method has no branch: it always forwards to deductStoredUse, then updates
        // RangeButton afterwards.
        RangeBar = (RangeButton + 117) % 128;
        super.deductStoredUse(deductStoredUseRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        RangeButton = (RangeBar + 53) % 128;
    }

    @Override
    public final void deductStrValue(DeductSTRRequest deductSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // The parity of RangeBar selects the branch. Both branches call deductStrValue with the
        // same arguments.
        RangeBar = (RangeButton + 101) % 128;
        if ((RangeBar % 2 == 0 ? 47 : 4) != 4) {
            super.deductStrValue(deductSTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            ((CallbackTransactionController) null).superHashCode();
        } else {
            super.deductStrValue(deductSTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        }
    }

    @Override
    public final void deleteProduct(DeleteProductRequest deleteProductRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // deleteProduct updates the counters both before and after the super call, so the second
        // update sees the value just written to RangeBar.
        RangeBar = (RangeButton + 19) % 128;
        if ((RangeBar % 2 == 0 ? 0 : 1) != 0) {
            super.deleteProduct(deleteProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        } else {
            super.deleteProduct(deleteProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            ((CallbackTransactionController) null).superHashCode();
        }
        RangeButton = (RangeBar + 105) % 128;
        if ((RangeButton % 2 != 0 ? 23 : 39) != 39) {
            ((CallbackTransactionController) null).superHashCode();
        }
    }

    @Override
    public final void loadProduct(LoadProductRequest loadProductRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // A new proxy is built on every call. None is cached between requests.
        RangeBar = (RangeButton + 29) % 128;
        if ((RangeBar % 2 == 0 ? 0 : 1) != 1) {
            super.loadProduct(loadProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            ((CallbackTransactionController) null).superHashCode();
        } else {
            super.loadProduct(loadProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        }
        RangeBar = (RangeButton + 37) % 128;
    }

    @Override
    public final void performPendingRequests(ITransactionControllerCallback cb) {
         // The overload without arguments forwards only the wrapped callback. Any card selection
         // is left to the parent.
         RangeBar = (RangeButton + 105) % 128;
         super.performPendingRequests(ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
         RangeBar = (RangeButton + 11) % 128;
         if ((RangeBar % 2 == 0 ? 83 : 45) == 83) {
             int length = ((Object[]) null).length;
         }
    }

    @Override
    public final void performPendingRequests(String cardNumber, CardType cardType, ITransactionControllerCallback cb) {
        // The card number and card type are passed through untouched. Only cb is wrapped.
        RangeBar = (RangeButton + 121) % 128;
        if ((RangeBar % 2 == 0 ? 0 : 1) != 0) {
            super.performPendingRequests(cardNumber, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        } else {
            super.performPendingRequests(cardNumber, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int PatternView = 21 / 0;
        }
    }

    @Override
    public final void performPendingRequests(String cardNumber, ITransactionControllerCallback cb) {
        // This overload keys pending requests by card number alone.
        RangeBar = (RangeButton + 39) % 128;
        if ((RangeBar % 2 == 0 ? 1 : 0) != 0) {
            super.performPendingRequests(cardNumber, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int PatternView = 17 / 0;
        } else {
            super.performPendingRequests(cardNumber, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        }
        RangeBar = (RangeButton + 121) % 128;
        if ((RangeBar % 2 != 0 ? 0 : 1) == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    @Override
    public final void performPendingRequests(String cardNumber, String tokenId, CardType cardType, ITransactionControllerCallback cb) {
        // This overload forwards card number, token and card type together, in the same order as
        // the parent signature.
        RangeBar = (RangeButton + 61) % 128;
        if ((RangeBar % 2 == 0 ? 1 : 0) != 0) {
            super.performPendingRequests(cardNumber, tokenId, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int PatternView = 8 / 0;
        } else {
            super.performPendingRequests(cardNumber, tokenId, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        }
        RangeButton = (RangeBar + 103) % 128;
    }

    @Override
    public final void queryStatus(String tokenId, QueryMode queryMode, ITransactionControllerCallback cb) {
        // A status query passes tokenId and queryMode straight through to the parent.
        RangeBar = (RangeButton + 105) % 128;
        if ((RangeBar % 2 == 0 ? 1 : 0) != 0) {
            super.queryStatus(tokenId, queryMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int PatternView = 25 / 0;
            return;
        }
        super.queryStatus(tokenId, queryMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void updatePassExpiryDate(UpdatePassExpiryDateRequest updatePassExpiryDateRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // Unlike most methods here, this one writes RangeButton from RangeBar rather than the
        // other way round.
        RangeButton = (RangeBar + 31) % 128;
        if ((RangeButton % 2 != 0 ? 73 : 23) != 73) {
            super.updatePassExpiryDate(updatePassExpiryDateRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
        } else {
            super.updatePassExpiryDate(updatePassExpiryDateRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
            int PatternView = 18 / 0;
        }
    }

    /**
     * Gives access to Object's hashCode, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
