/*
 * Callbacks an ad reports for caching, loading, clicks, closing and failure.
 */
package com.ixvoza;

public interface AdListener {
    void onAdCached();

    void onAdClicked();

    void onAdClosed();

    void onAdFailed();

    void onAdLoaded();
}
