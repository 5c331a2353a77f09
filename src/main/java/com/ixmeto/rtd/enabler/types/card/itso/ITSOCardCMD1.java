/*
 * Handles CMD1 ITSO cards over a Mifare Classic helper, whose directory is kept as two copies in
 * sectors 14 and 15. reset clears the product cache and reads both copies. It keeps whichever copy
 * the isNewerThan comparison picks and passes the shell header to that copy's setShellBlocked.
 * getDirFile returns null until reset has stored a directory.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

import lombok.SneakyThrows;

public final class ITSOCardCMD1 extends ITSOCardMifareClassic {

    private Directory directory;
    private Logger logger2 = Logger.getLogger(ITSOCardCMD1.class.getName());

    public ITSOCardCMD1(MifareClassicHelper helper, String id) throws RTDEException {
        super(helper, id);
        // Any RTDEException from refreshCard aborts construction, so the success message is logged
        // only after it returns.
        logger2.info("Checking if card is CMD1 (Mifare Classic 1K)...");
        refreshCard();
        logger2.info("Card is CMD1.");
    }

    @Override
    public final ITSOCardType getCardType() {
        return ITSOCardType.CMD1;
    }

    @Override
    @SneakyThrows
    public final void reset() {
        // The product cache is cleared first, so nothing parsed against the old directory is kept.
        super.reset();
        
        try {
        	// sector 14 & 15 potentially new version of directory to be decided which is correct
            Directory directory15 = new Directory(getShellHeader(), readSector(14), 0, false);
            Directory directory16 = new Directory(getShellHeader(), readSector(15), 0, false);
            // If sector 14's copy is not newer than sector 15's, which includes the case where
            // neither is newer, the copy from sector 15 is used.
            if (!directory15.isNewerThan(directory16)) {
                this.directory = directory16;
            } else {
                this.directory = directory15;
            }

            directory.setShellBlocked(getShellHeader());
            
        } catch (IndexOutOfBoundsException ex) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory files for Mifare 1K", ex);
        }
    }

    @Override
    public final Directory getDirFile() {
        return directory;
    }
    
    @Override
    public final byte[] readSector(int sector) {
    	// The read goes to the Mifare Classic parent unchanged.
    	byte[] data = super.readSector(sector);
    	return data;
    }

}
