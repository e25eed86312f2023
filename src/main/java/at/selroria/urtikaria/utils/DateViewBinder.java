/*
 * Binds a SimpleCursorAdapter row's title view to the column's UTC database time, formatted by
 * DateHelper for the history list. Any other view returns false, so the adapter binds it in its
 * usual way.
 */
package at.selroria.urtikaria.utils;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.helper.DateHelper;

public class DateViewBinder implements SimpleCursorAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled = false;
		
		switch (view.getId()) {
		
			case R.id.title: {
				((TextView) view).setText(DateHelper.formatForHistory(DateHelper.parseUtcFromDB(cursor, columnIndex)));
				
				handled = true;
				break;
			}
		}
		
		return handled;
	}
}
