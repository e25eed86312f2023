/*
 * Runs the four-question UCT as intro page, question pages and result page, all driven by one
 * forward button. The field page holds the position (0 intro, 1 to 4 questions, 5 result). Each
 * click advances it, swaps in the matching fragment and calls updateLayout, which relabels the
 * button and, on a question page, enables it only once that question has an answer. Answers arrive
 * through onQuestionAnswered. On reaching the result page the answers are summed, inserted with a
 * timestamp through the content provider, and rows beyond the newest three are deleted.
 */
package at.selroria.urtikaria.activities.uct;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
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
import at.selroria.urtikaria.db.contracts.UctContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.fragments.uct.UctQuestionFragment;
import at.selroria.urtikaria.fragments.uct.UctResultFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.ArrayList;
import java.util.Date;

public class UctActivity extends AppCompatActivity implements UctQuestionFragment.OnUctAnswerListener {
    private static final String TAG = UctActivity.class.getName();

    /**
     * Bundle keys written in onSaveInstanceState and read back by the same names in onCreate.
     */
    private static final String KEY_PAGE = "page";
    private static final String KEY_ANSWERS = "answers";
    private static final String KEY_BUTTON_LABEL = "buttonLabel";
    private static final String KEY_BUTTON_VISIBILITY = "buttonVisibility";
    private static final String KEY_BUTTON_ENABLED = "buttonEnabled";

    /**
     * Question index is page - 1. With four questions PAGE_RESULT has to stay 5, since a larger
     * value would index answerResources past its end.
     */
    private static final int PAGE_INFO = 0;
    private static final int PAGE_QUESTION_OFFSET = 1;
    private static final int PAGE_RESULT = 5;
    /**
     * Number of newest UCT results that deleteOldHistory keeps.
     */
    public static final int UCT_HISTORY = 3;

