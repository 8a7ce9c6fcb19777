package com.EvmeBex.WAMLibrary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.VelroraSurfaceView;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.IVelroraSDKCallback;

/**
 * An AR screen on the Velrora SDK: the SDK, its sensors and its camera surface with the screen's
 * own layout over it. The SDK runs while the screen is resumed; when it is ready for content it
 * calls onSdkReady, and a touched geometry goes to onGeometryTouched, unless the screen hands the
 * SDK its own callback.
 */
public abstract class ARViewActivity extends BaseActivity {
    public IVelroraSDK velroraSdk;
    public SensorsComponentAndroid sensors;
    public VelroraSurfaceView surfaceView;
    public View guiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        velroraSdk = new IVelroraSDK();
        IVelroraSDKCallback callback = getVelroraCallback();
        velroraSdk.registerCallback(callback != null ? callback : new IVelroraSDKCallback() {
            @Override
            public void onSDKReady() {
                onSdkReady();
            }

            @Override
            public void onGeometryTouched(IGeometry geometry) {
                ARViewActivity.this.onGeometryTouched(geometry);
            }
        });
        sensors = new SensorsComponentAndroid(this);
        surfaceView = new VelroraSurfaceView(this);
        setContentView(surfaceView);
        guiView = getLayoutInflater().inflate(getLayoutResId(), null);
        addContentView(guiView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        velroraSdk.resume();
    }

    @Override
    protected void onPause() {
        velroraSdk.pause();
        super.onPause();
    }

    /** The layout shown over the camera surface. */
    protected abstract int getLayoutResId();

    /** The SDK's callback, or null for the one that calls onSdkReady and onGeometryTouched. */
    protected abstract IVelroraSDKCallback getVelroraCallback();

    protected abstract void onSdkReady();

    protected abstract void onGeometryTouched(IGeometry geometry);
}
