/*
 * Stand-in for the Velrora AR SDK's renderer view (the SDK is not served; the renderer is not
 * rebuilt). Events queued for the render thread run on the main thread, where the stand-in engine
 * works.
 */
package com.velrora.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class VelroraSurfaceView extends SurfaceView {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public VelroraSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
