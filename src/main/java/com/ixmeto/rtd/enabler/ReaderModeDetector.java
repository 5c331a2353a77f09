package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Uses NfcAdapter.enableReaderMode() to detect cards
 * Source of activity must be IN FOREGROUND
 * May prevent onNewIntent() from getting called for the activity
 *
 */
final class ReaderModeDetector extends ActivityDetector {
    private static final Logger log = Logger.getLogger(ReaderModeDetector.class.getName());
    /**
     * One shared callback for all activities, since it keeps no per-activity state.
     */
    private static final NfcAdapter.ReaderCallback readerCallback = new TagDiscoveryCallback();
    private final Bundle options = new Bundle();

    ReaderModeDetector() {
        // Android checks that the tag is still present after this many milliseconds.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
    }

    /**
     * Disables reader mode detection for the given activity
     *
     * @param activity to disable detection for
     */
    @Override
    public final void disableDetection(Activity activity) {
        // Uses the application context, so no activity reference is kept by the adapter lookup.
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter == null) {
            log.warning("No nfc adapter, failed to enable detection");
            return;
        }
        adapter.disableReaderMode(activity);
        log.info("NFC Detection Disabled");
    }

    /**
     * Enables reader mode detection for the activity
     * <p>
     * Caller should ensure that the source activity is in the foreground in order to enable reader mode
     *
     * @param activity to setup detection for
     */
    @Override
    public final void enableDetection(Activity activity) {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter == null) {
            log.warning("No nfc adapter, failed to enable detection");
            return;
        }
        // Listens for NFC-A only. Skipping the NDEF check avoids the platform reading the tag
        // before it is handed to the detector.
        adapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
        log.info("NFC Detection Enabled");
    }

    /**
     * CALLBACK/HANDLER
     * Method invoked when a tag is discovered
     * Pass discovered tag to {@link NfcDetector#handleTagIntent(Intent)}
     */
    static final class TagDiscoveryCallback implements NfcAdapter.ReaderCallback {
        @Override
        public final void onTagDiscovered(Tag tag) {
            final Intent intent = new Intent();
            // Both detectors label tags with the same reader name, so code further on can't tell
            // which detection mode found a card.
            intent.putExtra(NfcDetector.READER_NAME_KEY, "AndroidExternalReader");
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
            NfcDetector.handleTagIntent(intent);
        }
    }
}
