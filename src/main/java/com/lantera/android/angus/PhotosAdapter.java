/*
 * Supplies the book's eighteen page images to a list-style view, inflating a new PageView for each
 * position with that page's image and the caption image for the caption option currently chosen.
 * Page, chapter and caption lookups are all indexed by page position. setCaption changes only what
 * later getView calls build, not views that already exist.
 */
package com.lantera.android.angus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The pages of the book, in reading order, with the chapter of each page and the caption chosen in
 * the settings.
 */
public class PhotosAdapter extends BaseAdapter {

    /**
     * Fixed reading order: position 0 is the first page, so getCount is 18 and position n shows
     * page n+1.
     */
    private static final int[] PAGES = {
            R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
            R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10,
            R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15,
            R.drawable.a16, R.drawable.a17, R.drawable.a18 };

    private final Context mContext;
    private final String[] chapters;
    /**
     * Caption option from the settings, 0 by default; it is passed as the option to getCaptionAt
     * for every new page view.
     */
    private int caption = 0;

    public PhotosAdapter(Context c) {
        mContext = c;
        // Read once here and indexed by page position in getChapterAt, so the array holds one
        // entry per page, with a chapter's name repeated across its pages.
        chapters = c.getResources().getStringArray(R.array.chapters);
    }

    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        return PAGES.length;
    }

    public Object getItem(int position) {
        return getImageResourceAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getImageResourceAt(int position) {
        return PAGES[position];
    }

    public String getChapterAt(int position) {
        return chapters[position];
    }

    /**
     * The caption image for a caption option: 0 is none (Integer.MAX_VALUE, which clears the
     * caption), 1 the caption background, 2 the blank caption.
     */
    public int getCaptionAt(int position, int option) {
        // position is not consulted. Any option other than 1 or 2, 0 included, falls through to
        // Integer.MAX_VALUE.
        if (option == 1) {
            return R.drawable.caption_bg;
        } else if (option == 2) {
            return R.drawable.blank;
        }
        return Integer.MAX_VALUE;
    }

    public void setCaption(int caption) {
        this.caption = caption;
    }

    /**
     * Inflates a new page view at every call, showing the page's image and caption.
     */
    public PageView getInitView(int position, PageView convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a fresh layout. The false argument
        // leaves it unattached, so the caller adds it to its parent.
        PageView pageView = (PageView) LayoutInflater.from(mContext).inflate(R.layout.page_view,
                parent, false);
        pageView.setImage(getImageResourceAt(position));
        pageView.setCaption(getCaptionAt(position, caption));
        return pageView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Passes null, so a recycled view offered by the list is dropped and getInitView always
        // builds a new one.
        return getInitView(position, null, parent);
    }
}
