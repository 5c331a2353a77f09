package com.ixmeto.rtd.enabler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies only for the download interface URL. Other URLs never receive cookies, and cookies
 * they send are not stored.
 */
final class ConfigManager$3 implements CookieJar {
   /**
    * Holds one list at a time. Each save from the download interface replaces it whole rather than
    * merging.
    */
   private List<Cookie> cookies;
   private ConfigManager manager;


   ConfigManager$3(ConfigManager manager) {
      this.manager = manager;
   }

   @Override
   public final List<Cookie> loadForRequest(HttpUrl url) {
      ConfigManager.access$3000().log(Level.FINER, "inside loadForRequest " + url);
      URL downloadInterfaceURL = ConfigManager.getInstance().getDownloadInterfaceURL();
      boolean isDownloadInterface = false;
      // The full URL strings must be equal, query and trailing slash included. "…/dl" and "…/dl/"
      // do not match.
      if(downloadInterfaceURL != null && url.toString().equals(downloadInterfaceURL.toString())) {
         isDownloadInterface = true;
      }

      if(isDownloadInterface) {
         if(this.cookies != null) {
            ConfigManager.access$3000().log(Level.FINE, "Returning cookies for download interface: " + this.cookies);
            return this.cookies;
         }
      }

      // OkHttp expects a non-null list, so a fresh empty one is returned when nothing applies.
      return new ArrayList<Cookie>();
   }

   @Override
   public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
      ConfigManager.access$3000().log(Level.FINER, "inside saveFromResponse " + url);
      URL downloadInterfaceURL = ConfigManager.getInstance().getDownloadInterfaceURL();
      boolean isDownloadInterface = false;

      if(downloadInterfaceURL != null) {
         if(url.toString().equals(downloadInterfaceURL.toString())) {
            isDownloadInterface = true;
         }
      }

      if(isDownloadInterface) {
         ConfigManager.access$3000().log(Level.FINE, "Saving cookies for download interface: " + cookies);
         this.cookies = cookies;
      }
   }
}
