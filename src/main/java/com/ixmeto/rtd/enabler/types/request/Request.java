package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import java.io.Serializable;

/**
 * A request that {@link RequestMessage} carries to the ticketing server.
 */
public interface Request extends Serializable {

	/**
	 * Checks the request before it is sent.
	 * 
	 * @return A DENIED outcome naming the first problem found, or null when the request is valid.
	 */
	Outcome validate();
}
