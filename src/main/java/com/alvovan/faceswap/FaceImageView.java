/*
 * Shows the picked photo and, when reset runs, asks the platform FaceDetector for at most two
 * faces. The count goes to AppState.mode, and the cropped face bitmaps and their sizes go to the
 * other AppState fields. setImage must come before reset, since both reset and cutOut read the
 * stored image.
 */
package com.alvovan.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.AppState;

/**
 * Shows the photo and finds up to two faces in it, leaving in AppState how many it found and each
 * face cut out as a sticker.
 */
public class FaceImageView extends ImageView {
    private static final int MAX_FACES = 2;
    private Bitmap image;

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    public void reset() {
        // FaceDetector takes only RGB_565 bitmaps of even width.
        int width = image.getWidth() & ~1;
        int height = image.getHeight();
        // Clearing the lowest bit above rounds an odd width down, so a 101-pixel-wide photo is
        // searched 100 wide. The crop keeps just those columns before the copy converts them.
        Bitmap detectable = Bitmap.createBitmap(image, 0, 0, width, height)
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        // findFaces returns how many faces it filled in. With 0, neither branch runs, so the
        // sticker fields keep whatever an earlier reset left.
        AppState.mode = new FaceDetector(width, height, MAX_FACES).findFaces(detectable, faces);
        if (AppState.mode == 1) {
            AppState.pickedBitmap = cutOut(faces[0]);
        } else if (AppState.mode == 2) {
            AppState.firstStickerBitmap = cutOut(faces[0]);
            AppState.firstStickerWidth = AppState.firstStickerBitmap.getWidth();
            AppState.firstStickerHeight = AppState.firstStickerBitmap.getHeight();
            AppState.secondStickerBitmap = cutOut(faces[1]);
            AppState.secondStickerWidth = AppState.secondStickerBitmap.getWidth();
            AppState.secondStickerHeight = AppState.secondStickerBitmap.getHeight();
        }
    }

    /** A box one eye distance to each side and above the eyes' midpoint, and 1.5 below it. */
    private Bitmap cutOut(FaceDetector.Face face) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        float eyes = face.eyesDistance();
        // The int casts truncate the float edges toward zero.
        Rect box = new Rect((int) (mid.x - eyes), (int) (mid.y - eyes),
                (int) (mid.x + eyes), (int) (mid.y + eyes * 1.5f));
        // Clipping keeps the box inside the photo. A face at (10, 10) with eyes 30 apart gives
        // (-20, -20, 40, 55), which is cut to (0, 0, 40, 55), a 40 by 55 sticker.
        box.intersect(0, 0, image.getWidth(), image.getHeight());
        return Bitmap.createBitmap(image, box.left, box.top, box.width(), box.height());
    }
}
