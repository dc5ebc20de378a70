/*
 * Robolectric tests of the FaceDetaction screen and the face code under it. ShadowFaceDetector
 * replaces the platform detector and reports the faces set in its static faces field. Each face is
 * given as midpoint x, midpoint y and eye distance, so sticker sizes follow from FaceImageView's
 * box rule. The helpers open the screen on a blank photo, collect the StickerView children of the
 * facelay canvas, and, for the one-face path, answer the picture request with a real file.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.StickerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class)
public class FaceScreenTest {

    /** The face screen on a photo of the given size, as MainActivity starts it. */
    private static FaceDetaction open(int width, int height, float[]... faces) {
        // Set first so that detection on this screen reports exactly these faces.
        ShadowFaceDetector.faces = faces;
        MainActivity.selectedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FaceDetaction screen = Robolectric.buildActivity(FaceDetaction.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceDetaction.class)).setup().get();
        // Advances the clock 100 ms so work the screen posted during setup has run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    private static List<StickerView> stickers(Activity screen) {
        ViewGroup canvas = screen.findViewById(R.id.facelay);
        List<StickerView> stickers = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) canvas.getChildAt(i));
            }
        }
        return stickers;
    }

    @Test
    public void noFaceAsksForAnotherImage() {
        FaceDetaction screen = open(320, 200);
        // With no face set, the screen must show this toast, start home and finish.
        assertEquals("Please choose another image", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Photos.started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoFacesCropSwapAndSave() throws Exception {
        FaceDetaction screen = open(320, 200, new float[] {80, 100, 30}, new float[] {240, 100, 30});
        screen.findViewById(R.id.crop).performClick();
        List<StickerView> stickers = stickers(screen);
        assertEquals(2, stickers.size());
        Bitmap first = stickers.get(0).getImage(), second = stickers.get(1).getImage();
        // The face at (80, 100) with eyes 30 apart gives the box (50, 70) to (110, 145), which is
        // 60 by 75.
        assertEquals(60, first.getWidth());
        assertEquals(75, first.getHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save).getVisibility());

        // A second crop press swaps which bitmap each sticker shows, checked by identity.
        screen.findViewById(R.id.crop).performClick();
        assertSame(second, stickers.get(0).getImage());
        assertSame(first, stickers.get(1).getImage());

        screen.findViewById(R.id.save).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // 0xFFD8 is the start-of-image marker that every JPEG file begins with.
        assertEquals(0xFFD8, new DataInputStream(new FileInputStream(saved[0])).readUnsignedShort());
        Intent preview = Photos.next(screen);
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved[0].getPath(), preview.getStringExtra("imageID"));
    }

    /** One face: crop adds it and asks for the picture to put it on, which then fills the canvas. */
    private static FaceDetaction pickSecondPicture(int width, int height) throws Exception {
        // The size arguments apply only to the second picture. The detected photo is always 320 by
        // 200 with one face at its centre.
        FaceDetaction screen = open(320, 200, new float[] {160, 100, 30});
        screen.findViewById(R.id.crop).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 222 is the request code of this pick, the same number home's gallery pick uses.
        assertEquals(222, pick.requestCode);
        assertEquals(1, stickers(screen).size());
        assertSame(AppState.pickedBitmap, stickers(screen).get(0).getImage());

        File photo = Photos.jpeg(new File(screen.getCacheDir(), "other.jpg"), width, height);
        // The file is handed back as a successful pick result, and idling lets the screen finish
        // loading it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Photos.picked(photo));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void oneFaceGoesOnAnotherPicture() throws Exception {
        FaceDetaction screen = pickSecondPicture(300, 300);
        ImageView single = screen.findViewById(R.id.single_img);
        assertEquals(View.VISIBLE, single.getVisibility());
        Bitmap shown = ((BitmapDrawable) single.getDrawable()).getBitmap();
        ViewGroup.LayoutParams canvas = screen.findViewById(R.id.facelay).getLayoutParams();
        // The canvas is sized to the bitmap actually shown, so stickers sit over the picture's own
        // area.
        assertEquals(shown.getWidth(), canvas.width);
        assertEquals(shown.getHeight(), canvas.height);
    }

    @Test
    @Config(shadows = Photos.ShadowTooLarge.class)
    public void otherPictureTooLargeForMemoryIsShownWhole() throws Exception {
        ImageView single = pickSecondPicture(300, 100).findViewById(R.id.single_img);
        assertEquals(View.VISIBLE, single.getVisibility());
        Bitmap shown = ((BitmapDrawable) single.getDrawable()).getBitmap();
        // Even under ShadowTooLarge the whole 300 by 100 picture must show, so its ratio stays
        // near 3.
        assertEquals(3.0, shown.getWidth() / (double) shown.getHeight(), 0.05);
    }

    private static void touch(View view, int action, float x, float y) {
        // Touches go to the canvas rather than the sticker, so the parent's routing between
        // sticker and picture is part of what is tested.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickerSelectsDragsResizesAndDeletes() throws Exception {
        FaceDetaction screen = pickSecondPicture(300, 300);
        ViewGroup canvas = screen.findViewById(R.id.facelay);
        StickerView sticker = stickers(screen).get(0);
        RectF bounds = ReflectionHelpers.getField(sticker, "bounds");
        RectF start = new RectF(bounds);

        // Outside the sticker the touch reaches the picture below, which deselects it.
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.left - 30, bounds.top - 30);
        assertFalse(ReflectionHelpers.<Boolean>getField(sticker, "inEdit"));

        // A touch at the centre selects the sticker and starts a drag. The move that follows is 10
        // right and 5 down.
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        assertTrue(ReflectionHelpers.<Boolean>getField(sticker, "inEdit"));
        touch(canvas, MotionEvent.ACTION_MOVE, bounds.centerX() + 10, bounds.centerY() + 5);
        touch(canvas, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        // Only the offset changes; the size stays as it started.
        assertArrayEquals(new float[] {start.left + 10, start.top + 5, start.width(), start.height()},
                new float[] {bounds.left, bounds.top, bounds.width(), bounds.height()}, 0.01f);

        // A down on the bottom-right corner hits the resize handle. A 30 pixel move right then
        // widens the sticker by 30 and keeps its height-to-width ratio.
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.right, bounds.bottom);
        touch(canvas, MotionEvent.ACTION_MOVE, bounds.right + 30, bounds.bottom);
        touch(canvas, MotionEvent.ACTION_UP, bounds.right, bounds.bottom);
        assertEquals(start.width() + 30, bounds.width(), 0.01f);
        assertEquals(start.height() / start.width(), bounds.height() / bounds.width(), 0.01f);

        // A down on the top-left corner hits the delete handle, which takes the sticker out of the
        // canvas.
        touch(canvas, MotionEvent.ACTION_DOWN, bounds.left, bounds.top);
        assertEquals(-1, canvas.indexOfChild(sticker));
    }

    @Test
    public void backOpensHome() {
        FaceDetaction screen = open(320, 200, new float[] {160, 100, 30});
        screen.findViewById(R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), Photos.started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scaleBitmapFitsTheBoxKeepingAspect() {
        // Each case is bound by whichever side reaches its limit first. 2000 by 1000 into 1080 by
        // 1670 is width-bound at 1080 by 540. 1000 by 990 into 1080 by 600 is height-bound, and
        // 1000 times 600/990 is 606.06, kept as 606. 1000 by 2000 is height-bound at 835 by 1670.
        Bitmap wide = FaceDetaction.scaleBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 1080, 1670);
        assertEquals(1080, wide.getWidth());
        assertEquals(540, wide.getHeight());
        Bitmap tall = FaceDetaction.scaleBitmap(Bitmap.createBitmap(1000, 990, Bitmap.Config.ARGB_8888), 1080, 600);
        assertEquals(606, tall.getWidth());
        assertEquals(600, tall.getHeight());
        Bitmap portrait = FaceDetaction.scaleBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 1080, 1670);
        assertEquals(835, portrait.getWidth());
        assertEquals(1670, portrait.getHeight());
    }

    @Test
    public void faceBoxesStayInsideTheImage() {
        // Both faces sit near edges of the 100 by 80 image. The first box, (-20, -20, 40, 55), is
        // clipped to 40 by 55; the second, (65, 45, 125, 120), to 35 by 35.
        ShadowFaceDetector.faces = new float[][] {{10, 10, 30}, {95, 75, 30}};
        FaceImageView view = new FaceImageView(RuntimeEnvironment.getApplication(), null);
        view.setImage(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        view.reset();
        assertEquals(2, AppState.mode);
        assertEquals(40, AppState.firstStickerWidth);
        assertEquals(55, AppState.firstStickerHeight);
        assertEquals(35, AppState.secondStickerWidth);
        assertEquals(35, AppState.secondStickerHeight);
    }
}
