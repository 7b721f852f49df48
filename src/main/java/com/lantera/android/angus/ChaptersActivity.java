/*
 * Shows one grid cell per chapter and returns the index of the chosen chapter's first image to the
 * caller through MainActivity.CURRENT_IMAGE_EXTRA. ChapterAdapter builds the chapter list by
 * scanning all images of the inherited PhotosAdapter once, at construction. Selecting a cell only
 * records it, and Done returns that record. Clicking a cell records it and returns at once. Cancel
 * finishes with RESULT_CANCELED.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class ChaptersActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private GridView gridView;
	private ChapterAdapter adapter;
	private Button cancelButton;
	private Button doneButton;
	/**
	 * Defaults to 0, so pressing Done before any selection returns the first chapter's start.
	 */
	private int selectedChapter = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chapters_view);

		gridView = (GridView) findViewById(R.id.grid_view);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		doneButton = (Button) findViewById(R.id.button_done);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		cancelButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		adapter = new ChapterAdapter(this);
		gridView.setAdapter(adapter);

	}

	private void done() {
		Intent data = new Intent();
		// Translates the grid position into the image index where that chapter begins.
		data.putExtra(MainActivity.CURRENT_IMAGE_EXTRA, adapter.getItemIndexAt(selectedChapter));
		setResult(RESULT_OK, data);
		this.finish();

	}

	public void onClick(View v) {
		if (v == doneButton) {
			doneButton.startAnimation(new AlphaAnimation(1.0F, 0.1F));
			done();
		} else if (v == cancelButton) {
			cancelButton.startAnimation(new AlphaAnimation(1.0F, 0.1F));
			setResult(RESULT_CANCELED);
			this.finish();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click both records the position and finishes, unlike onItemSelected, which only
		// records it.
		selectedChapter = position;
		done();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		selectedChapter = position;
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	public class ChapterAdapter extends PhotosAdapter {
		int noOfChapters = 0;

		// Index of the first image of each chapter
		private int[] chapterStarters = new int[super.getCount()];

		public ChapterAdapter(Context c) {
			super(c);

			String prevChapter = "";
			// An image starts a chapter when its chapter name differs from the previous image's.
			// For example, names A, A, B, B, B, C give starters [0, 2, 5] and noOfChapters 3.
			for (int i = 0; i < super.getCount(); i++) {
				if (!prevChapter.equals(this.getChapterAt(i))) {
					prevChapter = this.getChapterAt(i);
					chapterStarters[noOfChapters++] = i;
				}
			}

		}

		public int getCount() {
			return noOfChapters;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.chapter, null);
			} else {
				v = convertView;
			}

			TextView chapter = (TextView) v.findViewById(R.id.chapter_text);
			ImageView thumbnail = (ImageView) v
					.findViewById(R.id.chapter_thumbnail);
			// Both the label and the thumbnail come from the chapter's first image.
			chapter.setText(this.getChapterAt(chapterStarters[position]));
			thumbnail
					.setImageResource(this.getImageResourceAt(chapterStarters[position]));
			return v;
		}

		public int getItemIndexAt(int position) {
			return chapterStarters[position];
		}

	}
}
