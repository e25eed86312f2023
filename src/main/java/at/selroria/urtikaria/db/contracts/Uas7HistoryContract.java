/*
 * Names the uas7_history table and its columns, and prebuilds projections, a newest-begin sort and
 * selections on whether end is set.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class Uas7HistoryContract {

	public static final String[] PROJECTION_ID = {
		Uas7HistoryEntry._ID
	};
	/**
	 * Has the same shape as the aas_history full projection without a day column, because this
	 * entry defines none.
	 */
	public static final String[] PROJECTION = {
		Uas7HistoryEntry._ID,
		Uas7HistoryEntry.COLUMN_NAME_WEEK,
		Uas7HistoryEntry.COLUMN_NAME_BEGIN,
		Uas7HistoryEntry.COLUMN_NAME_END
	};
	public static final String[] PROJECTION_LIST = {
		Uas7HistoryEntry._ID,
		Uas7HistoryEntry.COLUMN_NAME_BEGIN,
		Uas7HistoryEntry.COLUMN_NAME_END
	};

	public static final String SORT_BY_BEGIN = Uas7HistoryEntry.COLUMN_NAME_BEGIN + " DESC";

	/**
	 * Matches rows whose end is null and takes no arguments. SELECT_FINISHED selects every other
	 * row.
	 */
	public static final String SELECT_UNFINISHED = Uas7HistoryEntry.COLUMN_NAME_END + " is null";
	public static final String SELECT_FINISHED = Uas7HistoryEntry.COLUMN_NAME_END + " is not null";

	private Uas7HistoryContract() {
	}

	public static abstract class Uas7HistoryEntry implements BaseColumns {
		public static final String TABLE_NAME = "uas7_history";
		public static final String COLUMN_NAME_BEGIN = "begin";
		public static final String COLUMN_NAME_END = "end";
		public static final String COLUMN_NAME_WEEK = "week";
		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
