/*
 * Shows and edits one week of a UAS7 score diary as a table with one row per day, reading and
 * writing the days through the UAS7 content provider by test id and week number. onCreateView
 * loads the week's days in date order. addTableRow turns each day into a row that shows entered
 * scores as text and missing (negative) scores as buttons that open a choice dialog. Each choice
 * is saved through updateEntry; checkIfComplete then inspects the last row and either inserts the
 * next day or closes the week with a totals row, the next week's first day and a listener call.
 * The shared date field must hold the newest day's date before addTableRow runs.
 */
package at.selroria.urtikaria.fragments.uas7;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.uas7.Uas7Activity;
import at.selroria.urtikaria.db.contracts.Uas7Contract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Arguments come only from newInstance; the fragment re-reads them from getArguments() wherever it
 * needs the test id, week or read-only flag.
 */
public class Uas7WeekFragment extends Fragment {
    private static final String TAG = Uas7WeekFragment.class.getSimpleName();
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_WEEK = "week";
    private static final String KEY_READ_ONLY = "readOnly";

    private TableLayout table;
    private ScrollView scrollView;
    /**
     * Totals row appended after the last day; null until the week is complete, and
     * updateResultTableRow does nothing while it is null.
     */
    private TableRow result;
    /**
     * Set in onAttach only when the host activity implements the listener, so it may stay null.
     */
    private OnUas7WeekFinishedListener callback;
    /**
     * Date of the most recently added day row; addTableRow prints it, the button handlers compare
     * it with today, and checkIfComplete advances it by one day before inserting the next row.
     */
    private Date date;
    /**
     * Made visible when the newest day lies after DateHelper.resetTime(new Date()), that is, when
     * there is no day left to fill in yet.
     */
    private View bubble;

    /**
     * Keeping the values in the argument Bundle lets Android restore them when it recreates the
     * fragment.
     */
    public static Uas7WeekFragment newInstance(long testId, int week, boolean readOnly) {
        Uas7WeekFragment f = new Uas7WeekFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_TEST_ID, testId);
        args.putInt(KEY_WEEK, week);
        args.putBoolean(KEY_READ_ONLY, readOnly);
        f.setArguments(args);

