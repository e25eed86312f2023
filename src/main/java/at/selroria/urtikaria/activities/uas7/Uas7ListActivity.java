/*
 * Lists finished UAS7 tests, meaning history rows with an end date, newest first, through a cursor
 * loader feeding a simple cursor adapter. A header row holds a button that opens Uas7Activity to
 * begin or continue a test. onResume looks up the newest unfinished test and, if one is found,
 * stores its id in unfinishedId, relabels the button and rebuilds the options menu so a delete
 * action appears. Tapping a row opens its result. Long-pressing a row, long-pressing the header
 * button or choosing the menu action asks for confirmation, then deletes the history row together
 * with its day rows.
 */
package at.selroria.urtikaria.activities.uas7;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.Uas7HistoryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.VersionHelper;
import at.selroria.urtikaria.utils.DateRangeViewBinder;

/**
 * Shows a list of all finished uas7 test.
 */
public class Uas7ListActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = Uas7ListActivity.class.getName();

    /**
     * Id of the only loader; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_HISTORY = 1;

    private ListView listView;
    private SimpleCursorAdapter adapter;

    private Button button;
    /**
     * Id of the newest unfinished test, or zero when none is known; it controls the header button
     * label and whether the delete menu is shown.
     */
    private long unfinishedId;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setTitle(R.string.title_uas7);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list);

        // Inflated without a parent because the list view attaches it as its header.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);

        ((TextView) header.findViewById(R.id.title)).setText(R.string.label_uas7_new);
        ((TextView) header.findViewById(R.id.detail)).setText(R.string.label_uas7_detail);

        button = (Button) header.findViewById(R.id.button);
        button.setText(R.string.label_uas7_begin);

        TextView listHeader = (TextView) header.findViewById(R.id.section);
        listHeader.setText(R.string.label_uas7_list_section);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list finishes as the test screen opens, so it is not left on the back stack
                // beneath it.
                Intent i = new Intent(Uas7ListActivity.this, Uas7Activity.class);
                startActivity(i);
                finish();
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteUnfinishedTest();
                return true;
            }
        });

        // The header is added as not selectable, so item clicks and long clicks reach only the
        // finished test rows.
        listView.addHeaderView(header, null, false);
        // The begin and end columns map to the two date views, which DateRangeViewBinder formats.
        // The cursor starts null and arrives through onLoadFinished. Row ids come from the
        // cursor's _id column.
        adapter = new SimpleCursorAdapter(
                this,
                R.layout.list_item_range,
                null,
                new String[] {
                        "begin",
                        "end"
                },
                new int[] {
                        R.id.begin,
                        R.id.end
                },
                0
        );
        adapter.setViewBinder(new DateRangeViewBinder());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Starts the history loader or reattaches to an existing one; its cursor reaches the
        // adapter through onLoadFinished.
        getSupportLoaderManager().initLoader(LOADER_HISTORY, new Bundle(), this);
    }

    private void deleteUnfinishedTest() {
        Log.i(TAG, "Delete unfinished test");
        // Zero means no unfinished test is known, so the long press or menu action does nothing.
        if (unfinishedId > 0) {
            deleteWithId(unfinishedId, R.string.label_uas7_delete_ongoing);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume so the header and menu reflect an unfinished test that
        // Uas7Activity created or continued.
        Cursor historyCursor = getContentResolver().query(
                UrticariaProvider.URI_UAS7_HISTORY,
                Uas7HistoryContract.PROJECTION_ID,
                "end is null",
                null,
                "begin DESC"
        );

        try {
            if (historyCursor != null) {
                // The id, label and menu are updated only when a row exists; with no row the
                // earlier values remain.
                if (historyCursor.moveToFirst()) {
                    unfinishedId = historyCursor.getLong(historyCursor.getColumnIndex("_id"));

                    button.setText(R.string.label_uas7_continue);
                    invalidateMenu();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not query unfinished aas tests: " + ex.getMessage());
        } finally {
            if (historyCursor != null) {
                historyCursor.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, Uas7ResultActivity.class);
        // The clicked row's _id is handed to the result screen under the key testId.
        i.putExtra("testId", id);
        startActivity(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        deleteWithId(id, R.string.label_uas7_delete);
        return true;
    }

    /**
     * Shared by row long clicks and the unfinished-test delete; message selects the confirmation
     * text.
     */
    private void deleteWithId(final long testId, int message) {
        Log.i(TAG, "Unfinished test found");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The history row is deleted by its row URI and the day rows by a _test_id
                // selection, as two separate calls.
                getContentResolver().delete(Uri.withAppendedPath(UrticariaProvider.URI_UAS7_HISTORY, Long.toString(testId)), null, null);
                getContentResolver().delete(UrticariaProvider.URI_UAS7, "_test_id = ?", new String[]{Long.toString(testId)});

                // If the deleted test was the unfinished one, clearing unfinishedId and resetting
                // the label hides the delete menu and makes the header offer a new test.
                if (testId == unfinishedId) {
                    button.setText(R.string.label_uas7_begin);
                    unfinishedId = 0;
                    invalidateMenu();
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (id == LOADER_HISTORY) {
            loader = new CursorLoader(
                    this,
                    UrticariaProvider.URI_UAS7_HISTORY,
                    Uas7HistoryContract.PROJECTION_LIST,
                    "end is not null",
                    null,
                    "begin DESC"
            );
        }

        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time, so it holds the delete action only while an
        // unfinished test is known.
        menu.clear();

        if (unfinishedId > 0) {
            getMenuInflater().inflate(R.menu.history_menu, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    private void invalidateMenu() {
        // invalidateOptionsMenu exists only from Honeycomb on, so older versions skip the rebuild
        // here.
        if (VersionHelper.hasHoneycomb()) {
            Log.i(TAG, "Invalidate options menu");
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Menu counterpart of the header long press, with the same confirmation dialog.
            case R.id.action_delete_ongoing:
                deleteUnfinishedTest();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
