/*
 * Binds date columns for a SimpleCursorAdapter. Views with id begin or end show the column's UTC
 * database value, formatted by DateHelper as part of a history range. Any other view returns
 * false, so the adapter falls back to its default binding.
 */
package at.selroria.urtikaria.utils;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.helper.DateHelper;

public class DateRangeViewBinder implements SimpleCursorAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled = false;
		
		switch (view.getId()) {
		
			case R.id.begin:
			case R.id.end: {
				((TextView) view).setText(DateHelper.formatForHistoryRange(DateHelper.parseUtcFromDB(cursor, columnIndex)));
				
				handled = true;
				break;
			}
		}
		
		return handled;
	}
}
