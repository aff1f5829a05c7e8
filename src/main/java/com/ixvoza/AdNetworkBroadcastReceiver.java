/*
 * Receives broadcasts and tells the given network controller that connectivity changed when the
 * intent's action matches one specific action.
 */
package com.ixvoza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdNetworkBroadcastReceiver extends BroadcastReceiver {
    private AdNetworkController controller;

    public AdNetworkBroadcastReceiver(AdNetworkController networkController) {
        controller = networkController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; the action is compared by calling equals on it, so it must
        // be non-null.
        if (action.equals(AdDefines.decode(""))) {
            controller.onConnectionChanged();
        }
    }
}
