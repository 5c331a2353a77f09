package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of the {@link ITransactionController} interface.
 *
 */
public class TransactionController implements ITransactionController {

    /** A thread that will modify a card (load, delete or update a product or its stored values). */
    final class ModifyRequestThread extends OperationThread {
        private final ITransactionControllerCallback callback;
        private final DownloadMode mode;
        private final ModifyRequest request;
        private final CardOperation engine;

        public ModifyRequestThread(final CardOperation engine, final DownloadMode mode,
                final ITransactionControllerCallback callback, final ModifyRequest request) {
            this.callback = callback;
            this.mode = mode;
            this.engine = engine;
            this.request = request;
        }

        @Override
        public final void run() {
            // The engine call must return (not throw) for the running flag to be cleared; an
            // unchecked exception here would leave the flag set and block every later operation.
            final Outcome outcome = engine.modify(mode, callback, request);
            // The flag is cleared before the callback so that the callback can itself start a new
            // operation without getting an IllegalStateException.
            running.set(false);

            callback.onComplete(outcome);
        }
    }

    /** A thread that will query the server for an updated status of a request. */
    final class QueryStatusThread extends OperationThread {
        private final ITransactionControllerCallback callback;
        private final QueryMode mode;
        private final String requestId;

        public QueryStatusThread(final ITransactionControllerCallback callback, final QueryMode mode,
                final String requestId) {
            this.callback = callback;
            this.mode = mode;
            this.requestId = requestId;
        }

        /**
         * Both the success and the RTDEException paths clear the running flag before notifying, so
         * a callback may chain another operation.
         */
        @Override
        public final void run() {
            try {
                // Uses the outer controller's engine, unlike the other threads which take it as a
                // constructor argument.
                ResponseMessage response = engine.queryStatus(requestId, mode, callback);
                running.set(false);

                callback.onQueryComplete(response);
            } catch (RTDEException e) {
                running.set(false);

                // A failed query is reported through onComplete with the exception's outcome, not
                // through onQueryComplete.
                callback.onComplete(e.getOutcome());
            }
        }
    }

    /**
     * Base class for threads that carry out card operations. The class ensures that two operations
     * do not start concurrently.
     */
    abstract static class OperationThread extends Thread {
        /** Shared flag to indicate if an operation is running. */
        protected static final AtomicBoolean running = new AtomicBoolean();

        /**
         * The flag is claimed while the thread is being constructed, on the caller's thread, so a
         * second request fails at once in the caller with IllegalStateException rather than later
         * in the background.
         */
        public OperationThread() {
            // Only one OperationThread of any subclass can exist between construction and the end
            // of its run, because the flag is static and shared by all subclasses.
            if ((running.compareAndSet(false, true)) == true) {

            } else {

                // A thread that throws here never claimed the flag, so the operation already
                // running is not affected.
                throw new IllegalStateException("An operation is already running");
            }
        }
    }

    /**
     * Thread that in the background tries to perform pending requests for a specific card or any
     * connected card.
     */
    final class PendingRequestsThread extends OperationThread {
        private final String cardId;
        private final CardType cardType;
        private final String filter;
        private final ITransactionControllerCallback callback;
        private final CardOperation engine;

        /**
         * Create a thread that will perform pending requests for either a specific card or any
         * connected card.
         * 
         * @param engine
         *            Logical operation implementation.
         * @param callback
         *            Callbacks that we use when operation completes.
         * @param cardId
         *            Optional card target of the requests, null indicates any connected card.
         * @param cardType
         *            Optional type of the identified card, null indicates any available type.
         * @param filter
         *            An optional filter that indicates which pending requests to query. If this
         *            parameter is null, no additional filtering criteria will be added.
         */
        public PendingRequestsThread(final CardOperation engine,
                final ITransactionControllerCallback callback, final String cardId,
                final CardType cardType, final String filter) {
            super();

            this.callback = callback;
            this.cardId = cardId;
            this.cardType = cardType;
            this.filter = filter;
            this.engine = engine;
        }

