/*
 * Robolectric tests of the main reading screen. Horizontal flings on the PhotoFlipper turn pages
 * and wrap past the first page, and a touch brings back the button bar after it has hidden itself.
 * setUp builds a fresh MainActivity for every test, so each test starts on page 1.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private PhotoFlipper flipper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        flipper = activity.findViewById(R.id.view_flipper);
    }

    private String pagination() {
        return Screens.text(activity, R.id.text_pagination);
    }

    @Test
    public void flingsTurnPagesAndWrapAround() {
        // A right-to-left swipe, x 500 to 100, moves forward one page. The pagination text counts
        // from 1, while the child index counts from 0.
        Screens.fling(flipper, 500, 100);
        assertEquals("Page 2 of 18", pagination());
        assertEquals(1, flipper.getDisplayedChild());
        View shown = flipper.getChildAt(1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, flipper.getChildAt(0).getVisibility());
        ImageView image = shown.findViewById(R.id.image);
        assertEquals(R.drawable.a2, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Two left-to-right swipes go from page 2 back to page 1 and then wrap to the last page,
        // index 17.
        Screens.fling(flipper, 100, 500);
        Screens.fling(flipper, 100, 500);
        assertEquals("Page 18 of 18", pagination());
        assertEquals(17, flipper.getDisplayedChild());
    }

    @Test
    public void pressShowsTheHiddenButtonBar() {
        View bar = activity.findViewById(R.id.button_bar);
        Screens.fling(flipper, 500, 100);
        // After six idle seconds the bar has hidden itself, so the later VISIBLE check shows that
        // the touch brought it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, bar.getVisibility());

        long now = SystemClock.uptimeMillis();
        Screens.touch(flipper, MotionEvent.ACTION_DOWN, now, 0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
