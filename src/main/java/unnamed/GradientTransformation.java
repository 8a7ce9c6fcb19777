/*
 * Picasso Transformation that darkens the lower part of an image. It redraws the bitmap into a new
 * bitmap of the same size and config, under a vertical gradient that starts transparent at
 * heightFactor times the height and reaches translucent black at the bottom.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class GradientTransformation implements Transformation {

    private float heightFactor;

    public GradientTransformation(float heightMultiplicationFactor) {
        this.heightFactor = heightMultiplicationFactor;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // With factor 0.5 and height 400, the gradient runs from y=200 to y=400; CLAMP keeps
        // everything above y=200 transparent, which leaves that part unchanged.
        LinearGradient gradient = new LinearGradient(0, bitmap.getHeight() * heightFactor, 0, bitmap.getHeight(), 0x00000000, 0xAA000000, Shader.TileMode.CLAMP);

        // ComposeShader treats the first shader as the destination, so DST_OVER paints the
        // gradient over the image.
        ComposeShader composeShader = new ComposeShader(gradient, shader, PorterDuff.Mode.DST_OVER);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(composeShader);

        Canvas canvas = new Canvas(image);
        canvas.drawPaint(paint);

        // Picasso expects the input to be recycled when a new bitmap is returned; the input must
        // not be used afterwards.
        bitmap.recycle();
        return image;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so including the factor keeps images faded by
        // different amounts apart.
        return("LinearGradientTransformation(heightMultiplicationFactor=" + heightFactor + ")");
    }
}
