/*
 * Runs a UAS7 test as a button-driven state machine: the state field (one of the STATE_ constants)
 * decides what the left and right buttons do and which fragment fills the content area. On a fresh
 * start it looks for a history row with no end; if one exists it resumes that test's current week,
 * otherwise it shows the intro and moves through the info and begin-date screens before inserting
 * the test and its first day row. The week fragment reports a finished week through
 * onWeekFinished. The right button then either advances the week counter in the history row or,
 * after the last week, stamps the end date and shows the result. State, week, test id, begin time
 * and button appearance survive recreation through the saved-instance bundle.
 */
package at.selroria.urtikaria.activities.uas7;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.Uas7Contract;
import at.selroria.urtikaria.db.contracts.Uas7HistoryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.BeginDateFragment;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.fragments.uas7.Uas7InfoFragment;
import at.selroria.urtikaria.fragments.uas7.Uas7ResultFragment;
import at.selroria.urtikaria.fragments.uas7.Uas7WeekFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity to handle and navigate UAS7 tests.
 */
public class Uas7Activity extends AppCompatActivity implements BeginDateFragment.OnBeginDateListener,
        Uas7WeekFragment.OnUas7WeekFinishedListener {

    private static final String TAG = Uas7Activity.class.getName();

    /**
     * Days per week; when resuming, a week with fewer day rows than this is treated as still open.
     */
    public static final int UAS7_DAYS = 7;
    /**
     * Number of finished tests that deleteOldHistory keeps; any older finished tests are removed.
     */
    public static final int UAS7_HISTORY = 3;
    /**
     * Weeks per test; finishing week six ends the test instead of opening a seventh week.
     */
    public static final int UAS7_WEEKS = 6;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so the two must stay
     * in step.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_WEEK = "week";
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_BEGIN = "begin";
    /**
     * The three button keys hold two-element arrays, with index zero for the left button and index
     * one for the right.
     */
    private static final String KEY_BUTTON_LABELS = "buttonLabels";
    private static final String KEY_BUTTON_VISIBILITY = "buttonVisibility";
    private static final String KEY_BUTTON_ENABLED = "buttonEnabled";

    /**
     * Screen states; both click listeners switch on them, so the right button's meaning depends on
     * which one is current.
     */
    private final int STATE_OVERVIEW = 0;
    private final int STATE_INFO = 1;
    private final int STATE_DATE = 2;
    private final int STATE_WEEK = 3;
    private final int STATE_WEEK_FINISHED = 4;
    private final int STATE_FINISHED = 5;

    /**
     * Current screen state; it starts at zero (STATE_OVERVIEW) and stays there if the startup
     * query throws before assigning it.
     */
    private int state;
    /**
     * One-based week of the current test, mirrored in the history row's week column.
     */
    private int week;
    /**
     * Row id of the history entry in use; zero means no test has been inserted yet, which
     * STATE_DATE relies on to decide whether to insert.
     */
    private long testId;
    /**
     * Begin date in epoch milliseconds; it is set to today with the time reset on entering the
     * date screen and updated by onBeginDateChanged.
     */
    private long begin;
    private Button buttonLeft;
    private Button buttonRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);
        getSupportActionBar().setTitle(R.string.title_uas7);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonLeft = (Button) findViewById(R.id.buttonLeft);
        buttonRight = (Button) findViewById(R.id.buttonRight);

        // Only a fresh start queries the database and adds a fragment. On recreation the fragment
        // manager restores the shown fragment itself, so only fields and buttons are rebuilt from
        // the bundle.
        if (savedInstanceState == null) {
            // Unfinished tests have a null end, and ordering by begin descending makes the first
            // row the newest one.
            Cursor historyCursor = getContentResolver().query(
                    UrticariaProvider.URI_UAS7_HISTORY,
                    Uas7HistoryContract.PROJECTION,
                    "end is null",
                    null,
                    "begin DESC"
            );

            try {
                if (historyCursor != null && historyCursor.moveToFirst()) {
                    Log.i(TAG, "Unfinished test found");

                    // Only the first row is read, so when several unfinished tests exist the
                    // newest is resumed.
                    testId = historyCursor.getLong(historyCursor.getColumnIndex("_id"));
                    week = historyCursor.getInt(historyCursor.getColumnIndex("week"));

                    // show current fragment (start or continue)
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.content, Uas7WeekFragment.newInstance(testId, week)).commit();

                    // The day rows already stored for this test and week decide whether the week
                    // still needs input.
                    Cursor dayCursor = getContentResolver().query(
                            UrticariaProvider.URI_UAS7,
                            Uas7Contract.PROJECTION,
                            "_test_id = ? AND week = ?",
                            new String[] {Long.toString(testId), Integer.toString(week)},
                            null
                    );

                    // Resuming skips the intro, so the explanation button is hidden; the right
                    // label set here is replaced below once the day check decides the state.
                    buttonLeft.setVisibility(View.GONE);
                    buttonRight.setText(R.string.label_uas7_button_close_week);

                    try {
                        if (dayCursor != null && historyCursor.moveToFirst()) {
                            // test exists, check if there are items to be continued
                            if (dayCursor.getCount() < UAS7_DAYS) {
                                // not all days entered
                                state = STATE_WEEK;
                                buttonRight.setText(R.string.label_uas7_button_close);
                            } else {
                                // check if week data is already entered
                                dayCursor.moveToLast();
                                int wheals = dayCursor.getInt(dayCursor.getColumnIndex("wheals"));
                                int pruritus = dayCursor.getInt(dayCursor.getColumnIndex("pruritus"));

                                if (wheals < 0 || pruritus < 0) {
                                    // last day week data is not entered
                                    state = STATE_WEEK;
                                    buttonRight.setText(R.string.label_uas7_button_close);
                                } else {
                                    // Every day is filled in, so the right button offers to close
                                    // the week, the same result as onWeekFinished.
                                    state = STATE_WEEK_FINISHED;
                                    buttonRight.setText(R.string.label_uas7_button_close_week);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Could not query uas7 week day count: " + ex.getMessage());
                    } finally {
                        if (dayCursor != null) {
                            dayCursor.close();
                        }
                    }
                } else {
                    // With no unfinished test, the intro is shown with an explanation button on
                    // the left and a start button on the right.
                    state = STATE_OVERVIEW;
                    InfoFragment fragment = InfoFragment.newInstance(
                            getString(R.string.label_uas7_info_title),
                            getString(R.string.label_uas7_info_text)
                    );
                    getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
                    buttonLeft.setText(R.string.label_uas7_button_explanation);
                    buttonRight.setText(R.string.label_uas7_button_start_small);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Could not query unfinished uas7 tests: " + ex.getMessage());
            } finally {
                if (historyCursor != null) {
                    historyCursor.close();
                }
            }
        } else {
            state = savedInstanceState.getInt(KEY_STATE);
            week = savedInstanceState.getInt(KEY_WEEK);
            testId = savedInstanceState.getLong(KEY_TEST_ID);
            begin = savedInstanceState.getLong(KEY_BEGIN);
            String[] buttonLabels = savedInstanceState.getStringArray(KEY_BUTTON_LABELS);
            int[] buttonVisibility = savedInstanceState.getIntArray(KEY_BUTTON_VISIBILITY);
            boolean[] buttonEnabled = savedInstanceState.getBooleanArray(KEY_BUTTON_ENABLED);

            // Buttons are restored from the saved arrays rather than rebuilt from state, using
            // index zero for left and one for right.
            buttonLeft.setText(buttonLabels[0]);
            buttonLeft.setVisibility(buttonVisibility[0]);
            buttonLeft.setEnabled(buttonEnabled[0]);
            buttonRight.setText(buttonLabels[1]);
            buttonRight.setVisibility(buttonVisibility[1]);
            buttonRight.setEnabled(buttonEnabled[1]);
        }

        // The left button acts only in STATE_OVERVIEW; in every other state a click does nothing.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case STATE_OVERVIEW:
                        Log.i(TAG, "Show explanation fragment");

                        buttonLeft.setVisibility(View.GONE);
                        buttonRight.setText(R.string.label_uas7_button_start);

                        addFragment(Uas7InfoFragment.newInstance());
                        state = STATE_INFO;
                        break;
                }
            }
        });

        // The right button drives the flow forward; each case swaps the fragment and relabels the
        // button before setting the next state.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case STATE_INFO:
                    case STATE_OVERVIEW:
                        Log.i(TAG, "Show date fragment");

                        buttonLeft.setVisibility(View.GONE);
                        buttonRight.setText(R.string.label_uas7_button_enter_values);

                        // Begin defaults to today with the time reset; the date fragment reports
                        // any change through onBeginDateChanged.
                        Date now = DateHelper.resetTime(new Date());
                        begin = now.getTime();

                        addFragment(BeginDateFragment.newInstance(now, getString(R.string.label_uas7_choose_date)));
                        state = STATE_DATE;
                        break;
                    case STATE_DATE:
                        // A begin date after today is refused with a toast and the state stays
                        // STATE_DATE. Both sides have their time reset, so today itself passes.
                        if (DateHelper.resetTime(new Date(begin)).after(DateHelper.resetTime(new Date()))) {
                            Toast.makeText(Uas7Activity.this, R.string.label_toast_future_date_not_allowed, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.i(TAG, "Start new test");

                        // The insert happens only while no test id exists. It sets testId, so the
                        // new test starts at week one and the week fragment below receives the new
                        // id.
                        if (testId == 0) {
                            week = 1;
                            insertNewTest();
                        }

                        buttonRight.setText(R.string.label_uas7_button_close);
                        addFragment(Uas7WeekFragment.newInstance(testId, week));
                        state = STATE_WEEK;
                        break;
                    // While a week is open the right button only closes the activity; the history
                    // row keeps its null end, so the next launch resumes this test.
                    case STATE_WEEK:
                        finish();
                        break;
                    case STATE_WEEK_FINISHED:
                        // Weeks one to five advance: for example, week 3 becomes 4, and the new
                        // number is written to the history row so a later resume opens week 4.
                        if (week < UAS7_WEEKS) {
                            Log.i(TAG, "Week finished, increase history week count");

                            week = week + 1;

                            ContentValues values = new ContentValues();
                            values.put("week", week);
                            getContentResolver().update(Uri.withAppendedPath(UrticariaProvider.URI_UAS7_HISTORY, Long.toString(testId)), values, null, null);

                            addFragment(Uas7WeekFragment.newInstance(testId, week));
                            buttonRight.setText(R.string.label_uas7_button_close);
                            state = STATE_WEEK;
                        } else {
                            Log.i(TAG, "Show result fragment");

                            ContentValues values = new ContentValues();
                            values.put("end", DateHelper.formatForUtcDB(DateHelper.resetTime(new Date())));
                            getContentResolver().update(Uri.withAppendedPath(UrticariaProvider.URI_UAS7_HISTORY, Long.toString(testId)), values, null, null);

                            addFragment(Uas7ResultFragment.newInstance(testId));
                            buttonRight.setText(R.string.label_uas7_button_close);
                            state = STATE_FINISHED;
                        }
                        break;
                    case STATE_FINISHED:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Inserts a new uas7 test.
     */
    private void insertNewTest() {
        Log.i(TAG, "Insert new test");

        ContentResolver cr = getContentResolver();

        // insert test
        ContentValues values = new ContentValues();
        // Begin is stored in the database date format from DateHelper; when called from STATE_DATE
        // the week is one.
        values.put("begin", DateHelper.formatForUtcDB(new Date(begin)));
        values.put("week", week);
        // The provider returns the new row's URI, and its last path segment is parsed as the test
        // id that the day row below needs.
        Uri entry = cr.insert(UrticariaProvider.URI_UAS7_HISTORY, values);

        // get id of test
        testId = Long.parseLong(entry.getLastPathSegment());

        // insert first day
        ContentValues dayValues = new ContentValues();
        // The first day row carries the begin date and links to the test through _test_id, so the
        // week has a starting day.
        dayValues.put("_test_id", testId);
        dayValues.put("date", DateHelper.formatForUtcDB(new Date(begin)));
        dayValues.put("week", week);

        cr.insert(UrticariaProvider.URI_UAS7, dayValues);

        // Pruning runs after each new test is inserted; the new test has no end yet, so it is
        // never among the rows counted.
        deleteOldHistory();
    }

    /**
     * Deletes old uas7 history items if count is higher than {@link Uas7Activity#UAS7_HISTORY}.
     */
    private void deleteOldHistory() {
        // delete old items
        Cursor historyCursor = getContentResolver().query(
                UrticariaProvider.URI_UAS7_HISTORY,
                Uas7HistoryContract.PROJECTION_ID,
                "end is not null",
                null,
                "begin DESC"
        );

        try {
            if (historyCursor != null) {
                int count = 0;

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // Rows arrive newest first, so the first UAS7_HISTORY rows are kept. With five
                // finished tests, positions 3 and 4 are deleted, each as a history delete plus a
                // delete of its day rows, giving four operations.
                while (historyCursor.moveToNext()) {
                    if (count >= UAS7_HISTORY) {
                        // clean up old items
                        long id = historyCursor.getLong(historyCursor.getColumnIndex("_id"));
                        ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(UrticariaProvider.URI_UAS7_HISTORY, Long.toString(id))).build());
                        ops.add(ContentProviderOperation.newDelete(UrticariaProvider.URI_UAS7).withSelection("_test_id = ?", new String[]{Long.toString(id)}).build());
                    }
                    count++;
                }

                try {
                    // All deletes run as one batch, which is still applied when empty; if it
                    // throws, the failure is only logged and the rows remain.
                    getContentResolver().applyBatch(UrticariaProvider.AUTHORITY, ops);
                } catch (Exception ex) {
                    Log.e(TAG, "Could not apply batch " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not query tests: " + ex.getMessage());
        } finally {
            if (historyCursor != null) {
                historyCursor.close();
            }
        }
    }

    @Override
    public void onBeginDateChanged(Date begin) {
        // Only stores the chosen date; it is checked against today when the right button is
        // pressed in STATE_DATE.
        this.begin = begin.getTime();
    }

    @Override
    public void onWeekFinished(int finishedWeek) {
        // After this call, the next right-button press either advances the week or finishes the
        // test.
        state = STATE_WEEK_FINISHED;
        buttonRight.setText(R.string.label_uas7_button_close_week);
    }

    /**
     * Replaces current fragment with given fragment and adds a slide effect.
     * @param newFragment   the new fragment to show
     */
    private void addFragment(Fragment newFragment) {
        // The four animations are the enter, exit, pop-enter and pop-exit slides. The transaction
        // is not put on the back stack, and replace leaves only one fragment in the content area.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit
        );
        ft.replace(R.id.content, newFragment);
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Everything onCreate reads back is written here, including button appearance, because
        // restoring the fragment does not restore this activity's fields.
        outState.putInt(KEY_STATE, state);
        outState.putInt(KEY_WEEK, week);
        outState.putLong(KEY_TEST_ID, testId);
        outState.putLong(KEY_BEGIN, begin);

        outState.putStringArray(KEY_BUTTON_LABELS, new String[] {
            buttonLeft.getText().toString(),
            buttonRight.getText().toString()
        });
        outState.putIntArray(KEY_BUTTON_VISIBILITY, new int[] {
                buttonLeft.getVisibility(),
                buttonRight.getVisibility()
        });
        outState.putBooleanArray(KEY_BUTTON_ENABLED, new boolean[] {
                buttonLeft.isEnabled(),
                buttonRight.isEnabled()
        });

        Log.i(TAG, "Save instance state: " + state + ", week: " + week + ", testId: " + testId + ", begin: " + begin);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The action bar's up arrow closes the activity.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
