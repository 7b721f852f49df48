/*
 * Robolectric tests of the share dialog reached from the main screen. Buttons 0, 1 and 3 start a
 * browser, a mail and a chooser intent, while button 2 opens TwitterActivity, which posts in the
 * background and reports the outcome through a toast. Each test starts a TwitterApiStub with one
 * account and points twitter4j's HTTP proxy at its port through system properties. tearDown stops
 * the stub and clears the properties so that later tests are unaffected.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitterstub.TwitterApiStub;

/** The share dialog's four actions, and posting to the local Twitter stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private ActivityController<MainActivity> main;
    private TwitterApiStub twitter;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        twitter = new TwitterApiStub(Map.of("reader", "secret"));
        System.setProperty("twitter4j.http.proxyHost", "127.0.0.1");
        System.setProperty("twitter4j.http.proxyPort", String.valueOf(twitter.getPort()));
        // No retries, so a failing post reports its failure at once instead of repeating the
        // request.
        System.setProperty("twitter4j.http.retryCount", "0");
    }

    @After
    public void tearDown() {
        twitter.stop();
        System.clearProperty("twitter4j.http.proxyHost");
        System.clearProperty("twitter4j.http.proxyPort");
        System.clearProperty("twitter4j.http.retryCount");
    }

    private void share(int button) {
        main.get().findViewById(R.id.button_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Posts through the Twitter screen and waits for the toast that the background post ends with. */
    private String post(String username, String password) throws InterruptedException {
        share(R.id.button2);
        TwitterActivity post = Screens.openStarted(main, TwitterActivity.class);
        // The post screen opens prefilled with the share message, and the test replaces that
        // message before posting.
        assertEquals(main.get().getString(R.string.message_share_on_twitter), Screens.text(post, R.id.text));
        set(post, R.id.text, "Edited message");
        set(post, R.id.username, username);
        set(post, R.id.password, password);
        // Cleared first, so the wait below ends only on a toast produced by this post.
        ShadowToast.reset();
        post.findViewById(R.id.button_post).performClick();
        Screens.returnResult(main, post);
        // The post runs off the main thread. The loop waits up to 500 rounds of 20 ms, about ten
        // seconds, and idles the main looper after each sleep so that the completion step and its
        // toast can run. It returns null if no toast appears.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void postReachesTheServerAndTheUsernameIsRemembered() throws Exception {
        assertEquals("Status updated", post("reader", "secret"));
        // The stub received the edited text, not the prefilled one, under the posting account.
        assertEquals(List.of("Edited message"), twitter.getStatuses("reader"));

        share(R.id.button2);
        TwitterActivity again = Screens.openStarted(main, TwitterActivity.class);
        // The username is prefilled from the earlier post.
        assertEquals("reader", Screens.text(again, R.id.username));
        again.findViewById(R.id.button_cancel).performClick();
        // Cancel sets RESULT_CANCELED, and no further status reaches the server.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(1, twitter.getStatuses("reader").size());
    }

    @Test
    public void wrongPasswordSaysSo() throws Exception {
        assertEquals("Invalid username or password", post("reader", "wrong"));
        // A rejected login posts nothing.
        assertEquals(Collections.emptyList(), twitter.getStatuses("reader"));
    }

    @Test
    public void unknownHostSaysThereIsNoNetwork() throws Exception {
        // A host name ending in .invalid never resolves, and the screen reports that failure as no
        // network.
        System.setProperty("twitter4j.http.proxyHost", "no-such-host.invalid");
        assertEquals("No network connection", post("reader", "secret"));
    }

    @Test
    public void failureWithNoMessageSaysThePostFailed() {
        share(R.id.button2);
        TwitterActivity post = Screens.openStarted(main, TwitterActivity.class);
        // Calls the completion step directly with an exception whose message is null, bypassing
        // the network, to reach the generic failure text.
        post.new PostOnTwitterTask(post, "reader", "secret", "text").onPostExecute(new IllegalStateException());
        assertEquals("Unable to post message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkMailAndOtherAppsCarryTheMessage() {
        share(R.id.button0);
        ShadowActivity shadow = shadowOf(main.get());
        Intent browse = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com/full", browse.getDataString());

        share(R.id.button1);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Forward", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.get().getString(R.string.message_email_to_friend), mail.getStringExtra(Intent.EXTRA_TEXT));

        share(R.id.button3);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // Sharing to other apps goes through a chooser started for a result under REQUEST_SHARE.
        assertEquals(MainActivity.REQUEST_SHARE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Share", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.get().getString(R.string.message_email_to_friend), send.getStringExtra(Intent.EXTRA_TEXT));
        // The send type depends on whether an image stream is attached: JPEG when one is present,
        // plain text otherwise.
        assertEquals(send.hasExtra(Intent.EXTRA_STREAM) ? "image/jpeg" : "text/plain", send.getType());
    }
}
