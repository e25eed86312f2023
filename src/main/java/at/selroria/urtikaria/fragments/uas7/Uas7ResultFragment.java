/*
 * Builds a weekly summary table for one uas7 test. It queries the provider for that test's entries
 * ordered by date, sums wheals and pruritus over each run of rows with the same week number, and
 * appends one table row per run, with a divider between rows. Clicking a row opens
 * Uas7ResultWeekActivity with the test id and that week. The table field is assigned in
 * onCreateView before any call to addTableRow, which appends to it.
 */
package at.selroria.urtikaria.fragments.uas7;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.uas7.Uas7ResultWeekActivity;
import at.selroria.urtikaria.db.contracts.Uas7Contract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;

/**
 * Fragment used to display overview results of a uas7 test
 */
public class Uas7ResultFragment extends Fragment {

	private static final String TAG = Uas7ResultFragment.class.getSimpleName();

	/**
	 * Public because it also names the test id extra sent to the week activity.
	 */
	public static final String KEY_TEST_ID = "testId";

	/**
	 * Set in onCreateView and filled by addTableRow.
	 */
	private TableLayout table;

	public static Uas7ResultFragment newInstance(long testId) {
		Uas7ResultFragment f = new Uas7ResultFragment();
		Bundle args = new Bundle();
		args.putLong(KEY_TEST_ID, testId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_uas7_week, container, false);
		final long testId = getArguments().getLong(KEY_TEST_ID);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(R.string.label_uas7_result_title);

		TextView tableHeader = (TextView) v.findViewById(R.id.table_header);
		tableHeader.setText(R.string.label_uas7_table_header_week);

		TextView headerWheals = (TextView) v.findViewById(R.id.headerWheals);
		headerWheals.setText(R.string.label_uas7_result_table_header_wheal);
		TextView headerPruritus = (TextView) v.findViewById(R.id.headerPruritus);
		headerPruritus.setText(R.string.label_uas7_result_table_header_pruritus);

		table = (TableLayout) v.findViewById(R.id.table);

		// Load the results of the test
		Cursor c = getActivity().getContentResolver().query(
								   UrticariaProvider.URI_UAS7,
								   Uas7Contract.PROJECTION,
								   "_test_id = ?",
								   new String[]{Long.toString(testId)},
								   "date ASC");

		if (c != null) {
			try {
				// Grouping starts from week 1; a row is written only when the week number changes,
				// or after the last entry.
				int activeWeek = 1;
				int week;
				int whealsCount = 0;
				int pruritusCount = 0;
				int wheals;
				int pruritus;
				// An empty result adds no rows at all, not even a zero row.
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						week = c.getInt(c.getColumnIndex("week"));
						wheals = c.getInt(c.getColumnIndex("wheals"));
						pruritus = c.getInt(c.getColumnIndex("pruritus"));

						// Add rows for week, reset values
						if (activeWeek != week) {
							// Add row for previous week
							addTableRow(inflater, activeWeek, whealsCount, pruritusCount);

							// Add divider
							View divider = inflater.inflate(R.layout.table_row_uas7_divider, null);
							table.addView(divider);

							// Set values and week for next value group
							whealsCount = 0;
							pruritusCount = 0;
							activeWeek = week;
						}

						// Sum values for the week
						whealsCount += wheals;
						pruritusCount +=  pruritus;
					}
					// Add last group of rows
					addTableRow(inflater, activeWeek, whealsCount, pruritusCount);
				}
			} catch (Exception ex) {
				// Rows added before the exception stay in the table; the finally block still
				// closes the cursor.
				Log.e(TAG, "Could not load results for testId:" + testId);
			} finally {
				// Close cursor
				if (c != null) {
					c.close();
				}
			}
		}

		return v;
	}

	/**
	 * Adds a row to the results table
	 */
	private void addTableRow(LayoutInflater inflater, final int week, int wheals, int pruritus) {
		Log.i(TAG, "Add row for week:" + week + "; wheals:" + wheals + "; pruritus: " + pruritus);
		// Inflated without a parent; it is attached to the table at the end of this method.
		View v = inflater.inflate(R.layout.table_row_uas7_result, null);

		// Add listener to show week details
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Uas7ResultWeekActivity.class);
				// The test id is read from the arguments again when the row is clicked.
				i.putExtra(Uas7ResultFragment.KEY_TEST_ID, getArguments().getLong(Uas7ResultFragment.KEY_TEST_ID));
				// The week is captured from this row's parameter, so each row opens its own week.
				i.putExtra("week", week);
				startActivity(i);
			}
		});

		TextView weekText = (TextView) v.findViewById(R.id.week);
		// The week number is inserted into a formatted string resource.
		weekText.setText(getString(R.string.label_uas7_result_week, week));

		TextView whealsText = (TextView) v.findViewById(R.id.wheals);
		whealsText.setText(Integer.toString(wheals));

		TextView pruritusText = (TextView) v.findViewById(R.id.pruritus);
		pruritusText.setText(Integer.toString(pruritus));

		TextView total = (TextView) v.findViewById(R.id.total);
		// The total is the sum of the two weekly sums; for example 5 wheals and 4 pruritus show 9.
		total.setText(Integer.toString(wheals + pruritus));

		// Rows are appended, so the table follows the cursor's date order.
		table.addView(v);
	}
}
