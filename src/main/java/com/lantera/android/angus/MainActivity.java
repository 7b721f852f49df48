/*
 * Runs a full-screen page reader: a PhotoFlipper fed by a PhotosAdapter shows the pages,
 * horizontal flings turn them, and an optional timed slideshow runs from stored settings. onResume
 * reads the saved page and pause flag from the default shared preferences, jumps to that page and
 * applies the play settings through setPlaySettings. onPause captures the shown page, stops
 * flipping, cancels a pending slideshow start, writes both values back and releases the wake lock.
 * Button-bar taps pause first, then open dialogs or pickers for result; onActivityResult stores a
 * returned page so the following onResume shows it. One Handler both starts the slideshow late and
 * hides the button bar six seconds after it is scheduled.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One onClick and one onTouch serve every view; each dispatches by comparing the view against the
 * fields below.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The intent extra that carries a page index to and from the page pickers.
     */
    final static String CURRENT_IMAGE_EXTRA = "current_image"; //$NON-NLS-1$
    /**
     * True once the user stopped a running slideshow; it is saved under IS_PAUSED in onPause and
     * read back in onResume, and while true setPlaySettings neither restarts auto play nor hides
     * the resume button.
     */
    private boolean isPaused = false;
    /**
     * Page index last taken from the flipper by saveDisplayedImage or set from a picker result;
     * onPause stores it and the page pickers receive it as their starting page.
     */
    private int currentImage;
    
    final static boolean FULL_APP_LINK_ENABLED = true;
  	
	public final static int REQUEST_SHARE = 5;

    private static final int ANIMATION_DURATION = 1000;

    /*
     * Variables for gesture detection.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    /**
     * A fling whose vertical travel exceeds this many pixels is ignored, so only mostly horizontal
     * swipes turn pages.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Minimum horizontal fling speed, in the pixels per second that GestureDetector reports,
     * required together with SWIPE_MIN_DISTANCE.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector mGestureDetector;
    /**
     * Cached from preferences by setPlaySettings; a value matching none of the three styles leaves
     * the flipper's previous animations in place.
     */
    private int animationStyle = SettingsActivity.STYLE_SLIDE;

    private SharedPreferences preferences;
    private PhotoFlipper viewFlipper;
    private View buttonBar;
    private Button buttonGoto;
    private Button buttonChapter;
    private Button buttonSettings;
    private Button buttonBookmark;
    private Button buttonShare;
    private ImageView resume;
    private TextView pagination;

    /**
     * Goto, chapter and bookmark-list results are handled alike; the settings result needs nothing
     * because onResume rereads every setting after the return.
     */
    private final int REQUEST_SETTINGS = 0;
    private final int REQUEST_GOTO = 1;    
    private final int REQUEST_CHAPTER = 2;    
    private final int REQUEST_BOOKMARK_LIST = 3;
    private final int REQUEST_SHARE_TWITBOOK = 4;

    
    /**
     * Preference keys; CURRENT_IMAGE shares its text with CURRENT_IMAGE_EXTRA but is used only as
     * a stored preference key.
     */
    private final String IS_PAUSED = "is_paused"; //$NON-NLS-1$
    private final String CURRENT_IMAGE = "current_image"; //$NON-NLS-1$

	/**
	 * Each release is guarded by isHeld, because releasing a reference-counted wake lock that is
	 * not held throws.
	 */
	private PowerManager.WakeLock wakeLock;

    /**
     * Shared by the button-bar Hider and slideshowStarter; removeCallbacks for one leaves the
     * other pending.
     */
    private Handler hideHandler;
    private Hider hider;
    // The slideshow's delayed first flip, posted on hideHandler; onPause cancels it while it waits.
    private final Runnable slideshowStarter = new Runnable() {
        public void run() {
            viewFlipper.startFlipping();
        }
    };
    /**
     * Makes the first onResume of this instance open at page 0, ignoring the stored page; later
     * resumes restore it from preferences.
     */
    private boolean firstRun = true;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
       
        // Create a gesture detector for our content view.
        mGestureDetector = new GestureDetector(this, new PageGestureListener());
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Screen wake lock, handed over to the flipper.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).
        		newWakeLock(PowerManager.FULL_WAKE_LOCK, "screen_wake_lock");    	//$NON-NLS-1$

       hideHandler = new Handler();
       hider = new Hider();

        resume = (ImageView) findViewById(R.id.resume);
        
        viewFlipper = (PhotoFlipper) findViewById(R.id.view_flipper);
		
        buttonBar = findViewById(R.id.button_bar);
        
        buttonGoto = (Button) findViewById(R.id.button_goto);
        
        buttonChapter = (Button) findViewById(R.id.button_chapter);

        buttonBookmark = (Button) findViewById(R.id.button_bookmark);
        
        buttonShare = (Button) findViewById(R.id.button_share);
        
        buttonSettings = (Button) findViewById(R.id.button_settings);
        
        pagination = (TextView)findViewById(R.id.text_pagination);     
        
    	viewFlipper.setPagination(pagination);
        
		viewFlipper.setAdapter(new PhotosAdapter(this));

		viewFlipper.setWakeLock(wakeLock);
		
		resume.setOnClickListener(this);
        // Touches on the flipper reach onTouch and the gesture detector, which drive page flings
        // and showing the button bar.
        viewFlipper.setOnTouchListener(this);
        buttonGoto.setOnClickListener(this);
        buttonChapter.setOnClickListener(this);
        buttonBookmark.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        buttonSettings.setOnClickListener(this);
	}
    
    /**
     * Reuses the shared options layout with three of its buttons; one listener routes by view
     * identity and every branch dismisses the dialog.
     */
    private void showBookmarkOptions() {
        final LayoutInflater inflater = getLayoutInflater();
        
        View dialogView = inflater.inflate(R.layout.options_dialog_view, null);
        
                Button button1 = (Button)dialogView.findViewById(R.id.button1);
                Button button2 = (Button)dialogView.findViewById(R.id.button2);
                Button button3 = (Button)dialogView.findViewById(R.id.button3);

                button1.setText(R.string.action_bookmark_this);
                button2.setText(R.string.action_view_bookmarks);
                button3.setText(R.string.action_cancel);
              
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setInverseBackgroundForced(false)
                .setCustomTitle(null)
                .setCancelable(true)
                .setView(dialogView)
                .create();
                
                View.OnClickListener clickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                    	v.startAnimation(new AlphaAnimation(1F, 0.1F));
                    	
                    	// Refreshes currentImage before acting, so a bookmark or later save
                    	// matches the page actually shown.
                    	saveDisplayedImage();

                    	if (v == button1) {
                    	// Bookmarks the flipper's displayed child directly; the list activity
                    	// started below returns its pick to onActivityResult as
                    	// REQUEST_BOOKMARK_LIST.
                    	new BookmarkActivity.BookmarkAdapter(MainActivity.this).addBookmark(viewFlipper.getDisplayedChild());
                        dialog.dismiss();
                        
                    	} else if (v == button2) {
                        Intent viewIntent = new Intent(MainActivity.this, BookmarkActivity.class);
                        startActivityForResult(viewIntent, REQUEST_BOOKMARK_LIST);
                        dialog.dismiss();

                    	} else if (v == button3) { // Cancel
                        dialog.dismiss();
                    	}
                    }
                    
                    
                };
                
                button1.setOnClickListener(clickListener);
                button2.setOnClickListener(clickListener);
                button3.setOnClickListener(clickListener);
                dialog.show();
    }  
    
    /**
     * Same layout as the bookmark dialog, but with four choices: app link, email, Twitter and a
     * generic share of the shown page's image.
     */
    protected void showShareOptions() {
        final LayoutInflater inflater = getLayoutInflater();
        
        View dialogView = inflater.inflate(R.layout.options_dialog_view, null);
        
                Button button0 = (Button)dialogView.findViewById(R.id.button0);
                Button button1 = (Button)dialogView.findViewById(R.id.button1);
                Button button2 = (Button)dialogView.findViewById(R.id.button2);
                Button button3 = (Button)dialogView.findViewById(R.id.button3);

                button0.setText(R.string.action_full_app_link);
                button1.setText(R.string.action_email_to_friend);
                button2.setText(R.string.action_share_on_twitter);
                button3.setText(R.string.action_share_via_others);
                
              
                // Only this dialog sets button0 visible; showBookmarkOptions leaves it as the
                // layout defines it.
                button0.setVisibility(View.VISIBLE);
                
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setInverseBackgroundForced(false)
                .setCustomTitle(null)
                .setCancelable(true)
                .setView(dialogView)
                .create();
                
                View.OnClickListener clickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                    	v.startAnimation(new AlphaAnimation(1F, 0.1F));
                    	
                    	saveDisplayedImage();

                    	if (v == button0) {
                   			FlipbookUtils.openBrowser(MainActivity.this, getString(R.string.full_app_link));
                   			dialog.dismiss();
                   		}
                        else if (v == button1) { // Email to Friend
                    	FlipbookUtils.sendEmail( 
                    	MainActivity.this, "", getString(R.string.subject_forward), getString(R.string.message_email_to_friend));
                        dialog.dismiss();
                        
                    	} else if (v == button2) { // Share on Twitter
                        Intent intent = new Intent(MainActivity.this, TwitterActivity.class);
                        intent.putExtra(FlipbookUtils.EXTRA_TWITTER_MESSAGE, getString(R.string.message_share_on_twitter));
                        // REQUEST_SHARE_TWITBOOK matches no case in onActivityResult, so its
                        // return only reschedules the button-bar hide.
                        startActivityForResult(intent, REQUEST_SHARE_TWITBOOK);
                        dialog.dismiss();

                    	} 
                        else if (v == button3) {
                    // Looks up the image resource of the displayed page through the flipper's
                    // adapter and shares it.
                    FlipbookUtils.shareToFriend(MainActivity.this, getString(R.string.app_name), getString(R.string.message_email_to_friend), viewFlipper.getAdapter().getImageResourceAt(viewFlipper.getDisplayedChild()));
                        dialog.dismiss();

						}
                    }
                    
                    
                };
                
                button0.setOnClickListener(clickListener);
                button1.setOnClickListener(clickListener);
                button2.setOnClickListener(clickListener);
                button3.setOnClickListener(clickListener);
                dialog.show();
    }  
    
    /**
     * Opening the options menu shows the bookmark dialog instead; returning true tells the
     * framework the event was handled.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showBookmarkOptions();
    	return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Animations are cleared so setDisplayedChild below jumps to the page without animating;
        // setPlaySettings then installs the forward animation.
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        if (firstRun) {
            currentImage = 0;
            firstRun = false;
        } else {        	
        	// After the first run, the page comes from preferences, e.g. 7 if onPause or a picker
        	// result stored 7.
        	currentImage = preferences.getInt(CURRENT_IMAGE, 0);
        }
      	int selectedCaption = preferences.getInt(SettingsActivity.PREF_CAPTION, 0);
        viewFlipper.setCaption(selectedCaption);       
        viewFlipper.setDisplayedChild(currentImage);
        // Apply App settings
        isPaused = preferences.getBoolean(IS_PAUSED, false);
        setPlaySettings();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        saveDisplayedImage();
        // Cancels a slideshow start still waiting from setPlaySettings, so the flipper cannot
        // begin after the activity pauses.
        hideHandler.removeCallbacks(slideshowStarter);
    	if(viewFlipper.isFlipping()) {
    		viewFlipper.stopFlipping();
    	}
        // Stopping the flipper above does not set isPaused, so auto play restarts on the next
        // resume unless the user had paused it.
        preferences.edit().putBoolean(IS_PAUSED, isPaused).putInt(CURRENT_IMAGE, currentImage).commit();
        
        if (wakeLock.isHeld()) {
        	wakeLock.release();
        }
    }
    
    @Override
    public void onDestroy() {
        if (wakeLock.isHeld()) {
        	wakeLock.release();
        }
    	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_SETTINGS:
                break;
        	
        case REQUEST_GOTO:
        case REQUEST_BOOKMARK_LIST:
        case REQUEST_CHAPTER:
                if (resultCode == Activity.RESULT_OK) {
                	// The -1 default marks a result without a page extra; that case changes
                	// nothing.
                	int sel = data.getIntExtra(CURRENT_IMAGE_EXTRA, -1);
                	if (sel != -1) {
                	preferences.edit().putInt(CURRENT_IMAGE, sel).commit();
                    currentImage = sel;
                    setForwardAnimation();
                    } 
                }

                break;
        case REQUEST_SHARE:
            break;
        }
        
        // Every result, including cancels, schedules the button bar to hide six seconds later.
        setHideButtonBar();
    }

	/**
	 * Every event goes to the gesture detector; because onDown returns true, the down event of
	 * each touch counts as handled, so a running slideshow pauses on touch. The method returns
	 * true in both paths.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			if (v == viewFlipper && viewFlipper.isFlipping()) {
				// Pause on touch
	    		isPaused = true;
	    		viewFlipper.stopFlipping();
	    		resume.setVisibility(View.VISIBLE);
			}
            return true;
		}
		
		return true;
	}
	
	/**
	 * Shared first step for button-bar actions: cancels the pending hide so the bar stays while a
	 * dialog or picker is open, and marks the slideshow paused only if it was running.
	 */
	private void pause() {
		resetHideButtonBar();
		
    	if(viewFlipper.isFlipping()) {
    		viewFlipper.stopFlipping();
    		resume.setVisibility(View.VISIBLE);
    		isPaused = true;
    	}
		saveDisplayedImage();
	}

	/**
	 * Resume clears isPaused only when nothing is flipping, then setPlaySettings restarts auto
	 * play after one interval; every other view except the flipper goes through pause() first.
	 */
	@Override
	public void onClick(View v) {
		
		if (v == viewFlipper) {
        	if(viewFlipper.isFlipping()) {
        		viewFlipper.stopFlipping();
        		resume.setVisibility(View.VISIBLE);
        	} else {
        		viewFlipper.showNext();
        	}
		} else if (v == resume) {
			if (!viewFlipper.isFlipping()) {
				isPaused = false;
	        	resume.setVisibility(View.GONE);
			}
        	setPlaySettings();	
		} else { 
			pause();

			if (v == buttonBookmark) {
        	buttonBookmark.startAnimation(new AlphaAnimation(1F, 0.1F));
			showBookmarkOptions();


		} else if (v == buttonShare) {
        	buttonShare.startAnimation(new AlphaAnimation(1F, 0.1F));
			showShareOptions();

		} else if (v == buttonSettings) {
        	buttonSettings.startAnimation(new AlphaAnimation(1F, 0.1F));
			Intent mainIntent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivityForResult(mainIntent, REQUEST_SETTINGS);

		} else {
        	
			if (v == buttonGoto) {
	        	buttonGoto.startAnimation(new AlphaAnimation(1F, 0.1F));
				Intent viewIntent = new Intent(MainActivity.this, PageSeekActivity.class);
				// currentImage was just refreshed by pause(), so the picker opens at the shown
				// page.
				viewIntent.putExtra(CURRENT_IMAGE_EXTRA, currentImage);
				startActivityForResult(viewIntent, REQUEST_GOTO);
        	}
			else if (v == buttonChapter) {
	        	buttonChapter.startAnimation(new AlphaAnimation(1F, 0.1F));
				Intent viewIntent = new Intent(MainActivity.this, ChaptersActivity.class);
				viewIntent.putExtra(CURRENT_IMAGE_EXTRA, currentImage);
				startActivityForResult(viewIntent, REQUEST_CHAPTER);
			}
			
		}
		}
	}
	

    
    /**
     * Copies the flipper's shown index into currentImage; callers run it before saving,
     * bookmarking or launching pickers.
     */
    private void saveDisplayedImage() {
    	currentImage = viewFlipper.getDisplayedChild();
    }
    
