/*
 * Connects the shared ConfigManager to Android. The static initialise overloads gather key/value
 * config from manifest meta-data, a reader, a string or a map. Each builds a new instance and
 * hands it, with that config, to ConfigManager.initialise. Building an instance stores the
 * application context in a static field and sets up NFC detection, so the most recent instance's
 * context is the one later keychain lookups use. Instance methods answer platform queries such as
 * device ID, connectivity and client certificate key material from Android services.
 */
package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.X509KeyManager;

/**
 * Config manager for Android.
 */
public class AndroidConfigManager extends ConfigManager implements KeyChainAliasCallback
{
    private static final Logger LOG = Logger.getLogger(AndroidConfigManager.class.getName());

    /**
     * Fetched once in the constructor; hasConnection queries it on every call.
     */
    private final ConnectivityManager connectivityManager;

    /**
     * Static and overwritten by every constructed instance; getKeyManager reads it, so an instance
     * must have been built first.
     */
    protected static Context appContext;

    protected AndroidConfigManager(Application application, IITSOFramework itsoFramework, boolean enableNFC)
    {
        super(new CallbackTransactionController(), itsoFramework);

        appContext = application.getApplicationContext();
        connectivityManager = (ConnectivityManager) application.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // In the map overload this flag is the caller's registerActivityDetector value.
        NfcDetector.initialise(application, enableNFC);
    }

    /**
     * Loads the meta-data known about indexed by its key from the application object and sets up
     * {@link ConfigManager} automatically
     */
    private static void loadMetaData(Application application, boolean registerActivityDetector)
    {
        // Same monitor as the static synchronized initialise methods, so entering it from
        // initialise(Application) is reentrant.
        synchronized(AndroidConfigManager.class)
        {
            Map<String, String> map = new Hashtable<String, String>();

            try
            {
                {
                    ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(
                            application.getPackageName(), PackageManager.GET_META_DATA);

                    if(appInfo.metaData != null)
                    {
                        for(final MetadataKey key : MetadataKey.values())
                        {
                            // Bundle.getInt yields 0 when the key is absent or not an int, so res
                            // > 0 keeps only resource IDs; the map stores the string resource's
                            // text, not the ID.
                            int res = appInfo.metaData.getInt(key.toString());

                            if(res > 0)
                            {
                                map.put(key.toString(), application.getString(res));
                            }

                            // A test variant is looked up separately, so for a key K both K and
                            // TEST_K can land in the map.
                            res = appInfo.metaData.getInt("TEST_" + key.toString());

                            if(res > 0)
                            {
                                map.put("TEST_" + key.toString(), application.getString(res));
                            }
                        }
                    }
                    else
                    {
                        LOG.warning("Application info had no meta-data");
                    }
                }
            }
            catch(PackageManager.NameNotFoundException e)
            {
                // getApplicationInfo fails before any put, so initialisation still goes ahead with
                // an empty map.
                LOG.warning("Failed to initialise config values");
                LOG.warning(OtherUtils.getStackTrace(e));
            }

            // Goes through the three-argument overload with NFC detection enabled.
            initialise(application, map, true);
        }
    }

    /**
     * Initialise this manager from the meta-data specified in the AndroidManifest.xml file of the
     * application.
     */
    @Deprecated
    public static synchronized void initialise(Application application)
    {
        loadMetaData(application, true);
    }

    /**
     * Initialise the Config Manager with the config from the provided BufferedReader
     */
    @Deprecated
    public static synchronized void initialise(Application application, BufferedReader br)
    {
        // Every reader, stream and string overload ends here, with a fresh ProxiedITSOFramework
        // and NFC enabled.
        ConfigManager.initialise(new AndroidConfigManager(application, new ProxiedITSOFramework(), true), br);
    }

    /**
     * Initialise the Config Manager with the config from the provided InputStream
     */
    @Deprecated
    public static synchronized void initialise(Application application, InputStream is)
    {
        // InputStreamReader without a charset decodes with the platform default.
        initialise(application, new InputStreamReader(is));
    }

