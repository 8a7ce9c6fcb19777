/*
 * Stand-in for the Velrora AR SDK's cloud plug-in (the SDK is not served): hands out the one
 * manager of remote assets.
 */
package com.velrora.cloud.plugin;

import android.content.Context;

public class VelroraCloudPlugin {

    private static RemoteAssetsManager remoteAssetsManager;

    public static synchronized RemoteAssetsManager getRemoteAssetsManager(Context context) {
        if (remoteAssetsManager == null) remoteAssetsManager = new RemoteAssetsManager(context.getApplicationContext());
        return remoteAssetsManager;
    }
}