//------------- button bar handles -------- //

    private void resetHideButtonBar() {
    	// Removes every pending Hider, including several posted by repeated setHideButtonBar
    	// calls.
    	hideHandler.removeCallbacks(hider);
    }
    
    private void setHideButtonBar() {
   	// Hides the bar 6000 ms after the call unless resetHideButtonBar runs first.
   	hideHandler.postDelayed(hider, 6000);
    }
    
  
    /**
     * Slides the bar down out of view over 600 ms, then sets it GONE; showButtonBar brings it
     * back.
     */
    class Hider implements Runnable {
    	public void run() {
    		buttonBar.setAnimation(slideOutToBottomAnimation());
			buttonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the caption, auto play, interval in seconds (default 3) and style. With auto play and
     * an interval of 3, the flip interval becomes 3000 ms and the first flip is posted 3000 ms
     * later, unless the flipper already runs or isPaused is set.
     */
    private void setPlaySettings() {
        int selectedCaption = preferences.getInt(SettingsActivity.PREF_CAPTION, 0);
        boolean isAutoPlay = preferences.getBoolean(SettingsActivity.PREF_AUTO_PLAY, false);
        int transition = preferences.getInt(SettingsActivity.PREF_TRANSITION_DURATION, 3);
        animationStyle = preferences.getInt(SettingsActivity.PREF_TRANSITION_STYLE, SettingsActivity.STYLE_SLIDE);
    	viewFlipper.setCaption(selectedCaption);       
        
        setForwardAnimation();
        if (isAutoPlay) {
        	// A paused slideshow stays paused, with its resume button, until that is tapped.
        	resume.setVisibility(isPaused ? View.VISIBLE : View.GONE);
        	viewFlipper.setFlipInterval(transition * 1000);
        	if (!viewFlipper.isFlipping() && !isPaused) {
        		hideHandler.postDelayed(slideshowStarter, transition * 1000);
        	}	
        } else {
        	// Not autoPlay - pause slide show
        	
    		if (isPaused) {
    			isPaused = false;
	        	resume.setVisibility(View.GONE);
    		}
        	if (viewFlipper.isFlipping()) {
        		viewFlipper.stopFlipping();
        	}
        	
        }
    } 
    
	/**
	 * RELATIVE_TO_PARENT 1.0 starts the page one full parent width to the right and moves it to 0.
	 */
	private Animation slideInFromRightAnimation() {

        Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideIn.setDuration(ANIMATION_DURATION);
        slideIn.setInterpolator(new AccelerateInterpolator());
        return slideIn;
    }

    private Animation slideOutToLeftAnimation() {
        Animation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOut.setDuration(ANIMATION_DURATION);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;
    }

    private Animation slideInFromLeftAnimation() {

        Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideIn.setDuration(ANIMATION_DURATION);
        slideIn.setInterpolator(new AccelerateInterpolator());
        return slideIn;
    }

    private Animation slideOutToRightAnimation() {
        Animation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOut.setDuration(ANIMATION_DURATION);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;
    }

    /**
     * Y runs from 1 to 0 of the view's own height, so the bar rises from just below its resting
     * place over 600 ms.
     */
    private Animation slideInFromBottomAnimation() {
        Animation slideIn = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0f, 
        		Animation.RELATIVE_TO_SELF, 0f, 
        		Animation.RELATIVE_TO_SELF, 1f, 
        		Animation.RELATIVE_TO_SELF, 0f);  
        slideIn.setDuration(600);
        slideIn.setInterpolator(new AccelerateInterpolator());
		return slideIn;
	}

	private Animation slideOutToBottomAnimation() {  
    	
        Animation slideOut = new TranslateAnimation( 
        		Animation.RELATIVE_TO_SELF, 0f, 
        		Animation.RELATIVE_TO_SELF, 0f,  
        		Animation.RELATIVE_TO_SELF, 0f,  
        		Animation.RELATIVE_TO_SELF, 1f);                

        slideOut.setDuration(600);
        slideOut.setInterpolator(new AccelerateInterpolator());
			return slideOut;
	}
	
    private Animation fadeInAnimation() {

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        return fadeIn;
    }
    
	private Animation fadeOutAnimation() {
        // Ends at half opacity rather than fully transparent.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.5f);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.setInterpolator(new AccelerateInterpolator());
			return fadeOut;
	}
	
    private Animation rotateInAnimationCW() {

        Animation rotateIn = new RotateAnimation(0.0f, 360.0f);
        rotateIn.setDuration(ANIMATION_DURATION);
        rotateIn.setInterpolator(new AccelerateInterpolator());
        return rotateIn;
    }
    
	/**
	 * Despite the rotation name, this fades from full to half opacity.
	 */
	private Animation rotateOutAnimationCW() {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.5f);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.setInterpolator(new AccelerateInterpolator());
			return fadeOut;
	}
	    private Animation rotateInAnimationCCW() {

        Animation rotateIn = new RotateAnimation(360.0f, 0.0f);
        rotateIn.setDuration(ANIMATION_DURATION);
        rotateIn.setInterpolator(new AccelerateInterpolator());
        return rotateIn;
    }

    /**
     * Fades from full opacity to fully transparent.
     */
    private Animation rotateOutAnimationCCW() {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.setInterpolator(new AccelerateInterpolator());
			return fadeOut;
	}

	/**
	 * Forward pages enter from the right in slide style; curl style uses the counter-clockwise
	 * rotation in and a full fade out.
	 */
	private void setForwardAnimation() {
    	if (animationStyle == SettingsActivity.STYLE_SLIDE) {
    		viewFlipper.setInAnimation(slideInFromRightAnimation());	
			viewFlipper.setOutAnimation(slideOutToLeftAnimation());    		
    	} else if (animationStyle == SettingsActivity.STYLE_FADE) {
    		viewFlipper.setInAnimation(fadeInAnimation());
    		viewFlipper.setOutAnimation(fadeOutAnimation());    	    		
    	} else if (animationStyle == SettingsActivity.STYLE_CURL) {
    		viewFlipper.setInAnimation(rotateInAnimationCCW());
    		viewFlipper.setOutAnimation(rotateOutAnimationCCW());    	    		
    	}
	}
	
	/**
	 * Mirror of setForwardAnimation: slide enters from the left, and curl uses the clockwise
	 * rotation in with a half fade out.
	 */
	private void setBackAnimation() {
    	if (animationStyle == SettingsActivity.STYLE_SLIDE) {
    		viewFlipper.setInAnimation(slideInFromLeftAnimation());	
			viewFlipper.setOutAnimation(slideOutToRightAnimation());    		
    	} else if (animationStyle == SettingsActivity.STYLE_FADE) {
    		viewFlipper.setInAnimation(fadeInAnimation());
    		viewFlipper.setOutAnimation(fadeOutAnimation());    	    		
    	} else if (animationStyle == SettingsActivity.STYLE_CURL) {
    		viewFlipper.setInAnimation(rotateInAnimationCW());
    		viewFlipper.setOutAnimation(rotateOutAnimationCW());    	    		
    	}
	}
    
	/**
	 * Acts only when the bar is hidden, so pressing while it is visible does not extend its
	 * six-second timer.
	 */
	private void showButtonBar() {
		if (buttonBar.getVisibility() != View.VISIBLE) {
			buttonBar.setAnimation(slideInFromBottomAnimation());
			buttonBar.setVisibility(View.VISIBLE);
			setHideButtonBar();
		}
	}

//[ ----------- gesture matter --------  ]		
class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Returning true keeps the detector tracking the gesture so onShowPress and onFling can fire
     * later.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // A press held briefly without moving brings back the button bar.
        showButtonBar();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d("onSingleTapUp", e.toString());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d("onLongPress", e.toString());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        
        // E.g. a start at y 100 and an end at y 400 drifts 300 > 250, so the fling is ignored and
        // left unhandled.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
        }
        // right to left swipe
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	setForwardAnimation();
        	// The pending hide is cancelled and reposted, so the six-second timer restarts after
        	// each page turn.
        	resetHideButtonBar();
	        viewFlipper.showNext();
	        setHideButtonBar();

        }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	// left to right swipe
        	setBackAnimation();
        	resetHideButtonBar();
	        viewFlipper.showPrevious();
        	setHideButtonBar();
        }
        // Also reports handled when neither branch turned a page.
        return true;
    }
}
}
