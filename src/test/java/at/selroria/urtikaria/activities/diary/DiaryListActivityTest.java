/*
 * Robolectric tests of the diary list activity, which shows stored entries newest day first with
 * severity icons, opens an entry on a click and deletes one after a long press and a confirming
 * dialog. Entries are inserted through the DiaryActivityTest helpers before the list activity is
 * built, and each test waits until the list's adapter holds the rows before checking anything.
 * Position 0 of the list is a header whose button opens today's entry, and entry rows start at
 * position 1. open follows the intent the list starts and builds a real DiaryActivity from it, so
 * a test can read the opened form.
 */
package at.selroria.urtikaria.activities.diary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.MainLooper.idle;
import static at.selroria.urtikaria.MainLooper.waitForCount;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.count;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.day;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.entry;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.insert;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.label;
import static at.selroria.urtikaria.activities.diary.DiaryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryListActivityTest {

    /**
     * Waits through MainLooper.waitForCount until the list holds rows + 1 items, the extra one
     * being the header at position 0.
     */
    private static ListView waitForRows(Activity a, int rows) throws InterruptedException {
        ListView list = (ListView) a.findViewById(R.id.list);
        waitForCount(list, rows + 1);
        return list;
    }

    /**
     * Values for an entry holding only a severity; insert stores them under a day given as days
     * ago.
     */
    private static ContentValues severity(int severity) {
        ContentValues v = new ContentValues();
        v.put("severity", severity);
        return v;
    }

    /**
     * The header at position 0 is opened through its button, because only the row views respond to
     * item clicks. Any other position goes through performItemClick with the adapter's id. The
     * started intent must target DiaryActivity; it is then replayed into a fully set-up activity.
     */
    private static DiaryActivity open(Activity from, ListView list, int position) {
        if (position == 0) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        } else {
            list.performItemClick(null, position, list.getAdapter().getItemId(position));
        }
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DiaryActivity.class, started).setup().get();
    }

    @Test
    public void listsNewestDayFirstWithSeverityIconsAndHeaderOpensToday() throws Exception {
        // the entry of i days ago has severity i - 1, today's none
        for (int daysAgo : new int[]{2, 0, 4, 1, 3}) {
            // The insertion order is shuffled, so the newest-first order must come from the list's
            // own sorting and not from the order of the row ids.
            insert(daysAgo, severity(daysAgo - 1));
        }
        DiaryListActivity a = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView list = waitForRows(a, 5);
        // Indexed by days ago; index 0 is unused because today's row shows no icon. For example,
        // the entry of 3 days ago has severity 2 and must show ic_diary_severity_2.
        int[] icons = {0, R.drawable.ic_diary_severity_0, R.drawable.ic_diary_severity_1,
                R.drawable.ic_diary_severity_2, R.drawable.ic_diary_severity_3};
        View row = null;
        for (int i = 0; i < 5; i++) {
            // one row view reused for all, as the list does
            row = list.getAdapter().getView(i + 1, row, list);
            assertEquals(DateHelper.formatForDiaryList(day(i)), ((TextView) row.findViewById(R.id.title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.severity);
            // Today's entry has severity -1, so its icon is hidden but still keeps its place in
            // the row.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, icon.getVisibility());
            if (i > 0) {
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }

        // The header opens today's entry, whose empty severity field shows that nothing was set
        // for it.
        DiaryActivity entry = open(a, list, 0);
        assertEquals(DateHelper.formatForDiaryDate(day(0)), text(entry, R.id.date));
        assertEquals("", text(entry, R.id.severity));
    }

    @Test
    public void rowOpensItsEntryAndHeaderFindsTodaysByDate() throws Exception {
        // Today's row sits at position 1 and the entry of 2 days ago at position 2. The header
        // therefore has to find today's entry by its date and not by its position.
        insert(0, severity(0));
        insert(2, entry());
        DiaryListActivity a = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView list = waitForRows(a, 2);

        DiaryActivity entry = open(a, list, 2);
        assertEquals(DateHelper.formatForDiaryDate(day(2)), text(entry, R.id.date));
        DiaryActivityTest.assertShown(entry, entry());

        entry = open(a, list, 0);
        // Severity 0 shows its label, which proves that the header opened the stored entry for
        // today rather than an empty one.
        assertEquals(label(R.array.label_diary_severity, 0), text(entry, R.id.severity));
        assertEquals("", text(entry, R.id.medicine));
    }

    @Test
    public void longPressAsksAndYesDeletes() throws Exception {
        insert(0, severity(1));
        insert(1, severity(2));
        DiaryListActivity a = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView list = waitForRows(a, 2);

        // No is tried first, and the row count must stay at 2. Yes follows, and the count must
        // drop to 1. Position 1 is today's row in both passes.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.label_diary_delete),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button).performClick();
            // Runs the work that the button click posted, so the dialog state and the row count
            // reflect the answer.
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 2 : 1, count());
        }
        // Only yesterday's entry is left, and it has moved up to position 1.
        list = waitForRows(a, 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(DateHelper.formatForDiaryList(day(1)), ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
