/*
 * A plain View that paints the shared static baseBitmap, unscaled, whenever it draws. setImage
 * replaces the bitmap, and both setImage and reset only request a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the photo the stickers are placed on, at the top left. baseBitmap is static so its size can
 * be read without the view.
 */
public class OverlayView extends View {
    public static Bitmap baseBitmap;

    public OverlayView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bitmap) {
        baseBitmap = bitmap;
        invalidate();
    }

    public void reset() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until an image is set, the view draws nothing.
        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }
    }
}
