/*
 * Names the diary table, with its symptom, medicine and food columns and its timestamp columns. It
 * prebuilds projections, a lookup by date and a newest-first date sort for queries on that table.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class DiaryContract {

	private DiaryContract() {
	}

	public static final String[] PROJECTION_ID = {
		DiaryEntry._ID
	};
	/**
	 * Adds severity to id and date. It is the only list projection in these contracts that carries
	 * a value beyond the date or datetime.
	 */
	public static final String[] PROJECTION_LIST = {
		DiaryEntry._ID,
		DiaryEntry.COLUMN_NAME_DATE,
		DiaryEntry.COLUMN_NAME_SEVERITY
	};
	/**
	 * The full row. Unlike the other full projections in this package, it includes the _created
	 * and _modified columns.
	 */
	public static final String[] PROJECTION = {
		DiaryEntry._ID,
		DiaryEntry.COLUMN_NAME_CREATED,
		DiaryEntry.COLUMN_NAME_MODIFIED,
		DiaryEntry.COLUMN_NAME_DATE,
		DiaryEntry.COLUMN_NAME_WHEALS_AMOUNT,
		DiaryEntry.COLUMN_NAME_WHEALS_SIZE,
		DiaryEntry.COLUMN_NAME_WHEALS_DURATION,
		DiaryEntry.COLUMN_NAME_FLUSH_AMOUNT,
		DiaryEntry.COLUMN_NAME_FLUSH_SIZE,
		DiaryEntry.COLUMN_NAME_FLUSH_DURATION,
		DiaryEntry.COLUMN_NAME_SWELLING,
		DiaryEntry.COLUMN_NAME_PRURITUS_DURATION,
		DiaryEntry.COLUMN_NAME_PRURITUS_INTENSITY,
		DiaryEntry.COLUMN_NAME_SEVERITY,
		DiaryEntry.COLUMN_NAME_MEDICINE,
		DiaryEntry.COLUMN_NAME_REGULAR_MEDICINE,
		DiaryEntry.COLUMN_NAME_FOOD
	};

	/**
	 * Takes one argument, which SQLite compares for exact equality (== is the same as =). The
	 * argument must therefore match the date column's stored format exactly.
	 */
	public static final String SELECT_BY_DATE = DiaryEntry.COLUMN_NAME_DATE + " == ?";

	public static final String SORT_BY_DATE = DiaryEntry.COLUMN_NAME_DATE + " DESC";

	/**
	 * Implements BaseColumns for the _id key. The _created and _modified names are the same
	 * strings the other contracts use.
	 */
	public static abstract class DiaryEntry implements BaseColumns {
		public static final String TABLE_NAME = "diary";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_WHEALS_AMOUNT = "wheals_amount";
		public static final String COLUMN_NAME_WHEALS_SIZE = "wheals_size";
		public static final String COLUMN_NAME_WHEALS_DURATION = "wheals_duration";
		public static final String COLUMN_NAME_FLUSH_AMOUNT = "flush_amount";
		public static final String COLUMN_NAME_FLUSH_SIZE = "flush_size";
		public static final String COLUMN_NAME_FLUSH_DURATION = "flush_duration";
		public static final String COLUMN_NAME_SWELLING = "swelling";
		public static final String COLUMN_NAME_PRURITUS_DURATION = "pruritus_duration";
		public static final String COLUMN_NAME_PRURITUS_INTENSITY = "pruritus_intensity";
		public static final String COLUMN_NAME_SEVERITY = "severity";
		public static final String COLUMN_NAME_MEDICINE = "medicine";
		public static final String COLUMN_NAME_REGULAR_MEDICINE = "regular_medicine";
		public static final String COLUMN_NAME_FOOD = "food";

		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
