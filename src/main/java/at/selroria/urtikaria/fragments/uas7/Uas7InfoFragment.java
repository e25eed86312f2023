/*
 * Fills the shared info layout with the UAS7 explanation, followed by the wheal scores and then
 * the pruritus scores. The score lines come from the string arrays used by the week table, so the
 * two always agree.
 */
package at.selroria.urtikaria.fragments.uas7;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selroria.urtikaria.R;

/**
 * Explains the UAS7 and lists the scores, taken from the same arrays the week table picks from.
 */
public class Uas7InfoFragment extends Fragment {

	public static Uas7InfoFragment newInstance() {
		return new Uas7InfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(R.string.label_uas7_explanation_title);

		// The text is assembled in order: explanation, then wheals, then pruritus.
		StringBuilder text = new StringBuilder(getString(R.string.label_uas7_explanation_text));
		appendScores(text, R.string.label_uas7_wheals_title, R.array.label_uas7_wheals_values);
		appendScores(text, R.string.label_uas7_pruritus_title, R.array.label_uas7_pruritus_values);

		TextView textText = (TextView) v.findViewById(R.id.text);
		textText.setText(text);

		return v;
	}

	/**
	 * Adds a blank line and the title, then each array entry on its own line. A three-entry array
	 * yields "\n\nTitle\nA\nB\nC".
	 */
	private void appendScores(StringBuilder text, int title, int values) {
		text.append("\n\n").append(getString(title));
		for (String value : getResources().getStringArray(values)) {
			text.append('\n').append(value);
		}
	}
}
