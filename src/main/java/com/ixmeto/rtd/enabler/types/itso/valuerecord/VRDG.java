package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the data found within the Value Record Data Group (VRDG) of an
 * IPE of a given type.
 *
 */
public class VRDG implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte vrdgLength = 0, vrdgBitMap = 0, formatRevision = 0;
	private List<ValueRecord> valueRecords = new ArrayList<ValueRecord>();
	private int newestIndex = 0, ipeType = 0;
	private VGX vgxExtension = null;
	private IPEInstanceID instanceID = null;
	private byte[] seal = null;

	public VRDG(int ipeTypeIn, int offset, byte[] bytes) {

		ipeType = ipeTypeIn;
		// The first byte holds the 6-bit length in its top bits. The next 6-bit bitmap spans the
		// low 2 bits of that byte and the high nibble of the following byte.
		vrdgLength = (byte) ((bytes[offset] & 0xfc) >>> 2);
		vrdgBitMap = (byte) (((bytes[offset++] & 0x03) << 4) | ((bytes[offset] & 0xf0) >>> 4));
		// The format revision is the low nibble of the second header byte, so the VRs start at the
		// original offset + 2.
		formatRevision = (byte) (bytes[offset++] & 0x0F);

		/**
		 * Parse VRs
		 */
		ValueRecord tmpVR = null;
		// One VR is parsed per bitmap bit from 1 to 5, giving up to five records. The bitmap says
		// which slots are present, not where they sit, so the records are read back to back.
		while (valueRecords.size() < getNumSupportedVRs()) {

			// Create VR
			switch (ipeType) {
			case 24:
				tmpVR = new VRType24(offset, bytes);
				break;
			case 22:
				tmpVR = new VRType22(offset, bytes);
				break;
			case 2:
				tmpVR = new VRType2(offset, bytes);
				break;
			case 23:
				tmpVR = new VRType23(offset, bytes);
				break;
			default:
				throw new IllegalArgumentException("Unsupported IPE type: " + ipeType);
			}

			// Each VR occupies 15 bytes
			offset += 15;

			valueRecords.add(tmpVR);
		}

		/**
		 * Scan for newest VR
		 */
		for (int scanPos = 0; scanPos < valueRecords.size(); scanPos++) {

			// Determine wrapping
			short scanSeq, newestSeq;
			scanSeq = valueRecords.get(scanPos).getTXNSeqNum();
			newestSeq = valueRecords.get(newestIndex).getTXNSeqNum();

			// Sequence numbers wrap, so a gap under 10 counts as newer. A larger backwards gap
			// counts as a wrap, so 2 beats 250. A gap of exactly 10 never changes the newest
			// record.
			if (scanSeq > newestSeq && (scanSeq - newestSeq) < 10 || // Up
					scanSeq < newestSeq && (newestSeq - scanSeq) > 10) {// Down
				newestIndex = scanPos;
			}
		}

		/**
		 * Parse VRDG Extension
		 */
		if (isVRDGExtensionPresent()) {
			// Only the shared header is parsed first, to read the reference number that picks the
			// concrete extension.
			VGX tmpVGX = new VGX(offset, bytes);
			switch (tmpVGX.getVGXRefNum()) {
			case 1:
				vgxExtension = new VGX1(offset, bytes);
				break;
			case 2:
				vgxExtension = new VGX2(offset, bytes);
				break;
			case 3:
				// The reservation count is only known from the newest VR, so the scan above must
				// run before this step.
				ValueRecord newestVR = getNewestVR();
				if (!(newestVR instanceof VRType24)) {
					throw new IllegalArgumentException("VGX3 extension requires a VRType24 value record");
				}
				byte numReservations = ((VRType24) newestVR).getNumReservations();
				vgxExtension = new VGX3(numReservations, offset, bytes);
				break;
			default:
				throw new IllegalArgumentException("Unsupported VGX reference number: " + tmpVGX.getVGXRefNum());
			}

			// Align to 4-byte boundary
			int added = vgxExtension.getSize();
			// The extension is padded up to a multiple of 4, so 13 bytes advance the offset by 16.
			while ((added % 4) != 0) {
				added++;
			}
			offset += added;
		}

		/**
		 * Align to 4-byte boundary and capture Instance id and seal of ipe
		 */
		while ((offset % 4) != 0) {
			offset++;
		}

		instanceID = new IPEInstanceID(offset, bytes);
		offset += 8;
		// The seal is the eight bytes that follow the eight-byte instance ID.
		seal = Arrays.copyOfRange(bytes, offset, offset + 8);

	}

	/**
	 * @return the ipeType
	 */
	public int getIPEType() {
		return ipeType;
	}

	/**
	 * @return the instanceID
	 */
	public IPEInstanceID getInstanceID() {
		return instanceID;
	}

	/**
	 * @return the newestVR
	 */
	public ValueRecord getNewestVR() {
		if (valueRecords.size() == 0) {
			return null;
		} else {
			return valueRecords.get(newestIndex);
		}
	}

	/**
	 * @return the number of VRs flagged in the bitmap (bits 1 to 5)
	 */
	public int getNumSupportedVRs() {
		// The mask keeps bits 1 to 5 only, so the extension flag in bit 0 is not counted as a VR.
		int bitsOn = Integer.bitCount((byte) (vrdgBitMap & 0x3e));
		return bitsOn;
	}

	/**
	 * @return the seal
	 */
	public byte[] getSeal() {
		// A copy is returned so the stored seal cannot be changed through the result.
		return seal.clone();
	}

	/**
	 * @return the BitMap. <br>
	 *         LSB-->MSB
	 *         <br>
	 *         Bit 0 - VRDG Extension present<br>
	 *         Bit 1 - VR1<br>
	 *         Bit 2 - VR2<br>
	 *         Bit 3 - VR3<br>
	 *         Bit 4 - VR4<br>
	 *         Bit 5 - VR5
	 */
	public byte getVRDGBitMap() {
		return vrdgBitMap;
	}

	/**
	 * @return the vgxExtension
	 */
	public VGX getVRDGExtension() {
		return vgxExtension;
	}

	/**
	 * @return the vrdgLength
	 */
	public byte getVRDGLength() {
		return vrdgLength;
	}

	/**
	 * @return the valueRecords
	 */
	public List<ValueRecord> getValueRecords() {
		return Collections.unmodifiableList(valueRecords);
	}

	/**
	 * @return true if the VRDG Extension is present, false if not
	 */
	public boolean isVRDGExtensionPresent() {

		return ByteUtils.isBitSet(vrdgBitMap, 0);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VRDG [length=");
		builder.append(vrdgLength);
		builder.append(", formatRev=");
		builder.append(formatRevision);
		builder.append(", valueRecords=");
		builder.append(valueRecords);
		if (isVRDGExtensionPresent()) {
			builder.append(", vgExtension=");
			builder.append(vgxExtension);
		}
		builder.append(", instanceID=");
		builder.append(instanceID);
		builder.append(", seal=0x");
		builder.append(ByteUtils.byteArrayToString(seal));
		builder.append("]");
		return builder.toString();
	}
}
