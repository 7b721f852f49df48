/*
 * Checks that starting the app through the launch intent its package manager reports opens the
 * activity on the first of 18 pages, judged by the pagination text view.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does: the activity the manifest names for the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsOnFirstPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared for the launcher,
        // and the next line then fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        // The cast fails with ClassCastException if the manifest names an activity other than
        // MainActivity; setup() runs the lifecycle through resume so the views exist before the
        // lookup.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                activityClass.asSubclass(Activity.class), launch).setup().get();

        TextView pagination = activity.findViewById(R.id.text_pagination);
        System.out.println("Started " + activityClass.getSimpleName() + ": " + pagination.getText());
        assertEquals("Page 1 of 18", pagination.getText().toString());
    }
}
