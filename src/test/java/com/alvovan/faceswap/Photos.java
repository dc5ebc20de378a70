/*
 * Builds fixtures for tests of the photo flow: real JPEG files on disk, result intents that carry
 * a file URI to them, and activities started through Robolectric as the system would start them.
 * launch starts from the manifest's launcher intent; next and started then read each intent an
 * activity sent, which start can run to reach the following screen. ShadowTooLarge, once a test
 * installs it, makes every MediaStore bitmap read fail.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: real JPEG files, and activities started as the app starts them. */
final class Photos {

    static File jpeg(File file, int width, int height) throws IOException {
        // ImageIO does not create folders, so a fresh subfolder must exist before the write; the
        // mkdirs result is ignored.
        file.getParentFile().mkdirs();
        // An all-black RGB image, since JPEG holds no alpha channel.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Shaped like a picker's result: the photo's file URI as the intent data.
     */
    static Intent picked(File file) {
        return new Intent().setData(Uri.fromFile(file));
    }

    /** MainActivity, from the launcher intent that the manifest declares. */
    static MainActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) start(intent);
    }

    /** Starts the activity that the intent names, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent gives null here and this
        // line throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its first screen is
        // ready when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the given one started. */
    static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so repeated calls walk through the started
        // activities in order and give null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The class name of the next activity that the given one started. */
    static String started(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** A picked photo too large to decode whole: reading it from its URI runs out of memory. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowTooLarge {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            throw new OutOfMemoryError();
        }
    }
}
