package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Base type of the ITSO Value Records, holding the fields common to every
 * Value Record type.
 */
public abstract class ValueRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private short txnSeqNum = 0;
	private String isamId = null;
	private short actionSeqNum = 0;

	private ITSOCodeResolver.EventTypeCode txnType;
	private Calendar dts;

	/**
	 * Decode supplied range of Value Record data from byte array and set base
	 * fields. This is made available to inheriting subclasses.
	 * 
	 * @param valueRecordPosition location in byte array currently 'pointing' to
	 * @param ticket byte array holding the Value Record
	 */
	public ValueRecord(int valueRecordPosition, byte[] ticket) {

		// 4 bits txnType
		int pointer = valueRecordPosition;

		// The high nibble indexes the enum by ordinal, so the enum order must follow the code
		// values and a nibble beyond its length throws ArrayIndexOutOfBoundsException.
		this.txnType = ITSOCodeResolver.EventTypeCode.values()[(ticket[pointer] & 0xF0) >>> 4];

		pointer++;

		// 12 bits tranSeqNo
		int sliding = (ticket[pointer - 1] & 0x0F) << 8;
		// The low nibble of the first byte forms the top 4 bits, e.g. 0x3A then 0xBC gives 0xABC,
		// range 0 to 4095.
		sliding = sliding | ticket[pointer] & 0xFF;

		this.txnSeqNum = (short) sliding;

		pointer++;

		// 3 bytes dts
		this.dts = CalendarUtils.byteArrayToDTS(ticket, pointer);
		// Offsets are fixed: type and sequence number take 2 bytes, DTS 3, ISAM ID 4, action
		// sequence number 1, making the 10-byte header subclasses skip.
		pointer += 3;

		// 4 bytes isamId
		this.isamId = ByteUtils.byteArrayToString(ticket, pointer, 4);
		pointer += 4;

		// 1 byte actionSeqNum
		this.actionSeqNum = ByteUtils.b2s(ticket[pointer]);
	}

	public short getTXNSeqNum() {

		return this.txnSeqNum;
	}

	public ITSOCodeResolver.EventTypeCode getTxnType() {

		return this.txnType;
	}

	public Calendar getDTS() {

		return this.dts;
	}

	public String getISAMID() {

		return this.isamId;
	}

	public short getActionSeqNum() {

		return this.actionSeqNum;
	}

	@Override
	public String toString() {

		String sb = ", TxnType=" + this.txnType + 
				", TxnSeqNum=" + this.txnSeqNum + 
				", DTS=" + CalendarUtils.getRTDSFormattedDateWithTime(this.dts) + 
				", ISAM ID=0x" + this.isamId + 
				", ActionSeqNum=" + this.actionSeqNum;
		
		return sb;
	}
}
