/*
 * Robolectric tests of the home screen, MainActivity, and each way out of it. They cover the
 * stored app list, and the gallery and camera picks that hand a bitmap to FaceDetaction through
 * the static MainActivity.selectedBitmap. They also cover the rate, privacy and creations buttons,
 * and the exit page shown on back. Results are delivered with receiveResult on the request the
 * activity started. FileMediaScanner is registered under the media authority so the camera path's
 * scan gets an answer.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.support.exitpage.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import unnamed.AdsDatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startsFromLauncherWithoutAppList() throws Exception {
        MainActivity home = Photos.launch();
        // Without a stored list, the placeholder shows, the grid has no adapter and the pop view
        // is visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noIn).getVisibility());
        assertNull(((GridView) home.findViewById(R.id.gridView)).getAdapter());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pop).getVisibility());
    }

    @Test
    public void storedAppListShowsOtherAppsAndOpensTheirStorePage() throws Exception {
        // The first entry uses this app's own package, so only One and Two reach the grid.
        new AdsDatabaseHelper(RuntimeEnvironment.getApplication()).storeServerData(
                "[{\"name\":\"Me\",\"package\":\"com.alvovan.faceswap\"},"
                        + "{\"name\":\"One\",\"package\":\"com.example.one\"},"
                        + "{\"name\":\"Two\",\"package\":\"com.example.two\"}]");
        MainActivity home = Photos.launch();
        GridView grid = home.findViewById(R.id.gridView);
        assertEquals(View.GONE, home.findViewById(R.id.noIn).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        // Row 1 is Two, whose tile opens its store page.
        assertEquals(Uri.parse("market://details?id=com.example.two"), Photos.next(home).getData());
    }

    @Test
    public void galleryPickStartsFaceScreen() throws Exception {
        MainActivity home = Photos.launch();
        home.findViewById(R.id.gallery).performClick();
        // Choosing the gallery hides the pop view before the pick is sent.
        assertEquals(View.GONE, home.findViewById(R.id.pop).getVisibility());
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(222, pick.requestCode);

        File photo = Photos.jpeg(new File(home.getCacheDir(), "pick.jpg"), 60, 40);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Photos.picked(photo));
        // A picked file must set the shared bitmap, start the face screen and finish home.
        assertNotNull(MainActivity.selectedBitmap);
        assertEquals(FaceDetaction.class.getName(), Photos.started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(shadows = Photos.ShadowTooLarge.class)
    public void galleryPhotoTooLargeForMemoryIsSampledWhole() throws Exception {
        MainActivity home = Photos.launch();
        File photo = Photos.jpeg(new File(home.getCacheDir(), "pick.jpg"), 300, 100);
        pick(home, Photos.picked(photo));
        // The 300 by 100 file must arrive at full size even under ShadowTooLarge.
        assertEquals(300, MainActivity.selectedBitmap.getWidth());
        assertEquals(100, MainActivity.selectedBitmap.getHeight());
        assertEquals(FaceDetaction.class.getName(), Photos.started(home));

        // A content URI with no file path to read it from: the error is shown and home stays.
        home = Photos.launch();
        pick(home, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }

    /** Opens the gallery from home and hands the picked result back to it. */
    private static void pick(MainActivity home, Intent picked) {
        home.findViewById(R.id.gallery).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, picked);
    }

    @Test
    public void cameraPhotoComesBackUpright() throws Exception {
        // The system's media provider, which Intent asks to scan a file: output for this target SDK.
        Robolectric.setupContentProvider(FileMediaScanner.class, "media");
        MainActivity home = Photos.launch();
        home.findViewById(R.id.cam).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write into MainActivity.tempFile, which the test then fills
        // itself.
        assertEquals(Uri.fromFile(MainActivity.tempFile), output);

        Photos.jpeg(MainActivity.tempFile, 60, 40);
        ExifInterface exif = new ExifInterface(MainActivity.tempFile.getPath());
        // Tagging the 60 by 40 file as turned 90 degrees means the result must come back 40 by 60.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The capture result carries no data, so the activity must read the file it asked the
        // camera to fill.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Bitmap upright = MainActivity.selectedBitmap;
        assertEquals(40, upright.getWidth());
        assertEquals(60, upright.getHeight());
        assertEquals(FaceDetaction.class.getName(), Photos.started(home));
    }

    /** Answers a scan with the file's own URI. */
    public static class FileMediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Returns the scanned path's file URI under EXTRA_STREAM. The other provider methods
            // return null, 0 or true and do nothing else.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void buttonsOpenTheirTargets() throws Exception {
        MainActivity home = Photos.launch();
        home.findViewById(R.id.rateus).performClick();
        assertEquals(Uri.parse("market://details?id=com.alvovan.faceswap"), Photos.next(home).getData());
        home.findViewById(R.id.pp).performClick();
        assertEquals(Uri.parse(home.getString(R.string.PRIVACYPOLICY)), Photos.next(home).getData());
        home.findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), Photos.started(home));
    }

    @Test
    public void backOpensExitPage() throws Exception {
        // Exit page button 0 finishes home. Button 1 opens this app's store page and keeps home.
        // Back on the exit page keeps home too.
        assertTrue(exitWith(0).isFinishing());
        MainActivity rate = exitWith(1);
        assertFalse(rate.isFinishing());
        assertEquals(Uri.parse("market://details?id=com.alvovan.faceswap"), Photos.next(rate).getData());
        assertFalse(exitWith(-1).isFinishing());
    }

    /** Presses back at home, then the exit page's button at index (or back, for -1). */
    private static MainActivity exitWith(int button) throws Exception {
        MainActivity home = Photos.launch();
        home.onBackPressed();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        // 19999 is the request code home uses for the exit page.
        assertEquals(19999, sent.requestCode);
        ExitActivity exit = (ExitActivity) Photos.start(sent.intent);
        if (button < 0) {
            exit.onBackPressed();
        } else {
            // The button is found by index among the children of the exit page's first content
            // child.
            ViewGroup content = exit.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
        }
        // The exit page's result code is handed back to home as its activity result.
        shadowOf(home).receiveResult(sent.intent, shadowOf(exit).getResultCode(), null);
        return home;
    }

    @Test
    public void appListStoreReplacesTheLast() {
        AdsDatabaseHelper helper = new AdsDatabaseHelper(RuntimeEnvironment.getApplication());
        // A fresh store holds nothing, and each store call replaces the previous string instead of
        // adding to it.
        assertEquals(Collections.emptyList(), helper.loadServerData());
        helper.storeServerData("first");
        helper.storeServerData("second");
        assertEquals(Collections.singletonList("second"), helper.loadServerData());
    }
}