        return f;
    }

    /**
     * Same as the three-argument factory with editing enabled.
     */
    public static Uas7WeekFragment newInstance(long testId, int week) {
        return newInstance(testId, week, false);
    }

    /**
     * Builds the table from the stored days, appends the totals row if the week is already
     * complete, and otherwise may show the bubble.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uas7_week, container, false);

        long testId = getArguments().getLong(KEY_TEST_ID);
        int week = getArguments().getInt(KEY_WEEK);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.label_uas7_week_title, week));

        bubble = v.findViewById(R.id.bubble);
        table = (TableLayout) v.findViewById(R.id.table);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        // A result row of an earlier view is not in this table.
        result = null;

        // Same query as updateResultTableRow; "date ASC" puts the newest day last, which
        // checkIfComplete relies on when it reads the last table child.
        Cursor c = getActivity().getContentResolver().query(UrticariaProvider.URI_UAS7,
                Uas7Contract.PROJECTION, "_test_id = ? AND week = ?", new String[] {Long.toString(testId),
                        Integer.toString(week)}, "date ASC");
        try {
            if (c != null) {
                // Starting at -1 means "no score"; after the loop these hold only the last day's
                // values, so the check below looks at the last day plus the row count.
                int wheals = -1;
                int pruritus = -1;
                long id;
                while (c.moveToNext()) {
                    id = c.getLong(c.getColumnIndex("_id"));
                    date = DateHelper.parseUtcFromDB(c, "date");
                    wheals = c.getInt(c.getColumnIndex("wheals"));
                    pruritus = c.getInt(c.getColumnIndex("pruritus"));
                    addTableRow(inflater, id, wheals, pruritus);
                }
                // Example: with UAS7_DAYS rows and the last day scored (say wheals 2, pruritus 1),
                // the totals row is added; a last day still at -1 leaves the week open.
                if (c.getCount() == Uas7Activity.UAS7_DAYS && wheals != -1 && pruritus != -1) {
                    if (result == null) {
                        result = (TableRow) inflater.inflate(R.layout.table_row_uas7_result, null);
                        table.addView(result);
                        updateResultTableRow();
                    }
                } else {
                    // Reads date as set by the last loop pass, i.e. the newest day.
                    if (date.after(DateHelper.resetTime(new Date()))) {
                        bubble.setVisibility(View.VISIBLE);
                    }
                }
                // Scroll is posted so it runs after the added rows are laid out.
                scrollToBottom();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not load uas7 test :" + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return v;
    }

    /**
     * Expects the date field to already hold this day's date, because the row label is taken from
     * it rather than from a parameter.
     */
    private void addTableRow(LayoutInflater inflater, final long id, int wheals, int pruritus) {
        Log.i(TAG, "add row " + id + " with date: " + DateHelper.formatForUas7(date) + ", wheals:"
                + wheals + ", pruritus:" + pruritus);
        final boolean readOnly = getArguments().getBoolean(KEY_READ_ONLY);

        View row = inflater.inflate(R.layout.table_row_uas7, null);

        final TextView whealsText = (TextView) row.findViewById(R.id.wheals);
        final TextView pruritusText = (TextView) row.findViewById(R.id.pruritus);
        final Button whealsButton = (Button) row.findViewById(R.id.buttonWheals);
        final Button pruritusButton = (Button) row.findViewById(R.id.buttonPruritus);

        // A negative score (-1 for a freshly inserted day) shows the button instead of the text;
        // zero or more shows the number.
        if (wheals >= 0) {
            Log.i(TAG, "Show wheals text");
            whealsText.setText(Integer.toString(wheals));
            whealsButton.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "Show wheals spinner");
            whealsText.setVisibility(View.GONE);
        }

        if (pruritus >= 0) {
            Log.i(TAG, "Show pruritus text");
            pruritusText.setText(Integer.toString(pruritus));
            pruritusButton.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "Show pruritus spinner");
            pruritusText.setVisibility(View.GONE);
        }

        // In read-only mode no listeners are attached, so neither text nor buttons react to taps.
        if (!readOnly) {

            // Tapping an entered score lets it be changed at any time; unlike the buttons there is
            // no date check and no completeness check, only a save and a totals refresh.
            whealsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "Show wheals dialog");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.Theme_Urticaria_AlertDialog);
                    builder.setTitle(R.string.label_uas7_wheals_title);
                    builder.setItems(R.array.label_uas7_wheals_values,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen item's position is stored as the score, so the
                                    // first entry in the array means 0, the third means 2.
                                    updateEntry(id, "wheals", which);
                                    whealsText.setText(Integer.toString(which));
                                    updateResultTableRow();
                                }
                            });
                    builder.create().show();
                }
            });

            pruritusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "Show pruritus dialog");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.Theme_Urticaria_AlertDialog);
                    builder.setTitle(R.string.label_uas7_pruritus_title);
                    builder.setItems(R.array.label_uas7_pruritus_values,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateEntry(id, "pruritus", which);
                                    pruritusText.setText(Integer.toString(which));
                                    updateResultTableRow();
                                }
                            });
                    builder.create().show();
                }
            });


            // The buttons exist only for unscored values; choosing one swaps the button for the
            // text and may advance the diary.
            whealsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the shared date field (newest day), not this row's own date; a
                    // future day silently ignores the tap.
                    if (date.after(DateHelper.resetTime(new Date()))) {
                        return;
                    }
                    Log.i(TAG, "Show wheals dialog");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.Theme_Urticaria_AlertDialog);
                    builder.setTitle(R.string.label_uas7_wheals_title);
                    builder.setItems(R.array.label_uas7_wheals_values,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "Wheals selected: " + which);
                                    updateEntry(id, "wheals", which);
                                    whealsButton.setVisibility(View.GONE);
                                    whealsText.setVisibility(View.VISIBLE);
                                    whealsText.setText(Integer.toString(which));
                                    // Runs before the totals refresh because checkIfComplete may
                                    // create the totals row, which the next call then fills.
                                    checkIfComplete();
                                    updateResultTableRow();
                                }
                            });
                    builder.create().show();
                }
            });

            pruritusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (date.after(DateHelper.resetTime(new Date()))) {
                        return;
                    }
                    Log.i(TAG, "Show pruritus dialog");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.Theme_Urticaria_AlertDialog);
                    builder.setTitle(R.string.label_uas7_pruritus_title);
                    builder.setItems(R.array.label_uas7_pruritus_values,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i(TAG, "Pruritus selected: " + which);
                                    updateEntry(id, "pruritus", which);
                                    pruritusButton.setVisibility(View.GONE);
                                    pruritusText.setVisibility(View.VISIBLE);
                                    pruritusText.setText(Integer.toString(which));
                                    checkIfComplete();
                                    updateResultTableRow();
                                }
                            });
                    builder.create().show();
                }
            });
        }

        TextView dateText = (TextView) row.findViewById(R.id.date);
        dateText.setText(DateHelper.formatForUas7(date));

        table.addView(row);
        scrollToBottom();
    }

    /**
     * View.post defers fullScroll until the queued layout of newly added rows has happened.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Recomputes the week's totals from the database instead of the table, so values just saved
     * through updateEntry are included.
     */
    private void updateResultTableRow() {
        if (result != null) {
            Bundle args = getArguments();
            long testId = args.getLong(KEY_TEST_ID);
            int week = args.getInt(KEY_WEEK);

            Cursor c = getActivity().getContentResolver().query(UrticariaProvider.URI_UAS7,
                    Uas7Contract.PROJECTION, "_test_id = ? AND week = ?", new String[] {Long.toString(testId),
                            Integer.toString(week)}, "date ASC");

            // Example: seven days each with wheals 2 and pruritus 1 give 14, 7 and a total of 21.
            int totalWheals = 0;
            int totalPruritus = 0;

            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        totalWheals += c.getInt(c.getColumnIndex("wheals"));
                        totalPruritus += c.getInt(c.getColumnIndex("pruritus"));
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Could not load uas7 test :" + ex.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            TextView textTitle = (TextView) result.findViewById(R.id.week);
            textTitle.setText(getString(R.string.label_uas7_result_week, week));

            TextView textWheals = (TextView) result.findViewById(R.id.wheals);
            textWheals.setText(Integer.toString(totalWheals));

            TextView textPruritus = (TextView) result.findViewById(R.id.pruritus);
            textPruritus.setText(Integer.toString(totalPruritus));

            TextView textTotal = (TextView) result.findViewById(R.id.total);
            textTotal.setText(Integer.toString(totalWheals + totalPruritus));
        }
    }

    /**
     * Acts only on the last table child; once both of its scores are entered it advances date by
     * one day and either adds another day or closes the week.
     */
    private void checkIfComplete() {
        Log.i(TAG, "Check if complete");
        int count = table.getChildCount();
        TableRow row = (TableRow) table.getChildAt(count - 1);
        Button whealButton = (Button) row.findViewById(R.id.buttonWheals);
        Button pruritusButton = (Button) row.findViewById(R.id.buttonPruritus);

        // The null check skips the rest when the last child lacks both button ids, e.g. when it is
        // the totals row.
        if (whealButton != null && pruritusButton != null) {
            Log.i(TAG, "Wheals visible: " + whealButton.getVisibility() + "; pruritus visible: "
                    + pruritusButton.getVisibility());

            // GONE on both buttons is how the row records that both scores were chosen.
            if (whealButton.getVisibility() == View.GONE && pruritusButton.getVisibility() == View.GONE) {
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                date = cal.getTime();

                long testId = getArguments().getLong(KEY_TEST_ID);
                int week = getArguments().getInt(KEY_WEEK);
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                // count is taken before any row is added here: with 7 children a new day is
                // inserted (giving 8), with 8 or more the week is closed.
                if (count <= 7) {
                    Log.i(TAG, "Insert new day only");

                    // Add new entry in database and table
                    ContentValues v = new ContentValues();
                    v.put("_test_id", testId);
                    v.put("week", week);
                    v.put("date", DateHelper.formatForUtcDB(date));
                    // The new row id is parsed from the last path segment of the returned URI and
                    // passed to addTableRow with -1 scores, so the new day starts with both
                    // buttons.
                    Uri uri = getActivity().getContentResolver().insert(UrticariaProvider.URI_UAS7, v);
                    addTableRow(inflater, Long.parseLong(uri.getLastPathSegment()), -1, -1);

                    // If the newly added day is in the future, the bubble is shown and its buttons
                    // will ignore taps until that day.
                    if (date.after(DateHelper.resetTime(new Date()))) {
                        bubble.setVisibility(View.VISIBLE);
                        scrollToBottom();
                    }
                } else {
                    // The null check keeps a repeated completion from appending a second totals
                    // row.
                    if (result == null) {
                        // add final result row
                        result = (TableRow) inflater.inflate(R.layout.table_row_uas7_result, null);
                        table.addView(result);
                        updateResultTableRow();
                        scrollToBottom();
                    }

                    // The next week's first day gets the already advanced date and is written only
                    // to the database, not to this table.
                    if (week < Uas7Activity.UAS7_WEEKS) {
                        Log.i(TAG, "Add week " + (week + 1));
                        // create the first day of the next week
                        ContentValues values = new ContentValues();
                        values.put("_test_id", testId);
                        values.put("week", week + 1);
                        values.put("date", DateHelper.formatForUtcDB(date));
                        getActivity().getContentResolver().insert(UrticariaProvider.URI_UAS7, values);
                    }

                    // Called for every completed week, including the last one, when a listener is
                    // attached.
                    if (callback != null) {
                        callback.onWeekFinished(week);
                    }
                }
            }
        }
    }

    /**
     * Writes a single column of one diary row, addressed by appending its id to the UAS7 URI.
     */
    private void updateEntry(long id, String field, int value) {
        ContentValues v = new ContentValues();
        v.put(field, value);
        getActivity().getContentResolver().update(
                Uri.withAppendedPath(UrticariaProvider.URI_UAS7, Long.toString(id)), v, null, null);
    }

    /**
     * Uses the cast to detect whether the activity wants week-finished events; a
     * ClassCastException just leaves callback null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnUas7WeekFinishedListener) activity;
        } catch (ClassCastException ex) {
            // no callback defined
        }
    }

    /**
     * Receives the number of the week that checkIfComplete has just closed.
     */
    public interface OnUas7WeekFinishedListener {
        void onWeekFinished(int week);
    }
}
