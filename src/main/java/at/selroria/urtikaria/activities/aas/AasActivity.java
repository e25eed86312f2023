/*
 * Guides the user through a four-week daily questionnaire with one entry for each of seven days a
 * week, run as a state machine driven by two buttons. The state field decides what each click
 * does, which fragment replaces the content area and what labels the buttons get next. On a fresh
 * start the activity looks for a history row without an end and resumes that test at its overview;
 * otherwise it shows the introduction. Each finished day first creates or updates the test's
 * history row, then inserts a day row linked to it through _test_id. The fragments report the
 * begin date, timescale and answers back through listener callbacks, which store them in fields
 * and unlock the right button.
 */
package at.selroria.urtikaria.activities.aas;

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
import android.widget.Toast;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.AasHistoryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.BeginDateFragment;
import at.selroria.urtikaria.fragments.aas.AasDayOverviewFragment;
import at.selroria.urtikaria.fragments.aas.AasInfoFragment;
import at.selroria.urtikaria.fragments.aas.AasQuestionFragment;
import at.selroria.urtikaria.fragments.aas.AasResultFragment;
import at.selroria.urtikaria.fragments.aas.AasTimescaleFragment;
import at.selroria.urtikaria.fragments.aas.AasWeekOverviewFragment;
import at.selroria.urtikaria.fragments.info.InfoFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements the three fragment listener interfaces so that the date, timescale and question
 * fragments can push the user's input into this activity's fields.
 */
