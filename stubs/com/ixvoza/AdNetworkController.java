// Stand-in for the ad SDK's AdNetworkController: an ad service, not rebuilt here.
package com.ixvoza;

public interface AdNetworkController {

    void onConnectionChanged();
}
