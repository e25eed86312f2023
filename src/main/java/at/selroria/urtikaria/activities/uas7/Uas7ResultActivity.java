/*
 * Shows one stored UAS7 result on a single screen. onCreate reads the test id from the launching
 * intent and puts a result fragment built from it into the content area. It then hides the left
 * button and turns the right one into a close button, which finishes the activity just as the
 * action bar's up arrow does.
 */
package at.selroria.urtikaria.activities.uas7;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.fragments.uas7.Uas7ResultFragment;

public class Uas7ResultActivity extends AppCompatActivity {


    private static final String TAG = Uas7ResultActivity.class.getName();
    public static final String KEY_TEST_ID = "testId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buttons);
        getSupportActionBar().setTitle(R.string.title_uas7);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives id 0, which is passed to the fragment unchanged.
        long testId = getIntent().getLongExtra(KEY_TEST_ID, 0);
        // savedInstanceState can be omitted here since we always load a new fragment
        Uas7ResultFragment resultFragment = Uas7ResultFragment.newInstance(testId);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so after recreation the fragment the manager restored is
        // swapped for the fresh one instead of a second one being stacked over it.
        ft.replace(R.id.content, resultFragment , "resultFragment");
        ft.commit();

        // The shared two-button layout is used, but only the right button is needed here.
        findViewById(R.id.buttonLeft).setVisibility(View.GONE);

        Button close = (Button)findViewById(R.id.buttonRight);
        close.setText(R.string.label_uas7_button_close);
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
