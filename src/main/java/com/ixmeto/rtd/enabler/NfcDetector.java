package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Class used to detect any card presented to a registered activity. This class detects cards
 * through the use of the Android NFC tag dispatch system.
 */
final class NfcDetector extends CardDetector {
    /** The logger instance. */
    private static final Logger log = Logger.getLogger(NfcDetector.class.getName());

    /** Key of a control structure indicating reader name. */
    public static final String READER_NAME_KEY = NfcDetector.class.getName() + ".readername";

    /** Optional hook carried out on an ISO-DEP tag before it is used. */
    private static IsoDepDetectionHook detectionHook = null;

    /**
     * Wrapper for a specific Android detection manager responsible for detecting card using an NFC
     * enabler.
     */
    private final ActivityDetector detectionManager = ActivityDetector.getInstance();

    /** Reference to the application context. */
    private final Application application;

    /** Flag indicating if this detector shall detect cards automatically. */
    private boolean enabled;

    /**
     * Hidden constructor, used by initialise method.
     * 
     * @param application
     *            Application context.
     * @param enabled
     *            True if detection should start as soon as the
     *            {@link #initialise(Application, boolean)} method has been called. If false, the
     *            application must enable detection on each activity where it needs to detect cards.
     */
    private NfcDetector(final Application application, final boolean enabled) {
        this.application = application;
        this.enabled = enabled;
    }

    /**
     * Set an optional hook that is run on an ISO-DEP tag before it is used.
     * 
     * @param hook
     *            The code to run before the isoDep is used.
     */
    static void setDetectionHook(final IsoDepDetectionHook hook) {
        detectionHook = hook;
    }

