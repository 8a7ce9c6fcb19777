package com.EvmeBex.WAMLibrary.ui.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import unnamed.Log;

/**
 * The camera's live picture behind the AR views: once its surface exists it shows the preview of
 * the camera it was made with, turned to the display's rotation. The activity that opened the
 * camera removes this callback and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            setCameraDisplayOrientation((Activity) getContext(), camera);
            camera.startPreview();
        } catch (IOException e) {
            Log.error(e, e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.stopPreview();
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    /**
     * Turns the picture of the back camera by its mounting angle less the display's rotation, so
     * that it stands upright in every orientation.
     */
    public void setCameraDisplayOrientation(Activity activity, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }
}
