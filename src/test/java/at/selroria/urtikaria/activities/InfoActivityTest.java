/*
 * Drives InfoActivity under Robolectric by clicking list entries and reading what the top fragment
 * shows. It covers three kinds of behaviour: walking the info tree with back, up and recreation;
 * the views an article is parsed into; and the intents its links start. All helpers read the
 * fragment in R.id.content after idling the main looper, so each assertion sees the screen after
 * pending transactions have run.
 */
package at.selroria.urtikaria.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.diary.DiaryListActivity;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.utils.ArticleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * start replaces this controller, so every helper works on the activity from the most recent
     * start.
     */
    private ActivityController<InfoActivity> controller;

    /**
     * Each position is clicked on the list then on top, so start(3, 0) opens root entry 3 and then
     * entry 0 of that sublist.
     */
    private InfoActivity start(int... positions) {
        controller = Robolectric.buildActivity(InfoActivity.class).setup();
        click(positions);
        return controller.get();
    }

    private View top() {
        // Idling first runs pending fragment transactions, so the fragment found is the one shown.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        return f.getView();
    }

    private void back() {
        // top() is called first so pending transactions finish before the back press, which would
        // otherwise pop the wrong state.
        top();
        controller.get().onBackPressed();
    }

    private void click(int... positions) {
        for (int position : positions) {
            ListView list = (ListView) top().findViewById(R.id.list);
            // Adapter positions count header rows, so the header count is added to reach entry
            // position. The view and id are not used.
            list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
        }
    }

    /** The list on top as the screen shows it, header first. */
    private List<String> shown() {
        ListView list = (ListView) top().findViewById(R.id.list);
        List<String> items = new ArrayList<>();
        // Starts past the header rows, so the result holds only the entries and can be compared
        // with a string array.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * Reads the expected list from resources, keeping the test in step with the arrays the screens
     * show.
     */
    private List<String> array(int id) {
        return Arrays.asList(controller.get().getResources().getStringArray(id));
    }

    /** The views of the article on top, after checking its title. */
    private List<View> article(String title) {
        // R.id.content here is the article's own container inside the fragment view, not the
        // activity's holder.
        View v = top();
        assertEquals(title, ((TextView) v.findViewById(R.id.title)).getText().toString());
        ViewGroup content = (ViewGroup) v.findViewById(R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add(content.getChildAt(i));
        }
        return views;
    }

    private Intent follow(String link) {
        // Passes the current title to article so its title check always holds; the links are then
        // searched among that article's views.
        for (View v : article(((TextView) top().findViewById(R.id.title)).getText().toString())) {
            TextView title = (TextView) v.findViewById(R.id.title);
            if (title != null && link.contentEquals(title.getText())) {
                // A link must be visible before it is clicked, so a hidden link fails here instead
                // of starting an activity.
                assertEquals(View.VISIBLE, v.getVisibility());
                v.performClick();
                // Takes the intent off the shadow's queue, so each follow returns only the
                // activity its own click started.
                return shadowOf(controller.get()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no link " + link);
    }

    /**
     * Back leaves an article or a sublist; up from a list rises one level; and recreation keeps
     * the level, since the list at 1/3 is still shown after it.
     */
    @Test
    public void browseTreeBackAndUpOneLevelAlsoAfterRotation() {
        start();
        assertEquals(array(R.array.label_info), shown());
        click(1);
        assertEquals(array(R.array.label_info_1), shown());
        click(3);
        assertEquals(array(R.array.label_info_1_3), shown());
        // Recreating the activity stands in for a rotation; the fragment back stack must survive
        // it.
        controller.recreate();
        assertEquals(array(R.array.label_info_1_3), shown());
        click(2);
        article("Dermographism");
        back();
        assertEquals(array(R.array.label_info_1_3), shown());
        // Up from the third-level list returns to the second level, not to the root.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertEquals(array(R.array.label_info_1), shown());
        click(0);
        article("Mast cells and histamine");
        // Up from the article, then back, lands at the root, so up from an article also leaves one
        // level.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        back();
        assertEquals(array(R.array.label_info), shown());
        click(5);
        article("About this app");
        back();
        // The first back leaves the article; the second, at the root, finishes the activity.
        back();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void articleShowsParsedViewsInOrder() {
        // Opens root entry 0, then entry 0 of that list, which is an article.
        start(0, 0);
        List<View> views = article("What is urticaria?");
        // The four views are the header, a paragraph, the image and a second paragraph, in
        // document order.
        assertEquals(4, views.size());
        Spanned header = (Spanned) ((TextView) views.get(0)).getText();
        assertEquals("What is urticaria?", header.toString());
        // The header is exactly 1.25 times the normal text size; a delta of 0 demands an exact
        // match.
        assertEquals(1.25f, header.getSpans(0, header.length(), RelativeSizeSpan.class)[0].getSizeChange(), 0);
        Spanned text = (Spanned) ((TextView) views.get(1)).getText();
        StyleSpan em = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("hives", text.subSequence(text.getSpanStart(em), text.getSpanEnd(em)).toString());
        // The cast checks that the parser builds the app's own image view type.
        ImageView image = (ArticleImageView) views.get(2);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals("A wheal", image.getContentDescription());
        assertTrue(((TextView) views.get(3)).getText().toString().startsWith("The name comes"));
    }

    @Test
    public void linksOpenDiaryBrowserMailAndDialer() {
        // Each start opens a fresh activity, so every link is followed from its own article.
        start(3, 0);
        assertEquals(DiaryListActivity.class.getName(),
                follow("Open the diary").getComponent().getClassName());

        start(4);
        Intent web = follow("Hives on Wikipedia");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Hives", web.getDataString());
        web = follow("European Academy of Allergy and Clinical Immunology");
        assertEquals("http://www.eaaci.org", web.getDataString());

        start(5);
        Intent chooser = follow("Write to us");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.org", mail.getData().getSchemeSpecificPart());

        start(2, 6);
        Intent dial = follow("Call 112");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void malformedArticleShowsTitleAndViewsBeforeTheFault() {
        start();
        // A fragment holding truncated markup replaces the list directly, with no list path
        // involved.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, InfoFragment.newInstance("Broken", "<div><p>Fine</p><p>cut", true))
                .commit();
        List<View> views = article("Broken");
        // The cut-off second paragraph yields no view, while the title and the complete paragraph
        // before it still show.
        assertEquals(1, views.size());
        assertEquals("Fine", ((TextView) views.get(0)).getText().toString());
    }
}
