package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.nfc.tech.NfcA;

import java.util.logging.Logger;

/**
 * Uses NfcAdapter's foreground dispatch to detect cards
 * Uses NfcA tech as default
 * Detected cards are delivered through an internal broadcast
 *
 */
final class ForegroundDispatchDetector extends ActivityDetector {
    /**
     * Scoped by class name so the private broadcast action doesn't clash with other apps' actions.
     */
    private static final String detectedAction = ForegroundDispatchDetector.class.getName() + ".internal.carddetected";
    private static final IntentFilter detectionFilter = new IntentFilter(detectedAction);
    /**
     * One static receiver is shared by all activities. It is registered in enableDetection and
     * unregistered in disableDetection, so those calls must be paired.
     */
    private static final BroadcastReceiver detectionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            intent.putExtra(NfcDetector.READER_NAME_KEY, "AndroidExternalReader");
            NfcDetector.handleTagIntent(intent);
        }
    };
    private static final IntentFilter[] techFilters = new IntentFilter[]{
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
    };
    /**
     * Matches tags that expose NfcA.
     */
    private static final String[][] techLists = new String[][]{new String[]{
            NfcA.class.getName()
    }};
    private static final Logger log = Logger.getLogger(ForegroundDispatchDetector.class.getName());

    /**
     * Disables card detection for the given activity
     *
     * @param activity to disable detection for
     */
    @Override
    public final void disableDetection(Activity activity) {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter == null) {
            log.warning("No nfc adapter, failed to disable detection");
            return;
        }
        // Throws IllegalArgumentException if the receiver was never registered, for example when
        // enableDetection returned early.
        activity.unregisterReceiver(detectionReceiver);
        adapter.disableForegroundDispatch(activity);
        log.info("NFC Detection Disabled");
    }

    /**
     * Enables card detection for the activity
     * Foreground dispatch must be setup every time the activity goes into foreground
     * <p>
     * Caller should ensure that the source activity is in the foreground in order to enable foreground dispatch
     *
     * @param activity to setup detection for
     */
    @Override
    public final void enableDetection(Activity activity) {
        final Intent intent = new Intent(detectedAction);
        // Keeps the broadcast inside this app's package.
        intent.setPackage(activity.getPackageName());
        // Request code 0 and no flags, so the same PendingIntent is reused between enables.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (adapter == null) {
            log.warning("No nfc adapter, failed to enable detection");
            return;
        }
        adapter.enableForegroundDispatch(activity, pendingIntent, techFilters, techLists);
        // Registered after dispatch is enabled. If there is no adapter, the method returns before
        // this, so disableDetection would then fail to unregister it. The receiver is not
        // exported: only this app's own PendingIntent reaches it, below Android 13 through a
        // signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(detectionReceiver, detectionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(detectionReceiver, detectionFilter,
                    activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        log.info("NFC Detection Enabled");
    }
}
