/*
 * Builds a shell from the first three input bytes: the header at offset 0 and the byte at index 2,
 * with fixed values for every other field.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.util.Arrays;

public class ITSOShellCMD4 extends ITSOShell
{	
	
	private static final long serialVersionUID = 1L;
	
	public ITSOShellCMD4(final byte[] data)
	{
		this.header = new Header(data, 0);

		this.fvc = data[2];
		this.iin = "633597";
		this.oid = "8189";
		this.issn = "0000000";
		this.isrnCheck = "0";
		this.ksc = 0x00;
		this.kvc = 0x01;
		this.expiryDate = null;

		this.sectorSize = 0x20;
		this.numSectors = 1;
		this.numDirEntries = 1;

		this.sctLength = 0;
	
		this.crc = new byte[]{(byte)0xff, (byte)0xff};

		// data[2] has already been read, so data holds at least three bytes and this copy never
		// pads.
		this.fullShell = Arrays.copyOf(data, 3);
	}
}
