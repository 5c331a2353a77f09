/*
 * Turns a TLV-encoded file control response into an ITSO shell and a parameter EF. Top-level 0x6f
 * elements are opened, their 0xa5 children scanned, and tags 0xc0 and 0xe0 inside build the shell
 * and parameter EF. Either field stays null if its tag is absent, and a later repeat of a tag
 * replaces the earlier object.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.tlv.DefaultTlvParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvElement;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class FileControlInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private ITSOShell itsoShell;
	private ParameterEF parameterEF;
	
	public FileControlInfo(List<TlvElement> fcpElements) {
		for(TlvElement element : fcpElements) {
			if(element.getTag() == 0x6f) {
				parseTlvs(element.asBlocks());
			}
		}
	}
	
	public FileControlInfo(byte[] output, int offset) {
		// Parses everything from offset and passes the element list to the list constructor.
		this(new DefaultTlvParser().parse(output, offset));
	}

	private void parseTlvs(List<TlvElement> fcpItsoTlvs) {
		for(TlvElement element : fcpItsoTlvs) {
			// Casting makes the constant -91, so it matches a tag held as a signed byte.
			if(element.getTag() == (byte) 0xa5) {
				//shell and parameter EF tags:
				for(Iterator<TlvElement> iter = element.asBlocks().iterator();iter.hasNext();) {
					TlvElement itsoEl = iter.next();
					switch(itsoEl.getTag()) {
					case (byte) 0xc0:
						// The shell is decoded from the start of the tag's value bytes.
						itsoShell = new ITSOShell(itsoEl.getData(), 0);
					break;
					case (byte) 0xe0:
						// Both the raw value and its nested TLV elements are handed over.
						parameterEF = new ParameterEF(itsoEl.getData(), itsoEl.asBlocks());
					}
				}
			}
		}
	}
	
	public ITSOShell getITSOShell() {
		return itsoShell;
	}

	public ParameterEF getParameterEF() {
		return parameterEF;
	}
	
	@Override
	public String toString() {
		StringBuilder retval = new StringBuilder();
		
		retval.append("FileControlInfo ["); //$NON-NLS-1$
		if(itsoShell != null) {
			retval.append("shell="); //$NON-NLS-1$
			retval.append(itsoShell);
			retval.append(", "); //$NON-NLS-1$
		}
		
		if(parameterEF != null) {
			retval.append("paramEF="); //$NON-NLS-1$
			retval.append(parameterEF );
		}
		
		retval.append("]"); //$NON-NLS-1$
		
		return retval.toString();
	}

}
