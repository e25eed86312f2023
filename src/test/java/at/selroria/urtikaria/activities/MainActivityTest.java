/*
 * Opens the start screen and checks the title of each of its six entries against
 * MainActivity.SECTIONS. It clicks each entry, checks that the click starts the matching activity,
 * and then launches that activity with the started intent so that any failure on its first screen
 * fails this test.
 */
package at.selroria.urtikaria.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.aas.AasListActivity;
import at.selroria.urtikaria.activities.diary.DiaryListActivity;
import at.selroria.urtikaria.activities.uas7.Uas7ListActivity;
import at.selroria.urtikaria.activities.uct.UctListActivity;
import at.selroria.urtikaria.activities.uft.UftListActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsSection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Urticaria", activity.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        // These titles and classes must match R.array.label_main and SECTIONS in the same order.
        String[] titles = {"Information", "Diary", "UAS7", "AAS", "UCT", "UFT"};
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] sections = new Class[]{InfoActivity.class, DiaryListActivity.class, Uas7ListActivity.class,
                AasListActivity.class, UctListActivity.class, UftListActivity.class};
        // The count check makes an extra or missing entry fail before the loop, which only covers
        // the expected ones.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
            // The position and id are both i; the list has no header, so position i is entry i.
            list.performItemClick(list.getChildAt(i), i, i);
            // Consumes the started intent, so the next loop pass reads only its own entry's
            // intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(sections[i].getName(), started.getComponent().getClassName());
            // the section's first screen opens
            Robolectric.buildActivity(sections[i], started).setup();
        }
    }
}
