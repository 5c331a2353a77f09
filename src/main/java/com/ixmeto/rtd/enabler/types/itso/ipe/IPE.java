package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRDG;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.ValueRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Abstract class containing methods that are common to all types of IPE that are supported in the ITSO
 * specification.
 */
public abstract class IPE implements Product {

	private static final long serialVersionUID = 0L;

	private static final Logger logger = Logger.getLogger(IPE.class.getName());

	/**
	 * Number of bytes per block in the specification
	 */
	public static final int BYTES_PER_BLOCK = 4;

	/**
	 * Length of a DTS (always 3 bytes)
	 */
	public static final int DTS_LENGTH = 3;

	/**
	 * Length of a seal (always 8 bytes)
	 */
	public static final int SEAL_LENGTH = 8;

	/**
	 * The directory entry information for this product
	 */
	private final IPEDirEntry dirEntry;

	/**
	 * The header for the IPE
	 */
	protected Header header;

	/**
	 * The IIN (Issuer Identification Number) - this is optional; a default value is kept when it is not
	 * present in the product
	 */
	protected int iin = 633597; // 0x09aafd

	protected IPEInstanceID instanceID = null;

	/**
	 * Every IPE has a seal
	 */
	protected byte[] seal = null;

	/**
	 * Value record data groups - only present when the directory entry indicates a value group
	 */
	private List<VRDG> vrdgs = new ArrayList<VRDG>(2);

	/**
	 * Constructor to be used only from subclasses that won't parse the blocks from the product
	 * 
	 * @param dirEntry
	 *           the directory entry
	 */
	protected IPE(IPEDirEntry dirEntry) {
		this.dirEntry = dirEntry;
	}

	/**
	 * Constructor to be used only from subclasses to extract header information
	 * 
	 * @param product
	 *           the whole product stored as a byte array
	 * @param dirEntry
	 *           the directory entry
	 * @param offset
	 *           the offset within the blocks where to start looking for data
	 */
	protected IPE(IPEDirEntry dirEntry, byte[] product, int offset) {
		this.dirEntry = dirEntry;
		this.header = new Header(product, offset);
	}

	/**
	 * Copies the full product stored as a list of blocks and copies them to the full product stored as a byte
	 * array
	 * 
	 * @param blocks
	 *           the blocks to read
	 * @param full
	 *           the output stream to write the blocks to
	 * @param offset
	 *           the index of the block where to start looking for data
	 * @return the index of the first block after those used to build the full product
	 */
	private static int copyBlocks(List<byte[]> blocks, ByteArrayOutputStream full, int offset) {
		// The first block is always copied in full as 16 bytes, and the length field adds further
		// 4-byte blocks on top of it. For example, a first byte of 0x0C gives 3, so 16 + 4 * 3 =
		// 28 bytes are wanted.
		int bytesLeft, blockOffset = 16;

		// The same stream is reused for each value record group, so it is emptied before each
		// copy.
		full.reset();

		// the length in blocks is held in the upper six bits of the first byte
		bytesLeft = blockOffset + IPE.BYTES_PER_BLOCK * ((blocks.get(offset)[0] & 0xfc) >>> 2);

		// Whole blocks are copied, so the output can run past bytesLeft. The loop also stops
		// quietly when the list runs out, leaving a short product for the constructors to trip
		// over.
		while (full.size() < bytesLeft && offset < blocks.size()) {
			// this is a continuation block
			full.write(blocks.get(offset++), 0, blocks.get(offset - 1).length);
		}

		return offset;
	}

