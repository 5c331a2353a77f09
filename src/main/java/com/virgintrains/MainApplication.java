package com.virgintrains;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.ixmeto.rtd.enabler.AndroidConfigManager;
import com.sybevik.cyberSource.CyberSourcePackage;
import com.sybevik.datetime.DateTimePickerPackage;
import com.sybevik.firebase.FirebasePackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start, named by the manifest; it hands React Native the app's native packages.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The ITSO enabler reads its config from the manifest's meta-data.
        AndroidConfigManager.initialise(this);
    }

    /**
     * The packages React Native creates its native modules and view managers from.
     */
    public List<ReactPackage> getPackages() {
        // Arrays.asList returns a fixed-size list, so a new native package has to be added here,
        // in this call.
        return Arrays.asList(new FirebasePackage(), new CyberSourcePackage(), new DateTimePickerPackage());
    }
}
