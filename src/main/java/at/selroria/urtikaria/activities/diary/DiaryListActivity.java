/*
 * Lists diary entries newest first, each with its date and a severity icon, and lets the user add,
 * open or delete entries. A CursorLoader over the diary provider URI feeds a SimpleCursorAdapter
 * whose custom binder formats the date column and turns the severity column into an image. Taps
 * open DiaryActivity with the row id, and long presses ask for confirmation and then delete that
 * row through the content resolver. The header above the list shows only a new-entry button and a
 * section label.
 */
package at.selroria.urtikaria.activities.diary;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.DiaryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;

public class DiaryListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  private static final int LOADER_HISTORY = 1;
  private SimpleCursorAdapter adapter;
  private ListView listView;
  
  @SuppressLint("InflateParams")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);
    getSupportActionBar().setTitle(R.string.title_diary);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Add Header
    listView = (ListView) findViewById(R.id.list);
    View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);
    TextView title = (TextView) header.findViewById(R.id.title);
    // Title and detail are hidden with GONE, so they take no space in the header.
    title.setVisibility(View.GONE);
    TextView detail = (TextView) header.findViewById(R.id.detail);
    detail.setVisibility(View.GONE);
    TextView button = (Button) header.findViewById(R.id.button);
    button.setText(R.string.label_diary_new);
    TextView section = (TextView) header.findViewById(R.id.section);
    section.setText(R.string.label_diary_list_section);
    button.setBackgroundResource(R.drawable.btn_lightgreen_urticaria);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        Intent i = new Intent(DiaryListActivity.this, DiaryActivity.class);
        // This list stays open, so going back from DiaryActivity returns here.
        startActivity(i);
      }
    });
    listView.addHeaderView(header, null, false);

    // Setup adapter
    adapter = new SimpleCursorAdapter(this, R.layout.list_item_diary, null, new String[] {
        "date", "severity" }, new int[] {
        R.id.title, R.id.severity }, 0);
    // Returning true tells the adapter the view is bound. For any other view id it returns false,
    // so SimpleCursorAdapter falls back to its default binding.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        
        boolean result = true;
        switch (view.getId()) {
        case R.id.title:
          TextView diaryDate = (TextView) view;
          // The stored value is parsed as UTC by DateHelper and then formatted for the list row.
          diaryDate.setText(DateHelper.formatForDiaryList(DateHelper.parseUtcFromDB(cursor, columnIndex)));
          break;
        case R.id.severity:
          int severity = cursor.getInt(columnIndex);
          int imageResource = getSeverityImageResourceId(severity);
          // Severities 0 to 3 have an icon. Any other value gives 0 and makes the image INVISIBLE
          // rather than GONE, so it keeps its space in the row.
          if (imageResource > 0) {
            ImageView severityImage = (ImageView) view;
            severityImage.setImageResource(imageResource);
            // Visibility is set back to VISIBLE because row views are reused and may have been
            // hidden for an earlier row.
            severityImage.setVisibility(View.VISIBLE);
          } else {
            view.setVisibility(View.INVISIBLE);
          }
          break;
        default:
          result = false;
          break;
        }
        return result;
      }
    });
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    getSupportLoaderManager().initLoader(LOADER_HISTORY, new Bundle(), this);
  }

  /**
   * Maps severity 0, 1, 2 and 3 to drawables. Values outside 0 to 3 return 0, which the binder
   * treats as no icon.
   */
  private static int getSeverityImageResourceId(int severity) {
	    
	int imageId = 0;
    switch (severity) {
    case 1:
      imageId = R.drawable.ic_diary_severity_1;
      break;
    case 2:
      imageId = R.drawable.ic_diary_severity_2;
      break;
    case 3:
      imageId = R.drawable.ic_diary_severity_3;
      break;
    case 0:
      imageId = R.drawable.ic_diary_severity_0;
      break;
    }
    return imageId;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
    
    Intent i = new Intent(this, DiaryActivity.class);
    // The header button starts DiaryActivity without this extra; a tapped row passes its _id.
    i.putExtra(DiaryActivity.DIARY_ID, id);
    startActivity(i);
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    
    deleteWithId(id);
    return true;
  }
  
  /**
   * On yes, deletes only the row at URI_DIARY with the id appended; for example, id 12 deletes
   * URI_DIARY/12. No other URI is touched here.
   */
  private void deleteWithId(final long diaryId) {
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Urticaria_AlertDialog);
    builder.setMessage(R.string.label_diary_delete);
    builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        
        // Delete entry
        getContentResolver().delete(Uri.withAppendedPath(UrticariaProvider.URI_DIARY, Long.toString(diaryId)), null, null);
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

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    
    if (id == LOADER_HISTORY) {
      // With no selection, every diary row is listed, ordered by date descending.
      return new CursorLoader(this, UrticariaProvider.URI_DIARY, DiaryContract.PROJECTION_LIST, null, null, "date"
        + " DESC");
    } else {
      return null;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    
    adapter.swapCursor(null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    
    // swapCursor leaves closing the old cursor to the loader that owns it.
    adapter.swapCursor(data);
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
  
}
