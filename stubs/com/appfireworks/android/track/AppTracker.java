// Stand-in for the ad SDK's AppTracker: an ad service, not rebuilt here. It tracks nothing.
package com.appfireworks.android.track;

import android.app.Activity;
import android.content.Context;

import com.appfireworks.android.listener.AppModuleListener;

public class AppTracker {

    public static void startSession(Activity activity, String apiKey, AppModuleListener listener) {
    }

    public static void pause(Context context) {
    }

    public static void resume(Context context) {
    }
}
