// Stand-in for the ad SDK's AdController: an ad service, not rebuilt here. It fetches and shows no
// ad; it keeps whether one ad is cached and calls the listener as an ad's life would.
package com.ixvoza;

import android.app.Activity;
import android.util.Log;

public class AdController {

    private final String sectionId;
    private final AdListener listener;
    private boolean adCached;

    public AdController(Activity activity, String sectionId, AdListener listener) {
        this.sectionId = sectionId;
        this.listener = listener;
    }

    public void loadAdToCache() {
        adCached = true;
        listener.onAdCached();
    }

    public boolean getAdLoaded() {
        return adCached;
    }

    // Shows the cached ad: loaded, logged as shown, then closed at once.
    public void loadAd() {
        if (!adCached)
            return;
        listener.onAdLoaded();
        Log.i("AdController", "ad shown: " + sectionId);
        adCached = false;
        listener.onAdClosed();
    }

    // The SDK's calls hide its strings; the stand-in hands them back unchanged.
    public static String decodeString(String text) {
        return text;
    }

    public void audioAdRetrieved(Integer result) {
    }
}
