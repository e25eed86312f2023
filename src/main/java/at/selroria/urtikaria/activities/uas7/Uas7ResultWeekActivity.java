/*
 * Lets the user page through the weekly UAS7 results of one test. The intent supplies the test id
 * and a 1-based week number. A pager backed by a state-saving fragment adapter builds one week
 * fragment per page, reading testId from the activity field, and opens at the requested week
 * without animation. The bottom button and the up arrow both finish the activity.
 */
package at.selroria.urtikaria.activities.uas7;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.fragments.uas7.Uas7WeekFragment;

public class Uas7ResultWeekActivity extends AppCompatActivity {
    private static final String TAG = Uas7ResultWeekActivity.class.getName();
    private Uas7ResultWeekAdapter adapter;
    private ViewPager pager;

    public static final String KEY_WEEK = "week";
    public static final String KEY_TEST_ID = "testId";

    /**
     * Set in onCreate before the adapter is attached; getItem reads it, so every page belongs to
     * the same test.
     */
    private long testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager);
        getSupportActionBar().setTitle(R.string.title_uas7);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        testId = getIntent().getLongExtra(KEY_TEST_ID, 0);
        int week = getIntent().getIntExtra(KEY_WEEK, 0);

        adapter = new Uas7ResultWeekAdapter(this.getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Weeks are 1-based and pages 0-based, so week 3 opens page 2. A missing week extra
        // defaults to 0, giving -1, which ViewPager clamps to the first page.
        pager.setCurrentItem(week - 1, false);

        Button close = (Button)findViewById(R.id.button);
        close.setText(R.string.label_uas7_button_result_overview);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // go back to overview
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inner (non-static) class so that getItem can read the enclosing activity's testId.
     */
    public class Uas7ResultWeekAdapter extends FragmentStatePagerAdapter {

        public Uas7ResultWeekAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the fixed number of UAS7 weeks, so the pager offers no page past
            // the last week.
            return Uas7Activity.UAS7_WEEKS;
        }

        @Override
        public Fragment getItem(int position) {
            // pass the week number for this fragment as an argument
            return Uas7WeekFragment.newInstance(testId, position + 1 , true);
        }
    }
}
