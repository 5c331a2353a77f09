package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Parsed view of an ITSO shell directory: header, directory entries, the sector chain table (SCT),
 * sequence number, instance ID and seal, read in that order from one buffer.
 */
public class Directory implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Header header;
	protected List<DirEntry> dirEntries = new ArrayList<>();
	private byte[] sct = null;
	private byte[] originalSct = null;
	private short dirSeqNum = 0x00;
	private InstanceID instanceID = null;
	private byte[] seal = null;
	
	protected Directory() {}


	/**
	 * Layout from offset: 2-byte header, then getNumSectors-free 5-byte entries times
	 * shell.getNumDirEntries(), then getSCTLength() SCT bytes, one sequence byte, 5 instance ID
	 * bytes and an 8-byte seal.
	 */
	public Directory(ITSOShell shell, byte[] output, int offset, boolean isFixedLog) {

		short sctSize = shell.getSCTLength();
		short maxDirEntries = shell.getNumDirEntries();
		header = new Header(output, offset);
		
		short index = 0;
		boolean isEmpty = true;
		byte[] dirEntry = new byte[5];
		//skip the header
		offset += 2;
		int dirIdx;
		// The last getNumLogEntries() slots are log entries, so the header must be parsed before
		// this loop.
		for(dirIdx = 0; dirIdx < maxDirEntries - getNumLogEntries(); dirIdx++) {
			// An all-zero 5-byte slot is stored as null so list positions keep matching directory
			// indexes.
			for(index = 0, isEmpty = true; index < 5; index++) {
				dirEntry[index] = output[offset++];
				if(dirEntry[index] != 0) {
					isEmpty = false;
				}
			}
			if(isEmpty) {
				dirEntries.add(null);
			}
			else {
				// The shared dirEntry buffer is reused, so each entry is built before the next
				// slot overwrites it.
				dirEntries.add(new IPEDirEntry(dirEntry, 0, dirIdx));
			}
		}
		
		//read log entries
		for(; dirIdx < maxDirEntries; dirIdx++) {
			for(index = 0, isEmpty = true; index < 5; index++) {
				dirEntry[index] = output[offset++];
				if(dirEntry[index] != 0) {
					isEmpty = false;
				}
			}
			if(isEmpty) {
				dirEntries.add(null);
			}
			else {
				// A fixed log always uses 14; otherwise the value is the slot index plus one.
				if(isFixedLog)
					dirEntries.add(new LogDirEntry(dirEntry, 0, dirIdx, 14));
				else
					dirEntries.add(new LogDirEntry(dirEntry, 0, dirIdx, dirIdx + 1));
			}
		}
		
		originalSct = new byte[sctSize];
		for(index = 0; index < sctSize; index++) {
			originalSct[index] = output[offset++];
		}
		//unpack the bit-packed sct into one byte per entry
		sct = repackBits(shell.getNumSectors(), originalSct);
		
		// One unsigned byte, giving 0 to 255.
		dirSeqNum = ByteUtils.b2s(output[offset++]);
		instanceID = new InstanceID(offset, output);
		offset += 5;
		seal = Arrays.copyOfRange(output, offset, offset + 8);
		
		// Follows each product's chain through the SCT: a chain ending at getNumSectors()-1 is
		// VALID, at getNumSectors()-2 is BLOCKED, anything else stays UNUSED.
		for(dirIdx = 0; dirIdx < maxDirEntries - getNumLogEntries(); dirIdx++) {
			if(this.getDirEntry(dirIdx) != null) {
				IPEDirEntry dirEntry2 = (IPEDirEntry) this.getDirEntry(dirIdx);
				//determine state
				IPEDirEntry.ProductState state =	IPEDirEntry.ProductState.UNUSED;
				
				int counter = 0;
				int steps = 0;
				if(sct.length > 0) {
					counter = sct[dirIdx];
					// SCT values are 1-based sector numbers, hence sct[counter - 1]; the loop
					// stops at 0, at a terminator value, at a sector that points to itself, or
					// after more steps than the SCT has sectors, which only a loop takes.
					while ((counter > 0) && (counter < shell.getNumSectors() - 2) && (steps++ < sct.length))
					{
						if (counter == sct[counter - 1])
							break;
						
						counter = sct[counter - 1];
					}
					
					if (counter == shell.getNumSectors() - 1)
						state = IPEDirEntry.ProductState.VALID;
					else if (counter == shell.getNumSectors() - 2)
						state = IPEDirEntry.ProductState.BLOCKED;
				}
				
				dirEntry2.state = state;					
				}
		}
		
	}


	/**
	 * Unpacks entries of minimal bit width, most significant bit first, into one byte each.
	 * Example: 16 sectors needs 4 bits per entry, so byte 0x21 gives entries 2 and 1, and the
	 * result holds 13 entries.
	 */
	private static byte[] repackBits(short sctEntriesInBits, byte[] sctEntries)
			{
int entryCount = sctEntriesInBits;
byte[] source = sctEntries;
byte bitsSet = 0;
		//count the bits needed to hold one entry
		for(int range = 0; range < (entryCount * 2) && range < entryCount; range = 1 << bitsSet) {
			bitsSet++;
		}
		//one byte per entry
byte[] retval = new byte[entryCount - 3];

int bitShift = 8;
byte srcPtr = 0;
		for(int i = 0; i <  retval.length; i++) {
			// bitShift counts the bits of source[srcPtr] not yet consumed, starting at 8.
			if(bitShift - bitsSet > 0) {
				//entry lies within the current byte
retval[i] = (byte)((0xff & source[srcPtr]) << (8 -bitShift));
retval[i] = (byte)((0xff & retval[i]) >>> (8 - bitsSet));
				bitShift -= bitsSet;
			}
			else {
			//entry spans into the next byte
				srcPtr++;
retval[i] = source[srcPtr - 1];
				//keep the remaining low bits of the current byte
				switch(bitShift ) {
				case 1:
					retval[i] &= 0x01;
				break;
				case 2:
					retval[i] &= 0x03;
				break;
				case 3:
					retval[i] &= 0x07;
				break;
				case 4:
					retval[i] &= 0x0f;
				break;
				case 5:
					retval[i] &= 0x1f;
				break;
				case 6:
					retval[i] &= 0x3f;
				break;
				case 7:
					retval[i] &= 0x7f;
				break;
				}
				//shift and append the high bits of the next byte
				retval[i] = (byte)(retval[i] << (bitsSet - bitShift));
				bitShift = (byte)(8 - (bitsSet - bitShift));
				retval[i] += (byte)((0xff & source[srcPtr]) >>> bitShift);
			}
		}
		return retval;
	}


	/**
	 * Returns a copy with the empty (null) slots removed, so indexes in it do not match directory
	 * positions; use getDirEntry for positional access.
	 */
	public List<DirEntry> getDirEntries() {
		List<DirEntry> retval = new ArrayList<DirEntry>(dirEntries);
		Iterator<DirEntry> iter = retval.iterator();
	
		while(!(!iter.hasNext())) {
			if(iter.next() != null) 
				continue;
			
			iter.remove();
		}
		
		return retval;
	}


	/**
	 * pos is a directory index; returns null for an empty slot and throws for an index outside the
	 * list.
	 */
	public DirEntry getDirEntry(int pos) {
		return dirEntries.get(pos);
	}


	public short getDirSeqNum() {
		return dirSeqNum;
	}


	public Header getHeader() {
		return header;
	}


	public byte getIns() {
		return instanceID.getIterationNum();
	}


	public InstanceID getInstanceID() {
		return instanceID;
	}


	public String getIsamID() {
		return instanceID.getISAMID();
	}


	public byte getKID() {
		return instanceID.getKID();
	}

	
	/**
	 * Header bitmap bit 1 set gives 1 log entry, else bit 2 set gives 2, else 0.
	 */
	public byte getNumLogEntries() {
		return  (byte)(!ByteUtils.isBitSet(header.getBitMap(), 1)?	ByteUtils.isBitSet(header.getBitMap(), 2)? 2 : 0 : 1);
	}

	/**
	 * originalSct is the packed SCT as read; getSct gives the unpacked one-byte-per-entry form.
	 */
	public byte[] getOriginalSCT() {
	return originalSct != null?	originalSct.clone() : null;
	}


	public byte[] getSct() {
		if(sct != null) {
			return sct.clone();
		}
		return null;
	}


	public byte[] getSeal() {
		if(seal != null) {
			byte[] retval = seal.clone();
			return retval;
		}
		else {
			return null;
		}
	}

	/**
	 * Decides if this directory is newer than or will replace the given directory
	 * @param compDir directory to compare with
	 * @return true if this directory is at least as new as compDir
	 */
	public boolean isNewerThan(Directory compDir) {

		if( compDir.dirSeqNum == 0xff) {
			if(dirSeqNum == 0) {
				return true;
			}
			
		}
		
		// 0 follows 255, so a directory at 255 is older than one at 0.
		if(dirSeqNum == 0xff && compDir.dirSeqNum == 0) {
			return false;
		}
		
		if(compDir.dirSeqNum <= dirSeqNum) {
			return true;
		}
		
		return false;
	}

	/**
	 * Header bitmap bit 0 marks the shell as blocked.
	 */
	public boolean isShellBlocked() {
		return ByteUtils.isBitSet(header.getBitMap(), 0);
	}


	public void setShellBlocked(ITSOShell shell) {
		// Copies this directory's blocked flag onto the shell.
		shell.blocked = isShellBlocked();
	}

	@Override
	public String toString() {
		StringBuilder retval = new StringBuilder();
		
		retval.append("Directory ["); //$NON-NLS-1$
		retval.append("header="); //$NON-NLS-1$
		retval.append(header);
		retval.append(", "); //$NON-NLS-1$
		
		if(dirEntries != null) {
			retval.append("dirEntries="); //$NON-NLS-1$
			retval.append(getDirEntries());
			retval.append(", "); //$NON-NLS-1$
		}
		
		if(sct != null) {
			retval.append("sct=["); //$NON-NLS-1$
			// Labels SCT entries from 1, matching the 1-based sector numbers used in the chain
			// walk; the last entry is written after the loop so it can close the bracket.
			for(int counter = 0; counter < sct.length - 1; counter++) {
				retval.append(counter + 1).append(":").append(sct[counter]).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
			}
			retval.append(sct.length).append(":").append(sct[sct.length - 1]).append("], ");
		}
		
		retval.append("dirSeqNum="); //$NON-NLS-1$
		retval.append(dirSeqNum );
		retval.append(", "); //$NON-NLS-1$
		
		if(instanceID != null) {
			retval.append("instanceID="); //$NON-NLS-1$
			retval.append(instanceID );
			retval.append(", "); //$NON-NLS-1$
		}
		
		if(seal != null) {
			retval.append("seal=0x"); //$NON-NLS-1$
			retval.append(ByteUtils.byteArrayToString(seal));
			retval.append(", "); //$NON-NLS-1$
		}
		
		retval.append("isShellBlocked="); //$NON-NLS-1$
		retval.append(isShellBlocked());
		retval.append("]"); //$NON-NLS-1$
		
		return retval.toString();
	}

}
