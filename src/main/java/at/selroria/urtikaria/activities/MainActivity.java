/*
 * Shows the start screen: a list of section titles from R.array.label_main, hosted by an
 * InfoListFragment inside the buttons layout with its button row hidden. A click on an entry
 * arrives in onItemClick, and its position picks the activity to start from SECTIONS.
 */
package at.selroria.urtikaria.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.aas.AasListActivity;
import at.selroria.urtikaria.activities.diary.DiaryListActivity;
import at.selroria.urtikaria.activities.uas7.Uas7ListActivity;
import at.selroria.urtikaria.activities.uct.UctListActivity;
import at.selroria.urtikaria.activities.uft.UftListActivity;
import at.selroria.urtikaria.fragments.info.InfoListFragment;

/**
 * The start screen: one entry for each section, in the order of R.array.label_main.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The order must match the entries of R.array.label_main, because the clicked position is used
     * as the index here with no header offset. For example, position 2 starts Uas7ListActivity.
     */
    private static final Class<?>[] SECTIONS = {
            InfoActivity.class,
            DiaryListActivity.class,
            Uas7ListActivity.class,
            AasListActivity.class,
            UctListActivity.class,
            UftListActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buttons);
        // This layout's button row has no use on this screen, so it takes no space.
        findViewById(R.id.buttonHolder).setVisibility(View.GONE);

        // After recreation, the fragment manager restores the list fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, InfoListFragment.newInstance(null, R.array.label_main))
                    .commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or beyond SECTIONS.length would throw ArrayIndexOutOfBoundsException, so
        // each entry added to the label array needs a class here.
        startActivity(new Intent(this, SECTIONS[position]));
    }
}
