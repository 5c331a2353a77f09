/*
 * Forwards every transaction request unchanged to the TransactionController parent and changes
 * only the callback, replacing the caller's object with what ActivityHelper.getProxy returns for
 * the ITransactionControllerCallback interface. Request objects, download and query modes, token
 * ids and card details pass straight through, so all request handling and result reporting stay in
 * the parent. This class only decides which callback object the parent will later call. Because
 * the class and all its overrides are final, no further subclass can skip the replacement.
 */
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

    public final void addStoredUse(AddStoredUseRequest addStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // Each method below follows the same pattern: arguments keep their original order, and
        // only the callback is swapped for the getProxy result before the parent call.
        super.addStoredUse(addStoredUseRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void addStrValue(AddSTRRequest addSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        super.addStrValue(addSTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void cancelRequest(String tokenId, ITransactionControllerCallback cb) {
        // The token id is passed on as given with no check here, so a null or unknown id is left
        // entirely to the parent.
        super.cancelRequest(tokenId, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    public final void deductStoredUse(DeductStoredUseRequest deductStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        super.deductStoredUse(deductStoredUseRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void deductStrValue(DeductSTRRequest deductSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        super.deductStrValue(deductSTRRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void deleteProduct(DeleteProductRequest deleteProductRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        super.deleteProduct(deleteProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void loadProduct(LoadProductRequest loadProductRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        super.loadProduct(loadProductRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void performPendingRequests(ITransactionControllerCallback cb) {
         // This is the no-filter overload of the four performPendingRequests overrides. Each
         // overload wraps the callback the same way, so a new overload added here must repeat the
         // getProxy call or the caller's callback would reach the parent unwrapped.
         super.performPendingRequests(ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void performPendingRequests(String cardNumber, CardType cardType, ITransactionControllerCallback cb) {
        // The card number and card type are forwarded untouched, and neither is validated in this
        // class.
        super.performPendingRequests(cardNumber, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void performPendingRequests(String activityState, ITransactionControllerCallback cb) {
        // This overload filters pending requests by activity state alone.
        super.performPendingRequests(activityState, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void performPendingRequests(String activityState, String cardId, CardType cardType, ITransactionControllerCallback cb) {
        // This overload forwards activity state, card id and card type together, in the same order as
        // the parent signature.
        super.performPendingRequests(activityState, cardId, cardType, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void queryStatus(String tokenId, QueryMode queryMode, ITransactionControllerCallback cb) {
        // queryStatus takes a QueryMode instead of a DownloadMode but otherwise has its callback
        // replaced exactly like the request methods.
        super.queryStatus(tokenId, queryMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }

    @Override
    public final void updatePassExpiryDate(UpdatePassExpiryDateRequest updatePassExpiryDateRequest, DownloadMode downloadMode, ITransactionControllerCallback cb) {
        // Same swap as the other request methods; the request object itself is not inspected.
        super.updatePassExpiryDate(updatePassExpiryDateRequest, downloadMode, ActivityHelper.getProxy(ITransactionControllerCallback.class, cb));
    }
}
