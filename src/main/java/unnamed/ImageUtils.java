package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked photo at a reduced size, and how far its camera turned it.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Reads only the image's size and picks the power-of-two sample size that keeps its shorter
     * side at least minSize pixels; loadBitmap decodes it. An unreadable image fails in loadBitmap.
     */
    public static ScaledImage decodeScaled(Context context, Uri uri, int minSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            Log.e(e, "Can't read the image size");
        }
        int sampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= minSize) {
            sampleSize *= 2;
        }
        return new ScaledImage(context.getContentResolver(), uri, sampleSize);
    }

    public static Bitmap loadBitmap(ScaledImage image) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = image.sampleSize;
        try (InputStream in = image.resolver.openInputStream(image.uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("Not an image: " + image.uri);
            return bitmap;
        }
    }

    /**
     * The clockwise turn in degrees that the photo's EXIF orientation asks for; 0 without one.
     */
    public static int getRotation(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

    /** An image to decode, with its sample size. */
    public static final class ScaledImage {
        final ContentResolver resolver;
        final Uri uri;
        final int sampleSize;

        ScaledImage(ContentResolver resolver, Uri uri, int sampleSize) {
            this.resolver = resolver;
            this.uri = uri;
            this.sampleSize = sampleSize;
        }
    }
}
