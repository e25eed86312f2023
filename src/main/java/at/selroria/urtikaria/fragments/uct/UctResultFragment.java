/*
 * Shows a finished questionnaire result. newInstance stores the score and a date string in the
 * argument bundle, and onCreateView reads them back to fill the date, a formatted points line and
 * one of three result texts. Create instances through newInstance, because onCreateView reads
 * getArguments() without a null check.
 */
package at.selroria.urtikaria.fragments.uct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selroria.urtikaria.R;

public class UctResultFragment extends Fragment {

	private static final String TAG = UctResultFragment.class.getSimpleName();

	private static final String KEY_RESULT = "result";
	private static final String KEY_DATE = "date";

	/**
	 * Factory method for creating the fragment.
	 * 
	 * @param result
	 *            Points that have been scored
	 * @return Fragment instance
	 */
	public static UctResultFragment newInstance(int result, String date) {
		UctResultFragment fragment = new UctResultFragment();

		Bundle args = new Bundle();

		// Add arguments to bundle
		args.putInt(KEY_RESULT, result);
		args.putString(KEY_DATE, date);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate layout
		View v = inflater.inflate(R.layout.fragment_uct_result, container, false);

		// Set date
		TextView textDate = (TextView) v.findViewById(R.id.date);
		textDate.setText(getArguments().getString(KEY_DATE));

		// Set points
		int result = getArguments().getInt(KEY_RESULT);
		TextView textResult = (TextView) v.findViewById(R.id.result);
		textResult.setText(getResources().getString(R.string.label_uct_result_points, result));

		// Set text
		int index;
		// Picks the result text: exactly 16 gives index 0, 12 to 15 (and any score above 16) gives
		// index 1, and everything lower gives index 2. For example, 13 gives 1 and 11 gives 2, so
		// the array needs at least three entries.
		if (result == 16) {
			index = 0;
		} else if (result >= 12) {
			index = 1;
		} else {
			index = 2;
		}
		TextView textText = (TextView) v.findViewById(R.id.text);
		textText.setText(getResources().getStringArray(R.array.label_uct_result_text)[index]);

		return v;
	}
}
