// Stand-in for the ad SDK's AppModuleListener: an ad service, not rebuilt here.
package com.appfireworks.android.listener;

public interface AppModuleListener {

    void onModuleLoaded();

    void onModuleFailed();

    void onModuleClosed();

    void onModuleCached();
}
