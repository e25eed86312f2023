/*
 * Shows one stored UFT result, looked up by the row id passed in the RESULT_ID extra, with only a
 * close button. The row is read once in onCreate from the provider URI with the id appended, and
 * its result and formatted UTC datetime are handed to a result fragment.
 */
package at.selroria.urtikaria.activities.uft;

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
import at.selroria.urtikaria.db.contracts.UftContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.fragments.uft.UftResultFragment;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

/**
 * Defines the UftResult Activity
 */
public class UftResultActivity
		extends AppCompatActivity {
	/**
	 * The Id of the parameter to set the Id of the UFT result.
	 */
	public static final String RESULT_ID = "uftResultId";

	private static final String TAG = UftResultActivity.class.getName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buttons);

		getSupportActionBar().setTitle(R.string.title_uft);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra gives id 0.
		long id = getIntent().getLongExtra(RESULT_ID, 0);

		//read and show result
		Cursor c = getContentResolver().query(Uri.withAppendedPath(UrticariaProvider.URI_UFT,
				Long.toString(id)), UftContract.PROJECTION, null, null, null);
		try {
			// moveToFirst is false for an empty cursor, so no row means no fragment and only the
			// close button shows. A failure while reading is logged instead of thrown, and the
			// cursor is closed either way.
			if (c != null && c.moveToFirst()) {
				int result = c.getInt(c.getColumnIndex("result"));
				Date date = DateHelper.parseUtcFromDB(c, "datetime");

				UftResultFragment resultFragment = UftResultFragment.newInstance(result,
						DateHelper.formatForHistory(date));

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content, resultFragment, "resultFragment");
				ft.commit();
			}
		} catch (Exception ex) {
			Log.w(TAG, "Could not read result with id " + id + ": " + ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		//hide left button
		findViewById(R.id.buttonLeft).setVisibility(View.GONE);

		//relabel right button
		Button close = (Button) findViewById(R.id.buttonRight);
		close.setText(R.string.label_uft_button_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up finishes directly, since there is no running test to confirm.
				finish();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}
}
