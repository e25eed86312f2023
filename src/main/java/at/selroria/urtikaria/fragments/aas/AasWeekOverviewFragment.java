/*
 * Shows one week of a test's AAS answers as a grid with one column per day. onCreateView loads the
 * week's rows ordered by date into seven-slot arrays indexed by day minus one. The title comes
 * from the first row's date, and the bubble shows when the last row's date is not before
 * DateHelper.resetTime of now. The populate helpers then fill section headings, row titles and a
 * check mark per cell. A day with no stored row keeps the defaults false and 0, so it shows no
 * swelling and answer 0 checked for every question.
 */
package at.selroria.urtikaria.fragments.aas;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.AasContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

public class AasWeekOverviewFragment extends Fragment {

    private static final String TAG = AasWeekOverviewFragment.class.getSimpleName();

    public static final String KEY_TEST_ID = "testId";
    public static final String KEY_WEEK = "week";

    private Date date;

    private View bubble;

    public static AasWeekOverviewFragment newInstance(long testId, int week) {
        AasWeekOverviewFragment f = new AasWeekOverviewFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TEST_ID, testId);
        args.putInt(KEY_WEEK, week);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aas_week, container, false);

        long testId = getArguments().getLong(KEY_TEST_ID);
        int week = getArguments().getInt(KEY_WEEK);

        bubble = v.findViewById(R.id.bubble);

        TextView textTitle = (TextView) v.findViewById(R.id.title);
        // The title is set while date is null, so a date from an earlier view is dropped.
        date = null;

        Cursor c = getActivity().getContentResolver().query(UrticariaProvider.URI_AAS, AasContract.PROJECTION, "_test_id = ? AND week = ?", 
                new String[] { Long.toString(testId), Integer.toString(week) }, "date ASC");
        try {
            if (c != null) {
                // The day column must hold 1 to 7. Any other value throws inside the loop, the
                // catch logs it, and no section, title or cell is populated, because that happens
                // only after the loop.
                boolean[] swelling = new boolean[7];
                int[] timescale = new int[7];
                int[] question1 = new int[7];
                int[] question2 = new int[7];
                int[] question3 = new int[7];
                int[] question4 = new int[7];
                while (c.moveToNext()) {

                    if (date == null) {
                        date = DateHelper.parseUtcFromDB(c, "date");
                        textTitle.setText(getString(R.string.label_aas_overview_week_title, week, DateHelper.formatForAasWeekTitle(date)));
                    }
                    // This overwrites date on every row, so after the loop it holds the last row's
                    // date. For rows dated days 1 to 5 of the week, the bubble test uses day 5.
                    date = DateHelper.parseUtcFromDB(c, "date");
                    int day = c.getInt(c.getColumnIndex("day")) - 1;
                    swelling[day] = c.getInt(c.getColumnIndex("swelling")) != 0;
                    timescale[day] = c.getInt(c.getColumnIndex("timescale"));
                    question1[day] = c.getInt(c.getColumnIndex("question1"));
                    question2[day] = c.getInt(c.getColumnIndex("question2"));
                    question3[day] = c.getInt(c.getColumnIndex("question3"));
                    question4[day] = c.getInt(c.getColumnIndex("question4"));
                }
                // date stays null when the query returns no rows, so the bubble stays hidden, but
                // the grid is still filled from the default arrays.
                if (date != null) {
                    if (!date.before(DateHelper.resetTime(new Date()))) {
                        bubble.setVisibility(View.VISIBLE);
                    }
                }

                populateSection(v, R.id.section_swelling, R.string.label_aas_overview_swelling);
                populateSection(v, R.id.section_timescale, R.string.label_aas_overview_timescale);
                populateSection(v, R.id.section_question1, R.string.label_aas_overview_question1);
                populateSection(v, R.id.section_question2, R.string.label_aas_overview_question2);
                populateSection(v, R.id.section_question3, R.string.label_aas_overview_question3);
                populateSection(v, R.id.section_question4, R.string.label_aas_overview_question4);

                populateSwelling(v, swelling);

                populateTimescale(v, timescale);

                // Each id array must list the four rows in answer order, because row j is checked
                // in column i exactly when question1[i] equals j.
                populateQuestion(v, new int[] { R.id.row_question1_1, R.id.row_question1_2, R.id.row_question1_3, R.id.row_question1_4 }, R.array.label_aas_answers1, question1);
                populateQuestion(v, new int[] { R.id.row_question2_1, R.id.row_question2_2, R.id.row_question2_3, R.id.row_question2_4 }, R.array.label_aas_answers2, question2);
                populateQuestion(v, new int[] { R.id.row_question3_1, R.id.row_question3_2, R.id.row_question3_3, R.id.row_question3_4 }, R.array.label_aas_answers3, question3);
                populateQuestion(v, new int[] { R.id.row_question4_1, R.id.row_question4_2, R.id.row_question4_3, R.id.row_question4_4 }, R.array.label_aas_answers4, question4);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not load results for testId:" + testId + ": " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return v;
    }

    private void populateQuestion(View v, int[] rowIds, int answerArrayId, int[] answers) {
        TableRow[] rows = new TableRow[] { (TableRow) v.findViewById(rowIds[0]),
                (TableRow) v.findViewById(rowIds[1]),
                (TableRow) v.findViewById(rowIds[2]),
                (TableRow) v.findViewById(rowIds[3]) };
        for (int i = 0; i < 4; i++) {
            // The answer array is loaded again on each pass and must have at least four entries
            // for the four row titles.
            populateRowTitle(rows[i], getResources().getStringArray(answerArrayId)[i]);
        }
        for (int i = 0; i < answers.length; i++) {
            for (int j = 0; j < 4; j++) {
                // Example: answers[2] = 3 checks only the fourth row in the third day column and
                // hides the check in the other three rows.
                populateRow(rows[j], i, answers[i] == j);
            }
        }
    }

    private void populateTimescale(View v, int[] timescale) {
        TableRow row1 = (TableRow) v.findViewById(R.id.row_timescale1);
        TableRow row2 = (TableRow) v.findViewById(R.id.row_timescale2);
        TableRow row3 = (TableRow) v.findViewById(R.id.row_timescale3);
        populateRowTitle(row1, R.string.label_aas_timescale1);
        populateRowTitle(row2, R.string.label_aas_timescale2);
        populateRowTitle(row3, R.string.label_aas_timescale3);
        // each timescale value is a bit mask of the three time periods
        for (int i = 0; i < timescale.length; i++) {
            // Example: timescale 6 (binary 110) checks the second and third period rows for that
            // day and leaves the first unchecked.
            populateRow(row1, i, (timescale[i] & 1) != 0);
            populateRow(row2, i, (timescale[i] & 2) != 0);
            populateRow(row3, i, (timescale[i] & 4) != 0);
        }
    }

    private void populateSwelling(View v, boolean[] swelling) {
        TableRow rowYes = (TableRow) v.findViewById(R.id.row_swelling_yes);
        TableRow rowNo = (TableRow) v.findViewById(R.id.row_swelling_no);
        populateRowTitle(rowYes, R.string.label_yes);
        populateRowTitle(rowNo, R.string.label_no);
        for (int i = 0; i < swelling.length; i++) {
            populateRow(rowYes, i, swelling[i]);
            populateRow(rowNo, i, !swelling[i]);
        }
    }

    private void populateRowTitle(TableRow row, String title) {
        TextView textTitle = (TextView) row.findViewById(R.id.title);
        textTitle.setText(title);
    }

    private void populateRowTitle(TableRow row, int titleId) {
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(titleId);
    }

    private void populateRow(TableRow row, int index, boolean checked) {
        // the first cell holds the row title, day cells follow
        ViewGroup cell = (ViewGroup) row.getChildAt(index + 1);
        // The cell's first child is the check view. INVISIBLE keeps its space, so unchecked cells
        // keep the columns aligned.
        View check = cell.getChildAt(0);
        if (checked) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }

    private void populateSection(View v, int id, int titleId) {
        // The lookup is scoped to the section container by id, so every section can reuse the same
        // inner R.id.section text view.
        TextView text = (TextView) v.findViewById(id).findViewById(R.id.section);
        text.setText(titleId);
    }
}
