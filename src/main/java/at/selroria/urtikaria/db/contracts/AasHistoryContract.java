/*
 * Names the aas_history table and its columns, with prebuilt projections and a sort on begin. Its
 * selections split the rows by whether the end column is set.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class AasHistoryContract {

	public static final String[] PROJECTION_ID = {
		AasHistoryEntry._ID
	};
	public static final String[] PROJECTION = {
		AasHistoryEntry._ID,
		AasHistoryEntry.COLUMN_NAME_DAY,
		AasHistoryEntry.COLUMN_NAME_WEEK,
		AasHistoryEntry.COLUMN_NAME_BEGIN,
		AasHistoryEntry.COLUMN_NAME_END
	};
	public static final String[] PROJECTION_LIST = {
		AasHistoryEntry._ID,
		AasHistoryEntry.COLUMN_NAME_BEGIN,
		AasHistoryEntry.COLUMN_NAME_END
	};

	/**
	 * Puts the newest begin first, the reverse of the ascending date sort used on the aas table.
	 */
	public static final String SORT_BY_BEGIN = AasHistoryEntry.COLUMN_NAME_BEGIN + " DESC";

	/**
	 * Matches rows with no end value and needs no selection arguments. SELECT_FINISHED is its
	 * exact complement.
	 */
	public static final String SELECT_UNFINISHED = AasHistoryEntry.COLUMN_NAME_END + " is null";
	public static final String SELECT_FINISHED = AasHistoryEntry.COLUMN_NAME_END + " is not null";

	private AasHistoryContract() {
	}

	public static abstract class AasHistoryEntry implements BaseColumns {
		public static final String TABLE_NAME = "aas_history";
		public static final String COLUMN_NAME_BEGIN = "begin";
		public static final String COLUMN_NAME_END = "end";
		public static final String COLUMN_NAME_DAY = "day";
		public static final String COLUMN_NAME_WEEK = "week";
		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
