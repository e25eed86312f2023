/*
 * A Robolectric test that goes from the UAS7 list to the result table, and from one row of that
 * table to its week pager. Each activity is built from the intent that the one before it started,
 * so the steps must run in this order. Along the way the test checks row counts, cell texts, the
 * selected page and what `pick` returns for the first day row's wheals view.
 */
package at.selroria.urtikaria.activities.uas7;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.selroria.urtikaria.R;

import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.pick;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.screen;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.store;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.table;
import static at.selroria.urtikaria.activities.uas7.Uas7ActivityTest.text;
import static at.selroria.urtikaria.activities.uas7.Uas7ListActivityTest.loaded;
import static at.selroria.urtikaria.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Uas7ResultActivityTest {

    @Test
    public void resultTableOpensWeeksReadOnly() throws Exception {
        store(50, 6, 7, true);
        Uas7ListActivity list = Robolectric.buildActivity(Uas7ListActivity.class).setup().get();
        loaded(list, 1);
        ListView listView = list.findViewById(R.id.list);
        // Clicking position 1 does not launch anything under Robolectric. The started intent is
        // taken from the shadow and passed to `buildActivity`, so the result screen gets the same
        // extras the list sent.
        listView.performItemClick(null, 1, listView.getItemIdAtPosition(1));
        Intent intent = shadowOf(list).getNextStartedActivity();
        Uas7ResultActivity a = Robolectric.buildActivity(Uas7ResultActivity.class, intent).setup().get();

        TableLayout table = table(screen(a));
        // With the header at child 0 and a divider between weeks, the weeks sit at the odd indices
        // 1, 3, 5, 7, 9 and 11. That makes 6 weeks, 5 dividers and 1 header, 12 children in all,
        // which matches the 6 pager pages checked below.
        assertEquals(12, table.getChildCount());
        // header, then week rows with dividers between them: week 3 is child 5
        View week3 = table.getChildAt(5);
        assertEquals("Week 3", text(week3, R.id.week));
        assertEquals("7", text(week3, R.id.wheals));
        assertEquals("21", text(week3, R.id.pruritus));
        // The total is the sum of the two columns: 7 + 21 = 28.
        assertEquals("28", text(week3, R.id.total));

        week3.performClick();
        intent = shadowOf(a).getNextStartedActivity();
        Uas7ResultWeekActivity w = Robolectric.buildActivity(Uas7ResultWeekActivity.class, intent).setup().get();
        idle();
        ViewPager pager = w.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // Page index 2 is zero-based, so it is week 3, the row that was clicked.
        assertEquals(2, pager.getCurrentItem());
        // `instantiateItem` hands back the fragment for page 2, so its view can be checked without
        // swiping the pager.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        View week = page.getView();
        assertEquals("Week 3", text(week, R.id.title));
        // seven days and the week's result
        assertEquals(9, table(week).getChildCount());
        // Child 8, the table's last child, carries the same pruritus value 21 as week 3's row in
        // the result table.
        assertEquals("21", text(table(week).getChildAt(8), R.id.pruritus));
        assertFalse(pick(table(week).getChildAt(1).findViewById(R.id.wheals), 0));
    }
}
