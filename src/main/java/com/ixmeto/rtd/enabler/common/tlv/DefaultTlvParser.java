package com.ixmeto.rtd.enabler.common.tlv;

import com.ixmeto.rtd.enabler.ReflectiveTag;

import java.util.ArrayList;
import java.util.List;

public final class DefaultTlvParser implements TlvParser {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ixmeto.rtd.enabler.common.tlv.TlvParser#parse(byte[], int)
	 */
	@Override
	public final List<TlvElement> parse(byte[] data, int position) {

		// Elements will be returned here.
		List<TlvElement> elements = new ArrayList<TlvElement>();

		// Each element is one tag byte, one unsigned length byte, then that many data bytes.
		int i = position;
		while (i < data.length) {

			// Tag and length bytes must both be present.
			if (data.length - i < 2) {
				// A lone trailing byte is dropped without error.
				break;
			}

			// Tag byte.
			byte tag = data[i++];

			// Length byte (unsigned).
			int len = data[i++] & 0xFF;

			// Stop if the declared length runs past the end of the buffer.
			if (len > data.length - i) {
				// A truncated final element ends parsing; elements read before it are still
				// returned.
				break;
			}

			// Actual data.
			byte[] datum = new byte[len];
			// Copied so each element owns its data apart from the source buffer.
			System.arraycopy(data, i, datum, 0, len);

			// Add new reflective tag.
			elements.add(new ReflectiveTag(this, tag, datum));

			// Position i at start of next tag.
			i += len;
		}

		return elements;
	}

}
