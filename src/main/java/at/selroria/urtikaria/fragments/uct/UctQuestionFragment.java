package at.selroria.urtikaria.fragments.uct;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import at.selroria.urtikaria.R;

/**
 * Shows one UCT question with five fixed answer choices and reports the chosen one to the host
 * activity.
 */
public class UctQuestionFragment extends Fragment {

	private static final String TAG = UctQuestionFragment.class.getSimpleName();

	private static final String KEY_QUESTION_INDEX = "index";
	private static final String KEY_QUESTION_ANSWERS = "answers";

	private OnUctAnswerListener callback;

	/**
	 * Factory method for creating the fragment.
	 * 
	 * @param questionIndex
	 *            Index of the question
	 * @param answerLabels
	 *            Resource id of string array with answers
	 * @return Fragment instance
	 */
	public static UctQuestionFragment newInstance(int questionIndex, int answerLabels) {
		UctQuestionFragment fragment = new UctQuestionFragment();

		Bundle args = new Bundle();

		// Add arguments to bundle
		args.putInt(KEY_QUESTION_INDEX, questionIndex);
		args.putInt(KEY_QUESTION_ANSWERS, answerLabels);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate layout
		View v = inflater.inflate(R.layout.fragment_uct_question, container, false);

		// Get question index
		final int index = getArguments().getInt(KEY_QUESTION_INDEX);

		// Set title
		TextView textTitle = (TextView) v.findViewById(R.id.title);
		// The question index must be valid for both label_uct_titles and label_uct_questions.
		textTitle.setText(getResources().getStringArray(R.array.label_uct_titles)[index]);

		// Set question text
		TextView textQuestion = (TextView) v.findViewById(R.id.text);
		textQuestion.setText(getResources().getStringArray(R.array.label_uct_questions)[index]);

		// Set radio buttons
		String[] answers = getResources().getStringArray(getArguments().getInt(KEY_QUESTION_ANSWERS));
		// The answer array must hold at least five entries, since positions 0 to 4 fill the five
		// radio buttons.
		RadioButton radio0 = (RadioButton) v.findViewById(R.id.radio0);
		radio0.setText(answers[0]);
		RadioButton radio1 = (RadioButton) v.findViewById(R.id.radio1);
		radio1.setText(answers[1]);
		RadioButton radio2 = (RadioButton) v.findViewById(R.id.radio2);
		radio2.setText(answers[2]);
		RadioButton radio3 = (RadioButton) v.findViewById(R.id.radio3);
		radio3.setText(answers[3]);
		RadioButton radio4 = (RadioButton) v.findViewById(R.id.radio4);
		radio4.setText(answers[4]);

		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stays -1 for any id that is not one of the five buttons, such as when the group
				// is cleared, so no answer is reported.
				int answer = -1;
				switch (checkedId) {
				case R.id.radio0:
					answer = 0;
					break;
				case R.id.radio1:
					answer = 1;
					break;
				case R.id.radio2:
					answer = 2;
					break;
				case R.id.radio3:
					answer = 3;
					break;
				case R.id.radio4:
					answer = 4;
					break;
				}

				// Notify activity
				if (callback != null && answer >= 0) {
					// The answer's position is passed as the points value: the first choice scores
					// 0 and the fifth scores 4.
					callback.onQuestionAnswered(index, answer);
				}
			}
		});

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Check if activity implements callback interfaces
		try {
			// If the activity does not implement the listener, callback stays null and answers are
			// dropped without notice.
			callback = (OnUctAnswerListener) activity;
		} catch (ClassCastException e) {
			// Activity does not implement required interfaces
		}
	}

	/**
	 * Callback for the answer interface
	 */
	public interface OnUctAnswerListener {
		/**
		 * Use this callback to receive answers for the UCT questionnaire.
		 * 
		 * @param questionIndex
		 *            Index of the current question
		 * @param points
		 *            Points that have been scored
		 */
		void onQuestionAnswered(int questionIndex, int points);
	}
}
