/*
 * Turns a byte buffer, read from a given start offset, into tag-length-value elements.
 */
package com.ixmeto.rtd.enabler.common.tlv;

import java.util.List;

public interface TlvParser {
	
	List<TlvElement> parse(byte[] data, int position);
	
}
