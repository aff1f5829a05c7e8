/*
 * Declares parameterless callbacks for audio ad events; implementers receive no event data.
 */
package com.ixvoza;

public interface AdAudioListener {

     void onAdCached();

     void onAdLoaded();

     void onAdFailed();

     void onAdFinished();

     void onAdClicked();

     void onAdClosed();

     void onAdProgress();

}
