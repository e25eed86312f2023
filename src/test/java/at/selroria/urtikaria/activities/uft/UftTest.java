/*
 * Robolectric tests of the UFT, a tree of yes/no questions. Each path through the tree must end in
 * its own result text and stored number, and the result page must survive recreation without
 * storing a second row. The list must show and reopen results, and back must ask for confirmation
 * only while a question is showing. `answer()` opens the activity, leaves the intro with the right
 * button, then presses left for each Y and right for any other character.
 */
package at.selroria.urtikaria.activities.uft;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.UftContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import static at.selroria.urtikaria.MainLooper.idle;
import static at.selroria.urtikaria.MainLooper.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UftTest {

	private static String text(Activity a, int id) {
		// Throws `ClassCastException` if the view is not a `TextView`. This is also used on the
		// buttons, whose labels are compared.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the UFT from its intent and answers Y(es, left) or N(o, right) in turn. */
	private static UftActivity answer(Intent intent, String answers) {
		UftActivity a = Robolectric.buildActivity(UftActivity.class, intent).setup().get();
		a.findViewById(R.id.buttonRight).performClick();
		idle();
		for (char c : answers.toCharArray()) {
			a.findViewById(c == 'Y' ? R.id.buttonLeft : R.id.buttonRight).performClick();
			idle();
		}
		return a;
	}

	private static Cursor results(Activity a) {
		// Ordered by `_id` descending, so the first row is the one inserted last. The tests
		// compare it with the result just shown.
		return a.getContentResolver().query(UrticariaProvider.URI_UFT, UftContract.PROJECTION, null, null, "_id DESC");
	}

	@Test
	public void uftAsksAlongTheTreeStoresAndShowsTheResult() {
		UftActivity a = Robolectric.buildActivity(UftActivity.class).setup().get();
		assertEquals(a.getString(R.string.label_uft_intro_title), text(a, R.id.title));
		a = answer(null, "Y");
		String[] questions = a.getResources().getStringArray(R.array.label_uft_questions);
		// After Y on question 1, question 2 is shown. A No then leads to a title of "Question 3"
		// with the text at index 3, so along this path the number in the title and the array index
		// differ.
		assertEquals("Question 2", text(a, R.id.title));
		assertEquals(questions[1], text(a, R.id.text));
		assertEquals("Yes", text(a, R.id.buttonLeft));
		assertEquals("No", text(a, R.id.buttonRight));
		a.findViewById(R.id.buttonRight).performClick();
		idle();
		assertEquals("Question 3", text(a, R.id.title));
		assertEquals(questions[3], text(a, R.id.text));
		a.findViewById(R.id.buttonLeft).performClick();
		idle();
		// This path is Y, N, Y ("YNY"). It ends in result text 3 and stores 4, one more than the
		// text index, as in the path table below.
		assertEquals(a.getResources().getStringArray(R.array.label_uft_result_text)[3], text(a, R.id.text));
		Cursor c = results(a);
		assertTrue(c.moveToFirst());
		assertEquals(4, c.getInt(c.getColumnIndex("result")));
		assertEquals(DateHelper.formatForHistory(DateHelper.parseUtcFromDB(c, "datetime")), text(a, R.id.date));
		// On the result page the left button is hidden and the right one finishes the activity.
		assertEquals(View.GONE, a.findViewById(R.id.buttonLeft).getVisibility());
		a.findViewById(R.id.buttonRight).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resultPageKeepsItsResultWhenRecreated() {
		ActivityController<UftActivity> controller = Robolectric.buildActivity(UftActivity.class).setup();
		// The two clicks leave the intro and answer No to the first question, which ends on a
		// result. A count of 1 after recreation shows that the result was stored once and the page
		// still finishes on the right button.
		controller.get().findViewById(R.id.buttonRight).performClick();
		controller.get().findViewById(R.id.buttonRight).performClick();
		idle();
		controller.recreate();
		controller.get().findViewById(R.id.buttonRight).performClick();
		assertTrue(controller.get().isFinishing());
		assertEquals(1, results(controller.get()).getCount());
	}

	@Test
	public void everyPathOfTheTreeEndsInItsResult() {
		// Path i ends in result text i and stores i + 1. For example, "YNNY" at index 4 shows text
		// 4 and stores 5. The last two paths differ only in their final answer and store 10 and
		// 11.
		String[] paths = {"N", "YYY", "YYN", "YNY", "YNNY", "YNNNY", "YNNNNY", "YNNNNNY", "YNNNNNNY",
				"YNNNNNNNY", "YNNNNNNNN"};
		for (int i = 0; i < paths.length; i++) {
			UftActivity a = answer(null, paths[i]);
			assertEquals(paths[i], a.getResources().getStringArray(R.array.label_uft_result_text)[i], text(a, R.id.text));
			Cursor c = results(a);
			// Rows build up within the test, one per path, so the count after path i is i + 1.
			assertEquals(i + 1, c.getCount());
			c.moveToFirst();
			assertEquals(paths[i], i + 1, c.getInt(c.getColumnIndex("result")));
		}
	}

	@Test
	public void listShowsResultsAndOpensThem() throws InterruptedException {
		ActivityController<UftListActivity> controller = Robolectric.buildActivity(UftListActivity.class).setup();
		UftListActivity list = controller.get();
		ListView listView = list.findViewById(R.id.list);
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.button).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		controller.pause().stop();
		UftActivity test = answer(started, "N");
		controller.restart().resume();
		// Two rows: the start row at position 0 and the single result at position 1.
		waitForCount(listView, 2);
		TextView row = (TextView) listView.getAdapter().getView(1, null, listView);
		assertEquals(text(test, R.id.date), row.getText().toString());
		listView.performItemClick(row, 1, listView.getAdapter().getItemId(1));
		UftResultActivity result = Robolectric.buildActivity(UftResultActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(text(test, R.id.date), text(result, R.id.date));
		assertEquals(text(test, R.id.text), text(result, R.id.text));
	}

	@Test
	public void backAsksOnAQuestionOnly() {
		UftActivity intro = Robolectric.buildActivity(UftActivity.class).setup().get();
		intro.onBackPressed();
		assertTrue(intro.isFinishing());
		UftActivity done = answer(null, "N");
		shadowOf(done).clickMenuItem(android.R.id.home);
		assertTrue(done.isFinishing());

		// An empty answer string stops on the first question, right after the intro.
		UftActivity question = answer(null, "");
		question.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(question.isFinishing());
		shadowOf(question).clickMenuItem(android.R.id.home);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(question.isFinishing());
	}
}
