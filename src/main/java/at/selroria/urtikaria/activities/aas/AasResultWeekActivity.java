/*
 * Pages through the weekly overviews of one AAS test. Each page is an AasWeekOverviewFragment
 * built from testId and a 1-based week number. The pager holds AasActivity.AAS_WEEKS pages. The
 * intent picks the test and the week shown first, and the bottom button finishes the activity.
 */
package at.selroria.urtikaria.activities.aas;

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
import at.selroria.urtikaria.fragments.aas.AasWeekOverviewFragment;

public class AasResultWeekActivity extends AppCompatActivity {

  public static final String KEY_TEST_ID = "testId";
  public static final String KEY_WEEK = "week";

  private static final String TAG = AasResultWeekActivity.class.getName();

  private AasResultWeekAdapter adapter;
  private ViewPager pager;
  /**
   * Set in onCreate before the adapter is attached, then read by the inner adapter each time it
   * builds a page.
   */
  private long testId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pager);
    getSupportActionBar().setTitle(R.string.title_aas);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    testId = getIntent().getLongExtra(KEY_TEST_ID, 0);
    final int week = getIntent().getIntExtra(KEY_WEEK, 0);

    // ViewPager and its adapters use support library
    // fragments, so use getSupportFragmentManager.
    adapter = new AasResultWeekAdapter(getSupportFragmentManager());
    pager = (ViewPager)findViewById(R.id.pager);
    pager.setAdapter(adapter);
    // Weeks are 1-based and pages 0-based, so week 3 opens page 2; false skips the scroll
    // animation.
    pager.setCurrentItem(week - 1, false);

    Button button = (Button) findViewById(R.id.button);
    button.setText(R.string.label_aas_button_overview_total);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }

    return result;
  }

  /**
   * Declared as an inner class so getItem can read the activity's testId.
   * FragmentStatePagerAdapter keeps only saved state for pages that leave the screen, not the
   * fragments themselves.
   */
  public class AasResultWeekAdapter extends FragmentStatePagerAdapter {

    public AasResultWeekAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
      // Position 0 maps to week 1, matching the week - 1 offset used in onCreate.
      return AasWeekOverviewFragment.newInstance(testId, position + 1);
    }

    @Override
    public int getCount() {
      // The page count is fixed by AasActivity.AAS_WEEKS, not read from the stored test.
      return AasActivity.AAS_WEEKS;
    }

  }

}
