/*
 * Names the uft table, which has the same datetime and result layout as uct, along with
 * projections and a newest-first datetime sort.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class UftContract {

	private UftContract() {
	}

	public static final String[] PROJECTION_ID = {
		UftEntry._ID
	};
	public static final String[] PROJECTION_LIST = {
		UftEntry._ID,
		UftEntry.COLUMN_NAME_DATETIME
	};
	/**
	 * Holds only id, datetime and result; _created is left out.
	 */
	public static final String[] PROJECTION = {
		UftEntry._ID,
		UftEntry.COLUMN_NAME_DATETIME,
		UftEntry.COLUMN_NAME_RESULT
	};

	/**
	 * Descending order, so the most recent datetime comes first in a cursor.
	 */
	public static final String SORT_BY_DATETIME = UftEntry.COLUMN_NAME_DATETIME + " DESC";

	public static abstract class UftEntry implements BaseColumns {
		public static final String TABLE_NAME = "uft";
		public static final String COLUMN_NAME_DATETIME = "datetime";
		public static final String COLUMN_NAME_RESULT = "result";
		public static final String COLUMN_NAME_CREATED = "_created";
	}
}
