/*
 * Static fields shared between screens. FaceImageView.reset always writes mode and, for one or two
 * faces, the matching bitmap fields.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * What FaceImageView found in the photo, read by FaceDetaction: mode is the number of faces, one
 * face gives pickedBitmap and two give the first and second sticker bitmaps with their sizes.
 */
public class AppState {
    /**
     * Holds 0, 1 or 2, the face count findFaces returned.
     */
    public static int mode;
    public static Bitmap pickedBitmap;
    public static Bitmap firstStickerBitmap, secondStickerBitmap;
    public static int firstStickerWidth, firstStickerHeight;
    public static int secondStickerWidth, secondStickerHeight;
}
