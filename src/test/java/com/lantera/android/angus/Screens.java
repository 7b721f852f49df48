/*
 * Test helpers that feed synthetic touches and key presses to views and act out the
 * start-for-result round trip between MainActivity and a picker. openStarted and returnResult are
 * used as a pair. The first pauses main and builds the requested activity from main's own intent.
 * The second delivers that activity's result code and data to main and resumes it.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the main screen as a user and Android do: touches, and the round trip to a picker. */
final class Screens {
    private Screens() {
    }

    static void touch(View view, int action, long downTime, long offset, float x) {
        // Each event is a single pointer at y 300 with no meta state. Its event time is downTime
        // plus offset, so all events of one gesture share a down time.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A fast horizontal swipe from fromX to toX. */
    static void fling(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now, 0, fromX);
        // The move and up events follow the down by 20 and 40 ms, so the whole 400-pixel swipe in
        // the tests takes 40 ms.
        touch(view, MotionEvent.ACTION_MOVE, now, 20, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_UP, now, 40, toX);
    }

    /** A press of the right arrow key, which moves a seek bar one step as a user does. */
    static void pressRight(SeekBar bar) {
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that main asked for with startActivityForResult, main pausing. */
    static <T extends Activity> T openStarted(ActivityController<MainActivity> main, Class<T> type) {
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Fails unless the next start request names the expected activity class.
        assertEquals(type.getName(), started.getComponent().getClassName());
        main.pause();
        // Built from the started intent, so the picker reads whatever extras main put in it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished activity's result back to main, which then resumes. */
    static void returnResult(ActivityController<MainActivity> main, Activity finished) {
        // Only a finished activity has a result to return, so a picker that did not finish fails
        // here.
        assertTrue(finished.isFinishing());
        shadowOf(main.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        main.resume();
    }
}
