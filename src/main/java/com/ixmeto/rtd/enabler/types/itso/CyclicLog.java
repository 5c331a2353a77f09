package com.ixmeto.rtd.enabler.types.itso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cyclic log incorporates the concept of a history of transactions such that
 * once the log is full, new log entries will overwrite the oldest transaction
 * data.
 */
public class CyclicLog
implements Product {
	private static final long serialVersionUID = 1L;

	private final LogDirEntry dirEntry;

	private final List<TransientTicketRecord> records;

	public CyclicLog(final LogDirEntry dirEntry, final List<byte[]> records) {
		this.dirEntry = dirEntry;
		this.records = new ArrayList<TransientTicketRecord>(records.size());
		for (final byte[] rawRecord : records) {
			TransientTicketRecord record;

			try {
				// A record made only of 0x00 bytes is an unused slot and is not parsed. A
				// zero-length record also counts as unused.
				boolean foundNonFillerByte = false;
				for (final byte curByte : rawRecord) {
					if (curByte != 0x00) {
						foundNonFillerByte = true;
						break;
					}
				}

				if (foundNonFillerByte) {
					record = new TransientTicketRecord(dirEntry, rawRecord);
				} else {
					/*
					 * we've got no record at this index, so add a null line to
					 * keep track of this location
					 */
					record = null;
				}
			} catch (final IndexOutOfBoundsException ex) {
				// A record too short to parse is stored as null rather than dropped, so list
				// positions still match slot positions in the log.
				record = null;
			}

			// Every input record adds exactly one entry, so the list size always equals the number
			// of raw records. getCurrentRecord relies on this.
			this.records.add(record);
		}
	}

	public TransientTicketRecord getCurrentRecord() {
		TransientTicketRecord result = null;

		// Returns null when the log is not in normal mode or holds no records. The size check also
		// prevents a modulo by zero.
		if ((this.dirEntry.isNormalMode() == true) && (this.records.size() > 0)) {
			/*
			 * the current record is always the one in the cyclic log prior to
			 * the record offset
			 */
			final int currentIndex =
				(this.dirEntry.getRecordOffset() - 1 + this.records.size()) % this.records.size();
			// Adding the size before the modulo keeps the index non-negative when the offset is 0.
			// For example, with offset 0 and 5 records, (0 - 1 + 5) % 5 = 4, the last slot. The
			// result may be null if that slot was empty or unreadable.
			result = this.records.get(currentIndex);
		}

		return result;
	}

	@Override
	public DirEntry getDirEntry() {
		return this.getLogDirEntry();
	}

	/**
	 * <p>
	 * This is the directory entry associated with this log file.
	 * </p>
	 */
	public LogDirEntry getLogDirEntry() {
		return this.dirEntry;
	}

	/**
	 * <p>
	 * Details of the transactions which have taken place on the application.
	 * Each record will be of the {@link TransientTicketRecord TransientRecord}
	 * format.
	 * </p>
	 * <p>
	 * <b>Note: </b>A null entry is used to represent a TransientTicketRecord in
	 * the cyclic log that has an unknown state i.e. it contains no data (is
	 * filled with 0x00) or some invalid data.
	 * </p>
	 */
	public List<TransientTicketRecord> getTransientTicketRecords() {
		// This is a read-only view of the live list and may contain null entries.
		return Collections.unmodifiableList(this.records);
	}

	@Override
	public String toString() {
		return "CyclicLog [dirEntry=" + this.dirEntry + ", records=" + this.records + "]";
	}
}
