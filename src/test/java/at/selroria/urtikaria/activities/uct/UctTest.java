/*
 * Robolectric tests of the UCT flow. They cover taking the test, storing its score through the
 * content provider, listing and reopening results, confirming before back leaves a question,
 * choosing the result text by score, and keeping only the three newest results. `answer()` drives
 * a fresh `UctActivity` from a given intent through the intro and the questions. `results()` and
 * `insert()` work on the provider directly, so the tests can compare what the screens show with
 * what is stored.
 */
package at.selroria.urtikaria.activities.uct;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.UctContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.MainLooper.idle;
import static at.selroria.urtikaria.MainLooper.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UctTest {
    /**
     * Indexed by the points for one answer, so `RADIOS[points[i]]` clicks the radio for 0 to 4
     * points. A value outside 0..4 throws `ArrayIndexOutOfBoundsException`.
     */
    private static final int[] RADIOS = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the UCT from its intent and answers the four questions with the given points. */
    private static UctActivity answer(Intent intent, int... points) {
        UctActivity a = Robolectric.buildActivity(UctActivity.class, intent).setup().get();
        // The first right-button click leaves the intro. On each question the button stays
        // disabled until a radio is chosen, which the loop asserts before and after the click.
        Button button = a.findViewById(R.id.buttonRight);
        button.performClick();
        idle();
        for (int i = 0; i < points.length; i++) {
            // The title is compared with the i-th entry of `label_uct_titles`, so passing more
            // points than that array has entries throws.
            assertEquals(a.getResources().getStringArray(R.array.label_uct_titles)[i], text(a, R.id.title));
            assertFalse(button.isEnabled());
            a.findViewById(RADIOS[points[i]]).performClick();
            assertTrue(button.isEnabled());
            button.performClick();
            idle();
        }
        return a;
    }

    private static Cursor results(Activity a) {
        // Sorted with `SORT_BY_DATETIME`. The tests rely on this putting the newest row first: the
        // just-taken test is read from `moveToFirst`, and the kept rows come out as 4, 3, 2.
        return a.getContentResolver().query(UrticariaProvider.URI_UCT, UctContract.PROJECTION, null, null,
                UctContract.SORT_BY_DATETIME);
    }

    /**
     * Returns the new row's id, parsed from the last path segment of the URI the insert returns.
     * Callers pass datetimes in the form "2020-01-01 10:00:00.000".
     */
    private static long insert(Activity a, String datetime, int result) {
        ContentValues values = new ContentValues();
        values.put("datetime", datetime);
        values.put("result", result);
        return Long.parseLong(a.getContentResolver().insert(UrticariaProvider.URI_UCT, values).getLastPathSegment());
    }

    @Test
    public void uctScoresStoresAndShowsTheResult() {
        UctActivity a = Robolectric.buildActivity(UctActivity.class).setup().get();
        assertEquals(a.getString(R.string.label_uct_intro_title), text(a, R.id.title));
        // 4 + 3 + 2 + 4 = 13 out of a maximum of 4 × 4 = 16, and a score of 13 gets the result
        // text at index 1.
        a = answer(null, 4, 3, 2, 4);
        assertEquals("13 of 16 points", text(a, R.id.result));
        assertEquals(a.getResources().getStringArray(R.array.label_uct_result_text)[1], text(a, R.id.text));
        Cursor c = results(a);
        assertTrue(c.moveToFirst());
        assertEquals(13, c.getInt(c.getColumnIndex("result")));
        // The screen date must equal the stored datetime, parsed as UTC and formatted for history,
        // so the screen and the stored row describe the same test.
        assertEquals(DateHelper.formatForHistory(DateHelper.parseUtcFromDB(c, "datetime")), text(a, R.id.date));
        a.findViewById(R.id.buttonRight).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void listShowsResultsNewestFirstAndOpensThem() throws InterruptedException {
        // The controller is kept so the list can be paused and stopped while the test runs and
        // then restarted, as it would be when the user navigates away and back.
        ActivityController<UctListActivity> controller = Robolectric.buildActivity(UctListActivity.class).setup();
        UctListActivity list = controller.get();
        insert(list, "2020-01-01 10:00:00.000", 5);
        ListView listView = list.findViewById(R.id.list);
        // Adapter position 0 is a row whose button starts a new test, and its started intent is
        // passed to `answer()`.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.button).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        controller.pause().stop();
        UctActivity test = answer(started, 4, 4, 4, 4);
        controller.restart().resume();
        // Three rows: the start row at position 0, then the two results newest first. The test
        // just taken, which is newer than the 2020 row, is therefore at position 1.
        waitForCount(listView, 3);
        TextView row = (TextView) listView.getAdapter().getView(1, null, listView);
        assertEquals(text(test, R.id.date), row.getText().toString());
        // Clicking that row starts `UctResultActivity`. Built from the same intent, it must show
        // the same date, score and text as the screen the test ended on.
        listView.performItemClick(row, 1, listView.getAdapter().getItemId(1));
        UctResultActivity result = Robolectric.buildActivity(UctResultActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(text(test, R.id.date), text(result, R.id.date));
        assertEquals(text(test, R.id.result), text(result, R.id.result));
        assertEquals(text(test, R.id.text), text(result, R.id.text));
    }

    @Test
    public void backAsksOnAQuestionOnly() {
        UctActivity intro = Robolectric.buildActivity(UctActivity.class).setup().get();
        // On the intro, back finishes the activity at once, and on the finished result page the
        // home item does too. Neither case shows a dialog.
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        UctActivity done = answer(null, 0, 0, 0, 0);
        shadowOf(done).clickMenuItem(android.R.id.home);
        assertTrue(done.isFinishing());

        // One answer plus the right-button click leaves the activity on the second question.
        // There, back opens a dialog whose negative button keeps the activity and whose positive
        // button, reached here through home, finishes it.
        UctActivity question = answer(null, 1);
        question.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isFinishing());
        shadowOf(question).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(question.isFinishing());
    }

    @Test
    public void resultTextFollowsTheThresholds() {
        Activity a = Robolectric.buildActivity(UctListActivity.class).setup().get();
        String[] texts = a.getResources().getStringArray(R.array.label_uct_result_text);
        // 11 gets `texts[2]` and 12 gets `texts[1]`, so the boundary between those two texts lies
        // at 12. The maximum of 16 gets `texts[0]`.
        int[] points = {11, 12, 16};
        String[] expected = {texts[2], texts[1], texts[0]};
        for (int i = 0; i < points.length; i++) {
            // The row id goes into the `RESULT_ID` extra, so the result screen loads that stored
            // row instead of taking a test.
            Intent intent = new Intent().putExtra(UctResultActivity.RESULT_ID, insert(a, "2020-01-01 10:00:00.000", points[i]));
            UctResultActivity result = Robolectric.buildActivity(UctResultActivity.class, intent).setup().get();
            assertEquals(points[i] + " of 16 points", text(result, R.id.result));
            assertEquals(expected[i], text(result, R.id.text));
        }
    }

    @Test
    public void onlyTheThreeNewestResultsAreKept() {
        Activity a = Robolectric.buildActivity(UctListActivity.class).setup().get();
        // The rows are inserted out of date order. After `answer()` stores 1 + 1 + 1 + 1 = 4
        // points, the rows left are 4, then 3 (2020-01-03), then 2 (2020-01-02). The dropped row
        // is the 2020-01-01 one, not the first one inserted, so trimming goes by datetime.
        insert(a, "2020-01-03 10:00:00.000", 3);
        insert(a, "2020-01-01 10:00:00.000", 1);
        insert(a, "2020-01-02 10:00:00.000", 2);
        answer(null, 1, 1, 1, 1);
        Cursor c = results(a);
        assertEquals(3, c.getCount());
        for (int kept : new int[]{4, 3, 2}) {
            // The cursor starts before the first row, so the first `moveToNext` lands on the
            // newest one.
            c.moveToNext();
            assertEquals(kept, c.getInt(c.getColumnIndex("result")));
        }
    }
}
