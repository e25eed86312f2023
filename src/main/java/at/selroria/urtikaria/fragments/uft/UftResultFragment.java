/*
 * Shows a result screen for a score and date passed in through newInstance. onCreateView uses the
 * score as a one-based position in a string array to choose the text shown.
 */
package at.selroria.urtikaria.fragments.uft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selroria.urtikaria.R;

public class UftResultFragment extends Fragment {

	private static final String TAG = UftResultFragment.class.getSimpleName();

	private static final String KEY_RESULT = "result";
	private static final String KEY_DATE = "date";

	/**
	 * Factory method for creating the fragment.
	 * 
	 * @return Fragment instance
	 */
	public static UftResultFragment newInstance(int result, String date) {
		UftResultFragment fragment = new UftResultFragment();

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
		View v = inflater.inflate(R.layout.fragment_uft_result, container, false);

		// Set date
		TextView textDate = (TextView) v.findViewById(R.id.date);
		textDate.setText(getArguments().getString(KEY_DATE));

		// Set text
		int result = getArguments().getInt(KEY_RESULT);
		TextView textText = (TextView) v.findViewById(R.id.text);
		// The result is one-based, so 1 reads element 0 and 3 reads element 2. It must lie between
		// 1 and the array length. A missing argument makes getInt return 0, which gives index -1
		// and throws ArrayIndexOutOfBoundsException.
		textText.setText(getResources().getStringArray(R.array.label_uft_result_text)[result - 1]);

		return v;
	}
}
