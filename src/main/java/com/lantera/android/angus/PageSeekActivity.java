/*
 * Lets the user pick a page with a seek bar over the adapter's pages while previewing that page's
 * image. It opens at the index passed in CURRENT_IMAGE_EXTRA, and tapping done or the preview
 * returns the chosen index with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PageSeekActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private Button doneButton, cancelButton;
	private ImageView preview;
    private ImageAdapter imageAdapter;
	private TextView totalPages, currentPage;
	private SeekBar seekBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_page_seek);

		imageAdapter = new ImageAdapter(this);

		cancelButton = (Button) findViewById(R.id.button_cancel);
		doneButton = (Button) findViewById(R.id.button_done);
		preview = (ImageView) findViewById(R.id.image);
		totalPages = (TextView) findViewById(R.id.total_pages);
		currentPage = (TextView) findViewById(R.id.current_page);
		cancelButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		preview.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// setMax(count) gives positions 0 to count; with 10 pages, 9 and 10 both mean the last
		// page.
		seekBar.setMax(imageAdapter.getCount());
		seekBar.setOnSeekBarChangeListener(this);

		// The caller's page, defaulting to 0; labels show it one-based, so index 0 reads as page
		// 1.
		int selectedImage = getIntent().getIntExtra(MainActivity.CURRENT_IMAGE_EXTRA, 0);
		seekBar.setProgress(selectedImage);
		preview.setImageResource(imageAdapter.getImageResourceAt(selectedImage));
		totalPages.setText(String.valueOf(imageAdapter.getCount()));
		currentPage.setText(String.valueOf(selectedImage + 1));
	}
	
	@Override
	public void onClick(View v) {
		if (v == doneButton || v == preview) {
			if (v == doneButton) {
            doneButton.startAnimation(new AlphaAnimation(1F, 0.1F));
			}
			
			int i = seekBar.getProgress();
            // Folds the extra top step back, e.g. progress 10 with 10 pages returns index 9.
            if (i == imageAdapter.getCount()) {
            	i = imageAdapter.getCount() - 1;
            }
            Intent data = new Intent();
            data.putExtra(MainActivity.CURRENT_IMAGE_EXTRA, i);
    		setResult(Activity.RESULT_OK, data);
            finish();
		}
		else if (v == cancelButton) {
            cancelButton.startAnimation(new AlphaAnimation(1F, 0.1F));
    		setResult(Activity.RESULT_CANCELED);
    		finish();
    	} 	
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			// The extra top step stands for the last page, which done also returns.
			progress = Math.min(progress, imageAdapter.getCount() - 1);
			preview.setImageResource(imageAdapter.getImageResourceAt(progress));
			currentPage.setText(String.valueOf(progress + 1));
			if (progress == (imageAdapter.getCount() - 1)) {
				// Moves the thumb to the bar's end for the last page; this code-driven change
				// arrives with fromUser false, so it does not recurse.
				bar.setProgress(bar.getMax());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Serves framed, stretched image views for pages; the activity itself only uses getCount and
	 * getImageResourceAt.
	 */
	public class ImageAdapter extends PhotosAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			super(c);
			this.mContext = c;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view is reused and only its image is changed.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView
						.setBackgroundResource(android.R.drawable.picture_frame);
			} else {
				imageView = (ImageView) convertView;
			}
			
			imageView.setImageResource(super.getImageResourceAt(position));
			return imageView;
		}

	}
}
