package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One 5-byte entry of an ITSO directory, remembered with its position in the directory.
 */
public abstract class DirEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The five raw bytes of the entry. */
	protected final byte[] entry;

	private final int index;

	protected DirEntry(byte[] data, int offset, int index) {
		// The bytes are copied, so later changes to data don't reach the entry; an entry running
		// past the end of data is zero-padded, and an offset past the end throws.
		this.entry = Arrays.copyOfRange(data, offset, offset + 5);
		this.index = index;
	}

	/**
	 * Reads an unsigned field of the entry, bit 0 being the most significant bit of byte 0.
	 */
	protected final long bits(int first, int count) {
		long all = 0;
		for (byte b : entry) {
			all = (all << 8) | (b & 0xFF);
		}
		// The five bytes are packed into 40 bits first; bits(14, 5) shifts right by 21 and keeps
		// the low 5 bits.
		return (all >>> (40 - first - count)) & ((1L << count) - 1);
	}

	/**
	 * @return the position of this entry in the directory, from 0
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the first sector of the product this entry points to
	 */
	public abstract int getIPEStartingSector();

	/**
	 * @return the product type
	 */
	public abstract short getTYP();

	public byte[] getRawEntry() {
		return entry.clone();
	}

	@Override
	public int hashCode() {
		// The index is part of equality, so the same bytes at two positions are two different
		// entries.
		return 31 * Arrays.hashCode(entry) + index;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only with the exact same class, so entries of different subclasses are never
		// equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		DirEntry other = (DirEntry) obj;
		return index == other.index && Arrays.equals(entry, other.entry);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [index=" + index + ", TYP=" + getTYP() + ", entry=0x"
				+ ByteUtils.byteArrayToString(entry) + "]";
	}
}
