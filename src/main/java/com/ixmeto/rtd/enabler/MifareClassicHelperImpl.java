/*
 * Runs Mifare Classic sector authentication, block reads and raw APDU exchanges against the tag
 * object returned by the parent's getTagTechnology. Each operation turns Android's
 * TagLostException into an RTDEException with ERROR_CM_NOT_PRESENT and any other IOException into
 * one with ERROR_CM_IO. Each method body sits inside a catch of Throwable that hands the exception
 * to sneakyThrow, so these exceptions leave the methods without any throws clause. No connect call
 * is made here, and Android requires the tag to be connected before these I/O calls.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;

import java.io.IOException;

/**
 * Mifare Classic helper backed by an NFC tag.
 */
final class MifareClassicHelperImpl extends NfcTagHelper<MifareClassic>
          implements MifareClassicHelper {

    /**
     * @param mifareClassic mifare classic card
     */
    public MifareClassicHelperImpl(MifareClassic mifareClassic) {
        super(mifareClassic);
    }

  @Override
    public final void authenticateSectorWithKeyA(byte[] key, int blockIndex) {
        try {
            // Authentication works per sector, so the block index is first mapped to its sector;
            // for example, block 9 lies in sector 2, because the first 32 sectors hold four blocks
            // each.
            int blockToSector = getTagTechnology().blockToSector(blockIndex);
            try {
                // A false return means the key was refused rather than an I/O failure, so it is
                // reported as ERROR_CM_UNSUPPORTED; for block 9 the message would read "Failed to
                // authenticate sector 2".
                if (!getTagTechnology().authenticateSectorWithKeyA(blockToSector, key)) {
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), new StringBuilder().append("Failed to authenticate sector ").append(blockToSector).toString());
                }
            } catch (TagLostException e) {
                // TagLostException is a subclass of IOException, so it must be caught first;
                // swapping the two catches would report a removed card as ERROR_CM_IO.
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), new StringBuilder().append("Card removed while trying to authenticate sector ").append(blockToSector).toString(), e);
            } catch (IOException e2) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), new StringBuilder().append("IO Exception while trying to authenticate sector ").append(blockToSector).toString(), e2);
            }
        } catch (Throwable thrown) {
            // The RTDEExceptions built above, and anything else thrown inside the block, are
            // rethrown here unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

  @Override
    public final byte[] readBlock(int blockIndex) {
        try {
            byte[] readBlock;
            try {
                // Android returns the block's 16 bytes, and the array is returned as is with no
                // length or content check.
                readBlock = getTagTechnology().readBlock(blockIndex);
            } catch (TagLostException e) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), new StringBuilder().append("Mifare 4K card removed while trying to read block ").append(blockIndex).toString(), e);
            } catch (IOException e2) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IO Exception while trying to read block " + blockIndex, e2);
            }
            return readBlock;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

  @Override
    public final APDUResponse sendAPDU(byte[] apdu) {
        try {
            // Invalid input is rejected before any I/O. It surfaces as an IllegalArgumentException
            // rather than an RTDEException and passes unchanged through sneakyThrow.
            if (apdu == null || apdu.length == 0) {
                throw new IllegalArgumentException("APDU cannot be null or 0-length");
            }
            APDUResponse response;
            try {
                // Both log messages are built with string concatenation on every call, even when
                // finest logging is disabled.
                APDUHelper.logger.finest(new StringBuilder().append("NFC->CM: ").append(ByteUtils.byteArrayToString(apdu)).toString());
                response = new APDUResponse(getTagTechnology().transceive(apdu));
                APDUHelper.logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(response.bytes) + "," + response.swBytes);
            } catch (TagLostException e) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);
            } catch (IOException e2) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e2);
            }
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at run time; T is inferred as a
        // runtime exception at the call sites, which lets checked exceptions escape undeclared.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
        // compiler sees the method end.
        throw (T) thrown;
    }
}