    /**
     * Initialise the Config Manager with the config from the provided Reader
     */
    @Deprecated
    public static synchronized void initialise(Application application, Reader reader)
    {
        initialise(application, new BufferedReader(reader));
    }

    /**
     * Initialise the Config Manager with the config from the provided String
     */
    @Deprecated
    public static synchronized void initialise(Application application, String str)
    {
        // Chain: String to StringReader to Reader to BufferedReader to the BufferedReader
        // overload.
        initialise(application, new StringReader(str));
    }

    /**
     * Initialise the Config Manager with the config in the provided map
     */
    @Deprecated
    public static synchronized void initialise(Application application, Map<String, String> map)
    {
        final boolean registerActivityDetector = true;
        initialise(application, map, registerActivityDetector);
    }

    /**
     * Initialise the Config Manager with the config in the provided map
     */
    public static synchronized void initialise(Application application, Map<String, String> map, boolean registerActivityDetector)
    {
        ConfigManager.initialise(new AndroidConfigManager(application, new ProxiedITSOFramework(), registerActivityDetector), map);
    }

    /**
     * @param hook  callback to expose detected ISO-DEP NFC tags
     *
     * @see IsoDepDetectionHook
     */
    public static void setIsoDepDetectionHook(IsoDepDetectionHook hook) {
        NfcDetector.setDetectionHook(hook);
    }

    public static void startDetection(Activity activity) {
        ActivityDetector.getInstance().enableDetection(activity);
    }

    public static void stopDetection(Activity activity) {
        ActivityDetector.getInstance().disableDetection(activity);
    }

    @Override
    public void alias(String alias)
    {
        try
        {
            // KeyChain calls this with the user's chosen alias, or null if none was chosen. A
            // GeneralSecurityException is only printed, so the caller gets no failure signal.
            super.setCertificateAlias(alias);
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
    }

    public void closeEnabler(){
        // Clears the CardDetector singleton only when one is set.
        if(CardDetector.getInstance() != null) {
            CardDetector.setInstance(null);
        }
    }
    @Override
    public String getDeviceId()
    {
        // A configured ID takes priority over the hardware serial. For example, prefix "A-" with
        // no configured ID gives "A-" followed by Build.SERIAL.
        String prefix = getDeviceIdPrefix();
        String deviceId = getDeviceIdFromKeyVals();
        if (deviceId != null) {
            return prefix + deviceId;
        } else {
            return prefix + Build.SERIAL;
        }
    }


    @Override
    protected X509KeyManager getKeyManager(String certAlias) throws CertificateException
    {
        try
        {
            // KeyChain lookups block and must not run on the main thread; the InterruptedException
            // caught below comes from that wait.
            X509Certificate[] certificateChain = KeyChain.getCertificateChain(appContext, certAlias);
            PrivateKey privateKey = KeyChain.getPrivateKey(appContext, certAlias);

            // A missing chain and a missing key both give the same exception, so callers cannot
            // tell them apart.
            if(certificateChain == null)
            {
                throw new CertificateException("Can't access certificate from keystore");
            }
            else if(privateKey == null)
            {
                throw new CertificateException("Can't access certificate from keystore");
            }

            return new StaticKeyManager(certAlias, certificateChain, privateKey);
        }
        catch(KeyChainException e)
        {
            // Both KeyChain failures are wrapped, so callers only handle CertificateException.
            throw new CertificateException(e);
        }
        catch(InterruptedException e)
        {
            throw new CertificateException(e);
        }

    }

    @Override
    public String getPlatform()
    {
        return "Android";
    }

    @Override
    public String getSoftwareBuildVersion()
    {
        return "1.7.122";
    }

    @Override
    public boolean hasConnection()
    {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return info == null ? false : info.isConnected();
    }

}
