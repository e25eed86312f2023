/*
 * Lists one clickable row per week of a test's stored AAS entries. Tapping a row opens
 * AasResultWeekActivity for that test and week. onCreateView queries every entry of the test
 * ordered by date and calls addRow whenever the week number changes. addRow inflates a list item
 * titled with the week and that entry's date, and appends it to the list layout held in the field.
 * Errors while reading are logged, and rows already added remain.
 */
package at.selroria.urtikaria.fragments.aas;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.aas.AasResultWeekActivity;
import at.selroria.urtikaria.db.contracts.AasContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

public class AasResultFragment extends Fragment {

    private static final String TAG = AasResultFragment.class.getSimpleName();

    public static final String KEY_TEST_ID = "testId";

    private LinearLayout list;

    public static AasResultFragment newInstance(long testId) {
        AasResultFragment f = new AasResultFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TEST_ID, testId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aas_result, container, false);

        long testId = getArguments().getLong(KEY_TEST_ID);

        list = (LinearLayout) v.findViewById(R.id.list);

        Cursor c = getActivity().getContentResolver().query(UrticariaProvider.URI_AAS, AasContract.PROJECTION, "_test_id = ?", new String[] { Long.toString(testId) }, "date ASC");
        try {
            if (c != null) {
                // one row per week, dated by the first day of that week
                for (int activeWeek = 0; c.moveToNext();) {
                    int week = c.getInt(c.getColumnIndex("week"));
                    // The date is parsed for every entry but used only for the entry that starts a
                    // new week.
                    Date date = DateHelper.parseUtcFromDB(c, "date");
                    if (activeWeek != week) {
                        activeWeek = week;
                        addRow(inflater, week, date);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load results for testId:" + testId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return v;
    }

    private void addRow(LayoutInflater inflater, final int week, Date date) {

        Log.i(TAG, "Add row for week:" + week);

        // The item is inflated with no parent, so the root's XML layout parameters are not
        // applied; addView gives it the list's default parameters.
        View v = inflater.inflate(R.layout.list_item, null);
        v.setPadding(0, 0, 0, 0);
        v.setBackgroundResource(R.drawable.list_selector_urticaria);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.label_aas_overview_total_item_title, week, DateHelper.formatForAasWeekTitle(date)));

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AasResultWeekActivity.class);
                // The test id is read from the arguments at click time. The week extra uses a
                // literal key, while the test id uses KEY_TEST_ID.
                i.putExtra(KEY_TEST_ID, getArguments().getLong(KEY_TEST_ID));
                i.putExtra("week", week);
                startActivity(i);
            }
        });

        list.addView(v);
    }
}
