/*
 * Two static helpers for a photo file. decodeScaledBitmap reads the file at a power-of-two
 * reduction, and adjustBitmapForFile then turns the decoded bitmap by the file's EXIF orientation
 * tag.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Reads back the camera's photo: sampled down toward the screen size, then turned upright.
 */
public class CameraBitmapUtils {

    /** Halves the sample size while the image stays at least height by width. */
    public static Bitmap decodeScaledBitmap(File file, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Worked example: a file 4000 wide and 3000 high, with height 700 and width 900, steps 1,
        // 2, 4. It stops before 8 because 3000/8 is 375, under 700, so it decodes at 1000 by 750.
        while (options.outHeight / (sampleSize * 2) >= height
                && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        // Fresh options, so the second decode reads pixels instead of only the bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Rotates by the file's EXIF orientation; without one the bitmap comes back as it is. */
    public static Bitmap adjustBitmapForFile(File file, Bitmap bitmap) {
        int degrees;
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so a 60 by 40 photo comes back 40 by 60.
        // Filtering smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
