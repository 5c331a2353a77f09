package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Detects ITSO cards and reads their products.
 */
public interface IITSOFramework {

	/**
	 * Reports cards presented to the given readers (all readers when none are named) to the
	 * callback; the last one detected becomes the current card.
	 */
	void detectCard(IDetectCardCallback callback, boolean returnPartiallySupportedProducts, String... readerNames);

	/**
	 * Reads the products of the given directory entries (all when none are given) from the current
	 * card.
	 */
	void getProducts(IITSOFrameworkCallback callback, DirEntry... dirEntries);

	/**
	 * Reads the products of the current card whose type, sub-type and owner are in the filters (a
	 * null or empty filter lets all through).
	 */
	void searchProducts(IITSOFrameworkCallback callback, int[] assetFilter, int[] productFilter, int[] serviceFilter);
}
