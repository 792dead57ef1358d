/*
 * Tests SearchActivity as reached from the home search icon. It checks the hot-keyword chips in
 * wwvHistoty, the search-history chips in wwvHot with their llHistory section, and the start of
 * SearchResultActivity with the keyword in the "title" extra. search types into the field and
 * fires the search editor action; started checks the next launched activity and returns its
 * keyword, and answer clicks a button of the latest dialog. History changes are read back both
 * from the chips and from getHistorySearch.
 */
package com.braterio.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.main.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    static void search(EditText et, String text) {
        et.setText(text);
        // Makes the field the activity's current focus before the action fires, as it would be
        // when the keyboard is in use.
        shadowOf((Activity) et.getContext()).setCurrentFocus(et);
        // IME_ACTION_SEARCH runs the same editor-action listener as the keyboard's search key.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> chips(ViewGroup g) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            texts.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String started(SearchActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("title");
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_search_btn).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(home).clearNextStartedActivities();
        // Robolectric records start requests without launching them, so the recorded intent is
        // built into a real SearchActivity.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        // Hot keywords arrive asynchronously; the first chip shows they are in.
        waitFor(() -> a.wwvHistoty.getChildCount() > 0);
        return a;
    }

    @Test
    public void searchIconShowsHotKeywordsAndKeyboardSearchStoresTrimmedKeyword() {
        SearchActivity a = open();
        assertEquals(Arrays.asList("cat", "football", "guitar", "news", "music", "games"), chips(a.wwvHistoty));
        assertEquals(View.GONE, a.llHistory.getVisibility());
        search(a.etSearch, "  cat ");
        // The results screen gets the keyword untrimmed, while the history holds only "cat".
        assertEquals("  cat ", started(a));
        assertEquals(Arrays.asList("cat"), chips(a.wwvHot));
        assertEquals(View.VISIBLE, a.llHistory.getVisibility());
    }

    @Test
    public void historyRulesChipsAndDeletes() {
        SearchActivity a = open();
        search(a.etSearch, "cat");
        started(a);
        search(a.etSearch, " cat");
        // " cat" trims to the stored "cat", so history keeps one entry, not two.
        assertEquals(" cat", started(a));
        search(a.etSearch, "");
        // An empty keyword starts nothing and only toasts input_keywords.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.input_keywords), ShadowToast.getTextOfLatestToast());
        a.wwvHistoty.getChildAt(1).performClick();
        assertEquals("football", started(a));
        a.wwvHot.getChildAt(0).performClick();
        assertEquals("cat", started(a));
        // Searching "cat" again from its chip does not move it: history stays cat, football in the
        // order first searched.
        assertEquals(Arrays.asList("cat", "football"), chips(a.wwvHot));

        View chip = a.wwvHot.getChildAt(0);
        // A down, one second of looper time, then an up at the same point makes a long press,
        // which opens the delete dialog and starts no search.
        chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chip.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        // The negative button keeps both entries.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, a.getHistorySearch().size());
        a.wwvHot.getChildAt(0).performLongClick();
        // performLongClick opens the same dialog, and the positive button deletes "cat".
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("football"), chips(a.wwvHot));
        search(a.etSearch, "news");
        // After "news" is added, the delete button with the positive answer empties history and
        // hides the section.
        a.findViewById(R.id.iv_delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, a.getHistorySearch().size());
        assertEquals(View.GONE, a.llHistory.getVisibility());
    }
}