public class AasActivity extends AppCompatActivity implements BeginDateFragment.OnBeginDateListener,
        AasTimescaleFragment.OnAasTimescaleChangeListener,
        AasQuestionFragment.OnAasAnswerListener {

    /* Our number of aas we want to save in the history. */
    public static final int AAS_HISTORY = 3;

    /* Our number of weeks of aas. */
    public static final int AAS_WEEKS = 4;

    /* Our number of days in one week of aas. */
    public static final int AAS_DAYS = 7;

    /* Our number of questions of aas day. */
    public static final int AAS_QUESTIONS = 4;

    /* Tags */
    private static final String TAG = AasActivity.class.getName();

    /**
     * Bundle keys used by onSaveInstanceState; each value written there is read back under the
     * same key in onCreate when the activity is recreated.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_DAY = "day";
    private static final String KEY_WEEK = "week";
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_BEGIN = "begin";
    private static final String KEY_SWELLING = "swelling";
    private static final String KEY_TIMESCALE = "timescale";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_ANSWERS = "answers";
    /**
     * The three button keys hold two-element arrays, with index 0 for the left button and index 1
     * for the right one.
     */
    private static final String KEY_BUTTON_LABELS = "buttonLabels";
    private static final String KEY_BUTTON_VISIBILITY = "buttonVisibility";
    private static final String KEY_BUTTON_ENABLED = "buttonEnabled";

    /* The buttons to be displayed from this activity. */
    private Button buttonLeft, buttonRight;

    /**
     * Current step of the flow, one of the STATE_ constants below; both click listeners and the
     * back handling switch on it.
     */
    private int state;

    /**
     * day runs from 1 to AAS_DAYS and week from 1 to AAS_WEEKS; after finishDay they name the day
     * just stored, and the overview states advance them before calling newDay.
     */
    private int day;
    private int week;
    /**
     * Row id of the history entry for the running test; 0 means no row exists yet, so finishDay
     * inserts one on the first completed day and updates it after that.
     */
    private long testId;
    /**
     * Start date in epoch milliseconds with the time of day reset; setDateForEntry computes every
     * entry's date from it.
     */
    private long begin;
    /**
     * swelling, timescale and answers describe the day being entered and reach the database only
     * in finishDay; timescale and answers are written only when swelling is true.
     */
    private boolean swelling;
    private int timescale;
    /**
     * Index, from 0 to AAS_QUESTIONS - 1, of the question currently shown.
     */
    private int question = 0;
    /**
     * One slot per question, -1 until onQuestionAnswered stores the chosen answer; the length
     * matches AAS_QUESTIONS.
     */
    private int[] answers = new int[]{-1, -1, -1, -1};

    /**
     * Values for state: OVERVIEW and INFO lead to DATE; DATE, SWELLING, TIMESCALE and QUESTIONS
     * enter one day; OVERVIEW_DAY and OVERVIEW_WEEK show stored results and advance the day or
     * week; FINISHED shows the result.
     */
    private final int STATE_OVERVIEW = 0;
    private final int STATE_INFO = 1;
    private final int STATE_DATE = 2;
    private final int STATE_SWELLING = 3;
    private final int STATE_TIMESCALE = 4;
    private final int STATE_QUESTIONS = 5;
    private final int STATE_OVERVIEW_DAY = 6;
    private final int STATE_OVERVIEW_WEEK = 7;
    private final int STATE_FINISHED = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);
        getSupportActionBar().setTitle(R.string.title_aas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonLeft = (Button) findViewById(R.id.buttonLeft);
        buttonLeft.setVisibility(View.GONE);
        buttonRight = (Button) findViewById(R.id.buttonRight);

        // The content fragment is added here only on a first start, because after recreation the
        // fragment manager restores the shown fragment itself and adding another would stack a
        // duplicate.
        if(savedInstanceState == null) {
            //load unfinished test
            String selection = "end is null";
            // A test counts as unfinished while its end column is null; sorting by begin
            // descending makes moveToFirst pick the newest such test.
            String order = "begin DESC";

            Cursor c = getContentResolver().query(UrticariaProvider.URI_AAS_HISTORY, AasHistoryContract.PROJECTION, selection, null, order);

            try {
                if (c != null && c.moveToFirst()) {
                    Log.i(TAG, "Unfinished test found");

                    // The stored week and day are those of the last completed entry, so the
                    // branches below decide what comes after them.
                    this.testId = c.getLong(c.getColumnIndex("_id"));
                    this.begin = DateHelper.parseUtcFromDB(c, "begin").getTime();
                    this.week = c.getInt(c.getColumnIndex("week"));
                    this.day = c.getInt(c.getColumnIndex("day"));

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    buttonLeft.setVisibility(View.GONE);

                    // This is the same choice that finishDay and the overview clicks make: within
                    // a week show the day overview, after day 7 show the week overview, and after
                    // week 4 show the result.
                    if (day < AAS_DAYS) {
                        ft.add(R.id.content, AasDayOverviewFragment.newInstance(testId, week, day)).commit();

                        // cal is the date of the last stored entry. If that date is today or
                        // later, today's entry is already done and the right button closes;
                        // otherwise it offers the next day. For example, with begin three days ago
                        // and day 1 stored, the date lies before today, so the label asks for day
                        // 2.
                        Calendar cal = setDateForEntry(week, day);

                        if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                            //next entry is not due yet
                            buttonRight.setText(R.string.label_aas_button_close);
                        } else {
                            buttonRight.setText(getString(R.string.label_aas_button_begin_day, day + 1));
                        }

                        state = STATE_OVERVIEW_DAY;
                    } else {
                        if (week < AAS_WEEKS) {
                            ft.add(R.id.content, AasWeekOverviewFragment.newInstance(testId, week)).commit();

                            Calendar cal = setDateForEntry(week, day);

                            if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                                //next entry is not due yet
                                buttonRight.setText(R.string.label_aas_button_close);
                            } else {
                                buttonRight.setText(getString(R.string.label_aas_button_begin_week, week + 1));
                            }

                            state = STATE_OVERVIEW_WEEK;
                        } else {
                            // Reached only when a row without an end already holds week 4 and day
                            // 7, so the result is shown and the flow sits in STATE_FINISHED.
                            ft.add(R.id.content, AasResultFragment.newInstance(testId)).commit();
                            buttonRight.setText(R.string.label_aas_button_close);
                            state = STATE_FINISHED;
                        }
                    }
                } else {
                    // No unfinished test exists, so the introduction is shown with both the
                    // explanation button and the start button.
                    this.state = STATE_OVERVIEW;
                    Fragment fragment = InfoFragment.newInstance(getString(R.string.label_aas_info_title), getString(R.string.label_aas_info_text));

                    getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();

                    buttonLeft.setText(R.string.label_aas_button_explanation);
                    buttonLeft.setVisibility(View.VISIBLE);
                    buttonRight.setText(R.string.label_aas_button_start);
                }
            } catch (Exception ex) {
                // Any failure while reading the cursor is only logged; state then keeps its
                // default 0, which is STATE_OVERVIEW.
                Log.e(TAG, "Could not query unfinished aas tests: " + ex.getMessage());
            } finally {
                // Closes the cursor on every path, including after an exception.
                if (c != null) {
                    c.close();
                }
            }
        }else{
            //restore
            this.state = savedInstanceState.getInt(KEY_STATE);
            // Restores the fields in the order onSaveInstanceState wrote them; the answers array
            // comes back with the values entered so far.
            this.day = savedInstanceState.getInt(KEY_DAY);
            this.week = savedInstanceState.getInt(KEY_WEEK);
            this.testId = savedInstanceState.getLong(KEY_TEST_ID);
            this.begin = savedInstanceState.getLong(KEY_BEGIN);
            this.swelling = savedInstanceState.getBoolean(KEY_SWELLING);
            this.timescale = savedInstanceState.getInt(KEY_TIMESCALE);
            this.question = savedInstanceState.getInt(KEY_QUESTION);
            this.answers = savedInstanceState.getIntArray(KEY_ANSWERS);

            // The button arrays are always written by onSaveInstanceState, so they exist whenever
            // savedInstanceState is non-null.
            String[] buttonLabels = savedInstanceState.getStringArray(KEY_BUTTON_LABELS);
            int[] buttonVisibility = savedInstanceState.getIntArray(KEY_BUTTON_VISIBILITY);
            boolean[] buttonEnabled = savedInstanceState.getBooleanArray(KEY_BUTTON_ENABLED);

            buttonLeft.setText(buttonLabels[0]);
            buttonLeft.setVisibility(buttonVisibility[0]);
            buttonLeft.setEnabled(buttonEnabled[0]);

            buttonRight.setText(buttonLabels[1]);
            buttonRight.setVisibility(buttonVisibility[1]);
            buttonRight.setEnabled(buttonEnabled[1]);
        }

        // The left button is acted on in only two states: the explanation in STATE_OVERVIEW and
        // the yes answer to the swelling question. In every other state it is hidden or ignored.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case STATE_OVERVIEW:
                        //begin explanation
                        Log.i(TAG, "Show explanation fragment");
                        buttonLeft.setVisibility(View.GONE);

                        addFragment(AasInfoFragment.newInstance());

                        state = STATE_INFO;
                        break;
                    case STATE_SWELLING:
                        //swelling occurred, ask for the timescale
                        swelling = true;
                        buttonLeft.setVisibility(View.GONE);
                        // The right button stays disabled until onTimescaleChanged reports a value
                        // above zero.
                        buttonRight.setEnabled(false);
                        buttonRight.setText(R.string.label_aas_button_question3);
                        addFragment(AasTimescaleFragment.newInstance());

                        state = STATE_TIMESCALE;
                        break;
                }
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button drives the main forward path; each case sets the next fragment,
                // the button labels and the new state together.
                switch (state) {
                    case STATE_OVERVIEW:
                    case STATE_INFO:
                        //open calendar for begin
                        Log.i(TAG, "Show date fragment");
                        buttonLeft.setVisibility(View.GONE);
                        buttonRight.setText(R.string.label_aas_button_enter_values);

                        // begin starts at today's midnight, so confirming without touching the
                        // calendar uses today; onBeginDateChanged overwrites it when the user
                        // picks another date.
                        Date now = DateHelper.resetTime(new Date());
                        begin = now.getTime();

                        addFragment(BeginDateFragment.newInstance(now, getString(R.string.label_aas_choose_date)));
                        state = STATE_DATE;
                        break;
                    case STATE_DATE:
                        // Both dates have their time reset, so today passes and only a later
                        // calendar day is refused with a toast, which leaves the state at
                        // STATE_DATE.
                        if (DateHelper.resetTime(new Date(begin)).after(DateHelper.resetTime(new Date()))) {
                            Toast.makeText(AasActivity.this, R.string.label_toast_future_date_not_allowed, Toast.LENGTH_SHORT).show();
                        } else {
                            // A new test always starts at week 1, day 1; with testId still 0, the
                            // first finishDay inserts the history row.
                            week = 1;
                            day = 1;
                            newDay();
                        }
                        break;
                    case STATE_SWELLING:
                        //finish day with no swelling
                        buttonLeft.setVisibility(View.GONE);
                        // Without swelling, the day is stored with no timescale or answers.
                        swelling = false;
                        finishDay();
                        break;
                    case STATE_TIMESCALE:
                        //show the first question
                        question = 0;
                        buttonRight.setText(getResources().getStringArray(R.array.label_aas_button_questions)[question]);
                        buttonRight.setEnabled(false);

                        addFragment(AasQuestionFragment.newInstance(
                                question,
                                getResources().getStringArray(R.array.label_aas_question_titles)[question],
                                getResources().getStringArray(R.array.label_aas_questions)[question],
                                getResources().getStringArray(R.array.label_aas_answers1)));

                        state = STATE_QUESTIONS;
                        break;
                    case STATE_QUESTIONS:
                        //show the next question or finish the day after the last one
                        question++;

                        if (question < AasActivity.AAS_QUESTIONS) {
                            buttonRight.setEnabled(false);

                            // For questions 1 and 2 the button shows the label of the following
                            // question; for the last question it is labelled as closing the
                            // current day.
                            if (question < AasActivity.AAS_QUESTIONS - 1) {
                                buttonRight.setText(getResources().getStringArray(R.array.label_aas_button_questions)[question]);
                            } else {
                                buttonRight.setText(getString(R.string.label_aas_button_close_day, day));
                            }

                            int answerArrayId;

                            // Question indexes 1 to 3 each have their own answer list; index 0 is
                            // shown from STATE_TIMESCALE, so the default maps it to the first
                            // list.
                            switch (question) {
                                case 1:
                                    answerArrayId = R.array.label_aas_answers2;
                                    break;
                                case 2:
                                    answerArrayId = R.array.label_aas_answers3;
                                    break;
                                case 3:
                                    answerArrayId = R.array.label_aas_answers4;
                                    break;
                                default:
                                    answerArrayId = R.array.label_aas_answers1;
                                    break;
                            }

                            addFragment(AasQuestionFragment.newInstance(
                                    question,
                                    getResources().getStringArray(R.array.label_aas_question_titles)[question],
                                    getResources().getStringArray(R.array.label_aas_questions)[question],
                                    getResources().getStringArray(answerArrayId)));
                        } else {
                            finishDay();
                        }
                        break;
                    case STATE_OVERVIEW_DAY:
                        // Within a week, the next day is opened only once it is due; otherwise the
                        // activity closes, and the unfinished test is resumed on the next start.
                        if (day < AAS_DAYS) {
                            // Example: with begin on the 1st and week 1 day 2 stored, cal is the
                            // 2nd. On the 2nd itself it is not before today, so finish() runs; on
                            // the 3rd, day becomes 3.
                            Calendar cal = setDateForEntry(week, day);

                            if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                                //next entry is not due yet
                                finish();
                                break;
                            }

                            day++;
                            newDay();
                        } else {
                            // After the seventh day the week overview appears, and the label is
                            // chosen the same way as in onCreate's resume path; after the last
                            // week it leads to the total overview.
                            if (week < AAS_WEEKS) {
                                Calendar cal = setDateForEntry(week, day);

                                if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                                    //next entry is not due yet
                                    buttonRight.setText(R.string.label_aas_button_close);
                                } else {
                                    buttonRight.setText(getString(R.string.label_aas_button_begin_week, week + 1));
                                }
                            } else {
                                buttonRight.setText(R.string.label_aas_button_overview_total);
                            }

                            addFragment(AasWeekOverviewFragment.newInstance(testId, week));
                            state = STATE_OVERVIEW_WEEK;
                        }
                        break;
                    case STATE_OVERVIEW_WEEK:
                        // From the week overview, the next week starts at day 1 once it is due;
                        // after the fourth week the result is shown instead. Here day is 7, so cal
                        // is the last day of the finished week.
                        if (week < AAS_WEEKS) {
                            Calendar cal = setDateForEntry(week, day);

                            if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                                //next entry is not due yet
                                finish();
                                break;
                            }

                            day = 1;
                            week++;
                            newDay();
                        } else {
                            addFragment(AasResultFragment.newInstance(testId));
                            buttonRight.setText(R.string.label_aas_button_close);
                            state = STATE_FINISHED;
                        }
                        break;
                    case STATE_FINISHED:
                        // The final state only closes the activity.
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Adds a new day a begin tracking it.
     * Sets state to STATE_SWELLING.
     */
    private void newDay(){
        Log.i(TAG, "Start new day: " + day + " of week: " + week);
        // The left button becomes yes and the right button no, so the swelling question is
        // answered by the two STATE_SWELLING cases.
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setText(R.string.label_yes);
        buttonRight.setText(R.string.label_no);

        addFragment(InfoFragment.newInstance(getString(R.string.label_aas_swelling_title), getString(R.string.label_aas_swelling_text)));
        this.state = STATE_SWELLING;
    }

    /**
     * Finishes the day.
     * Goes back to State_Overview_Day.
     */
    private void finishDay(){
        // The history row must exist before the day row, which stores testId as _test_id; on the
        // first day insertAas sets testId from the new row's URI.
        if(testId == 0) {
            insertAas();
        }else{
            updateAas();
        }

        ContentValues values = new ContentValues();
        values.put("_test_id", testId);
        // The entry date comes from begin, week and day rather than from today, so a day entered
        // late is still stored under its own date.
        Calendar cal = setDateForEntry(week, day);
        values.put("date", DateHelper.formatForUtcDB(DateHelper.resetTime(cal.getTime())));
        values.put("day", day);
        values.put("week", week);
        values.put("swelling", swelling);

        // Without swelling, only the date, position and flag are stored in the day row.
        if (swelling) {
            values.put("timescale", timescale);
            values.put("question1", answers[0]);
            values.put("question2", answers[1]);
            values.put("question3", answers[2]);
            values.put("question4", answers[3]);
        }

        getContentResolver().insert(UrticariaProvider.URI_AAS, values);

        // Shows the day just stored; the left button is hidden because the overview offers only
        // one action.
        addFragment(AasDayOverviewFragment.newInstance(testId, week, day));
        buttonLeft.setVisibility(View.GONE);

        // day here is the day just saved: before day 7 the button offers the next day, or closes
        // if that day is not due yet; after day 7 it leads to the week overview.
        if (day < AAS_DAYS) {
            if (!cal.getTime().before(DateHelper.resetTime(new Date()))) {
                //next entry is not due yet
                buttonRight.setText(R.string.label_aas_button_close);
            } else {
                buttonRight.setText(getString(R.string.label_aas_button_begin_day, day + 1));
            }
        } else {
            buttonRight.setText(getString(R.string.label_aas_button_overview_week, week));
        }

        state = STATE_OVERVIEW_DAY;
    }

    /**
     * This method sets the date for an entry of day and week.
     *
     * @param week - the number of week
     * @param day  - the number of day
     * @return - the calendar object set to the correct date
     */
    private Calendar setDateForEntry(int week, int day) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(begin);
        // Whole weeks are added first and then days, so week 2 day 3 is begin plus 7 plus 2, which
        // is 9 days; Calendar.add carries over month and year ends.
        cal.add(Calendar.WEEK_OF_YEAR, week - 1);
        cal.add(Calendar.DAY_OF_MONTH, day - 1);

        return cal;
    }

    /**
     * Adds a new Aas test to the database.
     */
    private void insertAas(){
        Log.i(TAG, "Insert new aas");

        ContentValues values = new ContentValues();
        // The history row gets begin and the current position; end is not put, so onCreate's "end
        // is null" query finds this test as unfinished.
        values.put("begin", DateHelper.formatForUtcDB(new Date(begin)));
        values.put("week", week);
        values.put("day", day);

        Uri entry = getContentResolver().insert(UrticariaProvider.URI_AAS_HISTORY, values);
        // The URI returned by the provider ends with the new row id, which becomes testId for
        // every later day row and update.
        testId = Long.parseLong(entry.getLastPathSegment());

        //delete old aas table entries
        deleteOldHistory();
    }

    /**
     * Deletes finished tests beyond the newest AAS_HISTORY ones, together with their entries.
     */
    private void deleteOldHistory() {
        // Only finished tests are candidates for deletion; ordering by begin descending puts the
        // newest first, so the first AAS_HISTORY rows are kept.
        String selection = "end is not null";
        String order = "begin DESC";

        Cursor c = getContentResolver().query(UrticariaProvider.URI_AAS_HISTORY, AasHistoryContract.PROJECTION_ID, selection, null, order);

        try {
            if (c != null) {
                int count = 0;
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // Example with five finished tests: the rows at count 0 to 2 are skipped, and the
                // rows at count 3 and 4 each get two delete operations, one for the history row
                // and one for its day rows.
                while (c.moveToNext()) {
                    if (count >= AasActivity.AAS_HISTORY) {
                        long id = c.getLong(c.getColumnIndex("_id"));

                        ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(UrticariaProvider.URI_AAS_HISTORY, Long.toString(id))).build());
                        ops.add(ContentProviderOperation.newDelete(UrticariaProvider.URI_AAS).withSelection("_test_id = ?", new String[]{Long.toString(id)}).build());
                    }

                    count++;
                }

                try {
                    // The batch runs even when it is empty; a failure is only logged and the
                    // method returns normally.
                    getContentResolver().applyBatch(UrticariaProvider.AUTHORITY, ops);
                } catch (Exception ex) {
                    Log.e(TAG, "Could not apply batch " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not query tests: " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Updates an existing test.
     */
    private void updateAas(){
        Log.i(TAG, "Update aas");

        // Saves the newly completed position so that a resumed test continues after it.
        ContentValues values = new ContentValues();
        values.put("week", week);
        values.put("day", day);

        //finish aas if all days and weeks are done
        if(week == AasActivity.AAS_WEEKS && day == AasActivity.AAS_DAYS){
            Log.i(TAG, "Finalize aas in week:" + week + " and day day");
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(begin);
            cal.add(Calendar.WEEK_OF_YEAR, week - 1);
            cal.add(Calendar.DAY_OF_YEAR, day - 1);

            values.put("end", DateHelper.formatForUtcDB(DateHelper.resetTime(cal.getTime())));
        }

        // Updates the single row addressed by testId appended to the history URI.
        getContentResolver().update(Uri.withAppendedPath(UrticariaProvider.URI_AAS_HISTORY, Long.toString(testId)), values, null, null);
    }

    /**
     * This method saves an answer for this day.
     *
     * @param question - the question number
     * @param answer   - the answer
     */
    @Override
    public void onQuestionAnswered(int question, int answer){
        // question comes from the fragment and indexes answers directly, so it must lie between 0
        // and 3; enabling the button lets the user move on.
        this.answers[question] = answer;
        buttonRight.setEnabled(true);
    }

    @Override
    public void onTimescaleChanged(int timescale) {
        this.timescale = timescale;
        // A timescale of 0 or less keeps the button disabled, so STATE_TIMESCALE cannot be left
        // without a positive value.
        buttonRight.setEnabled(timescale > 0);
    }

    @Override
    public void onBeginDateChanged(Date begin) {
        // Only stores the date; the future-date check runs when the right button is pressed in
        // STATE_DATE.
        this.begin = begin.getTime();
    }

    @Override
    public void onBackPressed(){
        // In these states a day is being entered but nothing is saved until finishDay, so leaving
        // asks for confirmation first. AasActivity.super.onBackPressed skips this override, so the
        // dialog does not appear again.
        if(state == STATE_DATE || state == STATE_SWELLING || state == STATE_TIMESCALE || state == STATE_QUESTIONS){
            new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog)
                    .setTitle(R.string.label_back_title)
                    .setMessage(R.string.label_back_text)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AasActivity.super.onBackPressed();

                        }
                    })
                    .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the content of this activity with a new fragment.
     *
     * @param newFragment - the new fragment we want to display.
     */
    private void addFragment(Fragment newFragment) {
        // No back stack entry is added, so the back key leaves the activity instead of stepping
        // back through fragments; the four animations are enter, exit, pop enter and pop exit.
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
        // Button text, visibility and enabled flags are saved because onCreate does not recompute
        // them from state after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, state);
        outState.putInt(KEY_DAY, day);
        outState.putInt(KEY_WEEK, week);
        outState.putLong(KEY_TEST_ID, testId);
        outState.putLong(KEY_BEGIN, begin);
        outState.putBoolean(KEY_SWELLING, swelling);
        outState.putInt(KEY_TIMESCALE, timescale);
        outState.putInt(KEY_QUESTION, question);
        outState.putIntArray(KEY_ANSWERS, answers);

        // Both arrays are built in left-then-right order to match how onCreate reads them back.
        outState.putStringArray(KEY_BUTTON_LABELS, new String[]{buttonLeft.getText().toString(), buttonRight.getText().toString()});
        outState.putIntArray(KEY_BUTTON_VISIBILITY, new int[]{buttonLeft.getVisibility(), buttonRight.getVisibility()});
        outState.putBooleanArray(KEY_BUTTON_ENABLED, new boolean[]{buttonLeft.isEnabled(), buttonRight.isEnabled()});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The up arrow behaves like the back key, including the confirmation during data entry,
        // and the home item always counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(state == STATE_DATE || state == STATE_SWELLING || state == STATE_TIMESCALE || state == STATE_QUESTIONS){
                    new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog)
                            .setTitle(R.string.label_back_title)
                            .setMessage(R.string.label_back_text)
                            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AasActivity.super.onBackPressed();

                                }
                            })
                            .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    super.onBackPressed();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
