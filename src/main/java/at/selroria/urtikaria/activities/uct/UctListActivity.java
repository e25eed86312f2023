package at.selroria.urtikaria.activities.uct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.UctContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.utils.DateViewBinder;

/**
 * Lists the saved UCT results, newest first. The header button starts a new test, and a row opens
 * its result. The loader reloads when the provider reports a change, so a new result shows up.
 */
public class UctListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    private SimpleCursorAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setTitle(R.string.title_uct);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.list);
        View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);
        ((TextView) header.findViewById(R.id.title)).setText(R.string.label_uct_list_title);
        ((TextView) header.findViewById(R.id.detail)).setText(R.string.label_uct_list_detail);
        ((TextView) header.findViewById(R.id.section)).setText(R.string.label_uct_list_section);
        Button button = (Button) header.findViewById(R.id.button);
        button.setText(R.string.label_uct_list_begin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UctListActivity.this, UctActivity.class));
            }
        });
        // Not selectable, so the click handler uses the row id, not the position.
        listView.addHeaderView(header, null, false);

        adapter = new SimpleCursorAdapter(this, R.layout.list_item, null,
                new String[]{UctContract.UctEntry.COLUMN_NAME_DATETIME}, new int[]{R.id.title}, 0);
        adapter.setViewBinder(new DateViewBinder());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, UctResultActivity.class);
        i.putExtra(UctResultActivity.RESULT_ID, id);
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, UrticariaProvider.URI_UCT, UctContract.PROJECTION_LIST, null, null,
                UctContract.SORT_BY_DATETIME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
