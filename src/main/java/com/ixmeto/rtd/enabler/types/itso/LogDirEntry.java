package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.util.Calendar;

/**
 * The last directory entry when the directory holds a log: mode, last product used, time of the
 * last tap and the next record to write.
 */
public class LogDirEntry extends DirEntry {

	private static final long serialVersionUID = 1L;

	/** The type this library gives the log; no product type uses it. */
	public static final short LOG_TYP = 34;

	/**
	 * Supplied by the caller; it is not read from the entry bytes.
	 */
	private final int startingSector;

	public LogDirEntry(byte[] data, int offset, int index, int startingSector) {
		super(data, offset, index);
		this.startingSector = startingSector;
	}

	@Override
	public int getIPEStartingSector() {
		return startingSector;
	}

	@Override
	public short getTYP() {
		// Fixed rather than read from the entry, so every log entry reports 34 whatever its bytes
		// hold.
		return LOG_TYP;
	}

	public boolean isNormalMode() {
		return bits(0, 1) == 1;
	}

	/**
	 * @return the directory entry of the product used on the last tap
	 */
	public byte getPTR() {
		return (byte) bits(1, 5);
	}

	public byte getEntryExitIndicator() {
		return (byte) bits(6, 2);
	}

	public Calendar getDTS() {
		// The stamp starts at byte 1, after the first byte that the mode, PTR and entry/exit bits
		// fill.
		return CalendarUtils.byteArrayToDTS(entry, 1);
	}

	/**
	 * @return the next record to be written; the newest is the one before it
	 */
	public int getRecordOffset() {
		return (int) bits(32, 2);
	}

	/**
	 * @return the passback time in minutes
	 */
	public int getPassback() {
		return (int) bits(34, 6);
	}
}