    /**
     * Handle an Android intent notifying us that a new tag has been detected.
     * 
     * @param intent
     *            Intent.
     */
    protected static synchronized void handleTagIntent(final Intent intent) {
        // Every RTDEException raised during detection, including unsupported tags and lost
        // connections, goes to CardDetector.handleError, and the method returns normally.
        try {
            // Close any cards already connected on this reader.
            String readerName = intent.getExtras().getString(READER_NAME_KEY);
            Collection<CardConnection> allConnections =
                    CardDetector.getInstance().getConnectedCards(true, readerName);
            // Copied before closing, because closing a connection may remove it from the
            // detector's collection while it is being iterated.
            Iterator<CardConnection> itr = new ArrayList<>(allConnections).iterator();
            // Cards already connected on this reader are closed first, so that each reader has at
            // most one connected card.
            while ((itr.hasNext())) {
                itr.next().close();
            }

            // Next we need to get card type. We can get this by checking the notified NFC techs.
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final String[] availableTechs = tag.getTechList();
            TagTechnology nfcTag = null;

            // Techs are checked in the order the tag lists them. The first of MIFARE Classic,
            // ISO-DEP or MIFARE Ultralight wins, and other techs are skipped.
            for (int index = 0; (index < availableTechs.length); index++) {
                // Based on the technology of the card create the relevant NFC connector that we
                // can use to send APDUs/commands.
                final String techName = availableTechs[index];

                if (techName.equals(MifareClassic.class.getName()) != true) {
                    if (!techName.equals(IsoDep.class.getName())) {
                        if ((techName.equals(MifareUltralight.class.getName())) == true) {
                            nfcTag = MifareUltralight.get(tag);
                        }
                    } else {
                        nfcTag = IsoDep.get(tag);
                    }
                } else {
                    nfcTag = MifareClassic.get(tag);
                }

                // Stop at the first supported technology.
                if (nfcTag != null) {
                    break;
                }
            }
            if (nfcTag != null) {
                // TagLostException is caught before IOException because it is a subclass. A lost
                // tag is reported as card not present and any other I/O failure as an I/O error.
                try {
                    // Establish the physical connection to the tag.
                    nfcTag.connect();

                    // Use the connect result to create a card specific instance
                    if ((nfcTag instanceof IsoDep) == true) {
                        // Send a test APDU to check that the connection works.
                        ((IsoDep) nfcTag).transceive(APDUHelper.TEST_COMMAND);

                        // If we reach this point we have a connection, we can now use the ISO-DEP
                        // connection.
                        final IsoDep isoDepTag = (IsoDep) nfcTag;

                        // The hook runs only after the test APDU has succeeded, and before any
                        // card type is tried.
                        if (detectionHook != null) {
                            detectionHook.performPreDetection(isoDepTag);
                        }

                        // Begin with trying to use ITSO Card CMD2.
                        try {
                            CardDetector.getInstance().addCard(
                                    new ITSOCardCMD2(new AndroidAPDUHelper((IsoDep) nfcTag), readerName));
                            return;

                        } catch (RTDEException e) {
                            // Card-not-present and I/O errors stop detection, since the card or
                            // link is gone. Other errors only mean the card is not CMD2, so CMD7
                            // is tried next.
                            if (e.getOutcome().getCode() == Outcome.Code.ERROR_CM_NOT_PRESENT
                                    || e.getOutcome().getCode() == Outcome.Code.ERROR_CM_IO) {
                                throw e;
                            }

                            log.info("Card not CMD2: " + e);
                        }

                        // If we get here, we could not recognize the card as CMD2 - trying CMD7
                        try {

                            // Retry with the card and create an CMD7 container for it.
                            CardDetector.getInstance().addCard(new ITSOCardCMD7(
                                    new AndroidAPDUHelper((IsoDep) nfcTag), readerName));
                            return;

                        } catch (RTDEException e) {
                            // Handle CMD7 card in the same way as the CMD2 card.
                            if (e.getOutcome().getCode() == Outcome.Code.ERROR_CM_NOT_PRESENT
                                    || e.getOutcome().getCode() == Outcome.Code.ERROR_CM_IO) {
                                throw e;
                            }

                            log.info("Card not CMD7: " + e);
                        }
                        // fall-through to exception for unsupported card below

                    } else if ((nfcTag instanceof MifareClassic) == true) {
                        final MifareClassic mifareClassic = (MifareClassic) nfcTag;

                        // Retrieve card type by checking card size (ITSO CMD1 card uses 1K card,
                        // ITSO CMD3 uses 4K cards).
                        final int mifareSize = mifareClassic.getSize();

                        // 1024 bytes selects CMD1 and 4096 selects CMD3. Any other size is
                        // reported as unsupported.
                        if (mifareSize != 1024) {
                            if (mifareSize != 4096) {

                                throw new RTDEException(new Outcome(null,
                                        Outcome.Code.ERROR_CM_UNSUPPORTED),
                                        "Unsupported Mifare Classic of size "
                                                + mifareClassic.getSize());
                            } else {
                                // Create an ITSO CMD3 card container.
                                CardDetector.getInstance().addCard(new ITSOCardCMD3(
                                        new MifareClassicHelperImpl(mifareClassic), readerName));
                                return;
                            }
                        } else {
                            // Create an ITSO CMD1 card container.
                            CardDetector.getInstance().addCard(new ITSOCardCMD1(
                                    new MifareClassicHelperImpl(mifareClassic), readerName));
                            return;
                        }
                    } else if ((nfcTag instanceof MifareUltralight) == true) {

                        // Create an ITSO CMD4 card container.
                        CardDetector.getInstance().addCard(new ITSOCardCMD4(
                                new MifareUltralightReader((MifareUltralight) nfcTag), readerName));
                        return;

                    }
                    // fall-through to exception for unsupported card below

                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
                            "Failed to determine card type");

                } catch (RTDEException e) {
                    close(nfcTag);
                    throw e;
                } catch (TagLostException e) {
                    close(nfcTag);
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT),
                            "Card removed while trying to carry out low level connect", e);
                } catch (IOException e) {
                    close(nfcTag);
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO),
                            "Exception while carrying out low level connect", e);
                }
            }

            // No supported technology was found on the tag.
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED),
                    "Unsupported tag type");
        } catch (RTDEException e) {
            // Reached both for failures and for unsupported tags. A successful detection returns
            // before this point.
            CardDetector.getInstance().handleError(e);
        }
    }

    /**
     * Closes the link to a tag that was not taken as a card.
     */
    private static void close(final TagTechnology tag) {
        try {
            tag.close();
        } catch (IOException e) {
            // The tag is gone or already closed; the detection error is reported by the caller.
        }
    }

    /**
     * Initialise this detection mechanism.
     * 
     * @param application
     *            The Android application used for card detection.
     * @param enable
     *            Flag indicating if card detection shall be carried out automatically using this
     *            mechanism.
     */
    public static void initialise(final Application application, final boolean enable) {
        // The new detector replaces the global CardDetector instance whether or not auto detection
        // is enabled.
        final NfcDetector detector = new NfcDetector(application, enable);
        CardDetector.setInstance(detector);

        if (enable) {
            // We register our auto-detector to ensure that we will be able to receive events
            // when cards are detected. It can then explicitly be disabled if we don't need it.
            detector.detectionManager.startAutoDetection(application);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void clear() {
        // Auto detection is stopped only if it was started in initialise, so that stop and start
        // stay paired.
        if (enabled) {
            // When we clear this object, we also want to unregister detection manager, provided
            // that automatic detection was enabled.
            detectionManager.stopAutoDetection(application);
        }

        // The detector's own state is cleared after detection has been unregistered.
        super.clear();
    }

    public final void disableDetection(final Activity activity) {
        // Needed per activity when the detector was initialised without automatic detection.
        detectionManager.disableDetection(activity);
    }

    public final void enableDetection(final Activity activity) {
        detectionManager.enableDetection(activity);
    }
}
