/*
 * Robolectric tests of the three pickers reached from the main screen's bar. Each test clicks a
 * bar button, launches the activity MainActivity asked for through Screens.openStarted and acts on
 * it. It then feeds the result back with Screens.returnResult and checks which page the flipper
 * ends on. Bookmarks are stored so that a new BookmarkAdapter or a rebuilt MainActivity sees
 * earlier additions, which lets tests seed and check bookmarks directly through the adapter.
 */
package com.lantera.android.angus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The go-to-page, chapters and bookmarks screens, opened from the main screen's bar. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Kept as the controller rather than the activity, so tests can pause, resume, destroy and
     * rebuild main around each picker.
     */
    private ActivityController<MainActivity> main;
    private PhotoFlipper flipper;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        flipper = main.get().findViewById(R.id.view_flipper);
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
    }

    private String pagination() {
        return Screens.text(main.get(), R.id.text_pagination);
    }

    /**
     * Gives the drawable resource an ImageView was created from, so tests compare page images by
     * resource id.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goToPageShowsTheChosenPage() {
        // Two forward flings leave page 3 showing, and the picker must open on that page.
        Screens.fling(flipper, 500, 100);
        Screens.fling(flipper, 500, 100);
        click(R.id.button_goto);
        PageSeekActivity seek = Screens.openStarted(main, PageSeekActivity.class);
        assertEquals("3", Screens.text(seek, R.id.current_page));
        assertEquals("18", Screens.text(seek, R.id.total_pages));
        assertEquals(R.drawable.a3, imageOf(seek, R.id.image));

        // One step right moves the picker to page 4, and its preview follows before anything is
        // returned.
        Screens.pressRight(seek.findViewById(R.id.seek_bar));
        assertEquals("4", Screens.text(seek, R.id.current_page));
        assertEquals(R.drawable.a4, imageOf(seek, R.id.image));
        seek.findViewById(R.id.button_done).performClick();
        Screens.returnResult(main, seek);
        assertEquals("Page 4 of 18", pagination());
        // Page 4 is child index 3.
        assertEquals(3, flipper.getDisplayedChild());

        // Cancelling after a step must leave the page unchanged, still page 4.
        click(R.id.button_goto);
        seek = Screens.openStarted(main, PageSeekActivity.class);
        Screens.pressRight(seek.findViewById(R.id.seek_bar));
        seek.findViewById(R.id.button_cancel).performClick();
        Screens.returnResult(main, seek);
        assertEquals("Page 4 of 18", pagination());
    }

    @Test
    public void seekBarTopStepGivesTheLastPage() {
        // Index 16 is page 17, one below the top.
        flipper.setDisplayedChild(16);
        click(R.id.button_goto);
        PageSeekActivity seek = Screens.openStarted(main, PageSeekActivity.class);
        SeekBar bar = seek.findViewById(R.id.seek_bar);
        // The bar's maximum equals the page count, so its progress runs up to 18 for page 18, and
        // one step from page 17 reaches it.
        assertEquals(18, bar.getMax());
        Screens.pressRight(bar);
        assertEquals(18, bar.getProgress());
        assertEquals(R.drawable.a18, imageOf(seek, R.id.image));
        // Tapping the preview image returns the chosen page just as Done does.
        seek.findViewById(R.id.image).performClick();
        Screens.returnResult(main, seek);
        assertEquals("Page 18 of 18", pagination());

        flipper.setDisplayedChild(0);
        click(R.id.button_goto);
        seek = Screens.openStarted(main, PageSeekActivity.class);
        bar = seek.findViewById(R.id.seek_bar);
        // Starting from page 1, a touch at the bar's far right end must also give progress 18 and
        // page 18.
        Screens.touch(bar, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 0, bar.getWidth());
        assertEquals(18, bar.getProgress());
        assertEquals("18", Screens.text(seek, R.id.current_page));
        assertEquals(R.drawable.a18, imageOf(seek, R.id.image));
    }

    private ChaptersActivity openChapters() {
        click(R.id.button_chapter);
        ChaptersActivity chapters = Screens.openStarted(main, ChaptersActivity.class);
        // Makes the grid build its child views so the tests can read the chapter rows.
        shadowOf((GridView) chapters.findViewById(R.id.grid_view)).populateItems();
        return chapters;
    }

    @Test
    public void chapterTapOrDoneShowsItsFirstPage() {
        ChaptersActivity chapters = openChapters();
        GridView grid = chapters.findViewById(R.id.grid_view);
        // Three chapters give three rows, and the second chapter starts at page 6 (image a6).
        assertEquals(3, grid.getChildCount());
        View second = grid.getChildAt(1);
        assertEquals("Chapter 2", ((TextView) second.findViewById(R.id.chapter_text)).getText().toString());
        assertEquals(R.drawable.a6, shadowOf(((ImageView) second.findViewById(R.id.chapter_thumbnail))
                .getDrawable()).getCreatedFromResId());
        // Tapping chapter 2 returns its first page, 6.
        shadowOf(grid).performItemClick(1);
        Screens.returnResult(main, chapters);
        assertEquals("Page 6 of 18", pagination());

        chapters = openChapters();
        chapters.findViewById(R.id.button_cancel).performClick();
        Screens.returnResult(main, chapters);
        assertEquals("Page 6 of 18", pagination());

        chapters = openChapters();
        grid = chapters.findViewById(R.id.grid_view);
        // Selects the third chapter, then presses Done, which returns that chapter's first page,
        // 12. The grid is repopulated and the main looper idled so that the selection is in place
        // before Done is clicked.
        grid.setSelection(2);
        shadowOf(grid).populateItems();
        shadowOf(Looper.getMainLooper()).idle();
        chapters.findViewById(R.id.button_done).performClick();
        Screens.returnResult(main, chapters);
        assertEquals("Page 12 of 18", pagination());
    }

    @Test
    public void chapterStartsComeFromTheChaptersArray() {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.chapters);
        ChaptersActivity.ChapterAdapter adapter = (ChaptersActivity.ChapterAdapter)
                ((GridView) openChapters().findViewById(R.id.grid_view)).getAdapter();
        // Walks the per-page chapter names. A page whose name differs from the previous page's
        // name starts a new chapter, and that page must be the adapter's item index for the next
        // chapter. At the end, the number of starts must equal the adapter's row count.
        int chapter = 0;
        for (int page = 0; page < names.length; page++) {
            if (page == 0 || !names[page].equals(names[page - 1])) {
                assertEquals(page, adapter.getItemIndexAt(chapter++));
            }
        }
        assertEquals(chapter, adapter.getCount());
    }

    private void bookmarkPageShown() {
        click(R.id.button_bookmark);
        // In the bookmark dialog, button1 adds the page on show, while button2 opens the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    private BookmarkActivity openBookmarks() {
        click(R.id.button_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button2).performClick();
        // The dialog must close when the list is opened.
        assertFalse(dialog.isShowing());
        BookmarkActivity bookmarks = Screens.openStarted(main, BookmarkActivity.class);
        shadowOf((ListView) bookmarks.findViewById(R.id.bookmarks)).populateItems();
        return bookmarks;
    }

    @Test
    public void bookmarksListEditAndReturn() {
        Screens.fling(flipper, 500, 100);
        bookmarkPageShown();
        // Bookmarks page 2, then page 7 twice. The list later has only two rows, so the repeated
        // page adds nothing.
        flipper.setDisplayedChild(6);
        bookmarkPageShown();
        bookmarkPageShown();
        // The dialog's spent adapters are collected, as a running app's are.
        System.gc();
        System.runFinalization();

        // Destroys and rebuilds main, so the list must come from storage rather than from the old
        // activity.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        BookmarkActivity bookmarks = openBookmarks();
        ListView list = bookmarks.findViewById(R.id.bookmarks);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Chapter 2", ((TextView) row.findViewById(R.id.text_chapter)).getText().toString());
        // Row 1 is page 7, index 6, in chapter 2.
        assertEquals("Page 7", ((TextView) row.findViewById(R.id.text_page)).getText().toString());
        shadowOf(list).performItemClick(1);
        Screens.returnResult(main, bookmarks);
        assertEquals("Page 7 of 18", pagination());

        bookmarks = openBookmarks();
        list = bookmarks.findViewById(R.id.bookmarks);
        Button edit = bookmarks.findViewById(R.id.button_edit);
        edit.performClick();
        assertEquals(R.drawable.button_menu_on, shadowOf(edit.getBackground()).getCreatedFromResId());
        // In edit mode, tapping a row reveals that row's delete button.
        shadowOf(list).performItemClick(0);
        Button delete = list.getChildAt(0).findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting row 0 (page 2) leaves only page 7, whose item id is its page index, 6.
        assertEquals(6L, list.getAdapter().getItemId(0));
        edit.performClick();
        assertEquals(R.drawable.button_menu, shadowOf(edit.getBackground()).getCreatedFromResId());
        // Clear all empties the list, and Back returns no page, so main stays on page 7. The new
        // adapter at the end confirms that the clearing reached storage.
        bookmarks.findViewById(R.id.button_clear_all).performClick();
        assertEquals(0, list.getAdapter().getCount());
        bookmarks.findViewById(R.id.button_back).performClick();
        Screens.returnResult(main, bookmarks);
        assertEquals("Page 7 of 18", pagination());
        assertEquals(0, new BookmarkActivity.BookmarkAdapter(main.get()).getCount());
    }

    @Test
    public void deleteButtonRemovesTheRowItStandsInAfterScrolling() {
        // Seeds one bookmark per page straight into storage, 18 rows, so the list has to be
        // scrolled to bring later rows into view.
        BookmarkActivity.BookmarkAdapter adapter = new BookmarkActivity.BookmarkAdapter(main.get());
        for (int page = 0; page < flipper.getPageCount(); page++) {
            adapter.addBookmark(page);
        }
        BookmarkActivity bookmarks = openBookmarks();
        ListView list = bookmarks.findViewById(R.id.bookmarks);
        bookmarks.findViewById(R.id.button_edit).performClick();
        // Reveals the delete button on row 0, which is page 1.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        // Scrolls in steps of three until some row on screen shows a delete button. shown must
        // then be above zero, so the button now stands in a row other than the one it was revealed
        // on.
        for (int first = 3; row == null && first < 12; first += 3) {
            list.setSelection(first);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.button_delete).getVisibility() == View.VISIBLE) {
                    row = list.getChildAt(i);
                }
            }
        }
        int shown = (int) list.getItemIdAtPosition(list.getPositionForView(row));
        assertTrue(shown > 0);
        row.findViewById(R.id.button_delete).performClick();
        assertEquals(flipper.getPageCount() - 1, list.getAdapter().getCount());
        assertEquals(0L, list.getAdapter().getItemId(0));
        // The button removes the row it stands in: item 0 is still page index 0, and the row now
        // at position shown holds the following page.
        assertEquals(shown + 1, list.getAdapter().getItemId(shown));
    }

    @Test
    public void bookmarksSurviveNewAdapterAndDeleteByRow() {
        BookmarkActivity.BookmarkAdapter adapter = new BookmarkActivity.BookmarkAdapter(main.get());
        adapter.addBookmark(7);
        adapter.addBookmark(2);
        adapter.addBookmark(5);
        // Deletes by row position. Row 2 is page index 5, the third bookmark added, so adding
        // order is kept and 7 and 2 remain.
        adapter.deleteBookmarkAt(2);
        BookmarkActivity.BookmarkAdapter reread = new BookmarkActivity.BookmarkAdapter(main.get());
        assertEquals(2, reread.getCount());
        assertEquals(7, reread.getItemIndex(0));
        assertEquals(2, reread.getItemIndex(1));
    }
}
