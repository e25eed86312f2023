/*
 * Checks AasListActivity, which lists finished tests and sits above a header button that begins or
 * continues a test. It also checks the result and week-pager activities it opens, and deleting
 * tests. It seeds data with AasActivityTest's static helpers. The list is filled by a loader off
 * the main thread, so every start or change waits for an expected row count. List position 0 is
 * the header, so test rows start at position 1.
 */
package at.selroria.urtikaria.activities.aas;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.MainLooper.idle;
import static at.selroria.urtikaria.MainLooper.waitForCount;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.answer;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.count;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.day;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.entry;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.history;
import static at.selroria.urtikaria.activities.aas.AasActivityTest.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AasListActivityTest {

    /**
     * Both fields are set by start() and used by the helpers that follow.
     */
    AasListActivity a;
    ListView list;

    void start(int rows) throws InterruptedException {
        a = Robolectric.buildActivity(AasListActivity.class).setup().get();
        list = (ListView) a.findViewById(R.id.list);
        waitFor(rows);
    }

    /** The loader queries on a background thread: waits until the list holds the header and rows. */
    void waitFor(int rows) throws InterruptedException {
        // Adding one accounts for the header row that occupies position 0.
        waitForCount(list, rows + 1);
    }

    Button header() {
        return (Button) a.findViewById(R.id.button);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Each row of a week page holds one cell per child index, and the tests pass the day number as
     * that index. A cell counts as ticked when its first child is visible.
     */
    static boolean ticked(View week, int rowId, int day) {
        View cell = ((ViewGroup) week.findViewById(rowId)).getChildAt(day);
        return ((ViewGroup) cell).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsFinishedTestsNewestFirstAndTheHeaderStartsOrContinues() throws Exception {
        // Both tests are finished, so both are listed. The one begun 40 days ago must come first.
        long older = history(80, 4, 7, true);
        long newer = history(40, 4, 7, true);
        start(2);
        assertEquals("Begin a new test", header().getText().toString());
        assertEquals(newer, list.getItemIdAtPosition(1));
        assertEquals(older, list.getItemIdAtPosition(2));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(DateHelper.formatForHistoryRange(day(40)), text(row, R.id.begin));
        // history() ends a finished test 27 days after its begin: 40 - 27 = 13 days ago.
        assertEquals(DateHelper.formatForHistoryRange(day(13)), text(row, R.id.end));

        // An unfinished test is not a list row, so the count stays 2, but it turns the header into
        // Continue.
        history(3, 1, 2, false);
        start(2);
        assertEquals("Continue the test", header().getText().toString());
        // Continuing starts AasActivity and closes the list.
        header().performClick();
        assertEquals(AasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultOpensEachWeekInThePagerWithItsDaysTicked() throws Exception {
        long id = history(40, 4, 7, true);
        for (int w = 1; w <= 4; w++) {
            // Day 2 of week w is 39 - 7(w - 1) days ago: 39, 32, 25 and 18.
            entry(id, w, 2, 39 - 7 * (w - 1));
        }
        ContentValues v = new ContentValues();
        v.put("_test_id", id);
        v.put("week", 2);
        v.put("day", 1);
        v.put("date", DateHelper.formatForUtcDB(day(33)));
        v.put("swelling", true);
        // Mask 6 is bits 1 and 2, meaning periods 2 and 3.
        v.put("timescale", 6);
        for (int q = 0; q < 4; q++) {
            v.put("question" + (q + 1), q);
        }
        resolver().insert(UrticariaProvider.URI_AAS, v);
        start(1);
        // Position 1 is the only finished test, and its id is passed as the clicked item id.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // The result activity is built from the intent the list started, so the test id travels
        // the same way it does in the app.
        AasResultActivity result = Robolectric.buildActivity(AasResultActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        LinearLayout weeks = (LinearLayout) result.findViewById(R.id.list);
        assertEquals(4, weeks.getChildCount());
        // Week 2's title uses day(33), the date of the week's first saved day.
        assertEquals("Week 2, from " + DateHelper.formatForAasWeekTitle(day(33)), text(weeks.getChildAt(1), R.id.title));
        weeks.getChildAt(1).performClick();

        AasResultWeekActivity pages = Robolectric.buildActivity(AasResultWeekActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        // Clicking the second week row opens the pager at zero-based item 1.
        assertEquals(1, pager.getCurrentItem());
        View week = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertEquals("Slight restriction", text(week.findViewById(R.id.row_question2_2), R.id.title));
        // day 1: swelling in periods 2 and 3 (mask 6), answer q to question q + 1; day 2: none
        int[] yes = {R.id.row_swelling_yes, R.id.row_timescale2, R.id.row_timescale3, R.id.row_question1_1,
                R.id.row_question2_2, R.id.row_question3_3, R.id.row_question4_4};
        int[] no = {R.id.row_swelling_no, R.id.row_timescale1, R.id.row_question1_2, R.id.row_question2_1,
                R.id.row_question3_4, R.id.row_question4_1};
        for (int row : yes) {
            assertTrue(ticked(week, row, 1));
        }
        for (int row : no) {
            assertFalse(ticked(week, row, 1));
        }
        assertTrue(ticked(week, R.id.row_swelling_no, 2));
        assertFalse(ticked(week, R.id.row_swelling_yes, 2));

        pager.setCurrentItem(3);
        // Idling lets the pager create the page for item 3 before it is fetched.
        idle();
        week = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        // Week 4 has only its day 2 row, so its title uses that date, day(18).
        assertEquals("Week 4, from " + DateHelper.formatForAasWeekTitle(day(18)), text(week, R.id.title));
        pages.findViewById(R.id.button).performClick();
        assertTrue(pages.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheTestWithAllItsDays() throws Exception {
        long done = history(40, 4, 7, true);
        entry(done, 1, 1, 40);
        // The open test is not listed, so start(1) sees only the finished one.
        long open = history(2, 1, 1, false);
        entry(open, 1, 1, 2);
        start(1);
        // The long-click listener is called directly with the finished test's id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, done);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waiting for zero rows means the loader reloaded after the delete and only the header is
        // left.
        waitFor(0);
        assertEquals(0, count(UrticariaProvider.URI_AAS, "_test_id = " + done));

        header().performLongClick();
        // The header's long click asks too, and the negative answer deletes nothing, leaving the
        // open test.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(UrticariaProvider.URI_AAS_HISTORY, null));
        shadowOf(a).clickMenuItem(R.id.action_delete_ongoing);
        // The menu action removes the open test with its days and brings the header back to
        // beginning a new test.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(UrticariaProvider.URI_AAS_HISTORY, null));
        assertEquals(0, count(UrticariaProvider.URI_AAS, null));
        assertEquals("Begin a new test", header().getText().toString());
    }
}
