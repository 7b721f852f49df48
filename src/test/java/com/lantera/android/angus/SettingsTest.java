/*
 * Robolectric tests of SettingsActivity and its effect on MainActivity. Options are chosen by
 * clicking; Done saves them to the default SharedPreferences and Cancel drops them. The main
 * screen then applies the caption, the transition style and the auto-play slideshow. A chosen
 * option is recognised by its background being the button drawable, and slideshow timing is driven
 * by idling the main looper for whole seconds.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from the main screen, and what the main screen does with them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainActivity> main;
    private PhotoFlipper flipper;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        flipper = main.get().findViewById(R.id.view_flipper);
        preferences = PreferenceManager.getDefaultSharedPreferences(main.get());
    }

    private SettingsActivity openSettings() {
        main.get().findViewById(R.id.button_settings).performClick();
        return Screens.openStarted(main, SettingsActivity.class);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private void done(SettingsActivity settings) {
        click(settings, R.id.button_done);
        Screens.returnResult(main, settings);
    }

    private static boolean chosen(Activity activity, int id) {
        Drawable background = activity.findViewById(id).getBackground();
        // A view with no background counts as not chosen.
        return background != null && shadowOf(background).getCreatedFromResId() == R.drawable.button;
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void optionsAreSavedAndShownAgain() {
        SettingsActivity settings = openSettings();
        // Defaults are the first caption, the slide transition and no auto play, with the interval
        // bar disabled.
        assertTrue(chosen(settings, R.id.caption1) && chosen(settings, R.id.slide));
        assertFalse(chosen(settings, R.id.auto_play));
        SeekBar bar = settings.findViewById(R.id.seek_bar);
        assertFalse(bar.isEnabled());
        click(settings, R.id.caption3);
        click(settings, R.id.fade);
        click(settings, R.id.auto_play);
        for (int i = 0; i < 3; i++) {
            Screens.pressRight(bar);
        }
        done(settings);
        // caption3 is stored as 2, so the caption buttons map to options 0 to 2 counting from
        // caption1.
        assertEquals(2, preferences.getInt(SettingsActivity.PREF_CAPTION, -1));
        assertEquals(SettingsActivity.STYLE_FADE, preferences.getInt(SettingsActivity.PREF_TRANSITION_STYLE, -1));
        assertTrue(preferences.getBoolean(SettingsActivity.PREF_AUTO_PLAY, false));
        // The stored interval is 8 while the reopened bar shows 5, so the saved number is the
        // bar's progress plus three.
        assertEquals(8, preferences.getInt(SettingsActivity.PREF_TRANSITION_DURATION, -1));

        settings = openSettings();
        assertTrue(chosen(settings, R.id.caption3) && chosen(settings, R.id.fade) && chosen(settings, R.id.auto_play));
        assertFalse(chosen(settings, R.id.caption1) || chosen(settings, R.id.slide));
        bar = settings.findViewById(R.id.seek_bar);
        assertTrue(bar.isEnabled());
        assertEquals(5, bar.getProgress());
        click(settings, R.id.caption1);
        // Cancel discards the caption1 click, so the stored caption stays 2.
        click(settings, R.id.button_cancel);
        Screens.returnResult(main, settings);
        assertEquals(2, preferences.getInt(SettingsActivity.PREF_CAPTION, -1));
    }

    @Test
    public void unknownStoredStyleHighlightsNoOption() {
        // 7 matches none of the styles, so no style button gets the chosen background.
        preferences.edit().putInt(SettingsActivity.PREF_TRANSITION_STYLE, 7).commit();
        SettingsActivity settings = openSettings();
        assertFalse(chosen(settings, R.id.slide) || chosen(settings, R.id.fade) || chosen(settings, R.id.curl));
    }

    private int captionShown(int child) {
        ImageView caption = flipper.getChildAt(child).findViewById(R.id.caption);
        // 0 stands for an empty caption view, which is what the default caption option shows.
        return caption.getDrawable() == null ? 0 : shadowOf(caption.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void captionAndTransitionApplyToTheMainScreen() {
        assertEquals(0, captionShown(0));
        SettingsActivity settings = openSettings();
        click(settings, R.id.caption2);
        click(settings, R.id.fade);
        done(settings);
        // caption2 is option 1, the caption background. It is applied at once to the shown page
        // and to pages turned to afterwards.
        assertEquals(R.drawable.caption_bg, captionShown(0));
        Screens.fling(flipper, 500, 100);
        assertEquals(R.drawable.caption_bg, captionShown(1));
        // With fade chosen, the incoming page turns with an alpha animation.
        assertTrue(flipper.getChildAt(1).getAnimation() instanceof AlphaAnimation);
    }

    @Test
    public void slideshowFlipsPausesOnTouchAndResumes() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.auto_play);
        Screens.pressRight(settings.findViewById(R.id.seek_bar));
        done(settings);
        View resume = main.get().findViewById(R.id.resume);
        // With one press, the first flip comes between 5 and 7 seconds after Done, and the second
        // by 13 seconds.
        advance(5);
        assertEquals(0, flipper.getDisplayedChild());
        advance(2);
        assertEquals(1, flipper.getDisplayedChild());
        advance(6);
        assertEquals(2, flipper.getDisplayedChild());

        long now = SystemClock.uptimeMillis();
        // A tap pauses the slideshow and shows the resume button, and 12 idle seconds then turn no
        // page.
        Screens.touch(flipper, MotionEvent.ACTION_DOWN, now, 0, 300);
        Screens.touch(flipper, MotionEvent.ACTION_UP, now, 10, 300);
        assertEquals(View.VISIBLE, resume.getVisibility());
        advance(12);
        assertEquals(2, flipper.getDisplayedChild());
        // Resume hides the button and the slideshow goes on, turning one page within 7 seconds.
        resume.performClick();
        assertEquals(View.GONE, resume.getVisibility());
        advance(7);
        assertEquals(3, flipper.getDisplayedChild());

        settings = openSettings();
        // Clicking auto play again turns it off, so 20 seconds pass without a flip.
        click(settings, R.id.auto_play);
        done(settings);
        advance(20);
        assertEquals(3, flipper.getDisplayedChild());
    }

    @Test
    public void slideshowStartedAgainRightAfterStopFlipsOncePerInterval() {
        flipper.startFlipping();
        flipper.stopFlipping();
        flipper.startFlipping();
        // Child 2 shows right after the two starts. From there each three seconds turns exactly
        // one page, so stopping leaves no extra run that would turn pages twice as fast.
        assertEquals(2, flipper.getDisplayedChild());
        advance(3);
        assertEquals(3, flipper.getDisplayedChild());
        advance(3);
        assertEquals(4, flipper.getDisplayedChild());
    }

    @Test
    public void linksOpenBrowserAndMail() {
        SettingsActivity settings = openSettings();
        // Each link button starts an outside activity directly rather than for a result: one view
        // intent for a browser and two send intents.
        click(settings, R.id.lantera);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/app", intent.getDataString());

        click(settings, R.id.email);
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(settings.getString(R.string.message_email_app_link), intent.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.id.write);
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] { "author@example.com" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
