/*
 * Robolectric tests of the My Creations list and the two screens that show one saved image. Test
 * pictures are written into the app's folder in external storage, and the list is reached the way
 * the home screen opens it. Each started intent is picked up through the Photos helpers to check
 * where a tap or button leads. imageScreen runs the same back, share, keep and delete steps for
 * MyImage and Preview, which differ only in the screen they return to.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /** The folder the app saves into and My Creations lists. */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private static File saved(String name) throws Exception {
        // Every saved test picture is 40 by 30; only the name and extension vary.
        return Photos.jpeg(new File(folder(), name), 40, 30);
    }

    /** My Creations as the home screen opens it, once its list has loaded. */
    private static GridView creations() throws Exception {
        MainActivity home = Photos.launch();
        home.findViewById(R.id.btn_creation).performClick();
        GridView grid = Photos.start(Photos.next(home)).findViewById(R.id.gridView1);
        // The list loads on a background thread and is shown from the main looper.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After about five seconds of 10 ms waits, the grid is returned even with no adapter,
        // leaving the assertions to fail.
        return grid;
    }

    private static Intent tap(GridView grid, int position) {
        // Builds the row's tile through the adapter and clicks it, then returns the intent that
        // click started.
        grid.getAdapter().getView(position, null, grid).performClick();
        return Photos.next((Activity) grid.getContext());
    }

    @Test
    public void listsOnlySavedJpegsAndOpensOne() throws Exception {
        File a = saved("a.jpg"), c = saved("c.jpg");
        // A png in the same folder must be left out of the list.
        saved("b.png");
        GridView grid = creations();
        assertEquals(2, grid.getAdapter().getCount());
        // Compared as sets because the test does not fix the order of the two rows.
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), c.getPath())),
                new HashSet<>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1))));
        Intent open = tap(grid, 0);
        assertEquals(MyImage.class.getName(), open.getComponent().getClassName());
        assertEquals(grid.getAdapter().getItem(0), open.getStringExtra("imageID"));
    }

    @Test
    public void unreadableFolderListsNothing() throws Exception {
        // A plain file where the folder should be means the folder cannot be listed, and the
        // screen must then show an empty grid.
        assertTrue(folder().createNewFile());
        assertEquals(0, creations().getAdapter().getCount());
    }

    @Test
    public void myImageSharesAndDeletes() throws Exception {
        File image = saved("a.jpg");
        imageScreen(tap(creations(), 0), image, MyCreationActivity.class);
    }

    @Test
    public void previewSharesAndDeletes() throws Exception {
        File image = saved("a.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class)
                .putExtra("imageID", image.getPath());
        imageScreen(intent, image, MainActivity.class);
    }

    /** Shows the image, shares it, keeps it on NO, deletes it on YES; back and delete lead to after. */
    private static void imageScreen(Intent intent, File image, Class<?> after) throws Exception {
        // Back is checked on its own instance, so the second instance starts fresh for the share
        // and delete steps.
        Activity back = Photos.start(intent);
        back.findViewById(R.id.back).performClick();
        assertEquals(after.getName(), Photos.started(back));

        Activity screen = Photos.start(intent);
        assertNotNull(((ImageView) screen.findViewById(R.id.displayimage)).getDrawable());
        screen.findViewById(R.id.share_icon).performClick();
        Intent chooser = Photos.next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the file URI of the very image on screen.
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.alvovan.faceswap"));

        // Answering NO first must leave the file; answering YES then removes it and leaves the
        // screen.
        confirmDelete(screen, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        confirmDelete(screen, AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertEquals(after.getName(), Photos.started(screen));
        assertTrue(screen.isFinishing());
    }

    private static void confirmDelete(Activity screen, int answer) {
        screen.findViewById(R.id.delete).performClick();
        // Clicks the chosen button of the most recent dialog, then runs queued main-thread work so
        // the answer takes effect before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
