package com.ixmeto.rtd.enabler;

import android.nfc.tech.IsoDep;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.io.IOException;

/**
 * Sends APDUs over IsoDep as AndroidAPDUHelper does, until that class compiles (it needs
 * AndroidConfigManager, hence ConfigManager).
 */
class IsoDepHelper extends NfcTagHelper<IsoDep> {

    IsoDepHelper(IsoDep isoDep) {
        super(isoDep);
    }

    @Override
    public APDUResponse sendAPDU(byte[] command) throws RTDEException {
        try {
            return new APDUResponse(getTagTechnology().transceive(command));
        } catch (android.nfc.TagLostException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), e);
        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), e);
        }
    }
}
