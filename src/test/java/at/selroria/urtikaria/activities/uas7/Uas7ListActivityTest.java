/*
 * Robolectric tests of the UAS7 history list, reusing Uas7ActivityTest's helpers to store tests
 * and count rows. The list has a header holding a button, so its adapter is wrapped in a
 * HeaderViewListAdapter and list positions run one ahead of the cursor rows. loaded polls until
 * the wrapped adapter holds the expected rows, and answer clicks a button of the latest dialog.
 * The tests check that only finished tests are listed, newest first, and that the header button
 * reads begin or continue. They also check that each delete path asks first and removes a test
 * with its days, and that a new test keeps only the three newest finished tests.
 */
package at.selroria.urtikaria.activities.uas7;

import android.content.DialogInterface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.begin;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.count;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.day;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.db;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.store;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.text;
import static at.selroria.urtikaria.db.provider.UrticariaProvider.URI_UAS7;
import static at.selroria.urtikaria.db.provider.UrticariaProvider.URI_UAS7_HISTORY;
import static at.selroria.urtikaria.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Uas7ListActivityTest {

    /** The list's adapter once its loader has delivered rows. */
    static SimpleCursorAdapter loaded(Uas7ListActivity a, int rows) throws InterruptedException {
        ListView list = a.findViewById(R.id.list);
        // Unwraps the adapter, because the header makes the list's own adapter a
        // HeaderViewListAdapter.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Sleeps and idles the main looper in turns, up to 500 times 10 ms, until a cursor is set
        // and the count matches. If it never matches, the assert below fails.
        for (int i = 0; i < 500 && (adapter.getCursor() == null || adapter.getCount() != rows); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, adapter.getCount());
        return adapter;
    }

    /**
     * Idles before the click so the dialog is shown, and after it so the work the click posted has
     * run.
     */
    static void answer(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void listsFinishedNewestFirstAndHeaderBeginsOrContinues() throws Exception {
        // Both tests end today. The one begun 60 days ago is newer, so it comes first.
        store(100, 6, 7, true);
        store(60, 6, 7, true);
        Uas7ListActivity a = Robolectric.buildActivity(Uas7ListActivity.class).setup().get();
        SimpleCursorAdapter adapter = loaded(a, 2);
        ListView list = a.findViewById(R.id.list);
        View row = adapter.getView(0, null, list);
        assertEquals(DateHelper.formatForHistoryRange(day(60)), text(row, R.id.begin));
        assertEquals(DateHelper.formatForHistoryRange(day(0)), text(row, R.id.end));
        assertEquals(DateHelper.formatForHistoryRange(day(100)), text(adapter.getView(1, null, list), R.id.begin));

        Button button = a.findViewById(R.id.button);
        assertEquals(a.getString(R.string.label_uas7_begin), button.getText());
        button.performClick();
        assertEquals(Uas7Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // An unfinished test leaves the list at two rows, because only finished tests are listed,
        // but it turns the button into continue.
        store(10, 2, 2, false);
        a = Robolectric.buildActivity(Uas7ListActivity.class).setup().get();
        loaded(a, 2);
        assertEquals(a.getString(R.string.label_uas7_continue), ((Button) a.findViewById(R.id.button)).getText());
    }

    @Test
    public void deleteAsksThenRemovesTestWithItsDays() throws Exception {
        long finished = store(60, 6, 7, true);
        long open = store(10, 2, 2, false);
        Uas7ListActivity a = Robolectric.buildActivity(Uas7ListActivity.class).setup().get();
        // One row, because the open test is not listed.
        loaded(a, 1);
        ListView list = a.findViewById(R.id.list);
        // position 0 is the header
        a.onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        answer(DialogInterface.BUTTON_POSITIVE);
        loaded(a, 0);
        // The finished test's days are deleted along with it.
        assertEquals(0, count(URI_UAS7, "_test_id = " + finished));

        shadowOf(a).clickMenuItem(R.id.action_delete_ongoing);
        // The delete-ongoing menu item asks first; No keeps the open test.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(URI_UAS7_HISTORY, "_id = " + open));

        Button button = a.findViewById(R.id.button);
        // A long press on the header button also asks to delete the open test. Yes leaves no tests
        // or days, and the button goes back to begin.
        button.performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(URI_UAS7_HISTORY, null));
        assertEquals(0, count(URI_UAS7, null));
        assertEquals(a.getString(R.string.label_uas7_begin), button.getText());
    }

    @Test
    public void newTestKeepsThreeNewestFinished() {
        // Four finished tests, with the oldest begun 200 days ago. Starting a new one through
        // begin(0) must drop that oldest test together with its days.
        long oldest = store(200, 6, 7, true);
        for (int daysAgo : new int[] {150, 100, 50}) {
            store(daysAgo, 6, 7, true);
        }
        begin(0);
        // The three tests that began later than 200 days ago remain, along with the new open one.
        assertEquals(3, count(URI_UAS7_HISTORY, "end is not null and begin > " + db(200)));
        assertEquals(0, count(URI_UAS7_HISTORY, "_id = " + oldest));
        assertEquals(0, count(URI_UAS7, "_test_id = " + oldest));
        assertEquals(1, count(URI_UAS7_HISTORY, "end is null"));
    }
}
