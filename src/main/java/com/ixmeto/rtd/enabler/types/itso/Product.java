package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

/**
 * Anything read from a card through a directory entry: an IPE or a cyclic log.
 */
public interface Product extends Serializable {

	/**
	 * @return the directory entry this product was read through
	 */
	DirEntry getDirEntry();
}
