package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.List;

/**
 * Told by the ITSO framework the products it read, or why it could not read them.
 */
public interface IITSOFrameworkCallback {

	void onProductsRetrieved(List<Product> products);

	/**
	 * Gets the whole Outcome, so the state and the message come with the code.
	 */
	void onError(Outcome outcome);
}
