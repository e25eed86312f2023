/*
 * Names the uct table, whose rows hold a datetime and a result, with projections and a
 * newest-first datetime sort for queries on it.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class UctContract {

	private UctContract() {
	}

	public static final String[] PROJECTION_ID = {
		UctEntry._ID
	};
	public static final String[] PROJECTION_LIST = {
		UctEntry._ID,
		UctEntry.COLUMN_NAME_DATETIME
	};
	public static final String[] PROJECTION = {
		UctEntry._ID,
		UctEntry.COLUMN_NAME_DATETIME,
		UctEntry.COLUMN_NAME_RESULT
	};

	public static final String SORT_BY_DATETIME = UctEntry.COLUMN_NAME_DATETIME + " DESC";

	/**
	 * Defines _created but no _modified column, unlike the diary and aas entries.
	 */
	public static abstract class UctEntry implements BaseColumns {
		public static final String TABLE_NAME = "uct";
		public static final String COLUMN_NAME_DATETIME = "datetime";
		public static final String COLUMN_NAME_RESULT = "result";
		public static final String COLUMN_NAME_CREATED = "_created";
	}
}
