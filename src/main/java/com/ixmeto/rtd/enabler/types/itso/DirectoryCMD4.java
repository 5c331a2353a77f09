/*
 * Builds a directory with exactly one entry from the five bytes at offset; all-zero bytes store
 * null, and the header, SCT and seal stay unset.
 */
package com.ixmeto.rtd.enabler.types.itso;

public class DirectoryCMD4 extends Directory {

	private static final long serialVersionUID = 1L;
	
	public DirectoryCMD4(byte[] output, int offset) {
		boolean isEmpty = true;
		
		for(int index = 0; index < 5; index++) {
			if(output[offset + index] != 0) {
				isEmpty = false;
			}
		}
		if(isEmpty) {
			dirEntries.add(null);
		}
		else {
			dirEntries.add(new IPEDirEntry(output, offset, 0));
		}
	}

}
