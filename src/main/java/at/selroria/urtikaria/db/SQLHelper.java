/*
 * Opens the urticaria SQLite database through SQLiteOpenHelper. On first open it builds every
 * table from SQL text held in string resources, and when a version-1 file is opened it adds the
 * picture table.
 */
package at.selroria.urtikaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import at.selroria.urtikaria.R;

public class SQLHelper extends SQLiteOpenHelper {
	private static final String TAG = SQLHelper.class.getSimpleName();
	/**
	 * Kept because onCreate and onUpgrade receive only the database and still have to load the
	 * schema strings.
	 */
	private Context ctx;

	private final static String DB_NAME = "urticaria.db";
	private final static int DB_VERSION = 2;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ctx.getString(R.string.create_diary));
		db.execSQL(ctx.getString(R.string.create_aas));
		db.execSQL(ctx.getString(R.string.create_aas_history));
		db.execSQL(ctx.getString(R.string.create_uas7));
		db.execSQL(ctx.getString(R.string.create_uas7_history));
		db.execSQL(ctx.getString(R.string.create_uct));
		db.execSQL(ctx.getString(R.string.create_uft));
		db.execSQL(ctx.getString(R.string.create_diary_pictures));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database lacks only the picture table. Fresh installs get that table from
		// onCreate, so they never reach this branch.
		if(oldVersion == 1) {
			Log.i(TAG, "upgrading db: 1 --> 2");
			db.execSQL(ctx.getResources().getString(R.string.create_diary_pictures));
		}
	}
}
