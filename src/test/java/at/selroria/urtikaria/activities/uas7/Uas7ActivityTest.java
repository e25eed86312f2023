/*
 * Robolectric tests of the UAS7 activity, which moves through info, explanation and begin-date
 * screens, then week tables of daily wheals and pruritus scores, and finally a result table. The
 * helpers drive it as a user would. begin starts a test from the first screen, and enter fills the
 * table's last row by picking list items from the dialogs its buttons open. screen idles the main
 * looper before returning the view of the current fragment. store writes tests straight through
 * the content provider so that resuming can be checked, and count queries the provider with a raw
 * where clause. day and db turn "days ago" into midnight dates and their quoted database form.
 * Uas7ListActivityTest reuses these helpers.
 */
package at.selroria.urtikaria.activities.uas7;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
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
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.MainLooper.idle;
import static at.selroria.urtikaria.db.provider.UrticariaProvider.URI_UAS7;
import static at.selroria.urtikaria.db.provider.UrticariaProvider.URI_UAS7_HISTORY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Uas7ActivityTest {

    static ContentResolver cr() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Today at midnight from DateHelper.resetTime, moved back by daysAgo days. A negative value
     * lies in the future: day(-1) is tomorrow.
     */
    static Date day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateHelper.resetTime(new Date()));
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return cal.getTime();
    }

    /**
     * The quotes let the result be placed straight into a where clause, as in "date = " + db(3).
     */
    static String db(int daysAgo) {
        return "'" + DateHelper.formatForUtcDB(day(daysAgo)) + "'";
    }

    /**
     * A test begun daysAgo days ago, now in week, whose first weeks are full and whose week holds
     * scored days; days score wheals 1 and pruritus week % 4. As in the app, an unscored day
     * follows an incomplete week's last scored one.
     */
    static long store(int daysAgo, int week, int scored, boolean finished) {
        ContentValues v = new ContentValues();
        v.put("begin", DateHelper.formatForUtcDB(day(daysAgo)));
        v.put("week", week);
        if (finished) {
            v.put("end", DateHelper.formatForUtcDB(day(0)));
        }
        // The new test's id is the last path segment of the URI that the insert returned.
        long id = Long.parseLong(cr().insert(URI_UAS7_HISTORY, v).getLastPathSegment());
        // For example, store(9, 2, 2, false) gives 7 + 2 = 9 scored days plus one unscored day
        // because 2 < 7. That makes 10 rows dated from 9 days ago through today.
        int days = (week - 1) * 7 + scored;
        for (int i = 0; i < days + (scored < 7 ? 1 : 0); i++) {
            v = new ContentValues();
            v.put("_test_id", id);
            // Row i belongs to week i / 7 + 1. Week 6 therefore has pruritus 6 % 4 = 2 on every
            // day, which gives week sums of 7 for wheals and 14 for pruritus.
            v.put("week", i / 7 + 1);
            v.put("date", DateHelper.formatForUtcDB(day(daysAgo - i)));
            // The trailing unscored row stores only its test, week and date.
            if (i < days) {
                v.put("wheals", 1);
                v.put("pruritus", (i / 7 + 1) % 4);
            }
            cr().insert(URI_UAS7, v);
        }
        return id;
    }

    /**
     * A null where counts all rows. The cursor is closed even when getCount throws.
     */
    static int count(Uri uri, String where) {
        Cursor c = cr().query(uri, null, where, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The view of the fragment the activity shows now. */
    static View screen(AppCompatActivity a) {
        // Fragment transactions are committed asynchronously, so the looper is idled before the
        // fragment in R.id.content is looked up.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static TableLayout table(View v) {
        return v.findViewById(R.id.table);
    }

    /** Clicks v and picks position which in the list it opens; false when no list opened. */
    static boolean pick(View v, int which) {
        v.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is still reported after it has been dismissed, so a dialog that is no
        // longer showing, for example from an earlier pick, also means that no list opened.
        if (d == null || !d.isShowing()) {
            return false;
        }
        ((AlertDialog) d).getListView().performItemClick(null, which, which);
        idle();
        return true;
    }

    static View lastRow(AppCompatActivity a) {
        TableLayout table = table(screen(a));
        return table.getChildAt(table.getChildCount() - 1);
    }

    /**
     * Both picks must open a list. Wheals are picked before pruritus, and a completed row makes
     * the activity append the next day's row.
     */
    static void enter(Uas7Activity a, int wheals, int pruritus) {
        View row = lastRow(a);
        assertTrue(pick(row.findViewById(R.id.buttonWheals), wheals));
        assertTrue(pick(row.findViewById(R.id.buttonPruritus), pruritus));
    }

    /**
     * Calendar months are zero-based, as DatePicker.updateDate expects.
     */
    static void pickDate(AppCompatActivity a, int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(daysAgo));
        ((DatePicker) screen(a).findViewById(R.id.datePicker)).updateDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /** Starts a new test from the overview, begun daysAgo days ago. */
    static Uas7Activity begin(int daysAgo) {
        Uas7Activity a = Robolectric.buildActivity(Uas7Activity.class).setup().get();
        Button right = a.findViewById(R.id.buttonRight);
        // The first click moves from the info screen to the date picker, and the second starts the
        // test with the picked date.
        right.performClick();
        pickDate(a, daysAgo);
        right.performClick();
        return a;
    }

    @Test
    public void startExplainsRefusesFutureDateAndStoresTest() {
        Uas7Activity a = Robolectric.buildActivity(Uas7Activity.class).setup().get();
        Button left = a.findViewById(R.id.buttonLeft);
        Button right = a.findViewById(R.id.buttonRight);
        assertEquals(a.getString(R.string.label_uas7_info_title), text(screen(a), R.id.title));
        // Left shows the explanation, and the left button disappears once it is there.
        left.performClick();
        View info = screen(a);
        assertEquals(a.getString(R.string.label_uas7_explanation_title), text(info, R.id.title));
        assertTrue(text(info, R.id.text).contains("3 – intense: keeps you from your day or sleep"));
        assertEquals(View.GONE, left.getVisibility());

        right.performClick();
        idle();
        // what the date picker reports for tomorrow
        a.onBeginDateChanged(day(-1));
        right.performClick();
        // The future date is refused with a toast, and no test is stored.
        assertEquals(a.getString(R.string.label_toast_future_date_not_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(URI_UAS7_HISTORY, null));

        pickDate(a, 3);
        right.performClick();
        View week = screen(a);
        assertEquals("Week 1", text(week, R.id.title));
        // The header row and the first day's row.
        assertEquals(2, table(week).getChildCount());
        assertEquals(1, count(URI_UAS7_HISTORY, "end is null and week = 1 and begin = " + db(3)));
        // The first day is stored before anything is entered, with wheals -1.
        assertEquals(1, count(URI_UAS7, "week = 1 and wheals = -1 and date = " + db(3)));
    }

    @Test
    public void weekSumsItsDaysAndAddsNextWeeksFirstDay() {
        // A begin 6 days ago makes all 7 days of week 1, the last being today, open for entry.
        Uas7Activity a = begin(6);
        enter(a, 0, 3);
        View first = table(screen(a)).getChildAt(1);
        assertEquals("0", text(first, R.id.wheals));
        assertEquals("3", text(first, R.id.pruritus));
        // An entered row hides its buttons; its values are changed later by tapping the value
        // itself.
        assertEquals(View.GONE, first.findViewById(R.id.buttonWheals).getVisibility());
        assertEquals(3, table(screen(a)).getChildCount());
        for (int i = 1; i < 7; i++) {
            enter(a, i % 4, 3 - i % 4);
        }
        // 7 days and the result row: wheals 0+1+2+3+0+1+2, pruritus 3+2+1+0+3+2+1
        View result = lastRow(a);
        // With the header row this makes nine children.
        assertEquals(9, table(screen(a)).getChildCount());
        assertEquals("Week 1", text(result, R.id.week));
        assertEquals("9", text(result, R.id.wheals));
        assertEquals("12", text(result, R.id.pruritus));
        assertEquals("21", text(result, R.id.total));
        assertEquals(a.getString(R.string.label_uas7_button_close_week), ((Button) a.findViewById(R.id.buttonRight)).getText());
        // Week 2's first day is tomorrow, 6 - 7 = -1 days ago, and it is already stored.
        assertEquals(1, count(URI_UAS7, "week = 2 and date = " + db(-1)));

        // a value entered can be changed by a tap, and the sums follow
        assertTrue(pick(first.findViewById(R.id.wheals), 3));
        assertEquals("3", text(first, R.id.wheals));
        assertEquals("12", text(result, R.id.wheals));
        // Changing the first day's wheals from 0 to 3 raises the wheals sum from 9 to 12 and the
        // total from 21 to 24.
        assertEquals("24", text(result, R.id.total));
        assertEquals(1, count(URI_UAS7, "wheals = 3 and date = " + db(6)));
    }

    @Test
    public void dayNotComeYetCannotBeEntered() {
        // Today is the only day, so after it is entered the appended row is tomorrow's, which
        // opens no dialog and shows the bubble.
        Uas7Activity a = begin(0);
        assertEquals(View.GONE, screen(a).findViewById(R.id.bubble).getVisibility());
        enter(a, 1, 2);
        View row = lastRow(a);
        assertEquals(3, table(screen(a)).getChildCount());
        assertEquals(View.VISIBLE, screen(a).findViewById(R.id.bubble).getVisibility());
        assertFalse(pick(row.findViewById(R.id.buttonWheals), 1));
        assertFalse(pick(row.findViewById(R.id.buttonPruritus), 1));
        assertEquals(1, count(URI_UAS7, "wheals = -1 and date = " + db(-1)));
    }

    @Test
    public void closingWeekOpensNextWeek() {
        // Days 7 to 1 ago fill week 1, so week 2 begins today and its first row can be entered.
        Uas7Activity a = begin(7);
        for (int i = 0; i < 7; i++) {
            enter(a, 1, 1);
        }
        a.findViewById(R.id.buttonRight).performClick();
        View week = screen(a);
        assertEquals("Week 2", text(week, R.id.title));
        assertEquals(2, table(week).getChildCount());
        assertEquals(View.VISIBLE, table(week).getChildAt(1).findViewById(R.id.buttonWheals).getVisibility());
        assertEquals(1, count(URI_UAS7_HISTORY, "week = 2 and end is null"));
    }

    @Test
    public void resumedCompleteWeekSixEndsTestWithResults() {
        // 5 * 7 + 7 = 42 scored days run from 41 days ago through today. Since 7 days are scored
        // there is no unscored row, and week 6 is complete.
        long id = store(41, 6, 7, false);
        Uas7Activity a = Robolectric.buildActivity(Uas7Activity.class).setup().get();
        assertEquals("Week 6", text(screen(a), R.id.title));
        assertEquals(View.GONE, a.findViewById(R.id.buttonLeft).getVisibility());
        Button right = a.findViewById(R.id.buttonRight);
        assertEquals(a.getString(R.string.label_uas7_button_close_week), right.getText());

        right.performClick();
        View result = screen(a);
        assertEquals(a.getString(R.string.label_uas7_result_title), text(result, R.id.title));
        // header, six weeks, five dividers
        assertEquals(12, table(result).getChildCount());
        View week6 = table(result).getChildAt(11);
        assertEquals("Week 6", text(week6, R.id.week));
        // Each of week 6's days scores wheals 1 and pruritus 6 % 4 = 2, so pruritus sums to 14 and
        // the total is 7 + 14 = 21.
        assertEquals("14", text(week6, R.id.pruritus));
        assertEquals("21", text(week6, R.id.total));
        // Closing week 6 sets the test's end to today.
        assertEquals(1, count(URI_UAS7_HISTORY, "_id = " + id + " and end = " + db(0)));
        right.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resumedOpenWeekShowsItsDays() {
        // Week 1 runs from 9 to 3 days ago, week 2 has scored days 2 and 1 days ago, and today is
        // unscored.
        store(9, 2, 2, false);
        Uas7Activity a = Robolectric.buildActivity(Uas7Activity.class).setup().get();
        View week = screen(a);
        assertEquals("Week 2", text(week, R.id.title));
        // header, two scored days and the open one
        assertEquals(4, table(week).getChildCount());
        // Week 2's days score pruritus 2 % 4 = 2.
        assertEquals("2", text(table(week).getChildAt(2), R.id.pruritus));
        Button right = a.findViewById(R.id.buttonRight);
        assertEquals(a.getString(R.string.label_uas7_button_close), right.getText());
        // Entering today appends tomorrow's row, which makes five children.
        enter(a, 0, 0);
        assertEquals(5, table(week).getChildCount());
        right.performClick();
        assertTrue(a.isFinishing());
        // tomorrow's day waits
        a = Robolectric.buildActivity(Uas7Activity.class).setup().get();
        assertEquals(View.VISIBLE, screen(a).findViewById(R.id.bubble).getVisibility());
    }
}
