/*
 * Stand-in for the Velrora AR SDK's engine (the SDK is not served; the engine and its renderer are
 * not rebuilt). It loads geometries from files and keeps the loaded ones, tells its callback on
 * the main thread once it is first resumed that it is ready for content, and reports a touch on a
 * geometry (touchGeometry) as the renderer would on a tap.
 */
package com.velrora.sdk.jni;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IVelroraSDK {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IGeometry> geometries = new ArrayList<>();
    private IVelroraSDKCallback callback;
    private boolean ready;
    private final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            ready = true;
            if (callback != null) callback.onSDKReady();
        }
    };

    public void registerCallback(IVelroraSDKCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        if (!ready) {
            handler.removeCallbacks(readyTask);
            handler.post(readyTask);
        }
    }

    public void pause() {
        handler.removeCallbacks(readyTask);
    }

    /** Only location tracking ("GPS") is known. */
    public boolean setTrackingConfiguration(String configuration) {
        return "GPS".equals(configuration);
    }

    public void setLLAObjectRenderingLimits(int maxObjects, int maxDistance) {
    }

    public void setRendererClippingPlaneLimits(float near, float far) {
    }

    public IAnnotatedGeometriesGroup createAnnotatedGeometriesGroup() {
        return new IAnnotatedGeometriesGroup();
    }

    public IRadar createRadar() {
        IRadar radar = new IRadar();
        geometries.add(radar);
        return radar;
    }

    /** Loads a geometry from a model or image file; null when the file is missing. */
    public IGeometry createGeometry(String path) {
        if (path == null || !new File(path).isFile()) return null;
        IGeometry geometry = new IGeometry(path, EGEOMETRY_TYPE.EGEOMETRY_TYPE_MODEL, true);
        geometries.add(geometry);
        return geometry;
    }

    public void unloadGeometry(IGeometry geometry) {
        if (geometry != null && geometries.remove(geometry)) geometry.loaded = false;
    }

    public List<IGeometry> getLoadedGeometries() {
        return new ArrayList<>(geometries);
    }

    /**
     * A tap on the given geometry: a loaded, visible geometry that takes touches is handed to the
     * callback's onGeometryTouched. Returns whether it was.
     */
    public boolean touchGeometry(IGeometry geometry) {
        if (callback == null || !geometries.contains(geometry) || !geometry.getIsRendered() || !geometry.pickingEnabled)
            return false;
        callback.onGeometryTouched(geometry);
        return true;
    }
}
