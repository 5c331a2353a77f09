package com.ixmeto.rtd.enabler;

import java.util.logging.Level;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Supplies HTTP Basic credentials when a server answers with an authentication challenge.
 */
final class ConfigManager$1 implements Authenticator {
    private String username;
    private ConfigManager manager;
    private String password;

    ConfigManager$1(ConfigManager manager, String username, String password) {
        this.manager = manager;
        this.username = username;
        this.password = password;
    }

    @Override
    public final Request authenticate(Route route, Response response) {
        // If the failed request already carried credentials, returning null tells OkHttp to stop.
        // This prevents endless retries with the same rejected username and password.
        if(response.request().header("Authorization") != null) {
            return null;
        }

        ConfigManager.access$3000().log(Level.FINE, "Authenticating for response: " + response);
        // Basic credentials are the Base64 of "username:password" with a "Basic " prefix.
        String credential = Credentials.basic(this.username, this.password);
        return response.request().newBuilder().header("Authorization", credential).build();
    }
}
