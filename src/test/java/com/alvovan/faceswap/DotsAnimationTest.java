/*
 * Checks DotsAnimation's timing by reading its private currentDot field through reflection.
 * Between readings the main looper's clock advances in 300 ms steps, the tick length these tests
 * assume.
 */
package com.alvovan.faceswap;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DotsAnimationTest {

    /** The active dot at each of the first ticks, 300 ms apart. */
    private static List<Integer> activeDots(int dotsCount, int ticks) {
        DotsAnimation dots = new DotsAnimation(RuntimeEnvironment.getApplication());
        dots.setDotsCount(dotsCount);
        List<Integer> active = new ArrayList<>();
        // Runs work already queued, so the first reading is taken at time zero after the view has
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < ticks; i++) {
            active.add(ReflectionHelpers.<Integer>getField(dots, "currentDot"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return active;
    }

    @Test
    public void activeDotBouncesEndToEnd() {
        // With five dots the index climbs to 4 and turns back. With one dot it stays at 0.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 3, 2, 1, 0), activeDots(5, 9));
        assertEquals(Arrays.asList(0, 0, 0), activeDots(1, 3));
    }

    @Test
    public void tickStopsWhileDetached() {
        ViewGroup content = Robolectric.setupActivity(Activity.class).findViewById(android.R.id.content);
        DotsAnimation dots = new DotsAnimation(content.getContext());
        content.addView(dots);
        // Attached for 600 ms, then removed. The next 900 ms, three ticks, must leave currentDot
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        content.removeView(dots);
        int stopped = ReflectionHelpers.<Integer>getField(dots, "currentDot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(stopped, (int) ReflectionHelpers.<Integer>getField(dots, "currentDot"));

        // Attaching again resumes ticking, and one 300 ms step later the index reads 1.
        content.addView(dots);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(dots, "currentDot"));
    }
}
