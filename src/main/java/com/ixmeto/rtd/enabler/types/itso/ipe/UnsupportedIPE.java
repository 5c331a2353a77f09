/*
 * Keeps an IPE whose type has no dedicated parser as its raw sector arrays. The header comes from
 * the first sector, and the instance ID and seal come from a buffer built by ByteUtils.concat.
 * getData and toString render the sectors as strings.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an IPE of a type that is not supported, kept as its raw sectors.
 */
public class UnsupportedIPE extends IPE {

	private static final long serialVersionUID = 1L;

	private final List<byte[]> sectors;

	public UnsupportedIPE(IPEDirEntry parent, List<byte[]> sectors) {
		super(parent, sectors.get(0), 0);

		this.sectors = sectors;

		// The header length is scaled by four (6 becomes 24). The instance ID is read from the
		// start of the buffer and the seal from bytes 8 to 15, so the buffer needs at least 16
		// bytes.
		final byte[] dataAndInstance = ByteUtils.concat(super.getHeader().getLength() << 2, Integer.valueOf(0x10),
				sectors);
		instanceID = new IPEInstanceID(0, dataAndInstance);
		seal = new byte[8];
		System.arraycopy(dataAndInstance, 8, seal, 0, seal.length);
	}

	/**
	 * @return the data of all sectors, concatenated, as a string
	 */
	public String getData() {
		return ByteUtils.byteArrayToString(ByteUtils.concat(0, this.sectors));
	}

	public List<byte[]> getSectors() {
		// Copies the list but not the arrays, so the caller shares the sector bytes.
		return new ArrayList<byte[]>(this.sectors);
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();

		buf.append("Unsupported Type ");
		buf.append(super.getDirEntry().getTYP());
		buf.append(" IPE [dirEntry=");
		buf.append(super.getDirEntry());

		buf.append(", sectors=[");

		for (final byte[] sector : this.sectors) {
			buf.append(ByteUtils.byteArrayToString(sector));
			buf.append(",");
		}
		// drop the trailing separator
		buf.setLength(buf.length() - 1);

		buf.append("]");
		// The first bracket closes the sector list, the second the one opened before dirEntry.
		buf.append("]");
		return buf.toString();
	}
}
