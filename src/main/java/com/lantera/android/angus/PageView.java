/*
 * Shows one page as a full image with a caption image over it, both looked up by id after the
 * layout inflates. The setters remember the last resource id so that repeating an id skips
 * reloading the drawable.
 */
package com.lantera.android.angus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PageView extends RelativeLayout {
	
	private ImageView image, caption;
	/**
	 * imageId holds the last image resource applied, so setImage can skip a redundant load.
	 */
	private int imageId = 0, captionSet = 0;

	public PageView(Context context) {
		this(context, null);
	}
	
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = (ImageView) findViewById(R.id.image);
		caption = (ImageView) findViewById(R.id.caption);
	}
	
	public void setImage(int id) {
		// Before onFinishInflate runs, image is null and the call is ignored without recording the
		// id.
		if (imageId != id && image != null) {
			image.setImageResource(id);
			imageId = id;
		}
		
	}
	
	public ImageView getCaption() {
		return caption;
	}
	
	public void setCaption(int id) {
		// Integer.MAX_VALUE clears the caption.
		if (id == Integer.MAX_VALUE) {
			caption.setImageDrawable(null);
			captionSet = id;
		} else if (captionSet != id && caption != null) {
			caption.setImageResource(id);
		}
	}
}
