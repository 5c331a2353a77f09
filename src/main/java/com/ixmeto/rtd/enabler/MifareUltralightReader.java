package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;

import java.io.IOException;

/**
 * This embedded implementation offers acting on a Mifare Ultralight card technology, allowing for
 * reading pages and sending APDUs.
 */
final class MifareUltralightReader
        extends NfcTagHelper<MifareUltralight>
        implements UltralightHelper {

    /**
	 * Constructor, does not do much but pass the NFC technology instance to the superclass.
	 * 
	 * @param tech
	 *            Mifare Ultralight technology, provided by Android's NFC API.
	 */
    public MifareUltralightReader(final MifareUltralight tech) {
        super(tech);
    }

	@Override
	public final byte[] readPages(final int pageOffset) {
		try {
			try {
				// Card removal is reported as TagLostException, a subclass of IOException, so it
				// must be caught first to get its own outcome code.
				return getTagTechnology().readPages(pageOffset);
			} catch (TagLostException e) {
				Outcome outcome = new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT);
				String message = "Card removed while reading page " + pageOffset;

				throw new RTDEException(outcome, message, e);

			} catch (IOException e) {
				Outcome outcome = new Outcome(null, Outcome.Code.ERROR_CM_IO);
				String message = "Failed to read page " + pageOffset;

				throw new RTDEException(outcome, message, e);
			}
		} catch (Throwable e) {
			// The outer catch lets RTDEException and IllegalArgumentException leave without a
			// throws clause.
			throw sneakyThrow(e);
		}
	}

	@Override
	public final APDUResponse sendAPDU(final byte[] cApdu) {
		try {
			try {
				// Rejected before any I/O so an empty command never reaches the card.
				if (cApdu == null || cApdu.length == 0) {
					throw new IllegalArgumentException("APDU cannot be null or 0-length");
				}
				// Traffic is logged only at the finest level, in both directions around the
				// transceive call.
				APDUHelper.logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(cApdu));
				APDUResponse ar = new APDUResponse(getTagTechnology().transceive(cApdu));
				APDUHelper.logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(ar.bytes)
						+ "," + ar.swBytes);

				return ar;
			} catch (TagLostException e) {
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT),
								"Card removed while sending APDUs", e);
			} catch (IOException e) {
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO),
								"Exception while sending APDUs", e);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows the passed throwable without requiring a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
