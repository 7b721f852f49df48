/*
 * Lets the user choose a caption option, auto-play on or off, an auto-play interval and a
 * transition style, and passes the app link and email drafts to FlipbookUtils. onCreate binds the
 * views and routes their clicks to onClick. init then loads the saved values from the default
 * SharedPreferences and paints the selection state. Clicks only change fields and highlights;
 * nothing is written until Done calls savePreferences, which commits all four keys and returns
 * RESULT_OK. Cancel returns RESULT_CANCELED and drops the changes. The seek bar holds the interval
 * minus 3, so progress 0 to 7 maps to 3 to 10 seconds.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The activity to display and update the settings.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	public static final int STYLE_SLIDE = 0, STYLE_FADE = 1, STYLE_CURL = 2;
	/**
	 * The keys are prefixed with the class name to keep them distinct within the shared default
	 * preferences file.
	 */
	public static final String PREF_CAPTION = SettingsActivity.class.getName() + "_caption";
	public static final String PREF_AUTO_PLAY = SettingsActivity.class.getName() + "_auto_play";
	public static final String PREF_TRANSITION_DURATION = SettingsActivity.class.getName() + "_transition_duration";
	public static final String PREF_TRANSITION_STYLE = SettingsActivity.class.getName() + "_transition_style";
	
	private ImageView lantera, email, writeFeedback, autoPlay;
	private TextView caption1, caption2, caption3, slide, fade, curl;
	private SeekBar seekBar;
	private Button cancelButton, doneButton;
	
	private TextView [] captionOptions, transitionOptions;
	/**
	 * These are the values init falls back to when a key has never been saved.
	 */
	private int style = STYLE_SLIDE, selectedCaption = 0;
	private boolean isAutoPlay = false;
	/**
	 * Before init this is the default interval in seconds (5). init turns it into seek bar
	 * progress by subtracting 3, so an unsaved preference gives progress 2.
	 */
	private int transition = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_settings);
		
		cancelButton = (Button) findViewById(R.id.button_cancel);
		doneButton = (Button) findViewById(R.id.button_done);
		lantera = (ImageView) findViewById(R.id.lantera);
		email = (ImageView) findViewById(R.id.email);
		writeFeedback = (ImageView) findViewById(R.id.write);
		caption1 = (TextView) findViewById(R.id.caption1);
		caption2 = (TextView) findViewById(R.id.caption2);
		caption3 = (TextView) findViewById(R.id.caption3);
		autoPlay = (ImageView) findViewById(R.id.auto_play);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// Progress 0 to 7 covers intervals of 3 to 10 seconds once savePreferences adds its offset
		// of 3.
		seekBar.setMax(7);
		slide = (TextView) findViewById(R.id.slide);
		fade = (TextView) findViewById(R.id.fade);
		curl = (TextView) findViewById(R.id.curl);

		cancelButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		lantera.setOnClickListener(this);
		email.setOnClickListener(this);
		writeFeedback.setOnClickListener(this);
		caption1.setOnClickListener(this);
		caption2.setOnClickListener(this);
		caption3.setOnClickListener(this);
		autoPlay.setOnClickListener(this);
		seekBar.setOnClickListener(this);
		slide.setOnClickListener(this);
		fade.setOnClickListener(this);
		curl.setOnClickListener(this);
		
		captionOptions = new TextView [] { caption1, caption2, caption3 };
		transitionOptions = new TextView [] { slide, fade, curl };
		
		// init must run after the option arrays are built just above, because it highlights
		// entries from them.
		init();
	}
	
	/**
	 * Highlighting works like a radio group: the selected view gets white text on the button
	 * drawable, and every other view gets black text with no background. Passing null clears all
	 * of them.
	 */
	private void toggleButtons(TextView [] buttonGroup, TextView selected) {
		for (TextView v : buttonGroup) {
			if (v == selected) {
				v.setTextColor(Color.WHITE);
				v.setBackgroundResource(R.drawable.button);
			} else {
				v.setTextColor(Color.BLACK);
				v.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == lantera) {
			lantera.startAnimation(new AlphaAnimation(1.0f, 0.1f));
			FlipbookUtils.openBrowser(this, getString(R.string.app_link));
		} else if (v == email) {
			email.startAnimation(new AlphaAnimation(1.0f, 0.1f));
			FlipbookUtils.sendEmail(this, "", "", getString(R.string.message_email_app_link));
		} else if (v == writeFeedback) {
			writeFeedback.startAnimation(new AlphaAnimation(1.0f, 0.1f));
			FlipbookUtils.sendEmail(this, getString(R.string.app_author_email), "", "");
		} else if (v == caption1 || v == caption2 || v == caption3) {
			// Maps caption1, caption2 and caption3 to indices 0, 1 and 2, the same order as
			// captionOptions, which init indexes with this value.
			selectedCaption = v == caption1 ? 0 : v == caption2 ? 1 : v == caption3 ? 2 : 3;
			toggleButtons(captionOptions, (TextView) v);
		} else if (v == slide || v == fade || v == curl) {
			style = (v == slide ? STYLE_SLIDE : v == fade ? STYLE_FADE : STYLE_CURL);
			toggleButtons(transitionOptions, (TextView) v);
		} else if (v == autoPlay) {
			isAutoPlay = !isAutoPlay;
			// Only the toggle state changes here; the interval is read back from the seek bar when
			// saving.
			toggleAutoPlayOptions(isAutoPlay);
		} else if (v == doneButton) {
			doneButton.startAnimation(new AlphaAnimation(1.0f, 0.1f));
			savePreferences();
			setResult(Activity.RESULT_OK);
			finish();
		} else if (v == cancelButton) {
			cancelButton.startAnimation(new AlphaAnimation(1.0f, 0.1f));
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	private void toggleAutoPlayOptions(boolean isAutoPlay) {
		// Both branches reset the seek bar to the loaded value, so toggling auto-play discards any
		// drag made since init.
		if (isAutoPlay) {
			autoPlay.setBackgroundResource(R.drawable.button);
			seekBar.setEnabled(true);
			seekBar.setProgress(transition);
		} else {
			autoPlay.setBackgroundDrawable(null);
			seekBar.setProgress(transition);
			seekBar.setEnabled(false);
		}
	}
	
	private void init() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		selectedCaption = preferences.getInt(PREF_CAPTION, selectedCaption);
		isAutoPlay = preferences.getBoolean(PREF_AUTO_PLAY, isAutoPlay);
		// The stored value is in seconds, so a saved 8 becomes progress 5.
		transition = preferences.getInt(PREF_TRANSITION_DURATION, transition) - 3; // Minimum is 3 seconds.
		style = preferences.getInt(PREF_TRANSITION_STYLE, style);
		
		// Guards the captionOptions index: a stored value above 2 falls back to the first option.
		if (selectedCaption > 2) {
			selectedCaption = 0;
		}
		
		toggleButtons(captionOptions, captionOptions[selectedCaption]);
		toggleAutoPlayOptions(isAutoPlay);
		// A style other than the three constants passes null, which leaves no transition
		// highlighted.
		toggleButtons(transitionOptions, style == STYLE_SLIDE ? slide : (style == STYLE_FADE ? fade : (style == STYLE_CURL ? curl : null)));
	}
	
	private void savePreferences() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Reverses init's offset, so progress 5 is saved as 8 seconds. Progress is saved even when
		// auto-play is off.
		transition = seekBar.getProgress() + 3; // Minimum is 3 seconds.
		editor.putInt(PREF_CAPTION, selectedCaption);
		editor.putBoolean(PREF_AUTO_PLAY, isAutoPlay);
		editor.putInt(PREF_TRANSITION_DURATION, transition);
		editor.putInt(PREF_TRANSITION_STYLE, style);
		// commit writes synchronously, so the values are stored by the time onClick calls finish.
		editor.commit();
	}
}
