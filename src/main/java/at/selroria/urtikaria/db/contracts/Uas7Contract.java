/*
 * Names the uas7 table and its columns, and prebuilds projections, an ascending date sort and
 * test-id selections for queries on it.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class Uas7Contract {

	public static final String[] PROJECTION_ID = {
		Uas7Entry._ID
	};
	public static final String[] PROJECTION_LIST = {
		Uas7Entry._ID,
		Uas7Entry.COLUMN_NAME_DATE
	};
	/**
	 * The full projection carries date, week, wheals and pruritus. It leaves out the test id and
	 * the timestamps.
	 */
	public static final String[] PROJECTION = {
		Uas7Entry._ID,
		Uas7Entry.COLUMN_NAME_DATE,
		Uas7Entry.COLUMN_NAME_WEEK,
		Uas7Entry.COLUMN_NAME_WHEALS,
		Uas7Entry.COLUMN_NAME_PRURITUS
	};

	public static final String SORT_BY_DATE_ASC = Uas7Entry.COLUMN_NAME_DATE + " ASC";

	public static final String SELECT_BY_TEST_ID = Uas7Entry.COLUMN_NAME_TEST_ID + " = ?";
	/**
	 * Two placeholders, test id then week. For example, {"5", "2"} selects the rows of test 5 in
	 * week 2. Unlike AasContract, this contract has no day filter.
	 */
	public static final String SELECT_BY_TEST_ID_AND_WEEK = Uas7Entry.COLUMN_NAME_TEST_ID + " = ?" + " AND " +  Uas7Entry.COLUMN_NAME_WEEK + " = ?";


	private Uas7Contract() {
	}

	public static abstract class Uas7Entry implements BaseColumns {
		public static final String TABLE_NAME = "uas7";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_WEEK = "week";
		public static final String COLUMN_NAME_WHEALS = "wheals";
		public static final String COLUMN_NAME_PRURITUS = "pruritus";
		public static final String COLUMN_NAME_TEST_ID = "_test_id";
		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
