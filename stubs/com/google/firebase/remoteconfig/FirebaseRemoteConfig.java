// Stand-in for Firebase Remote Config (a Google service, not rebuilt here), under the minified
// names the app calls. Its server is a plain settings file of KEY=VALUE lines, named by the system
// property firebase.remoteconfig.file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public final class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private Properties activeValues = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Fetches the settings file and activates its values. The task's result tells whether the
     * active values changed; a file that can't be read fails the task and keeps the old values.
     */
    public Task<Boolean> c() {
        // The returned task is already complete; Firebase's completes later, after a network
        // fetch.
        Task<Boolean> task = new Task<>();
        String file = System.getProperty(FILE_PROPERTY);
        Properties fetched = new Properties();
        try {
            if (file == null) {
                throw new IOException("No settings file: " + FILE_PROPERTY + " is not set");
            }
            try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                fetched.load(reader);
            }
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        task.setResult(changed);
        return task;
    }

    /**
     * The active value of a key, or "" when it has none.
     */
    public String a(String key) {
        return activeValues.getProperty(key, "");
    }
}
