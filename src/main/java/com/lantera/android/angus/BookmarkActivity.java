/*
 * Shows the saved bookmarks as a list and hands the caller the image index of the row the user
 * taps, using RESULT_OK and the MainActivity.CURRENT_IMAGE_EXTRA extra. BookmarkAdapter owns the
 * bookmark list. It reads the list from the default SharedPreferences when it is built and writes
 * it back after each change. The edit button switches a mode flag. While the flag is on, tapping a
 * row slides in that row's delete button instead of returning a result. Turning the flag off hides
 * every button revealed so far.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarkActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView listView;
	private BookmarkAdapter adapter;
	private Button cancelButton;
	private Button clearAllButton;
	private Button editButton;
	/**
	 * While true, row taps reveal delete buttons instead of finishing. Only the edit button
	 * changes it.
	 */
	private boolean onEditMode = false;
	/**
	 * Delete buttons revealed in the current edit session, kept so that leaving edit mode can
	 * slide them all out again.
	 */
	private ArrayList<Button> visibleDeleteButtons = new ArrayList<Button>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookmarks_view);	      
        
        listView = (ListView) findViewById(R.id.bookmarks);
        cancelButton = (Button) findViewById(R.id.button_back);
        clearAllButton = (Button) findViewById(R.id.button_clear_all);
        editButton = (Button) findViewById(R.id.button_edit);
        
        listView.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        
        // The adapter loads the stored bookmarks in its constructor, so the list shows the saved
        // state as soon as it is attached.
        adapter = new BookmarkAdapter(this);
        listView.setAdapter(adapter);
		
	}
	
	public void onClick(View v) {
		if (v == clearAllButton) {
			// Fades the button from full to one-tenth opacity as press feedback.
			clearAllButton.startAnimation(new AlphaAnimation(1.0F, 0.1F));
			// TODO add alert for cross-checking clear all.
			adapter.clearAll();
			listView.invalidateViews();			
		} else if (v == cancelButton) {
			cancelButton.startAnimation(new AlphaAnimation(1.0F, 0.1F));
			// No result Intent is set, so the caller receives RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);			
			finish();				
		} else if ( v == editButton ) {
			// Leaving edit mode slides out and hides each revealed button, then forgets them.
			// Entering it only changes the background, because buttons appear row by row as rows
			// are tapped.
			if ( onEditMode ) {
				onEditMode = false;				
				editButton.setBackgroundResource(R.drawable.button_menu);
				for ( Button delete : visibleDeleteButtons ) {
					delete.setAnimation(slideOutToRightAnimation());
					delete.setVisibility(View.GONE);
				}
				visibleDeleteButtons.clear();
			} else {
				onEditMode = true;								
				editButton.setBackgroundResource(R.drawable.button_menu_on);
			}
		}
	}
	
	public void onItemClick (AdapterView<?> parent, View view, final int position, long id) {
		if (!onEditMode ) {
			Intent data = new Intent();
			// The extra holds the image index stored for the row, not the row position. For
			// example, with bookmarks [3, 7], tapping the second row returns 7.
			data.putExtra(MainActivity.CURRENT_IMAGE_EXTRA, adapter.getItemIndex(position));
			setResult(RESULT_OK, data);			
			finish();	
		} else {
			// The delete handler acts on the row that the button stands in when it is pressed, and
			// only while edit mode is still on.
			final Button delete = (Button) view.findViewById(R.id.button_delete);
			delete.setAnimation(slideInFromRightAnimation());
			delete.setVisibility(View.VISIBLE);
			visibleDeleteButtons.add(delete);
			delete.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (onEditMode ) {
						delete.setVisibility(View.GONE);					
						// The row position is looked up when the button is pressed, not taken from
						// the position captured when the listener was set.
						adapter.deleteBookmarkAt(listView.getPositionForView(delete));
						visibleDeleteButtons.remove(delete);
						listView.invalidateViews();			
					}
				}
			});
		}
	}
	
	private Animation slideInFromRightAnimation() {
		// X starts one full width of the view to the right (1.0 relative to self) and ends at its
		// place (0). Y stays at 0. It runs for 900 ms with an accelerating interpolator.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inFromRight.setDuration(900);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation slideOutToRightAnimation() {
		// This mirrors the slide-in: X moves from 0 to one full width to the right over 900 ms.
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				+1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outToRight.setDuration(900);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;
	}

	
	public static class BookmarkAdapter extends PhotosAdapter {
		/**
		 * The preference key is built from the runtime class name, so a subclass would read and
		 * write a different key.
		 */
		private final String prefname = getClass().getName() + "_bookmarks";
		private ArrayList<Integer> bookmarks = new ArrayList<Integer>();
		private Context mContext;
		private SharedPreferences preferences;
		public BookmarkAdapter( Context c) {
			super ( c );
			mContext = c;
			preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String bms = preferences.getString(prefname, null);
			if ( bms != null ) {
				// String.split drops trailing empty strings, so a saved "3,7," yields ["3", "7"].
				// Pieces that fail to parse are skipped silently.
				String[] bs = bms.split(",");
				for ( String s: bs ) {
					try {
						Integer i = new Integer(s);
						bookmarks.add(i);
					} catch ( NumberFormatException e ){
						
					}
				}
			}
		}
		
		public int getCount() {
			return bookmarks.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// The item id is the stored image index itself.
			return bookmarks.get(position);			
		}
		
		public int getItemIndex(int position) {
			return bookmarks.get(position);			
		}
		
		public View getView (final int position, View convertView,
				ViewGroup parent) {			
			View v;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated only when no recycled view is passed in.
				v = vi.inflate(R.layout.bookmark, null);
			} else {
				v = convertView;
			}
			
			TextView chapter = (TextView) v.findViewById(R.id.text_chapter);
			TextView page = (TextView) v.findViewById(R.id.text_page);
			chapter.setText(this.getChapterAt(bookmarks.get(position)));
			// The label is one-based: a stored index of 0 shows as page 1.
			page.setText(this.getContext().getString(R.string.label_page_bookmarked, (bookmarks.get(position)+ 1)));
			return v;
		}
		
		public void deleteBookmarkAt(int id) {
			// Because id is an int, ArrayList.remove(int) removes by position, not by value.
			bookmarks.remove(id);
			save();
		}
		
		private void save() {
			SharedPreferences.Editor e = preferences.edit();
			// Each index is followed by a comma, so [3, 7] is saved as "3,7,". The trailing comma
			// is dropped again on load.
			if ( bookmarks.size() != 0 ) {				
				StringBuilder sb = new StringBuilder();
				for ( Integer i: bookmarks ) {
					sb.append(i.toString());
					sb.append(',');
				}
				e.putString(prefname, sb.toString());
			} else {
				// An empty list stores null, which Android treats as removing the key. The
				// constructor then sees null and starts with an empty list.
				e.putString(prefname, null);
			}
			// commit writes synchronously before returning.
			e.commit();
		}

		public void addBookmark( int page ) {
			// page is boxed for the lookup. An index that is already bookmarked is ignored and
			// nothing is saved.
			if ( !bookmarks.contains(page) ) {
				bookmarks.add(page);
				save();
			}
		}
		
		public void clearAll() {
			bookmarks.clear();
			save();
		}
	}

}