    private int page;
    private int result;
    private Date datetime;
    /**
     * -1 marks an unanswered question; onQuestionAnswered stores the chosen value at the
     * question's index.
     */
    private int[] answers;
    /**
     * Answer label arrays for questions 1 to 4, picked by question index when a question fragment
     * is built.
     */
    private int[] answerResources = {
            R.array.label_uct_answers_1,
            R.array.label_uct_answers_2,
            R.array.label_uct_answers_3,
            R.array.label_uct_answers_4
    };
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);
        getSupportActionBar().setTitle(R.string.title_uct);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        page = PAGE_INFO;
        // Every question starts unanswered, so updateLayout keeps the button disabled on each
        // question page until a value arrives.
        answers = new int[]{-1, -1, -1, -1};

        findViewById(R.id.buttonLeft).setVisibility(View.GONE);
        button = (Button) findViewById(R.id.buttonRight);

        // The label comes from a string array indexed by page, here the intro entry.
        button.setText(getResources().getStringArray(R.array.label_uct_buttons)[page]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on pages 0 to 4 advance; a click on the result page finishes the
                // activity.
                if (page < PAGE_RESULT) {
                    page++;
                    if (page == PAGE_RESULT) {
                        // get result (and save it if possible)
                        datetime = new Date();
                        // Example: answers 2, 3, 1 and 4 give a result of 10.
                        result = 0;
                        for (int i = 0; i < answers.length; i++) {
                            Log.i(TAG, "Adding: " + answers[i]);
                            result += answers[i];
                        }

                        ContentValues values = new ContentValues();
                        // Stored as UTC text; UctResultActivity reads the same column back with
                        // DateHelper.parseUtcFromDB.
                        values.put("datetime", DateHelper.formatForUtcDB(datetime));
                        values.put("result", result);
                        getContentResolver().insert(UrticariaProvider.URI_UCT, values);

                        // keep only the latest results
                        deleteOldHistory();

                        // insert result fragment
                        addFragment(UctResultFragment.newInstance(result, DateHelper.formatForHistory(datetime)));
                    } else {
                        // Page 1 shows question index 0 with answerResources[0], up to page 4 with
                        // index 3.
                        addFragment(UctQuestionFragment.newInstance(page - PAGE_QUESTION_OFFSET, answerResources[page - PAGE_QUESTION_OFFSET]));
                    }

                } else {
                    // result fragment -> finish activity
                    finish();
                }
                // Refreshes the label and enabled state for the page just reached.
                updateLayout();
            }
        });

        // Only a fresh start adds the intro fragment. After recreation the fragment manager
        // restores whichever fragment was showing, and page, answers and button state come from
        // the bundle.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, InfoFragment.newInstance(getString(R.string.label_uct_intro_title), getString(R.string.label_uct_intro_text))).commit();
        } else {
            page = savedInstanceState.getInt(KEY_PAGE, PAGE_INFO);
            answers = savedInstanceState.getIntArray(KEY_ANSWERS);
            button.setText(savedInstanceState.getString(KEY_BUTTON_LABEL));
            button.setVisibility(savedInstanceState.getInt(KEY_BUTTON_VISIBILITY));
            button.setEnabled(savedInstanceState.getBoolean(KEY_BUTTON_ENABLED));
        }
    }

    /**
     * The range check confines the answered test to pages 1 to 4; the intro and result pages
     * always get an enabled button.
     */
    private void updateLayout() {
        button.setText(getResources().getStringArray(R.array.label_uct_buttons)[page]);
        // on question pages the button is only enabled once the question has been answered
        if (((page - PAGE_QUESTION_OFFSET) >= 0) && (page - PAGE_QUESTION_OFFSET) < answers.length) {
            button.setEnabled(answers[page - PAGE_QUESTION_OFFSET] >= 0);
        } else {
            button.setEnabled(true);
        }
    }

    private void deleteOldHistory() {
        // Rows come newest first, so the first UCT_HISTORY rows are kept and each later one gets a
        // delete by its id URI. Example: five stored results yield deletes for the fourth and
        // fifth newest.
        Cursor c = getContentResolver().query(UrticariaProvider.URI_UCT, UctContract.PROJECTION_ID, null, null, "datetime DESC");
        try {
            if (c != null) {
                int count = 0;
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                while (c.moveToNext()) {
                    if (count >= UCT_HISTORY) {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(UrticariaProvider.URI_UCT, Long.toString(id))).build());
                    }
                    count++;
                }

                try {
                    // All deletes go in one batch, which is empty when three or fewer rows exist.
                    // A failing batch is only logged, and the result inserted just before stays
                    // stored.
                    getContentResolver().applyBatch(UrticariaProvider.AUTHORITY, ops);
                } catch( Exception ex ) {
                    Log.e(TAG, "Could not apply batch " + ex.getMessage());
                }
            }
        } catch( Exception ex ) {
            // Query errors are logged, not thrown; the finally block still closes the cursor.
            Log.e(TAG, "Could not query tests: " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // On question pages back asks for confirmation, because the answers are not stored until
        // the result page; the intro and result pages leave at once.
        if ((page != PAGE_RESULT) && (page != PAGE_INFO)) {
            new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog)
                    .setTitle(R.string.label_back_title)
                    .setMessage(R.string.label_back_text)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Goes straight to the inherited back handling, bypassing this
                            // override so the dialog is not shown again.
                            UctActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back: the same confirmation on question pages, otherwise the
                // inherited back handling.
                if ((page != PAGE_RESULT) && (page != PAGE_INFO)) {
                    new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog)
                            .setTitle(R.string.label_back_title)
                            .setMessage(R.string.label_back_text)
                            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UctActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    super.onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addFragment(Fragment newFragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The last two animations apply only when a transaction is popped from the back stack, and
        // no transaction here is added to it.
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        ft.replace(R.id.content, newFragment);
        ft.commit();
    }

    @Override
    public void onQuestionAnswered(int index, int answer) {
        // index is the question index the fragment was created with (page - 1); the stored value
        // later becomes part of the summed result.
        answers[index] = answer;
        updateLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The button's label, visibility and enabled state are saved as they are, not recomputed
        // from page on restore.
        outState.putInt(KEY_PAGE, page);
        outState.putIntArray(KEY_ANSWERS, answers);
        outState.putString(KEY_BUTTON_LABEL, button.getText().toString());
        outState.putInt(KEY_BUTTON_VISIBILITY, button.getVisibility());
        outState.putBoolean(KEY_BUTTON_ENABLED, button.isEnabled());
    }
}
