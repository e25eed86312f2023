/*
 * Lists finished AAS tests newest first and lets the user start, continue or delete tests. A
 * CursorLoader fills the list with rows whose end is set. Separately, onResume looks up the newest
 * row with no end and keeps its id in unfinishedId. That id sets the header button label, decides
 * whether the options menu shows the delete-ongoing action, and chooses which test the button long
 * press and that menu action delete. deleteWithId removes a test's history row and its question
 * rows after confirmation, and resets the button and menu when the removed test was the unfinished
 * one.
 */
package at.selroria.urtikaria.activities.aas;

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
import at.selroria.urtikaria.db.contracts.AasHistoryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.VersionHelper;
import at.selroria.urtikaria.utils.DateRangeViewBinder;

public class AasListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  private static final String TAG = AasListActivity.class.getName();
  /**
   * Loader id; onCreateLoader builds a loader only for this value and returns null for any other.
   */
  private static final int LOADER_HISTORY = 1;
  private SimpleCursorAdapter adapter;
  private ListView listView;
  private Button button;
  /**
   * Id of the newest history row with no end. The value 0 means no unfinished test is known, and
   * the menu and delete checks test for a value above 0.
   */
  private long unfinishedId;

  @SuppressLint("InflateParams")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);
    getSupportActionBar().setTitle(R.string.title_aas);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    listView = (ListView) findViewById(R.id.list);

    // Add Header
    View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);
    ((TextView) header.findViewById(R.id.title)).setText(R.string.label_aas_new);
    ((TextView) header.findViewById(R.id.detail)).setText(R.string.label_aas_detail);
    button = (Button) header.findViewById(R.id.button);
    button.setText(R.string.label_aas_begin);
    ((TextView) header.findViewById(R.id.section)).setText(R.string.label_aas_list_section);
    // Starts the test screen and finishes this list, so the list is removed from the back stack.
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        Intent i = new Intent(AasListActivity.this, AasActivity.class);
        startActivity(i);
        finish();
      }
    });
    // A long press on the begin/continue button deletes the unfinished test, if any, after
    // confirmation.
    button.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        
        deleteUnfinishedTest();
        return true;
      }
    });
    // Passing false makes the header unselectable, so the item click and long-click handlers fire
    // only for cursor rows.
    listView.addHeaderView(header, null, false);

    // Create an empty adapter we will use to display the loaded data.
    adapter = new SimpleCursorAdapter(this, R.layout.list_item_range, null,
      new String[] { "begin", "end" },
      new int[] { R.id.begin, R.id.end }, 0);
    adapter.setViewBinder(new DateRangeViewBinder());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    // The empty Bundle is not read by onCreateLoader.
    getSupportLoaderManager().initLoader(LOADER_HISTORY, new Bundle(), this);
  }

  @Override
  protected void onResume() {
    
    super.onResume();

    // Query if there is an unfinished aas test
    Cursor c = getContentResolver().query(UrticariaProvider.URI_AAS_HISTORY, AasHistoryContract.PROJECTION_ID,
      "end is null", null,
      "begin DESC");
    try {
      // If no row matches, unfinishedId and the button label keep their previous values.
      if (c != null && c.moveToFirst()) {
        unfinishedId = c.getLong(c.getColumnIndex("_id"));
        button.setText(R.string.label_aas_continue);
        invalidateMenu();
      }
    }
    catch (Exception ex) {
      // The error is logged and not rethrown; the cursor is still closed in finally.
      Log.e(TAG, "Could not query unfinished aas tests: " + ex.getMessage());
    }
    finally {
      if (c != null) {
        c.close();
      }
    }
  }

  private void deleteWithId(final long testId, int messageId) {
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog);
    builder.setMessage(messageId);
    // On yes, deletes the history row addressed by the id appended to the URI. For example, testId
    // 7 deletes the row at URI_AAS_HISTORY/7. Pressing no deletes nothing.
    builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        
        // Delete entry with questions
        getContentResolver().delete(Uri.withAppendedPath(UrticariaProvider.URI_AAS_HISTORY, Long.toString(testId)),
          null, null);
        // The test's question rows are removed by _test_id, so testId 7 removes every URI_AAS row
        // whose _test_id is "7".
        getContentResolver().delete(UrticariaProvider.URI_AAS, "_test_id = ?",
          new String[] { Long.toString(testId) });

        // Unfinished
        if (testId == unfinishedId) {
          button.setText(R.string.label_aas_begin);
          unfinishedId = 0;
          invalidateMenu();
        }
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        
        dialog.dismiss();
      }
    });
    builder.show();
  }

  private void deleteUnfinishedTest() {
    
    Log.i(TAG, "Delete unfinished test");
    // With no unfinished test known, neither the button long press nor the menu item opens a
    // dialog.
    if (unfinishedId > 0) {
      deleteWithId(unfinishedId, R.string.label_aas_delete_ongoing);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
    
    Intent i = new Intent(this, AasResultActivity.class);
    // The id is the row's _id, which SimpleCursorAdapter reports as the item id.
    i.putExtra(AasResultActivity.KEY_TEST_ID, id);
    startActivity(i);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    
    deleteWithId(id, R.string.label_aas_delete);
    return true;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    
    if (id == LOADER_HISTORY) {
      // Only finished tests are listed; the unfinished one is reached through the header button
      // instead.
      return new CursorLoader(this, UrticariaProvider.URI_AAS_HISTORY, AasHistoryContract.PROJECTION_LIST,
        "end is not null", null,
        "begin DESC");
    } else {
      return null;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    
    // Drops the adapter's cursor so it no longer reads from one the loader is releasing.
    adapter.swapCursor(null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    
    // swapCursor leaves the old cursor open; closing it is left to the loader that owns it.
    adapter.swapCursor(data);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    
    // The menu is rebuilt from scratch on each prepare, so the delete-ongoing action appears only
    // while unfinishedId is above 0.
    menu.clear();
    if (unfinishedId > 0) {
      getMenuInflater().inflate(R.menu.history_menu, menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @SuppressLint("NewApi")
  private void invalidateMenu() {
	// invalidateOptionsMenu is called only when VersionHelper.hasHoneycomb() returns true, which
	// is why the NewApi lint warning is suppressed.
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
    case R.id.action_delete_ongoing:
      deleteUnfinishedTest();
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

}
