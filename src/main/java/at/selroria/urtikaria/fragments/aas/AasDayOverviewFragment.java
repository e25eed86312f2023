/*
 * Shows the stored AAS answers for one day of a test, picked by test id, week and day from the
 * arguments. onCreateView queries the provider, fills the title, the swelling answer, the
 * timescale periods and four answers from the first matching row, and shows the bubble view for a
 * date not before DateHelper.resetTime of now, except on day 7. When swelling is no, the table is
 * cut down instead of filling the remaining views. Any exception while reading is logged, and the
 * view filled so far is still returned.
 */
package at.selroria.urtikaria.fragments.aas;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.AasContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

public class AasDayOverviewFragment extends Fragment {

    private static final String TAG = AasDayOverviewFragment.class.getSimpleName();

    public static final String KEY_TEST_ID = "testId";
    public static final String KEY_WEEK = "week";
    public static final String KEY_DAY = "day";

    private Date date;

    private View bubble;

    public static AasDayOverviewFragment newInstance(long testId, int week, int day) {
        AasDayOverviewFragment f = new AasDayOverviewFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TEST_ID, testId);
        args.putInt(KEY_WEEK, week);
        args.putInt(KEY_DAY, day);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aas_day, container, false);

        long testId = getArguments().getLong(KEY_TEST_ID);
        int week = getArguments().getInt(KEY_WEEK);
        int day = getArguments().getInt(KEY_DAY);

        TableLayout table = (TableLayout) v.findViewById(R.id.table);

        bubble = v.findViewById(R.id.bubble);

        TextView textTitle = (TextView) v.findViewById(R.id.title);
        TextView textSwelling = (TextView) v.findViewById(R.id.swelling);
        TextView textTimescale = (TextView) v.findViewById(R.id.timescale);
        TextView textQuestion1 = (TextView) v.findViewById(R.id.question1);
        TextView textQuestion2 = (TextView) v.findViewById(R.id.question2);
        TextView textQuestion3 = (TextView) v.findViewById(R.id.question3);
        TextView textQuestion4 = (TextView) v.findViewById(R.id.question4);

        // The three values are bound as string selection arguments. If several rows match, only
        // the first is read.
        Cursor c = getActivity().getContentResolver().query(UrticariaProvider.URI_AAS, AasContract.PROJECTION, "_test_id = ? AND week = ? AND day = ?", 
                new String[] { Long.toString(testId), Integer.toString(week), Integer.toString(day) }, null);

        try {
            if (c != null && c.moveToFirst()) {

                boolean swelling = c.getInt(c.getColumnIndex("swelling")) != 0;

                // date is kept in a field, but the result is only used inside this method.
                date = DateHelper.parseUtcFromDB(c, "date");
                if (day != 7 && !date.before(DateHelper.resetTime(new Date()))) {
                    bubble.setVisibility(View.VISIBLE);
                }

                // The format arguments go in the order the string resource expects: the formatted
                // date, then the day, then the week.
                textTitle.setText(getString(R.string.label_aas_overview_day_title, DateHelper.formatForAasDayTitle(date), day, week));

                if (swelling) {
                    textSwelling.setText(R.string.label_yes);

                    Resources resources = getResources();

                    // timescale is a bit mask of the three time periods
                    int timescale = c.getInt(c.getColumnIndex("timescale"));
                    StringBuilder sb = new StringBuilder();
                    // Example: timescale 5 (binary 101) adds the first and third period labels,
                    // each followed by a newline.
                    if ((timescale & 1) != 0) {
                        sb.append(getString(R.string.label_aas_timescale1)).append("\n");
                    }
                    if ((timescale & 2) != 0) {
                        sb.append(getString(R.string.label_aas_timescale2)).append("\n");
                    }
                    if ((timescale & 4) != 0) {
                        sb.append(getString(R.string.label_aas_timescale3)).append("\n");
                    }
                    // This cuts the trailing newline. With a mask of 0 the builder is empty, so
                    // the layout's own text stays.
                    if (sb.length() > 1) {
                        textTimescale.setText(sb.substring(0, sb.length() - 1));
                    }

                    int answer1 = c.getInt(c.getColumnIndex("question1"));
                    // The stored answer is used directly as an index into the string array. A
                    // value outside the array throws, the catch logs it, and the later answers
                    // stay unset.
                    textQuestion1.setText(resources.getStringArray(R.array.label_aas_answers1)[answer1]);

                    int answer2 = c.getInt(c.getColumnIndex("question2"));
                    textQuestion2.setText(resources.getStringArray(R.array.label_aas_answers2)[answer2]);

                    int answer3 = c.getInt(c.getColumnIndex("question3"));
                    textQuestion3.setText(resources.getStringArray(R.array.label_aas_answers3)[answer3]);

                    int answer4 = c.getInt(c.getColumnIndex("question4"));
                    textQuestion4.setText(resources.getStringArray(R.array.label_aas_answers4)[answer4]);

                } else {

                    textSwelling.setText(R.string.label_no);

                    // remove all unused sections
                    table.removeViews(2, table.getChildCount() - 2);
                }
            }
        } catch (Exception e) {
            // The message carries only the test id, not the exception itself.
            Log.e(TAG, "Could not load results for testId:" + testId);
        } finally {
            // The finally block closes the cursor on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }

        return v;
    }
}
