/*
 * Reads an ITSO card stored on a Mifare Classic 4K card, turning ITSO sector numbers into physical
 * sectors through a fixed 40-entry table. reset lets the parent reset the card, then reads ITSO
 * sector 38, splits it into two 112-byte directory copies and keeps the newer one.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

import lombok.SneakyThrows;

public class ITSOCardCMD3 extends ITSOCardMifareClassic {
	// maps ITSO sector numbers to physical Mifare sectors
	private final static int [] sectorOrder = {16,1,17,18,19,20,21,22,23,24,32,33,34,35,2,3,4,5,6,7,8,9,10,11,12,13,14,15,25,26,27,28,29,30,31,36,37,38,39,0};
	
	private Logger log3 = Logger.getLogger(ITSOCardCMD3.class.getName());
	
	/**
	 * Stays null until reset runs.
	 */
	private Directory directory 		= null;
	
	public ITSOCardCMD3(MifareClassicHelper mifareHelper, String readerName) throws RTDEException
	{
		super(mifareHelper, readerName);
		
		log3.info("Checking if card is CMD3 (Mifare Classic 4K)...");
		refreshCard();
		log3.info("Card is CMD3.");
	}
	
	@Override
	@SneakyThrows
	public final void reset()
	{
		super.reset();
		
		// ITSO sector 38 maps to physical sector 39, which getSectorSize sizes at 15 blocks × 16 =
		// 240 bytes.
		byte[] sect38 = readSector(38);
		byte[] dir0 = new byte[112];
		byte[] dir1 = new byte[112];
		
		// The copies are bytes 0-111 and 128-239, so the sector must hold at least 240 bytes; each
		// copy starts on a block boundary.
		System.arraycopy(sect38, 0, dir0, 0, 112);
		System.arraycopy(sect38, 128, dir1, 0, 112);


		try{
			
			Directory fodl = new Directory(getShellHeader(), dir0, 0, false);
			Directory god = new Directory(getShellHeader(), dir1, 0, false);
			
			// When fodl is not newer, including a tie, god is kept.
			if (fodl.isNewerThan(god)) 
					directory = fodl;
				else
					directory = god;
			
			directory.setShellBlocked(getShellHeader());
		}catch (IndexOutOfBoundsException e)
		{
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory files for Mifare 4K", e);
		}
	}

	@Override
	public ITSOCardType getCardType() {
		return ITSOCardType.CMD3;
	}

	@Override
	public Directory getDirFile() {
		return directory;
	}
	
	@Override
	public int getSectorSize(int sectorID)
	{
		// The bytes that readSector gives for the mapped sector: its blocks less the trailer and,
		// in sector 0, the manufacturer block. A sectorID outside 0-39 throws
		// ArrayIndexOutOfBoundsException.
		int sector = sectorOrder[sectorID];
		// ITSO 0 maps to physical 16, giving 3 × 16 = 48 bytes. ITSO 38 maps to 39, giving 15 × 16
		// = 240 bytes. ITSO 39 maps to 0, giving (3 − 1) × 16 = 32 bytes.
		return ((sector < 32 ? 3 : 15) - (sector == 0 ? 1 : 0)) << 4;
	}
	
	@Override
	public byte[] readSector(int sectorID)
	{
		// Physical sector = sectorOrder[sectorID]; an ID outside 0-39 throws
		// ArrayIndexOutOfBoundsException before any card access.
		byte[] sect = super.readSector(sectorOrder[sectorID]);
		
		return sect;
	}

}
