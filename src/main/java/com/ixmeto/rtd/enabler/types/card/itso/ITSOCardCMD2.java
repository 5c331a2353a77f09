/*
 * Drives an ITSO card of the CMD2 kind (generic microcontroller) over ISO 7816 APDUs. reset
 * selects the ITSO application and takes the shell and parameter EF from the SELECT response's
 * FCI, or reads them from the card if that fails. It then reads the last two sectors as the two
 * directory copies and keeps the newer one. readSector selects a sector's file by path or by FID,
 * as the parameter EF dictates, then reads it through the storage EF's short file ID. lastSector
 * remembers that selection, and every other SELECT clears it.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.APDUUtils;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.common.tlv.DefaultTlvParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvElement;
import com.ixmeto.rtd.enabler.common.tlv.TlvParser;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.FileControlInfo;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ParameterEF;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public final class ITSOCardCMD2 extends ITSOCard
{
	private final Logger log2 			= Logger.getLogger(ITSOCardCMD2.class.getName());
	
	/**
	 * SELECT by AID (P1 0x04) of the ITSO application; Le 0x00 asks for the full response, which
	 * reset parses as the FCI.
	 */
	private static final byte[] selectAidApdu 	= new byte[]{0x00, (byte)0xA4, 0x04, 0x00, 0x0B, (byte)0xA0, 0x00, 0x00, 0x02, 0x16, 0x49, 0x54, 0x53, 0x4F, 0x2D, 0x31, 0x00};
	/**
	 * READ BINARY with the top bit of P1 set, so P1's low five bits name a short file ID, read
	 * from offset 0.
	 */
	private static final byte[] readParamEfApdu	= new byte[]{0x00, (byte)0xB0, (byte)0x8F, 0x00, 0x00};
	/**
	 * GET CHALLENGE asking the card for 8 bytes.
	 */
	private static final byte[] challengeApdu	= new byte[]{0x00, (byte)0x84, 0x00, 0x00, 0x08};
	
	/**
	 * Returned as a fixed hex string by getVersion; nothing is read from the card for it.
	 */
	private static final byte[] versionBytes	= new byte[]{0x00, (byte)0xA5, 0x5A, (byte)0xA5, 0x5A, (byte)0xA5, 0x5A, (byte)0xA5};

	/**
	 * shell, paramEf and directory stay null until reset fills them, and the other methods
	 * dereference them.
	 */
	private ITSOShell shell 			= null;
	private ParameterEF paramEf			= null;
	private Directory directory			= null;
	// sector currently selected on the card, -1 if none
	private int lastSector = -1;
	
	/**
	 * Reused for both the FCI and the parameter EF, so it is held per card rather than built per
	 * call.
	 */
	private TlvParser parser = new DefaultTlvParser();
	
	
	public ITSOCardCMD2(APDUHelper apduHelper, String readerName) throws RTDEException
	{
		super(apduHelper, readerName);
				
		log2.info("Checking if card is CMD2 (Generic uC)...");
		// Any RTDEException from refreshCard leaves the constructor, so no instance is returned
		// for a card that fails it.
		refreshCard();
		log2.info("Card is CMD2");
	}
	
	@Override
	@SneakyThrows
	public final void reset()
	{
		super.reset();
		APDUResponse resp = sendAPDU(selectAidApdu);
		// The SELECT changes the card's current file, so the next readSector selects again.
		lastSector = -1;
		if (!validateResponse(resp))
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Unexpected response to SELECT ITSO: " + resp.swBytes);
		
		// Try and parse shell and paramef from FCI
		
		try
		{
			// Any exception here is only logged: shell and paramEf keep their previous values, and
			// the steps below read whichever one is still null.
			List<TlvElement> elements = parser.parse(resp.bytes, 0);
			FileControlInfo fci = new FileControlInfo(elements);
			shell = fci.getITSOShell();
			paramEf = fci.getParameterEF();
			log2.info("Parsed shell and param EF from FCI");
		}
		catch (Exception e)
		{
			log2.warning("IndexOutOfBoundsException when parsing filecontrolinfo, reading shell and param ef.");
			log2.warning(OtherUtils.getStackTrace(e));
		}
		
		// Reached when the FCI carried no parameter EF; the EF is then read directly.
		if (!(paramEf!=null)) 
		{
			
			//Try and read the ITSO Parameter EF
			resp = sendAPDU(readParamEfApdu);
			if(!validateResponses(resp))
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Invalid SW bytes from CMD2 card when reading param ef, SWs: " + resp.swBytes);
			
			try
			{
				List<TlvElement> elements = parser.parse(resp.bytes, 0);
				paramEf = new ParameterEF(resp.bytes, elements);
				log2.info("Retreived param ef");
			}
			catch (IndexOutOfBoundsException e)
			{
				// Only IndexOutOfBoundsException is turned into ERROR_CM_UNSUPPORTED; other parse
				// exceptions propagate unchanged.
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse param EF", e);
			} 
		}
		
		if (!(shell!=null))
		{
			//Select and read the ITSO shell EF
			if (paramEf.isSelectByPath())
			{
				// The path is the ITSO DF followed by 01 00; a two-byte DF AB CD gives AB CD 01
				// 00, the same FID that readSector builds for sector 0.
				byte[] appID = Arrays.copyOf(paramEf.getITSODF(), (paramEf.getITSODF().length+2));
				appID[appID.length-2] = 0x01;
				appID[appID.length-1] = 0x00;
				// P1 0x08 selects by path from the master file.
				resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0x08, (byte)0, appID, (byte)0));
				if (!validateResponse(resp))
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select ITSO shell DF by path, SW: " + resp.swBytes);

			}
			else
			{
				// P1 0x00 selects by file ID, here the DF alone.
				resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0x00, (byte)0, paramEf.getITSODF(), (byte)0));
				if (!validateResponse(resp))
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select ITSO shell DF by FID, SW: " + resp.swBytes);

			}
			
			// Reads through the storage EF's short file ID; an SFI of 1 gives P1 0x81.
			resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xB0, (byte)(0x80 | (byte)paramEf.getStorageEFShortFID()), (byte)0, null));
			
			if(!validateResponses(resp))
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Invalid SW bytes from CMD2 card when reading shell, SWs: " + resp.swBytes);
			
			try{
				shell = new ITSOShell(resp.bytes, 0);
				log2.info("Retreived shell");
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell", e);
			}
		}
		
		// Dump the two directory files and work out which is the newest
		try
		{
			// The last two sectors hold the two directory copies.
			Directory fodl = new Directory(shell, readSector(shell.getNumSectors()-2), 0, false);
			Directory god = new Directory(shell, readSector(shell.getNumSectors()-1), 0, false);
			
			// When fodl is not newer, including a tie, god is kept.
			if (fodl.isNewerThan(god)) 
				directory = fodl;
			else
				directory = god;
	
			directory.setShellBlocked(getShellHeader());
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directories from CMD2 card", e);
		} 
	
	}

	@Override
	@SneakyThrows
	public final String generateStartMessage(int rsaPublicExponent,
			String rsaPublicModulus, String rsaSignature) 
	{		
		// Needs reset to have run, since the shell and parameter EF are dereferenced. Result:
		// parent message, shell hex, comma, parameter EF hex, comma, challenge hex.
		StringBuilder sb = new StringBuilder(super.generateStartMessage(
				rsaPublicExponent, rsaPublicModulus, rsaSignature));
		sb.append(ByteUtils.byteArrayToString(getShellHeader().getFullShell()))
				.append(",")
				.append(ByteUtils.byteArrayToString(getParamEF()
						.getFullParamEF()))
				.append(",");
		// execute SELECT ITSO, then GET CHALLENGE
		APDUResponse[] responses = sendAPDUs(selectAidApdu, challengeApdu);
		// The SELECT moved the card's current file, so the cached sector is no longer selected.
		lastSector = -1;

		if (!validateResponses(responses))
			throw new RTDEException(new Outcome(null,
					Outcome.Code.ERROR_CM_APDU_SW),
					"Failed to get challenge response for CMD2, SW: "
							+ responses[0].swBytes + ", " + responses[1].swBytes);
		// responses[1] is the GET CHALLENGE reply; responses[0] is the SELECT.
		return sb.append(
				ByteUtils.byteArrayToString(responses[1].bytes)).toString(); 
	}

	@Override
	public final ITSOCardType getCardType() {
		return ITSOCardType.CMD2;
	}

	@Override
	public final Directory getDirFile() {
		return directory;
	}

	public final ParameterEF getParamEF() {
		return paramEf;
	}

	@Override
	public final ITSOShell getShellHeader() {
		return shell;
	}
	
	@Override
	public final String getVersion()
	{
		return ByteUtils.byteArrayToString(versionBytes);
	}
	
	@Override
	public final byte[] readSector(int sectorId) throws RTDEException
	{
		
		// Skips both SELECTs when this sector is already the current file; the READ BINARY below
		// always runs.
		if(lastSector != sectorId) {
			// The high byte is 0x01 ORed with bits 8 to 15 of sectorId, and the low byte is
			// sectorId's low byte. Sector 5 gives 01 05, and sector 0 gives 01 00.
			byte fidHigh = (byte)((1) | ((sectorId >> 8) & 0xFF) );
			byte fidLow = (byte)sectorId;
			
			if (paramEf.isSelectByPath())
			{
				log2.info("Selecting sector " + sectorId + " by path.");
				// Path = ITSO DF plus the two FID bytes, sent with P1 0x08 as in reset.
				byte[] appID = Arrays.copyOf(paramEf.getITSODF(), (paramEf.getITSODF().length+2));
	
				appID[appID.length-2] = fidHigh;
				appID[appID.length-1] = fidLow;
				APDUResponse resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0x08, (byte)0, appID, (byte)0));
				if (!validateResponse(resp))
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select sector " + sectorId + " by path, SW: " + resp.swBytes);
	
			}
			else
			{
				//Select the sector by FID
				log2.info("Selecting sector " + sectorId + " by FID.");
				// The FID route takes two SELECTs: the DF first, then the sector's file inside it.
				APDUResponse resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0x00, (byte)0, paramEf.getITSODF(), (byte)0));
				if (!validateResponse(resp))
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select data file for sector " + sectorId + " by FID, SW: " + resp.swBytes);
				
				// After the DF is selected, P1 0x00 selects the sector's file by its FID within it.
				resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xA4, (byte)0x00, (byte)0, new byte[]{fidHigh, fidLow}, (byte)0));
				if (!validateResponse(resp))
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select elementary file for sector " + sectorId + " by FID, SW: " + resp.swBytes);
			}
			
			// Updated only after the SELECTs succeed; a failed SELECT throws before this line.
			lastSector = sectorId;
		}
		
		//Read the sector
		log2.info("Reading sector " + sectorId);
		// P1 is 0x80 | storage EF SFI, the same read reset uses for the shell.
		APDUResponse resp = sendAPDU(APDUUtils.constructAPDU((byte)0, (byte)0xB0, (byte)(0x80 | (byte)paramEf.getStorageEFShortFID()), (byte)0, null));
		log2.info("Read sector " + sectorId);
		
		if(!validateResponse(resp))
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to read sector " + sectorId + " for CMD2, SW: " + resp.swBytes);
	
		return resp.bytes;
	}
}
