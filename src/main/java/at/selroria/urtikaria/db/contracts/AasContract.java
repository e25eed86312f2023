/*
 * Names the aas table and its columns, and prebuilds the column lists, the sort order and the
 * WHERE clauses that queries on it pass to SQLite. The selection strings use ? placeholders, so
 * callers supply argument arrays with one value per placeholder, in the same order.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class AasContract {

	public static final String[] PROJECTION_ID = {
		AasEntry._ID
	};
	public static final String[] PROJECTION_LIST = {
		AasEntry._ID,
		AasEntry.COLUMN_NAME_DATE
	};
	/**
	 * The projections grow in width: the row id alone, then id plus date, then the full set of
	 * answer columns here. The test id and timestamp columns are in none of them.
	 */
	public static final String[] PROJECTION = {
		AasEntry._ID,
		AasEntry.COLUMN_NAME_DATE,
		AasEntry.COLUMN_NAME_DAY,
		AasEntry.COLUMN_NAME_WEEK,
		AasEntry.COLUMN_NAME_SWELLING,
		AasEntry.COLUMN_NAME_TIMESCALE,
		AasEntry.COLUMN_NAME_QUESTION1,
		AasEntry.COLUMN_NAME_QUESTION2,
		AasEntry.COLUMN_NAME_QUESTION3,
		AasEntry.COLUMN_NAME_QUESTION4
	};

	public static final String SORT_BY_DATE_ASC = AasEntry.COLUMN_NAME_DATE + " ASC";

	public static final String SELECT_BY_TEST_ID = AasEntry.COLUMN_NAME_TEST_ID + " = ?";
	public static final String SELECT_BY_TEST_ID_AND_WEEK = AasEntry.COLUMN_NAME_TEST_ID + " = ?" + " AND " +  AasEntry.COLUMN_NAME_WEEK + " = ?";
	/**
	 * Needs three selection arguments in the order test id, week, day. For example, {"5", "1",
	 * "3"} matches rows of test 5, week 1, day 3.
	 */
	public static final String SELECT_BY_TEST_ID_AND_WEEK_AND_DAY = AasEntry.COLUMN_NAME_TEST_ID + " = ?" + " AND " + AasEntry.COLUMN_NAME_WEEK + " = ?" + " AND " + AasEntry.COLUMN_NAME_DAY + " = ?";


	private AasContract() {
	}

	/**
	 * Extends BaseColumns so that _ID supplies the row key alongside these column names.
	 */
	public static abstract class AasEntry implements BaseColumns {
		public static final String TABLE_NAME = "aas";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_DAY = "day";
		public static final String COLUMN_NAME_WEEK = "week";
		public static final String COLUMN_NAME_TIMESCALE = "timescale";
		public static final String COLUMN_NAME_SWELLING = "swelling";
		public static final String COLUMN_NAME_QUESTION1 = "question1";
		public static final String COLUMN_NAME_QUESTION2 = "question2";
		public static final String COLUMN_NAME_QUESTION3 = "question3";
		public static final String COLUMN_NAME_QUESTION4 = "question4";
		public static final String COLUMN_NAME_TEST_ID = "_test_id";
		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
