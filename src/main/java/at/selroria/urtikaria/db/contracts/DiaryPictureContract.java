/*
 * Names the diary_pictures table and gives one selection on its _diary_id column and a
 * newest-first sort by modification time.
 */
package at.selroria.urtikaria.db.contracts;

import android.provider.BaseColumns;

public class DiaryPictureContract {

	private DiaryPictureContract() {
	}

	/**
	 * Takes one selection argument, compared for equality with _diary_id.
	 */
	public static final String SELECT_BY_DIARY_ID = DiaryPictureEntry.COLUMN_NAME_DIARY_ID + " == ?";

	public static final String SORT_BY_MODIFIED = DiaryPictureEntry.COLUMN_NAME_MODIFIED + " DESC";

	public static abstract class DiaryPictureEntry implements BaseColumns {
		public static final String TABLE_NAME = "diary_pictures";
		public static final String COLUMN_NAME_DIARY_ID = "_diary_id";
		public static final String COLUMN_NAME_CREATED = "_created";
		public static final String COLUMN_NAME_MODIFIED = "_modified";
	}
}