        @Override
        public final void run() {
            // Null cardId, cardType or filter widen the search instead of narrowing it.
            final Outcome outcome = engine.performPending(callback, cardId, cardType, filter);
            // Cleared before the callback so the callback may start another operation.
            running.set(false);
            callback.onComplete(outcome);
        }
    }
    /** Logical operation implementation that this class wraps. */
    private final CardOperation engine;

    /**
     * Protected so that instances come through getInstance, which delegates to ConfigManager.
     */
    protected TransactionController() {
        engine = new CardOperation();
    }

    /**
     * Retrieve an instance of the implementation.
     * 
     * @return Implementation.
     */
    public static ITransactionController getInstance() {
        return ConfigManager.getInstance().getTransactionControllerInstance();
    }

    @Override
    public void addStoredUse(final AddStoredUseRequest request, final DownloadMode mode,
            final ITransactionControllerCallback callback) {
        // Every public operation starts a new thread. It throws IllegalStateException in the
        // caller if another operation has not yet cleared the shared running flag.
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void addStrValue(final AddSTRRequest request, final DownloadMode mode,
            final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void cancelRequest(final String callbackId,
            final ITransactionControllerCallback callback) {
        // The callback id is passed on as the request id to cancel.
        final CancelRequestThread thread = new CancelRequestThread(callback, callbackId);
        thread.start();
    }

    @Override
    public void deductStoredUse(final DeductStoredUseRequest request,
            final DownloadMode mode, final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void deductStrValue(final DeductSTRRequest request, final DownloadMode mode,
            final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void deleteProduct(final DeleteProductRequest request, final DownloadMode mode,
            final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void loadProduct(final LoadProductRequest request, final DownloadMode mode,
            final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }

    @Override
    public void performPendingRequests(final ITransactionControllerCallback callback) {
        // Null card, type and filter mean any connected card, any type and no extra filtering.
        final PendingRequestsThread thread =
                new PendingRequestsThread(engine, callback, null, null, null);
        thread.start();
    }

    @Override
    public void performPendingRequests(final String cardId, final CardType cardType,
            final ITransactionControllerCallback callback) {
        final PendingRequestsThread thread =
                new PendingRequestsThread(engine, callback, cardId, cardType, null);
        thread.start();
    }

    @Override
    public void performPendingRequests(final String activityState,
            final ITransactionControllerCallback callback) {
        // The activity state is used as the pending-request filter.
        final PendingRequestsThread thread =
                new PendingRequestsThread(engine, callback, null, null, activityState);
        thread.start();
    }

    @Override
    public void performPendingRequests(final String activityState, final String cardId,
            final CardType cardType, final ITransactionControllerCallback callback) {
        final PendingRequestsThread thread =
                new PendingRequestsThread(engine, callback, cardId, cardType, activityState);
        thread.start();
    }

    @Override
    public void queryStatus(final String requestId, final QueryMode mode,
            final ITransactionControllerCallback callback) {
        final QueryStatusThread thread = new QueryStatusThread(callback, mode, requestId);
        thread.start();
    }

    @Override
    public void updatePassExpiryDate(final UpdatePassExpiryDateRequest request,
            final DownloadMode mode, final ITransactionControllerCallback callback) {
        final ModifyRequestThread thread = new ModifyRequestThread(engine, mode, callback, request);
        thread.start();
    }


    /**
     * Thread that will carry out a cancel request operation with the back-end server. Runs the
     * actual cancel method with OperationThread, which is the common super-class for threads that
     * carry out RTDE operations.
     */
    final class CancelRequestThread extends OperationThread {
        private final ITransactionControllerCallback callback;
        private final String requestId;

        public CancelRequestThread(final ITransactionControllerCallback callback,
                final String requestId) {
            this.callback = callback;
            this.requestId = requestId;
        }

        @Override
        public final void run() {
            final Outcome outcome = engine.cancelRequest(callback, requestId);
            // Cleared before the callback so the callback may start another operation.
            running.set(false);

            callback.onComplete(outcome);
        }
    }
}
