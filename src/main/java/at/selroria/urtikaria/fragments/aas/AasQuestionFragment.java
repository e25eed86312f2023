/*
 * Shows one question with a title, a text and four radio-button answers, and reports the position
 * of the chosen answer to the hosting activity. newInstance packs the question index, title, text
 * and answer strings into the arguments. onCreateView labels the four buttons from the answer
 * array and maps the checked button id back to a number from 0 to 3. onAttach keeps the activity
 * as listener only when it implements OnAasAnswerListener.
 */
package at.selroria.urtikaria.fragments.aas;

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

public class AasQuestionFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = AasQuestionFragment.class.getSimpleName();

    private static final String KEY_QUESTION_INDEX = "index";
    private static final String KEY_QUESTION_TITLE = "title";
    private static final String KEY_QUESTION_TEXT = "text";
    private static final String KEY_QUESTION_ANSWERS = "answers";

    private OnAasAnswerListener callback;

    /**
     * answers needs at least four entries. onCreateView reads indexes 0 to 3, so a shorter array
     * throws ArrayIndexOutOfBoundsException there, and any extra entries are ignored.
     */
    public static AasQuestionFragment newInstance(int index, String title, String text, String[] answers) {
        AasQuestionFragment f = new AasQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_INDEX, index);
        args.putString(KEY_QUESTION_TITLE, title);
        args.putString(KEY_QUESTION_TEXT, text);
        args.putStringArray(KEY_QUESTION_ANSWERS, answers);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aas_question, container, false);

        final Bundle args = getArguments();
        // The listener captures index, so it is final. It is passed back unchanged, which tells
        // the activity which question was answered.
        final int index = args.getInt(KEY_QUESTION_INDEX);

        TextView textTitle = (TextView) v.findViewById(R.id.title);
        textTitle.setText(args.getString(KEY_QUESTION_TITLE));

        TextView textQuestion = (TextView) v.findViewById(R.id.text);
        textQuestion.setText(args.getString(KEY_QUESTION_TEXT));

        RadioButton radio0 = (RadioButton) v.findViewById(R.id.radio0);
        radio0.setText(args.getStringArray(KEY_QUESTION_ANSWERS)[0]);

        RadioButton radio1 = (RadioButton) v.findViewById(R.id.radio1);
        radio1.setText(args.getStringArray(KEY_QUESTION_ANSWERS)[1]);

        RadioButton radio2 = (RadioButton) v.findViewById(R.id.radio2);
        radio2.setText(args.getStringArray(KEY_QUESTION_ANSWERS)[2]);

        RadioButton radio3 = (RadioButton) v.findViewById(R.id.radio3);
        radio3.setText(args.getStringArray(KEY_QUESTION_ANSWERS)[3]);

        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // answer stays -1 when checkedId matches none of the four buttons, for example the
                // -1 that RadioGroup reports when its check is cleared. Such changes are not
                // forwarded.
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
                }
                if (callback != null && answer >= 0) {
                    callback.onQuestionAnswered(index, answer);
                }
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, the exception is swallowed, callback stays null, and answers are
            // silently not reported.
            callback = (OnAasAnswerListener) activity;
        } catch (ClassCastException e) {
            // the activity does not listen to events
        }
    }

    public interface OnAasAnswerListener {
        public void onQuestionAnswered(int question, int answer);
    }
}
