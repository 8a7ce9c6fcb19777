package unnamed;

import android.hardware.Camera;

/**
 * Holds one Camera shared by the whole process. getCamera opens it on first use, and releaseCamera
 * clears it so the next call reopens it.
 */
public class CameraHolder {

    private static Camera camera;

    public static Camera getCamera() {
        Log.debug("getCameraInstance");
        if (camera != null) {
            return camera;
        }
        try {
            camera = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.error(e, e.getMessage());
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return camera; // returns null if camera is unavailable
    }

    public static void releaseCamera() {
        Log.debug("release");
        // stop and release camera
        if (camera != null) {
            camera.release();
        }
        camera = null;
    }

}
