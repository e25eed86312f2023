/*
 * Runs a yes/no questionnaire as a decision tree. It starts with an intro page, then shows one
 * question fragment per answer until a leaf gives a result from 1 to 11. That result is inserted
 * through the UFT content provider and shown in a result fragment. Both button listeners walk the
 * tree through four lookup tables indexed by the current question, and they update the shared
 * fields index, page and result before nextFragment picks what to show.
 */
package at.selroria.urtikaria.activities.uft;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.fragments.uft.UftResultFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

/**
 * Defines the UFT Activity
 */
public class UftActivity
		extends AppCompatActivity {

	private static final String TAG = UftActivity.class.getName();

	private static final String KEY_QUESTION_INDEX = "questionIndex";
	private static final String KEY_QUESTION_PAGE = "questionPage";
	private static final String KEY_RESULT = "result";
	private static final String KEY_BUTTON_LABELS = "buttonLabels";
	private static final String KEY_BUTTON_VISIBILITY = "buttonVisibility";
	private static final String KEY_BUTTON_ENABLED = "buttonEnabled";

	/**
	 * Page 0 is the intro; each answer increments page, so on question pages it is also the number
	 * shown in the title.
	 */
	private static final int PAGE_INFO = 0;

	/**
	 * Tables indexed by question: indexMap* gives the next question for yes (left) or no (right),
	 * and 0 marks a leaf, since question 0 is never a target; resultMap* at that index then gives
	 * the result. For example, at index 3 yes ends with result 4 while no moves to question 4, and
	 * at index 9 yes gives 10 and no gives 11.
	 */
	private static final int[] indexMapLeft = new int[]{1, 2, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final int[] indexMapRight = new int[]{0, 3, 0, 4, 5, 6, 7, 8, 9, 0};
	private static final int[] resultMapLeft = new int[]{0, 0, 2, 4, 5, 6, 7, 8, 9, 10};
	private static final int[] resultMapRight = new int[]{1, 0, 3, 0, 0, 0, 0, 0, 0, 11};

	private Button buttonLeft;
	private Button buttonRight;

	private int index;
	private int page;
	/**
	 * Stays 0 while the test runs and becomes positive at a leaf, which turns the right button
	 * into close and lets Back leave without asking.
	 */
	private int result;
	private Date datetime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buttons);

		getSupportActionBar().setTitle(R.string.title_uft);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		buttonLeft = (Button) findViewById(R.id.buttonLeft);
		buttonRight = (Button) findViewById(R.id.buttonRight);

		page = PAGE_INFO;
		index = 0;

		//initialize buttons
		buttonLeft.setVisibility(View.GONE);
		buttonLeft.setText(R.string.label_uft_button_yes);
		buttonRight.setText(R.string.label_uft_button_start);

		//add button listeners
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A 0 entry means yes ends the test, so the result is taken and stored; otherwise
				// index follows the edge. Either way page advances and nextFragment shows the next
				// question or the result.
				switch (indexMapLeft[index]) {
					case 0:
						result = resultMapLeft[index];
						datetime = new Date();
						storeResult();
						break;
					default:
						index = indexMapLeft[index];
						break;
				}
				page++;
				nextFragment();
			}
		});
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// On the intro the first press only reveals the yes button and relabels this one
				// as no; no table lookup happens.
				if (page == PAGE_INFO) {
					page++;
					nextFragment();
					buttonLeft.setVisibility(View.VISIBLE);
					buttonRight.setText(R.string.label_uft_button_no);
				} else {
					// Once a result exists, storeResult has relabelled this button to close.
					if (result > 0) {
						finish();
					} else {
						switch (indexMapRight[index]) {
							case 0:
								result = resultMapRight[index];
								datetime = new Date();
								storeResult();
								break;
							default:
								index = indexMapRight[index];
								break;
						}
						page++;
						nextFragment();
					}
				}
			}
		});

		//show intro page
		if (savedInstanceState == null) {
			// Only a fresh start adds the intro, because on recreation the fragment manager
			// restores the shown fragment itself and only fields and buttons are restored below.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content, InfoFragment.newInstance(
					getString(R.string.label_uft_intro_title),
					getString(R.string.label_uft_intro_text))).commit();
		} else {
			//fix body content and buttons
			index = savedInstanceState.getInt(KEY_QUESTION_INDEX);
			page = savedInstanceState.getInt(KEY_QUESTION_PAGE);
			result = savedInstanceState.getInt(KEY_RESULT);

			// Each array holds left then right values, in the order onSaveInstanceState writes
			// them.
			String[] buttonLabels = savedInstanceState.getStringArray(KEY_BUTTON_LABELS);
			int[] buttonVisibility = savedInstanceState.getIntArray(KEY_BUTTON_VISIBILITY);
			boolean[] buttonEnabled = savedInstanceState.getBooleanArray(KEY_BUTTON_ENABLED);

			//set new button parameters
			buttonLeft.setText(buttonLabels[0]);
			buttonLeft.setVisibility(buttonVisibility[0]);
			buttonLeft.setEnabled(buttonEnabled[0]);

			buttonRight.setText(buttonLabels[1]);
			buttonRight.setVisibility(buttonVisibility[1]);
			buttonRight.setEnabled(buttonEnabled[1]);
		}
	}

	private void nextFragment() {
		// For example, the first question after the intro has page 1, so its title carries 1.
		if (result > 0) {
			addFragment(UftResultFragment.newInstance(result, DateHelper.formatForHistory(datetime)));
		} else {
			//generate label
			String title = getString(R.string.label_uft_question_title, page);
			String text = getResources().getStringArray(R.array.label_uft_questions)[index];
			addFragment(InfoFragment.newInstance(title, text));
		}
	}

	@Override
	public void onBackPressed() {
		// Mid-test the user must confirm, since leaving abandons the test without storing a
		// result.
		if (result != 0 || page == PAGE_INFO) {
			super.onBackPressed();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog)
					.setTitle(R.string.label_back_title)
					.setMessage(R.string.label_back_text)
					.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							// Calls the superclass directly, because calling onBackPressed here
							// would show the dialog again.
							UftActivity.super.onBackPressed();
						}
					})
					.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	/**
	 * No back stack entry is added, so Back never steps through earlier questions.
	 */
	private void addFragment(final Fragment newFragment) {
		// Replace whatever view content
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Add animation
		ft.setCustomAnimations(
				R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

		ft.replace(R.id.content, newFragment);
		ft.commit();
	}

	private void storeResult() {
		// On a positive result it inserts the UTC time and the result, hides yes and relabels the
		// other button to close; otherwise it only logs the page.
		if (result > 0) {
			//result reached - store it, hide answer button and relabel the other one
			ContentValues values = new ContentValues();
			values.put("datetime", DateHelper.formatForUtcDB(datetime));
			values.put("result", result);
			getContentResolver().insert(UrticariaProvider.URI_UFT, values);
			buttonLeft.setVisibility(View.GONE);
			buttonRight.setText(R.string.label_uft_button_close);
		} else {
			Log.i(TAG, "Test could not be finished for page: " + page);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_QUESTION_INDEX, index);
		outState.putInt(KEY_QUESTION_PAGE, page);
		outState.putInt(KEY_RESULT, result);
		outState.putStringArray(KEY_BUTTON_LABELS, new String[]{
				buttonLeft.getText().toString(), buttonRight.getText().toString()});
		outState.putIntArray(KEY_BUTTON_VISIBILITY, new int[]{
				buttonLeft.getVisibility(), buttonRight.getVisibility()});
		outState.putBooleanArray(KEY_BUTTON_ENABLED, new boolean[]{
				buttonLeft.isEnabled(), buttonRight.isEnabled()});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			// Up goes through onBackPressed so the same confirmation applies.
			case android.R.id.home:
				onBackPressed();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}
}
