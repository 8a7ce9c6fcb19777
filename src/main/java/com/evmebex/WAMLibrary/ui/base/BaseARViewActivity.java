/*
 * Base screen that shows a live rear-camera preview behind an AR overlay and a radar, and runs the
 * camera-permission flow. Subclasses hand in the overlay, the radar and the preview container
 * through setViews and setContainer. onCreate records whether the camera permission is already
 * held and creates an orientation tracker that reports to this activity. Depending on that
 * recorded state, the camera is set up on resume or after a permission grant, and released on
 * pause or on stop. setupCamera picks a preview size from the screen size and replaces the
 * container contents with a new CameraPreview.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.view.CameraPreview;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;

import java.util.List;

import unnamed.AlertDialogs;
import unnamed.CameraHolder;
import unnamed.CameraUtils;
import unnamed.IntentUtils;
import unnamed.Log;
import unnamed.MapItem;
import unnamed.OrientationSensor;

public abstract class BaseARViewActivity extends BaseResultsViewActivity implements ARView.BillboardClickListener,
        OrientationSensor.OrientationListener {

    private final String cameraPermission = Manifest.permission.CAMERA;

    private FrameLayout previewContainer;
    private OrientationSensor orientationTracker;
    private CameraPreview cameraPreview;
    private Camera camera;
    /**
     * Display size in pixels, read in onCreate and again on each configuration change, so
     * setupCamera sizes the preview for the current orientation.
     */
    private int screenWidth;
    private int screenHeight;

    protected ARView arView;
    protected RadarView radarView;

    /**
     * Assigned only in onCreate, so it holds the permission state at creation time and a later
     * grant does not change it; it decides which lifecycle callbacks set up and release the
     * camera.
     */
    private boolean hasCameraPermission = false;

    /**
     * Set views.
     */
    protected void setViews(ARView arView, RadarView radarView) {
        // Must be called before onResume, since onResume and onPause dereference arView without a
        // null check.
        this.arView = arView;
        this.radarView = radarView;
    }

    protected void setContainer(FrameLayout previewContainer) {
        // Must be set before the camera is set up, because setupCamera clears and refills this
        // container.
        this.previewContainer = previewContainer;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hasCameraPermission = (ContextCompat.checkSelfPermission(this,
                cameraPermission) == PackageManager.PERMISSION_GRANTED);
        updateScreenSize();
        // The tracker is only created here; onResume starts it, onPause stops it, and it reports
        // through this activity's OrientationListener methods.
        orientationTracker = new OrientationSensor(this);
        orientationTracker.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.trace("onStart");
        // When the permission was missing at creation, the check runs on each start and may show a
        // rationale or request the permission; on a grant, onRequestPermissionsResult sets up the
        // camera.
        if (!hasCameraPermission) checkCameraPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.trace("onResume");
        // When the permission was held at creation, the check finds it granted and sets the camera
        // up again on every resume, pairing with the release in onPause.
        if (hasCameraPermission) checkCameraPermission();
        arView.attachListener(this);
        orientationTracker.start();
    }

    @Override
    protected void onPause() {
        Log.trace("onPause");
        // The camera set up in onResume is released here; when the permission was missing at
        // creation, the release is left to onStop instead.
        if (hasCameraPermission) releaseCamera();
        arView.detachListener();
        orientationTracker.stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.trace("onStop");
        if (!hasCameraPermission) releaseCamera();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The preview exists only after setupCamera has run, so orientation is adjusted only then,
        // using the camera held by CameraHolder.
        if(cameraPreview != null) {
            // Update the camera display orientation.
            cameraPreview.setCameraDisplayOrientation(this, CameraHolder.getCamera());
        }

        // Get updated screen size.
        updateScreenSize();
    }

    private void updateScreenSize() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Gets the camera from CameraHolder, logs its supported and current preview sizes and FPS
     * ranges, applies the size from CameraUtils.getOptimalPreviewSizeThird and installs a new
     * preview. The returned camera must be non-null, and previewContainer and the screen size must
     * already be set.
     */
    private void setupCamera() {
        // Open camera instance.
        camera = CameraHolder.getCamera();
        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        for (int i=0; i < supportedPreviewSizes.size(); i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            Log.debug("supportedPreviewSizes: %d x %d", size.width, size.height);
        }
        List<int[]> supportedPreviewFpsRange = camera.getParameters().getSupportedPreviewFpsRange();
        for (int[] range : supportedPreviewFpsRange) {
            Log.debug("supportedPreviewFpsRange: %d - %d", range[0], range[1]);
        }
        logPreviewSize();
        logFpsRange();

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the sensor orientation from this info is used, passed with the screen size to the
        // size helpers.
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);

        // Computed for logging only; the size actually applied below is fastSize.
        Camera.Size optimalPreviewSize = CameraUtils.getOptimalPreviewSize(info.orientation,
                screenWidth, screenHeight,  camera.getParameters());
        Log.debug("info.orientation: " + info.orientation);
        Log.debug("mScreenWidth: " + screenWidth);
        Log.debug("mScreenHeight: " + screenHeight);
        Log.debug("optimalPreviewSize: %d x %d", optimalPreviewSize.width, optimalPreviewSize.height);

        Camera.Size fastSize = CameraUtils.getOptimalPreviewSizeThird(info.orientation, screenWidth, screenHeight,
                camera.getParameters());
        Log.debug("fastSize: %d x %d", fastSize.width, fastSize.height);

        // Use the fastest preview size.
        Camera.Parameters parameters = camera.getParameters();
        // getParameters returns a copy, so the new size takes effect only once setParameters is
        // called with it; the second logPreviewSize shows the applied value.
        parameters.setPreviewSize(fastSize.width, fastSize.height);
        camera.setParameters(parameters);
        logPreviewSize();

        // Create our Preview view and add it to the preview container.
        cameraPreview = new CameraPreview(this, camera);
        // Clearing first keeps a single preview in the container when setupCamera runs again on a
        // later resume or grant.
        previewContainer.removeAllViews();
        previewContainer.addView(cameraPreview);
    }

    private void logFpsRange() {
        int[] fpsRange = new int[2];
        camera.getParameters().getPreviewFpsRange(fpsRange);
        Log.debug("FpsRange: %d - %d", fpsRange[0], fpsRange[1]);
    }

    private void logPreviewSize() {
        Camera.Size currentPreviewSize = camera.getParameters().getPreviewSize();
        Log.debug("PreviewSize: %d x %d", currentPreviewSize.width, currentPreviewSize.height);
    }

    private void releaseCamera() {
        // camera is set together with cameraPreview in setupCamera, so the preview holder callback
        // can be removed whenever this block runs; the field is not cleared afterwards.
        if (camera != null) {
            // Disable the preview and release the camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            cameraPreview.getHolder().removeCallback(cameraPreview);
            CameraHolder.releaseCamera();
        }
    }

    /**
     * Sets the camera up at once when the permission is granted; otherwise it shows the rationale
     * dialog if Android asks for one, or requests the permission directly.
     */
    private void checkCameraPermission() {
        Log.debug("Check self permission");
        // Check if the app can use the camera.
        if (ContextCompat.checkSelfPermission(this,
                cameraPermission)
                != PackageManager.PERMISSION_GRANTED) {
            Log.debug("Permisison not granted");

            // Check if we need to show permission rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    cameraPermission)) {
                Log.debug("Show Permission Rationale");
                showPermissionRationale();
            } else {
                // Can go ahead and directly request permission.
                requestCameraPermission();
                Log.debug("Permission requested");
            }

        } else {
            Log.debug("Permission already granted");
            setupCamera();
        }
    }

    private void requestCameraPermission() {
        // Request code 202 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{cameraPermission},
                202);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.trace("onRequestPermissionsResult");
        switch (requestCode) {
            case 202:
                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted. Go ahead and set up the camera.
                    Log.debug("Permission Granted");
                    setupCamera();
                } else {
                    // Permission Denied.
                    Log.debug("Permission Denied");
                    // Check if we need to show permission rationale.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            cameraPermission)) {
                        Log.debug("Show Permission Rationale");
                        showPermissionRationale();
                    } else {
                        Log.debug("Show Permission Rationale with settings button");
                        showSettingsRationale();
                    }
                }
                break;
        }
    }

    private void showPermissionRationale() {
        AlertDialogs.showAlert(this,
                getString(R.string.permission_rationale_camera_dialog_title),
                R.drawable.ic_camera_permission_dialog,
                getString(R.string.permission_rationale_camera_text),
                getString(R.string.ok),
                rationaleOkListener);
    }

    private void showSettingsRationale() {
        // Offers a button to the app settings screen, where the permission can still be granted,
        // plus a cancel button.
        AlertDialogs.showAlertWithCancel(this,
                getString(R.string.permission_rationale_camera_dialog_title),
                R.drawable.ic_camera_permission_dialog,
                getString(R.string.permission_rationale_camera_text),
                getString(R.string.menu_settings),
                settingsListener,
                getString(R.string.cancel),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Tapping OK on the rationale dialog requests the permission again, which leads back to
     * onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener rationaleOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            requestCameraPermission();
            Log.debug("Permission requested");
            dialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.debug("Settings click");
            IntentUtils.openAppSettings(BaseARViewActivity.this);
            dialog.dismiss();
        }
    };

    /**
     * Counts billboards whose MapItem reports itself visible; each entry must be a MapItem or the
     * cast throws. For example, five billboards with three visible return 3, and an empty list
     * returns 0.
     */
    protected int countVisibleBillboards() {
        int visibleBillboards = 0;
        for (int i = 0; i < arView.getBillboards().size(); i++) {
            if (((MapItem) arView.getBillboards().get(i)).isVisible()) visibleBillboards++;
        }
        return visibleBillboards;
    }
}