	/**
	 * Returns an IPE of the correct type
	 * 
	 * @param dirEntry
	 *           the directory entry
	 * @param blocks
	 *           the blocks from which to construct the IPE
	 * @return an IPE of the correct type
	 */
	public static IPE getInstance(IPEDirEntry dirEntry, List<byte[]> blocks) {
		if (!isSupported(dirEntry.getTYP())) {
			// non-supported IPE, so do nothing
			return new UnsupportedIPE(dirEntry, blocks);
		} else {
			// supported blocks, so assemble the full product
			ByteArrayOutputStream full = new ByteArrayOutputStream();
			IPE ipe = null;
			int offset = 0;

			try {
				// The product comes first and any value groups follow it. The returned offset is
				// the first block after the product.
				offset = copyBlocks(blocks, full, offset);

				logger.finer("Full IPE: " + ByteUtils.byteArrayToString(full.toByteArray()));

				switch (dirEntry.getTYP()) {
				case 2:
					ipe = new Type2(dirEntry, full.toByteArray(), 0);
					break;
				case 14:
					ipe = new Type14(dirEntry, full.toByteArray(), 0);
					break;
				case 16:
					ipe = new Type16(dirEntry, full.toByteArray(), 0);
					break;
				case 22:
					ipe = new Type22(dirEntry, full.toByteArray(), 0);
					break;
				case 23:
					ipe = new Type23(dirEntry, full.toByteArray(), 0);
					break;
				case 24:
					ipe = new Type24(dirEntry, full.toByteArray(), 0);
					break;
				case 27:
					ipe = new Type27(dirEntry, full.toByteArray(), 0);
					break;
				case 28:
					ipe = new Type28(dirEntry, full.toByteArray(), 0);
					break;
				case 29:
					ipe = new Type29(dirEntry, full.toByteArray(), 0);
					break;
				}

				// some IPEs have a value record group
				if (isSupported(dirEntry.getTYP()) && dirEntry.getHasValueGroup()) {
					logger.info("Type " + dirEntry.getTYP() + " IPE has value group");

					// Each pass consumes one length-prefixed group until no blocks remain. The
					// first group added is the one treated as newest by getNewestVRDG.
					while (offset < blocks.size()) {
						offset = copyBlocks(blocks, full, offset);
						// The group is built only after the switch assigns ipe. A type listed in
						// isSupported but missing from the switch would throw NullPointerException
						// here, which the catch below does not handle.
						ipe.vrdgs.add(new VRDG(dirEntry.getTYP(), 0, full.toByteArray()));
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// something in parsing the IPE has gone wrong
				logger.severe("Error parsing IPE, appears to be corrupt");
				logger.severe(OtherUtils.getStackTrace(e));

				// Short or malformed blocks show up as index errors in copyBlocks or in a subclass
				// constructor. Such a product is kept as a CorruptIPE instead of failing the whole
				// read.
				return new CorruptIPE(dirEntry, blocks);
			}

			return ipe;
		}
	}

	/**
	 * Indicates whether a type is supported or not
	 * 
	 * @param type
	 *           the type
	 * @return <code>true</code> if the <code>type</code> is supported and <code>false</code> otherwise
	 */
	public static boolean isSupported(short type) {
		// This list must match the cases in getInstance. A type added here alone reaches the
		// switch without building an IPE.
		switch (type) {
		// supported types
		case 2:
		case 14:
		case 16:
		case 22:
		case 23:
		case 24:
		case 27:
		case 28:
		case 29:
			return true;
		// any other type is not supported
		default:
			return false;
		}
	}

	/**
	 * Parses the IIN if present, followed by the instance ID and the seal
	 * 
	 * @param full
	 *           the product as a byte array
	 * @param offset
	 *           the offset within the product to start the search in
	 */
	protected final void parseInstanceIDAndSeal(byte[] full, int offset) {
		// check to see whether an IIN is present or not
		if (isIINPresent()) {
			// the IIN occupies the last three bytes of a block so that the instance ID starts on a block
			// boundary
			while ((offset + DTS_LENGTH) % 4 != 0) {
				// The offset is advanced until offset + 3 sits on a 4-byte boundary. For example,
				// offset 22 becomes 25, so the IIN fills 25 to 27 and the instance ID starts at
				// 28.
				offset++;
			}

			// read in the IIN
			iin = (full[offset++] & 0xFF) << 16;
			iin |= (full[offset++] & 0xFF) << 8;
			iin |= full[offset++] & 0xFF;
		} else {
			// skip to where the instance ID should always be present
			while (offset % 4 != 0) {
				// With no IIN, the instance ID starts at the next multiple of 4. For example,
				// offset 22 becomes 24.
				offset++;
			}
		}

		instanceID = new IPEInstanceID(offset, full);
		// The instance ID takes 8 bytes, and the seal follows it directly.
		offset += 8;

		// copy the seal
		seal = Arrays.copyOfRange(full, offset, offset + SEAL_LENGTH);
	}

	/**
	 * Returns the directory entry for this product
	 * 
	 * @return the directory entry for this product
	 */
	@Override
	public DirEntry getDirEntry() {
		return getIPEDirEntry();
	}

	/**
	 * Returns the IPE directory entry for this product
	 * 
	 * @return the IPE directory entry for this product
	 */
	public IPEDirEntry getIPEDirEntry() {
		return dirEntry;
	}

	/**
	 * Returns the header for this IPE
	 * 
	 * @return the header for this IPE
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * Returns the IIN (Issuer Identification Number) of this IPE - only valid if it is present in the header,
	 * returns a default value of 0x09aafd if not present
	 * 
	 * @return the IIN (Issuer Identification Number)
	 */
	public int getIIN() {
		return iin;
	}

	/**
	 * Returns the instance identifier of this IPE
	 * 
	 * @return the instance identifier of this IPE
	 */
	public IPEInstanceID getIPEInstanceID() {
		return instanceID;
	}

	/**
	 * Helper method - returns the newest VR from the IPE, if one exists
	 * 
	 * @return the newest VR from the IPE, if one exists and <code>null</code> otherwise
	 */
	public ValueRecord getNewestVR() {
		return getNewestVRDG() != null ? getNewestVRDG().getNewestVR() : null;
	}

	/**
	 * Helper method - returns newest VRDG from the IPE, if one exists
	 * 
	 * @return the newest VRDG from the IPE, if one exists and <code>null</code> otherwise
	 */
	public VRDG getNewestVRDG() {
		// The list is only filled in the order the groups appear in the blocks, so index 0 is the
		// first group read.
		return vrdgs.size() > 0 ? vrdgs.get(0) : null;
	}

	/**
	 * Returns the seal for this IPE
	 * 
	 * @return the seal for this IPE
	 */
	public byte[] getSeal() {
		// A copy is returned so callers cannot change the stored seal. This throws
		// NullPointerException if parseInstanceIDAndSeal has not run.
		return seal.clone();
	}

	/**
	 * Returns the value record data groups for this IPE
	 * 
	 * @return the value record data groups for this IPE
	 */
	public List<VRDG> getVRDGs() {
		return new ArrayList<VRDG>(vrdgs);
	}

	/**
	 * Whether this IPE has an explicit IIN
	 * 
	 * The IIN (Issuer Identification Number) is optional. If it isn't present in the header, a default of
	 * 0x09AAFD is used.
	 * 
	 * @return <code>true</code> if the IIN is present in the product and <code>false</code> otherwise
	 */
	public boolean isIINPresent() {
		// Bit 0 of the header bitmap marks an explicit IIN. Subclasses use other bits for their
		// optional fields.
		return ByteUtils.isBitSet(getHeader().getBitMap(), 0);
	}

	@Override
	public String toString() {
		return "Type " + dirEntry.getTYP() + " IPE [dirEntry=" + dirEntry + ", header=" + header;
	}
}
