package unnamed;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for choosing camera preview sizes and flash modes from Camera.Parameters.
 */
public class CameraUtils {

    /**
     * This is the absolute difference between width/height ratios. With a 16:9 target (1.778),
     * 1280x720 matches exactly, while 4:3 (1.333) differs by 0.444 and is rejected.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    private static class AreaComparator implements Comparator<Size> {

        @Override
        public int compare(Size size1, Size size2) {
            // This is an int product. A 4096x3072 size gives 12,582,912, well within int range.
            int area1 = size1.width * size1.height;
            int area2 = size2.width * size2.height;
            // Sorts ascending by area. getClosestPreviewSizeWithin reverses it to try the largest
            // size first.
            if (area1 < area2) {
                return -1;
            } else if (area1 > area2) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Returns the supported preview {@link Size} whose aspect ratio is within {@link #ASPECT_TOLERANCE}
     * of the requested one and whose height is closest to {@code maxHeight}. If no size matches the
     * aspect ratio, the size with the height closest to {@code maxHeight} is returned.
     *
     * @param viewfinderRotation                   clockwise rotation of the viewfinder in degrees (0, 90, 180 or 270)
     * @param maxWidth                             requested width
     * @param maxHeight                            requested height
     * @param parameters                           the camera parameters to read supported preview sizes from
     * @return the optimal preview size
     */
    public static Size getOptimalPreviewSize(int viewfinderRotation,
                                                      int maxWidth,
                                                      int maxHeight,
                                                      Camera.Parameters parameters) {

        List<Size> supportedCameraSizes = parameters.getSupportedPreviewSizes();

        Size bestSize = null;
        // Casting first avoids integer division: 1280/720 would give 1 instead of 1.778.
        double screenAspectRatio = (double) maxWidth / maxHeight;

        // For 90 or 270 the ratio is inverted, so a 720x1280 portrait request becomes 1.778 and
        // matches landscape sizes such as 1920x1080. Height distance still uses the unrotated
        // maxHeight.
        if (viewfinderRotation == 90 || viewfinderRotation == 270) {
            screenAspectRatio = (double) maxHeight / maxWidth;
        }

        if (bestSize == null) { // Match aspect ratio
            double minDiff = Double.MAX_VALUE;
            for (Size candidateSize : supportedCameraSizes) {
                double ratio = (double) candidateSize.width / candidateSize.height;
                // Strict < keeps the earlier listed size when two candidates are equally close.
                if (Math.abs(ratio - screenAspectRatio) <= ASPECT_TOLERANCE
                        && Math.abs(candidateSize.height - maxHeight) < minDiff) {
                    bestSize = candidateSize;
                    minDiff = Math.abs(candidateSize.height - maxHeight);
                }
            }
        }

        // Fall back to any, closest to the fixed maxHeight
        if (bestSize == null) {
            double minDiff = Double.MAX_VALUE;
            for (Size candidateSize : supportedCameraSizes) {
                // Ignores aspect ratio. null is returned only when the supported list is empty.
                if (Math.abs(candidateSize.height - maxHeight) < minDiff) {
                    bestSize = candidateSize;
                    minDiff = Math.abs(candidateSize.height - maxHeight);
                }
            }
        }

        return bestSize;
    }

