/*
 * Checks that DiaryActivity fills a day's entry through list dialogs and typed fields, and saves
 * it through UrticariaProvider when paused. It also checks that reopening or picking a date loads
 * the entry stored under that day. An unchosen value is stored as -1, and an entry with nothing
 * chosen and only blank text is not saved. The static arrays are parallel and drive both entering
 * and checking values.
 */
package at.selroria.urtikaria.activities.diary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

    /**
     * Index i of COLUMNS, BUTTONS, SHORT and PICKS names the same field: its column, its button,
     * the string array for its label, and the choice the tests make. Reordering one array alone
     * breaks every loop.
     */
    static final String[] COLUMNS = {"wheals_amount", "wheals_size", "wheals_duration", "flush_amount",
            "flush_size", "flush_duration", "swelling", "pruritus_duration", "pruritus_intensity", "severity"};
    static final int[] BUTTONS = {R.id.wheals_amount, R.id.wheals_size, R.id.wheals_duration, R.id.flush_amount,
            R.id.flush_size, R.id.flush_duration, R.id.swelling, R.id.pruritus_duration, R.id.pruritus_intensity,
            R.id.severity};
    static final int[] SHORT = {R.array.label_diary_amount_short, R.array.label_diary_size_short,
            R.array.label_diary_duration_short, R.array.label_diary_amount_short, R.array.label_diary_size_short,
            R.array.label_diary_duration_short, R.array.label_diary_swelling,
            R.array.label_diary_pruritus_duration_short, R.array.label_diary_pruritus_intensity_short,
            R.array.label_diary_severity};
    /**
     * Each pick must be a valid index into the matching SHORT array. For example, swelling at
     * index 6 picks 1 and severity at index 9 picks 2.
     */
    static final int[] PICKS = {2, 1, 3, 1, 0, 2, 1, 2, 3, 2};

    static Date day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DateHelper.resetTime(cal.getTime());
    }

    static String label(int array, int index) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(array)[index];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Newest date first. Callers must close the cursor.
     */
    static Cursor rows() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(UrticariaProvider.URI_DIARY, null,
                null, null, "date DESC");
    }

    static int count() {
        Cursor c = rows();
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Adds the date to the caller's values object, then returns the new row's id parsed from the
     * returned URI.
     */
    static long insert(int daysAgo, ContentValues v) {
        v.put("date", DateHelper.formatForUtcDB(day(daysAgo)));
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(UrticariaProvider.URI_DIARY, v).getLastPathSegment());
    }

    /** The saved entry: PICKS in every choice column and a text in each typed one. */
    static ContentValues entry() {
        // These values are what the UI test enters, so the saved row can be compared with them
        // column by column.
        ContentValues v = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            v.put(COLUMNS[i], PICKS[i]);
        }
        v.put("medicine", "Cetirizine");
        v.put("regular_medicine", "Ibuprofen");
        v.put("food", "Strawberries");
        return v;
    }

    static void assertShown(Activity a, ContentValues v) {
        for (int i = 0; i < COLUMNS.length; i++) {
            // A choice button shows the short label at the stored index. For example,
            // wheals_amount 2 shows label_diary_amount_short[2]. The column name is used as the
            // failure message.
            assertEquals(COLUMNS[i], label(SHORT[i], v.getAsInteger(COLUMNS[i])), text(a, BUTTONS[i]));
        }
        assertEquals(v.getAsString("medicine"), text(a, R.id.medicine));
        assertEquals(v.getAsString("regular_medicine"), text(a, R.id.regular_medicine));
        assertEquals(v.getAsString("food"), text(a, R.id.food));
    }

    static void pick(Activity a, int button, int which) {
        a.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list item which chooses that index, as a user tapping the dialog row would.
        dialog.getListView().performItemClick(null, which, which);
    }

    static void pickDate(Activity a, Date date) {
        a.findViewById(R.id.date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months are zero-based like the dialog's, so the fields pass through unchanged.
        // OK then applies the date and idling runs its handling.
        dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void writtenEntryIsSavedOnLeavingAndUpdatedLater() {
        ActivityController<DiaryActivity> c = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity a = c.get();
        // A new entry starts on today's date.
        assertEquals(DateHelper.formatForDiaryDate(day(0)), text(a, R.id.date));
        for (int i = 0; i < COLUMNS.length; i++) {
            pick(a, BUTTONS[i], PICKS[i]);
        }
        ContentValues v = entry();
        ((TextView) a.findViewById(R.id.medicine)).setText(v.getAsString("medicine"));
        ((TextView) a.findViewById(R.id.regular_medicine)).setText(v.getAsString("regular_medicine"));
        ((TextView) a.findViewById(R.id.food)).setText(v.getAsString("food"));
        assertShown(a, v);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        // The entry is saved on pause. Saving twice must still leave a single row.
        c.pause().resume().pause();

        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex("_id"));
        assertEquals(DateHelper.formatForUtcDB(day(0)), row.getString(row.getColumnIndex("date")));
        // Every column is compared as a string, choices included.
        for (String column : v.keySet()) {
            assertEquals(column, v.getAsString(column), row.getString(row.getColumnIndex(column)));
        }

        // today's entry opens again, found by its date, and the next save updates that row
        c = Robolectric.buildActivity(DiaryActivity.class).setup();
        assertShown(c.get(), v);
        pick(c.get(), R.id.severity, 0);
        c.get().onBackPressed();
        c.pause();
        row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(id, row.getLong(row.getColumnIndex("_id")));
        // The second save updated the same row id rather than adding one.
        assertEquals(0, row.getInt(row.getColumnIndex("severity")));
    }

    @Test
    public void amountZeroClearsAndHidesSizeAndDuration() {
        ActivityController<DiaryActivity> c = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity a = c.get();
        // amount is 0 for wheals, then 3 for flush. Size and duration sit at amount + 1 and amount
        // + 2.
        for (int amount = 0; amount < 6; amount += 3) {
            // wheals, then flush
            View size = a.findViewById(BUTTONS[amount + 1]);
            View duration = a.findViewById(BUTTONS[amount + 2]);
            // With no amount chosen, size starts hidden.
            assertEquals(View.INVISIBLE, size.getVisibility());
            pick(a, BUTTONS[amount], 1);
            assertEquals(View.VISIBLE, size.getVisibility());
            assertEquals(View.VISIBLE, duration.getVisibility());
            pick(a, BUTTONS[amount + 1], 2);
            pick(a, BUTTONS[amount + 2], 1);
            // Setting amount back to index 0 must clear, hide and disable the size and duration
            // already chosen.
            pick(a, BUTTONS[amount], 0);
            for (View hidden : new View[]{size, duration}) {
                assertEquals("", ((Button) hidden).getText().toString());
                assertEquals(View.INVISIBLE, hidden.getVisibility());
                assertFalse(hidden.isEnabled());
            }
        }
        c.pause();
        Cursor row = rows();
        row.moveToFirst();
        for (int i = 0; i < 6; i++) {
            // Amounts are stored as 0, while the cleared sizes and durations are stored as -1.
            assertEquals(COLUMNS[i], i % 3 == 0 ? 0 : -1, row.getInt(row.getColumnIndex(COLUMNS[i])));
        }

        // reopened, the saved amount 0 keeps them hidden
        a = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        assertEquals(label(R.array.label_diary_amount_short, 0), text(a, R.id.flush_amount));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.flush_size).getVisibility());
        assertFalse(a.findViewById(R.id.wheals_duration).isEnabled());
    }

    @Test
    public void dateButtonSavesThenLoadsThePickedDay() {
        ContentValues yesterday = entry();
        insert(1, yesterday);
        ActivityController<DiaryActivity> c = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity a = c.get();
        // This unsaved choice for today must be saved when the date changes.
        pick(a, R.id.severity, 1);

        pickDate(a, day(1));
        // Changing the date saved today's entry next to yesterday's.
        assertEquals(2, count());
        assertEquals(DateHelper.formatForDiaryDate(day(1)), text(a, R.id.date));
        assertShown(a, yesterday);

        // a day without an entry shows an empty one, saved under that day
        pickDate(a, day(3));
        assertEquals(DateHelper.formatForDiaryDate(day(3)), text(a, R.id.date));
        for (int i = 0; i < COLUMNS.length; i++) {
            assertEquals("", text(a, BUTTONS[i]));
        }
        assertEquals("", text(a, R.id.food));
        pick(a, R.id.swelling, 0);
        c.pause();

        Cursor row = rows();
        assertEquals(3, row.getCount());
        int[] daysAgo = {0, 1, 3};
        // Rows run newest first: today, yesterday, then 3 days ago. An unset severity or swelling
        // reads -1.
        int[] severities = {1, PICKS[9], -1};
        int[] swellings = {-1, PICKS[6], 0};
        for (int i = 0; row.moveToNext(); i++) {
            assertEquals(DateHelper.formatForUtcDB(day(daysAgo[i])), row.getString(row.getColumnIndex("date")));
            assertEquals(severities[i], row.getInt(row.getColumnIndex("severity")));
            assertEquals(swellings[i], row.getInt(row.getColumnIndex("swelling")));
        }
    }

    @Test
    public void helpButtonsShowTheirTexts() {
        DiaryActivity a = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        int[][] helps = {{R.id.help_medicine, R.string.label_diary_medicine_help_text},
                {R.id.help_regular_medicine, R.string.label_diary_regular_medicine_help_text},
                {R.id.help_food, R.string.label_diary_food_help_text}};
        for (int[] help : helps) {
            a.findViewById(help[0]).performClick();
            // Each help button opens a dialog whose message is its own help text, and OK closes
            // it.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(a.getString(help[1]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void emptyEntryIsNotSavedButTypedTextAloneIs() {
        ActivityController<DiaryActivity> c = Robolectric.buildActivity(DiaryActivity.class).setup();
        ((TextView) c.get().findViewById(R.id.food)).setText("  ");
        c.pause().stop().destroy();
        assertEquals(0, count());

        for (int field : new int[]{R.id.medicine, R.id.regular_medicine, R.id.food}) {
            // Clearing the table first makes each field prove on its own that typed text is enough
            // to save.
            RuntimeEnvironment.getApplication().getContentResolver().delete(UrticariaProvider.URI_DIARY, null, null);
            c = Robolectric.buildActivity(DiaryActivity.class).setup();
            ((TextView) c.get().findViewById(field)).setText("Cetirizine");
            c.pause();
            assertEquals(1, count());
        }
    }
}
