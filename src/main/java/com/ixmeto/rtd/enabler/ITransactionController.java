/*
 * Declares the card operations the enabler runs through the ticketing server. Seven of them take a
 * request object with a DownloadMode, and the rest cancel a request, query a status or run pending
 * requests, each reporting through the same callback type.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;

/**
 * Changes cards through the ticketing server and asks it about requests. Each call returns at once
 * and reports to its callback when done; a second call while one runs throws
 * IllegalStateException.
 */
public interface ITransactionController {

	/**
	 * Like the other request-object operations, this takes a DownloadMode next to its request.
	 */
	void addStoredUse(AddStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	void addStrValue(AddSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	/**
	 * Takes a bare request id and no DownloadMode.
	 */
	void cancelRequest(String requestId, ITransactionControllerCallback callback);

	void deductStoredUse(DeductStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	void deductStrValue(DeductSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	void deleteProduct(DeleteProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	void loadProduct(LoadProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

	/**
	 * Takes neither a card nor an activity state; the other three overloads add an activity state,
	 * a card id with its CardType, or both.
	 */
	void performPendingRequests(ITransactionControllerCallback callback);

	void performPendingRequests(String cardId, CardType cardType, ITransactionControllerCallback callback);

	void performPendingRequests(String activityState, ITransactionControllerCallback callback);

	void performPendingRequests(String activityState, String cardId, CardType cardType, ITransactionControllerCallback callback);

	/**
	 * In the CM query modes the id names a card rather than a request, as QueryMode describes.
	 */
	void queryStatus(String requestId, QueryMode mode, ITransactionControllerCallback callback);

	void updatePassExpiryDate(UpdatePassExpiryDateRequest request, DownloadMode mode, ITransactionControllerCallback callback);
}
