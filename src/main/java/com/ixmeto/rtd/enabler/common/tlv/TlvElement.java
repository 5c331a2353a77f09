/*
 * A parsed tag-length-value record, holding one tag byte and its data bytes.
 */
package com.ixmeto.rtd.enabler.common.tlv;

import java.util.List;

public interface TlvElement {
	
	byte getTag();
	
	byte[] getData();
	
	void assertLength(int length);
	
	byte asByte();
	
	List<TlvElement> asBlocks();
}
