/*
 * Drives AasActivity through its screens with Robolectric and checks both the fragment shown and
 * the rows written through UrticariaProvider to the history and day tables. Tests seed rows
 * through the content resolver before calling start(), because the activity reads that state while
 * it is set up. The instance helpers all read the field set by start(), so start or begin must run
 * before them. The static helpers are imported by AasListActivityTest, so changing their
 * signatures affects that class too.
 */
package at.selroria.urtikaria.activities.aas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.BeginDateFragment;
import at.selroria.urtikaria.fragments.aas.AasDayOverviewFragment;
import at.selroria.urtikaria.fragments.aas.AasInfoFragment;
import at.selroria.urtikaria.fragments.aas.AasResultFragment;
import at.selroria.urtikaria.fragments.aas.AasTimescaleFragment;
import at.selroria.urtikaria.fragments.aas.AasWeekOverviewFragment;
import at.selroria.urtikaria.helper.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AasActivityTest {

    /**
     * The activity under test. start() replaces it, and every instance helper reads whichever
     * activity was built last.
     */
    AasActivity a;

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Midnight of the day daysAgo before today after DateHelper.resetTime, so dates compare equal
     * by calendar day. A negative value gives a future day, for example day(-1) is tomorrow.
     */
    static Date day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DateHelper.resetTime(cal.getTime());
    }

    /** A test begun daysAgo whose last saved day is the given one; finished ones end 27 days on. */
    static long history(int daysAgo, int week, int day, boolean finished) {
        // Finished tests get an end date 27 days after begin, so the test spans 28 days inclusive.
        // For example, history(40, ...) begins 40 days ago and ends 13 days ago.
        ContentValues v = new ContentValues();
        v.put("begin", DateHelper.formatForUtcDB(day(daysAgo)));
        v.put("week", week);
        v.put("day", day);
        if (finished) {
            v.put("end", DateHelper.formatForUtcDB(day(daysAgo - 27)));
        }
        // insert returns the new row's URI, and its last path segment is parsed as the id that
        // entry() and later queries use.
        return Long.parseLong(resolver().insert(UrticariaProvider.URI_AAS_HISTORY, v).getLastPathSegment());
    }

    /** A day without swelling. */
    static void entry(long testId, int week, int day, int daysAgo) {
        // The row is linked to its test by _test_id and holds no timescale or answers, only
        // swelling false.
        ContentValues v = new ContentValues();
        v.put("_test_id", testId);
        v.put("week", week);
        v.put("day", day);
        v.put("date", DateHelper.formatForUtcDB(day(daysAgo)));
        v.put("swelling", false);
        resolver().insert(UrticariaProvider.URI_AAS, v);
    }

    /**
     * A null selection counts every row. The cursor is closed before returning, so callers get
     * only the number.
     */
    static int count(Uri uri, String selection) {
        Cursor c = resolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * setup() runs create, start and resume, so the activity picks up whatever rows the test
     * inserted beforehand.
     */
    void start() {
        a = Robolectric.buildActivity(AasActivity.class).setup().get();
    }

    /** Clicks a button the user can see. */
    void click(int id) {
        // Asserting visibility first makes the test fail on a hidden button instead of silently
        // clicking it. Idling the main looper afterwards runs posted work, such as fragment
        // changes, before the next assertion.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Button button(int id) {
        return (Button) a.findViewById(id);
    }

    /**
     * The right button's label is how the tests read which step the activity offers next.
     */
    String right() {
        return button(R.id.buttonRight).getText().toString();
    }

    Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Looks up the view inside the current fragment only, not the whole activity.
     */
    String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /** From the overview through the date screen, picking the begin date, to day 1. */
    void begin(int daysAgo) {
        // The first right click leaves the start overview for the date screen.
        start();
        click(R.id.buttonRight);
        // Calendar.MONTH and DatePicker months are both zero-based, so the fields can be passed
        // straight through.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(daysAgo));
        ((DatePicker) shown().getView().findViewById(R.id.datePicker)).updateDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        click(R.id.buttonRight);
    }

    /** Answers the dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // which is a DialogInterface.BUTTON_* constant. Idling lets the dialog's click handler
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsExplanationRefusesFutureDateAndBeginsDayOne() {
        start();
        assertEquals("Explanation", button(R.id.buttonLeft).getText().toString());
        click(R.id.buttonLeft);
        assertTrue(shown() instanceof AasInfoFragment);
        click(R.id.buttonRight);
        assertTrue(shown() instanceof BeginDateFragment);
        // The listener is called directly with tomorrow instead of using the picker. The right
        // click must then show the toast and stay on the date screen.
        a.onBeginDateChanged(day(-1));
        click(R.id.buttonRight);
        assertEquals(a.getString(R.string.label_toast_future_date_not_allowed), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof BeginDateFragment);

        // begin() builds a fresh activity, so the refused date above has no effect here.
        begin(3);
        assertEquals("Yes", button(R.id.buttonLeft).getText().toString());
        // Answering day 1 with the right button creates the history row with the picked begin date
        // and week 1, day 1.
        click(R.id.buttonRight);
        Cursor c = resolver().query(UrticariaProvider.URI_AAS_HISTORY, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(DateHelper.formatForUtcDB(day(3)), c.getString(c.getColumnIndex("begin")));
        assertEquals(1, c.getInt(c.getColumnIndex("week")));
        assertEquals(1, c.getInt(c.getColumnIndex("day")));
        c.close();
    }

    @Test
    public void swellingDaysSaveTheirTimescaleMaskAndAnswers() {
        // Begun yesterday, day 1 falls on yesterday and day 2 on today, so exactly two days are
        // due.
        begin(1);
        // One button is reused on every screen, so its enabled state shows whether each step
        // accepts moving on.
        Button next = button(R.id.buttonRight);
        // day 1 ticks periods 1 and 3, day 2 periods 1 and 2
        int[][] ticks = {{R.id.checkTimescale1, R.id.checkTimescale3}, {R.id.checkTimescale1, R.id.checkTimescale2}};
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
        for (int d = 0; d < 2; d++) {
            // The left button answers that there was swelling, which leads to the timescale
            // screen.
            click(R.id.buttonLeft);
            assertTrue(shown() instanceof AasTimescaleFragment);
            assertFalse(next.isEnabled());
            // Ticking and unticking period 2 checks that the button follows the current state and
            // is not enabled for good by the first tick.
            shown().getView().findViewById(R.id.checkTimescale2).performClick();
            assertTrue(next.isEnabled());
            shown().getView().findViewById(R.id.checkTimescale2).performClick();
            assertFalse(next.isEnabled());
            for (int box : ticks[d]) {
                shown().getView().findViewById(box).performClick();
            }
            click(R.id.buttonRight);
            // Each of the four question screens enables the button only once a radio is picked.
            // Question q + 1 gets answer q.
            for (int q = 0; q < 4; q++) {
                assertFalse(next.isEnabled());
                shown().getView().findViewById(radios[q]).performClick();
                assertTrue(next.isEnabled());
                click(R.id.buttonRight);
            }
            assertTrue(shown() instanceof AasDayOverviewFragment);
            // yesterday's day 1 lets day 2 begin; today's day 2 is the last one due
            assertEquals(d == 0 ? "Enter day 2" : "Close", right());
            click(R.id.buttonRight);
        }
        // Close on day 2 ends the activity, yet its last day overview can still be read.
        assertTrue(a.isFinishing());
        assertEquals("Yes", text(R.id.swelling));
        assertEquals("Midnight to 8 am\n8 am to 4 pm", text(R.id.timescale));
        assertEquals("Severe", text(R.id.question4));
        // Sorted by day, so the first row is day 1.
        Cursor c = resolver().query(UrticariaProvider.URI_AAS, null, null, null, "day");
        for (int d = 0; d < 2; d++) {
            assertTrue(c.moveToNext());
            // Period n sets bit n - 1: day 1 ticks periods 1 and 3, giving 1 + 4 = 5, and day 2
            // ticks periods 1 and 2, giving 1 + 2 = 3.
            assertEquals(d == 0 ? 5 : 3, c.getInt(c.getColumnIndex("timescale")));
            for (int q = 0; q < 4; q++) {
                assertEquals(q, c.getInt(c.getColumnIndex("question" + (q + 1))));
            }
            // Day 1 is dated day(1), yesterday, and day 2 is dated day(0), today.
            assertEquals(DateHelper.formatForUtcDB(day(1 - d)), c.getString(c.getColumnIndex("date")));
        }
        c.close();
        // The history row is advanced to the last saved day.
        assertEquals(1, count(UrticariaProvider.URI_AAS_HISTORY, "week = 1 AND day = 2"));
    }

    @Test
    public void fourWeeksOfDaysEndTheTestAndShowTheResult() {
        // Begun 27 days ago, the test's 28 days end today, so every day is due at once.
        begin(27);
        for (int w = 1; w <= 4; w++) {
            for (int d = 1; d <= 7; d++) {
                // The first right click answers no swelling for the day, and the second follows
                // the label to the next step.
                click(R.id.buttonRight);
                assertEquals(d < 7 ? "Enter day " + (d + 1) : "Overview of week " + w, right());
                click(R.id.buttonRight);
            }
            assertTrue(shown() instanceof AasWeekOverviewFragment);
            // After day 7 the week overview offers the next week, or the overall result after week
            // 4.
            assertEquals(w < 4 ? "Begin week " + (w + 1) : "Overall result", right());
            click(R.id.buttonRight);
        }
        assertTrue(shown() instanceof AasResultFragment);
        assertEquals(4, ((LinearLayout) shown().getView().findViewById(R.id.list)).getChildCount());
        assertEquals(28, count(UrticariaProvider.URI_AAS, null));
        Cursor c = resolver().query(UrticariaProvider.URI_AAS_HISTORY, null, null, null, null);
        assertTrue(c.moveToFirst());
        // Finishing sets end to today, which is begin plus 27 days, and leaves week 4, day 7 as
        // the last saved day.
        assertEquals(DateHelper.formatForUtcDB(day(0)), c.getString(c.getColumnIndex("end")));
        assertEquals(4, c.getInt(c.getColumnIndex("week")));
        assertEquals(7, c.getInt(c.getColumnIndex("day")));
        c.close();
        click(R.id.buttonRight);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resumeShowsLastSavedDayOrWeekAndOffersTheNextOnlyWhenDue() {
        // One open test is rewritten in place for each case through its row URI, then the activity
        // is rebuilt to read it.
        long id = history(0, 1, 1, false);
        // {days since begin, last saved day of week 1}: the day's date is today, then yesterday
        int[][] cases = {{0, 1}, {1, 1}, {6, 7}, {7, 7}};
        String[] labels = {"Close", "Enter day 2", "Close", "Begin week 2"};
        for (int i = 0; i < cases.length; i++) {
            ContentValues v = new ContentValues();
            v.put("begin", DateHelper.formatForUtcDB(day(cases[i][0])));
            v.put("day", cases[i][1]);
            resolver().update(Uri.withAppendedPath(UrticariaProvider.URI_AAS_HISTORY, Long.toString(id)), v, null, null);
            start();
            // The day overview is shown exactly when the last saved day is below 7. Day 7 shows
            // the week's overview instead.
            assertTrue(shown() instanceof AasDayOverviewFragment == cases[i][1] < 7);
            assertEquals(labels[i], right());
            if (i == 2) {
                click(R.id.buttonRight);
                assertTrue(a.isFinishing());
            }
        }
        // This uses the activity from the last case, {7, 7}, whose right button begins week 2.
        click(R.id.buttonRight);
        assertEquals("Yes", button(R.id.buttonLeft).getText().toString());
        click(R.id.buttonRight);
        // Saving week 2, day 1 writes both the day row and the history's new position.
        assertEquals(1, count(UrticariaProvider.URI_AAS, "week = 2 AND day = 1"));
        assertEquals(1, count(UrticariaProvider.URI_AAS_HISTORY, "week = 2 AND day = 1"));
    }

    @Test
    public void newTestKeepsOnlyTheThreeNewestFinishedTests() {
        long[] ids = new long[4];
        for (int i = 0; i < 4; i++) {
            // Tests begin 40, 70, 100 and 130 days ago, each with one day row, so ids[3] is the
            // oldest.
            ids[i] = history(40 + 30 * i, 4, 7, true);
            entry(ids[i], 1, 1, 40 + 30 * i);
        }
        begin(0);
        // Saving day 1 of the new test is the step that prunes old finished tests.
        click(R.id.buttonRight);
        // The new test has no end, so it is not among these three.
        assertEquals(3, count(UrticariaProvider.URI_AAS_HISTORY, "end is not null"));
        assertEquals(0, count(UrticariaProvider.URI_AAS_HISTORY, "_id = " + ids[3]));
        assertEquals(0, count(UrticariaProvider.URI_AAS, "_test_id = " + ids[3]));
        // Three kept days plus the new day 1: the oldest test's day row went with it.
        assertEquals(4, count(UrticariaProvider.URI_AAS, null));
    }

    @Test
    public void backOrUpDuringADayAsksBeforeLeaving() {
        start();
        // On the start overview, Back leaves without asking.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        start();
        click(R.id.buttonRight);
        // Once past the overview, Back asks first, and the negative answer keeps the activity
        // open.
        a.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(R.id.buttonRight);
        // The toolbar's Up item asks the same way, and the positive answer finishes.
        shadowOf(a).clickMenuItem(android.R.id.home);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
