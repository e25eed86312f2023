/*
 * Shows one saved UCT result chosen by id from the launching intent. onCreate queries that row
 * through the content provider, reads the score and the UTC timestamp, and places a result
 * fragment built from them in the content area. If the row is missing or reading fails, no
 * fragment is placed and only the close button remains. The right button and the up arrow both
 * finish the activity.
 */
package at.selroria.urtikaria.activities.uct;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.UctContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.uct.UctResultFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

public class UctResultActivity extends AppCompatActivity {
    private static final String TAG = UctResultActivity.class.getName();
    public static final String RESULT_ID = "uctResultId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);
        getSupportActionBar().setTitle(R.string.title_uct);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives id 0, which goes into the row URI like any other id.
        long id = getIntent().getLongExtra(RESULT_ID, 0);

        // The same id-appended URI form that UctActivity uses to delete single rows.
        Cursor c = getContentResolver().query(Uri.withAppendedPath(UrticariaProvider.URI_UCT, Long.toString(id)), UctContract.PROJECTION, null, null, null);

        try {
            if (c != null) {

                // Only the first row is used; an empty cursor leaves the content area empty.
                if (c.moveToFirst()) {

                    int result = c.getInt(c.getColumnIndex("result"));
                    // The column is written by DateHelper.formatForUtcDB in UctActivity;
                    // formatForHistory turns the parsed date into the display string.
                    Date date = DateHelper.parseUtcFromDB(c, "datetime");

                    UctResultFragment resultFragment = UctResultFragment.newInstance(result, DateHelper.formatForHistory(date));

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // replace, not add, so recreation does not stack a second fragment over the
                    // restored one.
                    ft.replace(R.id.content, resultFragment, "resultFragment");
                    ft.commit();
                }
            }
        } catch (Exception ex) {
            // Failures are logged as warnings, and the button setup below still runs.
            Log.w(TAG, "Could not read result with id " + id + ": " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        findViewById(R.id.buttonLeft).setVisibility(View.GONE);

        Button close = (Button) findViewById(R.id.buttonRight);
        close.setText(R.string.label_uct_button_close);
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
                // close
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
