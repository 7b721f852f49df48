/*
 * Shows a sequence of photos by recycling two PageView children, so setAdapter must run before any
 * page is shown. Each setDisplayedChild wraps the requested index into the adapter's range, loads
 * that page's image and caption into view index % 2, and shows only that view. Automatic flipping
 * runs on a Handler loop: startFlipping advances once and posts FLIP_MSG, and each handled message
 * advances again and reposts while mKeepFlipping stays true. stopFlipping clears the flag and
 * drops pending messages. An optional wake lock is held while flipping, and an optional TextView
 * shows the 1-based page number.
 */
package com.lantera.android.angus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PhotoFlipper extends ViewAnimator implements View.OnClickListener {

    private PhotosAdapter adapter;
    private PageView [] pageViews;
    
    private int mFlipInterval = 3000; // milliseconds
    private boolean mKeepFlipping = false;
    private PowerManager.WakeLock wakeLock;
    
    private TextView pagination;
    private int page = 1;
    private int caption = 0;
    
    public PhotoFlipper (Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public PhotoFlipper(Context context) {
		super(context);
	}

    /**
     * Returns true if the flipping is in progress
     *
     * @return true if the flipping is in progress, false otherwise
     */
    public boolean isFlipping() {
        return mKeepFlipping;
    }

    /**
     * <p>Set the delay, in milliseconds, between each flip.</p>
     * 
     * <p>Default value is 3000 ms (three seconds)</p>
     * 
     * @param milliseconds delay between each flip
     */
    public void setFlipInterval(int milliseconds) {
        mFlipInterval = milliseconds;
    }
    
    void setWakeLock(PowerManager.WakeLock wakeLock) {
    	this.wakeLock = wakeLock;
    }
    
    public void startFlipping() {
    	if (pagination != null) {
			// The label is refreshed from the current page and the adapter count even when
			// flipping is already on, so the adapter must already be set.
			pagination.setText(getContext().getString(R.string.label_pagination, page, getPageCount()));
		}
        // The flag makes repeated calls idempotent: only the first call advances and posts a
        // message, so the loop never doubles up.
        if (!mKeepFlipping) {
            mKeepFlipping = true;
            showNext();
            Message msg = mHandler.obtainMessage(FLIP_MSG);
            mHandler.sendMessageDelayed(msg, mFlipInterval);
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
        	// The timed acquire lets the lock lapse after FlipbookUtils.SCREEN_TIME_OFF_OVERRIDE
        	// even if stopFlipping is never called.
        	wakeLock.acquire(FlipbookUtils.SCREEN_TIME_OFF_OVERRIDE);
        }
    }

    /**
     * Clearing the flag and removing the pending FLIP_MSG end the loop.
     */
    public void stopFlipping() {
        mKeepFlipping = false;
        mHandler.removeMessages(FLIP_MSG);
        if (wakeLock != null && wakeLock.isHeld()) {
        	wakeLock.release();
        }
    }

    public void setCaption(int caption) {
    	this.caption = caption;
    	adapter.setCaption(caption);
	}
    
    public PhotosAdapter getAdapter() {
		return adapter;
	}
    
    public void setAdapter(PhotosAdapter adapter) {
		this.adapter = adapter;
		// Two views are built and reused, and page i always goes into view i % 2, so consecutive
		// pages alternate between the two views.
		pageViews = new PageView[2];
		PageView pageView = null;
		for (int i = 0; i < pageViews.length; i++) {
			// The view built on the previous pass, or null on the first pass, is handed in as the
			// second argument.
			pageView = adapter.getInitView(i, pageView, null);
			addView(pageView);
			pageViews[i] = pageView;
		}
	}
    
    @Override
    public void onClick(View target) {
        if (target == this) {
        	showNext();
    	}
    }

    // Only the recycled page views are children, not every page of the adapter.
    @Override
    public int getChildCount() {
    	return pageViews == null ? 0 : pageViews.length;
    }
    
    public int getPageCount() {
		return adapter.getCount();
	}
    
    void setPagination(TextView pagination) {
    	this.pagination = pagination;
	}
    
    @Override
    public void setDisplayedChild(int whichChild) {
    	if (pagination != null) {
    		// page follows the wrap applied below. With 5 pages, whichChild 5 (one past the end)
    		// shows page 1, -1 shows page 5, and any other index shows whichChild + 1.
    		page = whichChild + 1;
    		if (whichChild == getPageCount()) {
    			page = 1;
    		} else if (whichChild == -1) {
    			page = getPageCount();
    		}
			pagination.setText(getContext().getString(R.string.label_pagination, page, getPageCount()));
		}
    	// Out-of-range indices wrap: any index at or past the count becomes 0, and any negative
    	// index becomes the last page.
    	whichChild = whichChild >= getPageCount() ? 0 : whichChild;
    	whichChild = whichChild < 0 ? getPageCount() - 1 : whichChild;
        setWhichChild(whichChild);
        // With 5 pages and whichChild 3, view 1 gets page 3's image and its caption for the
        // current caption choice, and then only view 1 is made visible.
        pageViews[whichChild % pageViews.length].setImage(adapter.getImageResourceAt(whichChild));
        pageViews[whichChild % pageViews.length].setCaption(adapter.getCaptionAt(whichChild, caption));
        showOnly(whichChild % pageViews.length);
    }
    
	private final int FLIP_MSG = 1;
    /**
     * The handler binds to the looper of the thread that builds the view, so showNext runs on that
     * thread. FLIP_MSG is the only message it acts on.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLIP_MSG) {
                // Checking the flag again means a message already being handled after stopFlipping
                // does nothing and is not reposted.
                if (mKeepFlipping) {
                    showNext();
                    Message msg1 = obtainMessage(FLIP_MSG);
                    sendMessageDelayed(msg1, mFlipInterval);
                }
            }
        }
    };
}
