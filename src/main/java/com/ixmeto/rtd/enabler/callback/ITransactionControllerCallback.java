package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

/**
 * Told by the transaction controller how an operation ended.
 */
public interface ITransactionControllerCallback {

	void onComplete(Outcome outcome);

	/**
	 * Status queries are answered with the server's response message instead of an Outcome.
	 */
	void onQueryComplete(ResponseMessage response);
}
