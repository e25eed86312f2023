/*
 * Lists the saved results of one test; a subclass supplies every resource, class, key and query in
 * its constructor. onCreate builds the header from headerIds, attaches a cursor adapter that
 * starts empty and starts loader 0. The CursorLoader queries uri with projection and sortOrder and
 * hands its cursor to the adapter. A row click sends that row's id under resultIdKey to
 * resultActivity.
 */
package at.selroria.urtikaria.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import at.selroria.urtikaria.utils.DateViewBinder;

/**
 * Lists the saved results of one test, newest first, by their datetime. The header button starts a
 * new test, and a row opens its result. The loader reloads when the provider reports a change, so a
 * new result shows up.
 */
public abstract class ResultListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    private final int titleId;
    private final int[] headerIds;
    private final Class<?> testActivity;
    private final Class<?> resultActivity;
    private final String resultIdKey;
    /**
     * uri, projection and sortOrder go unchanged into the CursorLoader. Because
     * SimpleCursorAdapter needs an "_id" column, the projection must include one as well as
     * "datetime".
     */
    private final Uri uri;
    private final String[] projection;
    private final String sortOrder;
    /**
     * The adapter holds no cursor until onLoadFinished and goes back to none in onLoaderReset.
     */
    private SimpleCursorAdapter adapter;

    /**
     * headerIds are the header's title, detail, section and button texts.
     */
    protected ResultListActivity(int titleId, int[] headerIds, Class<?> testActivity, Class<?> resultActivity,
                                 String resultIdKey, Uri uri, String[] projection, String sortOrder) {
        this.titleId = titleId;
        this.headerIds = headerIds;
        this.testActivity = testActivity;
        this.resultActivity = resultActivity;
        this.resultIdKey = resultIdKey;
        this.uri = uri;
        this.projection = projection;
        this.sortOrder = sortOrder;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.list);
        // A null root is needed because the view becomes a list header rather than a child of a
        // parent, which is the inflation lint check suppressed above.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);
        ((TextView) header.findViewById(R.id.title)).setText(headerIds[0]);
        ((TextView) header.findViewById(R.id.detail)).setText(headerIds[1]);
        ((TextView) header.findViewById(R.id.section)).setText(headerIds[2]);
        Button button = (Button) header.findViewById(R.id.button);
        button.setText(headerIds[3]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ResultListActivity.this, testActivity));
            }
        });
        // Not selectable, so the click handler uses the row id, not the position.
        listView.addHeaderView(header, null, false);

        // Only the "datetime" column is shown, in the row's title. DateViewBinder turns the stored
        // value into display text.
        adapter = new SimpleCursorAdapter(this, R.layout.list_item, null,
                new String[]{"datetime"}, new int[]{R.id.title}, 0);
        adapter.setViewBinder(new DateViewBinder());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // On recreation, initLoader with the same id 0 reconnects to the existing loader and does
        // not query again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, resultActivity);
        // The id is the "_id" value of the clicked row, passed as a long, so the result screen
        // must read it as a long.
        i.putExtra(resultIdKey, id);
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, uri, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor; the loader owns its cursors and closes
        // them itself.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference here so it never reads a cursor that the loader is about
        // to close.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen, returning to whatever started it, rather than rebuilding a
            // parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