    /**
     * Like {@link #getOptimalPreviewSize(int, int, int, Camera.Parameters)}, but among the sizes that
     * match the aspect ratio it picks the one whose height is closest to a third of {@code maxHeight}.
     * The fallback still picks the size with the height closest to {@code maxHeight}.
     *
     * @param viewfinderRotation                   clockwise rotation of the viewfinder in degrees (0, 90, 180 or 270)
     * @param maxWidth                             requested width
     * @param maxHeight                            requested height
     * @param parameters                           the camera parameters to read supported preview sizes from
     * @return the optimal preview size
     */
    public static Size getOptimalPreviewSizeThird(int viewfinderRotation,
                                             int maxWidth,
                                             int maxHeight,
                                             Camera.Parameters parameters) {

        List<Size> supportedCameraSizes = parameters.getSupportedPreviewSizes();

        Size bestSize = null;
        // Integer division: 1080 becomes 360 and 1000 becomes 333.
        int targetHeight = maxHeight / 3;
        double screenAspectRatio = (double) maxWidth / maxHeight;

        if (viewfinderRotation == 90 || viewfinderRotation == 270) {
            screenAspectRatio = (double) maxHeight / maxWidth;
        }

        if (bestSize == null) { // Match aspect ratio
            double minDiff = Double.MAX_VALUE;
            for (Size candidateSize : supportedCameraSizes) {
                double ratio = (double) candidateSize.width / candidateSize.height;
                if (Math.abs(ratio - screenAspectRatio) <= ASPECT_TOLERANCE
                        && Math.abs(candidateSize.height - targetHeight) < minDiff) {
                    bestSize = candidateSize;
                    minDiff = Math.abs(candidateSize.height - targetHeight);
                }
            }
        }

        // Fall back to any, closest to the fixed maxHeight
        if (bestSize == null) {
            double minDiff = Double.MAX_VALUE;
            for (Size candidateSize : supportedCameraSizes) {
                if (Math.abs(candidateSize.height - maxHeight) < minDiff) {
                    bestSize = candidateSize;
                    minDiff = Math.abs(candidateSize.height - maxHeight);
                }
            }
        }

        return bestSize;
    }

    /**
     * Calls {@link #getClosestPreviewSizeWithin(int, int, int, Camera.Parameters, double)} with a threshold of 0,
     * so all supported sizes are checked.
     */
    public static Size getClosestPreviewSize(int screenOrientation,
                                             int desiredWidth,
                                             int desiredHeight,
                                             Camera.Parameters parameters) {
        return getClosestPreviewSizeWithin(screenOrientation, desiredWidth, desiredHeight, parameters, 0);
    }

    /**
     * Finds the supported preview size whose aspect ratio is closest to the desired one, checking the
     * sizes in order of decreasing area.
     *
     * @param screenOrientation the device screen orientation, in degrees
     * @param desiredWidth target resolution
     * @param desiredHeight target resolution
     * @param parameters to read supported preview sizes from
     * @param maxPreviewVsPictureRatio once the aspect ratio error of the best size so far drops below this
     *        value, that size is returned without checking the remaining sizes
     * @return closest valid resolution
     */
    public static Size getClosestPreviewSizeWithin(int screenOrientation,
                                             int desiredWidth,
                                             int desiredHeight,
                                             Camera.Parameters parameters,
                                             double maxPreviewVsPictureRatio) {

        double previewScaleFactor = (double) desiredWidth / desiredHeight;

        // Same inversion as getOptimalPreviewSize. A 1080x1920 portrait request yields 1920/1080 =
        // 1.778.
        if (screenOrientation == 90 || screenOrientation == 270) {  // Portrait
            previewScaleFactor = (double) desiredHeight / desiredWidth;
        }

        List<Size> sortedSizes = parameters.getSupportedPreviewSizes();
        // Sort in order of decreasing resolution
        Collections.sort(sortedSizes, Collections.reverseOrder(new AreaComparator()));

        Size closestSize = null;

        double minDiff = Double.MAX_VALUE;

        for (Size size : sortedSizes) {

            double ratio = (double) size.width / size.height;
            double ratioError = Math.abs(ratio - previewScaleFactor);

            // Strict < together with the largest-first order means the biggest size wins among
            // equal ratio errors.
            if (ratioError < minDiff) {
                minDiff = ratioError;
                closestSize = size;
            }
            // Checked after each update. With a threshold of 0.05, a first size with error 0.01 is
            // returned at once. A threshold of 0 never triggers, since errors are never negative.
            if (minDiff < maxPreviewVsPictureRatio) { // close enough, stop looking
                return closestSize;
            }
        }

        // null only when no sizes are supported.
        return closestSize;
    }

    /**
     * Returns the first of orderedPreferences the camera supports. Returns null when none match,
     * when no preferences are given, or when getSupportedFlashModes returns null because flash
     * modes are not supported.
     */
    public static String getSupportedFlashMode(Camera.Parameters parameters, String ... orderedPreferences) {

        String selectedMode = null;

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        if (supportedFlashModes != null) {

            // Use preference order
            for (String i : orderedPreferences) {
                if (supportedFlashModes.contains(i)) {
                    selectedMode = i;
                    break;
                }
            }
        }
        return selectedMode;
    }
}
