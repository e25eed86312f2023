/*
 * Exposes the tables aas, aas_history, uas7, uas7_history, uct, uft, diary and diary_pictures to
 * content resolvers. A static UriMatcher turns each incoming URI into one of sixteen codes. Each
 * table has a collection form (table name) and a single-row form (table name plus numeric id).
 * Each of query, insert, update and delete switches on that code to pick the table, and for
 * single-row codes adds an _id condition. All four get their database from the helper built in
 * onCreate, and writes stamp UTC timestamps from DateHelper and then notify the resolver so
 * cursors returned by query can refresh.
 */
package at.selroria.urtikaria.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import at.selroria.urtikaria.db.SQLHelper;
import at.selroria.urtikaria.helper.DateHelper;

import java.util.Date;

public class UrticariaProvider extends ContentProvider {

	private static final String TAG = UrticariaProvider.class.getName();
	/**
	 * Match codes run 1 to 16 in pairs, each collection code followed by its single-row code: 1
	 * aas, 2 aas/#, 3 uas7, 4 uas7/#, up to 15 diary_pictures and 16 diary_pictures/#. They only
	 * need to differ from each other and from UriMatcher.NO_MATCH (-1), since the switches use
	 * them as case labels. Adding a pair in the middle means re-chaining every later constant.
	 */
	private static final int MATCH_AAS_ITEMS = 1;
	private static final int MATCH_AAS = MATCH_AAS_ITEMS + 1;
	private static final int MATCH_UAS7_ITEMS = MATCH_AAS + 1;
	private static final int MATCH_UAS7 = MATCH_UAS7_ITEMS + 1;
	private static final int MATCH_UCT_ITEMS = MATCH_UAS7 + 1;
	private static final int MATCH_UCT = MATCH_UCT_ITEMS + 1;
	private static final int MATCH_UFT_ITEMS = MATCH_UCT + 1;
	private static final int MATCH_UFT = MATCH_UFT_ITEMS + 1;
	private static final int MATCH_DIARY_ITEMS = MATCH_UFT + 1;
	private static final int MATCH_DIARY = MATCH_DIARY_ITEMS + 1;
	private static final int MATCH_AAS_HISTORY_ITEMS = MATCH_DIARY + 1;
	private static final int MATCH_AAS_HISTORY = MATCH_AAS_HISTORY_ITEMS + 1;
	private static final int MATCH_UAS7_HISTORY_ITEMS = MATCH_AAS_HISTORY + 1;
	private static final int MATCH_UAS7_HISTORY = MATCH_UAS7_HISTORY_ITEMS + 1;
	private static final int MATCH_DIARY_PICTURE_ITEMS = MATCH_UAS7_HISTORY + 1;
	private static final int MATCH_DIARY_PICTURE = MATCH_DIARY_PICTURE_ITEMS + 1;
	/**
	 * The public content URIs are built from this authority, and their path segments must equal
	 * those registered with sURIMatcher below. For example, URI_DIARY ends in /diary, which
	 * matches MATCH_DIARY_ITEMS.
	 */
	public static final String AUTHORITY = "at.selroria.urticaria.provider.UrticariaProvider";
	public static final Uri URI_AAS = Uri.parse("content://" + AUTHORITY + "/aas");
	public static final Uri URI_AAS_HISTORY = Uri.parse("content://" + AUTHORITY + "/aas_history");
	public static final Uri URI_UAS7 = Uri.parse("content://" + AUTHORITY + "/uas7");
	public static final Uri URI_UAS7_HISTORY = Uri.parse("content://" + AUTHORITY + "/uas7_history");
	public static final Uri URI_UCT = Uri.parse("content://" + AUTHORITY + "/uct");
	public static final Uri URI_UFT = Uri.parse("content://" + AUTHORITY + "/uft");
	public static final Uri URI_DIARY = Uri.parse("content://" + AUTHORITY + "/diary");
	public static final Uri URI_DIARY_PICTURES = Uri.parse("content://" + AUTHORITY + "/diary_pictures");

	/**
	 * Built once when the class loads. Any URI it does not recognise yields NO_MATCH, which every
	 * switch below sends to its default branch and an IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	//@formatter:off
	static{
		// The authority is written out literally here rather than through AUTHORITY, so both
		// strings must stay identical or no URI will match. The # wildcard only matches a segment
		// of digits, so a single-row code guarantees getLastPathSegment() is numeric: aas/42 gives
		// MATCH_AAS and the id "42".
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "aas", MATCH_AAS_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "aas/#", MATCH_AAS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "aas_history", MATCH_AAS_HISTORY_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "aas_history/#", MATCH_AAS_HISTORY);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uas7", MATCH_UAS7_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uas7/#", MATCH_UAS7);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uas7_history", MATCH_UAS7_HISTORY_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uas7_history/#", MATCH_UAS7_HISTORY);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uct", MATCH_UCT_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uct/#", MATCH_UCT);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uft", MATCH_UFT_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "uft/#", MATCH_UFT);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "diary", MATCH_DIARY_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "diary/#", MATCH_DIARY);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "diary_pictures", MATCH_DIARY_PICTURE_ITEMS);
		sURIMatcher.addURI("at.selroria.urticaria.provider.UrticariaProvider", "diary_pictures/#", MATCH_DIARY_PICTURE);
	}
	//@formatter:on

	private SQLHelper dbHelper;

	@Override
	public boolean onCreate() {
		// The helper is kept for the provider's lifetime. Every operation below asks it for a
		// readable or writable database per call instead of holding a database reference.
		dbHelper = new SQLHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// If it's a uri with only an id
		// add the id to the query
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		// Aas
		case MATCH_AAS:
			queryBuilder.setTables("aas");
			// SQLiteQueryBuilder combines the appendWhere text with the caller's selection using
			// AND. So aas/7 with selection "x=?" runs with a where clause of (_id=7) AND (x=?).
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		// Collection URIs apply only the caller's selection, so a null selection returns every row
		// of the table.
		case MATCH_AAS_ITEMS:
			queryBuilder.setTables("aas");
			break;
		// Aas History
		case MATCH_AAS_HISTORY:
			queryBuilder.setTables("aas_history");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_AAS_HISTORY_ITEMS:
			queryBuilder.setTables("aas_history");
			break;
		// UAS7
		case MATCH_UAS7:
			queryBuilder.setTables("uas7");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_UAS7_ITEMS:
			queryBuilder.setTables("uas7");
			break;
		// UAS7 History
		case MATCH_UAS7_HISTORY:
			queryBuilder.setTables("uas7_history");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_UAS7_HISTORY_ITEMS:
			queryBuilder.setTables("uas7_history");
			break;
		// UCT
		case MATCH_UCT:
			queryBuilder.setTables("uct");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_UCT_ITEMS:
			queryBuilder.setTables("uct");
			break;
		// UFT
		case MATCH_UFT:
			queryBuilder.setTables("uft");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_UFT_ITEMS:
			queryBuilder.setTables("uft");
			break;
		// Diary
		case MATCH_DIARY:
			queryBuilder.setTables("diary");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_DIARY_ITEMS:
			queryBuilder.setTables("diary");
			break;
		// Diary pictures
		case MATCH_DIARY_PICTURE:
			queryBuilder.setTables("diary_pictures");
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			break;
		case MATCH_DIARY_PICTURE_ITEMS:
			queryBuilder.setTables("diary_pictures");
			break;
		default:
			// Any URI outside the sixteen registered patterns is rejected here, before a database
			// is opened.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// make sure that potential listeners are getting notified
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches the URI it was queried with. The notifyChange calls in insert, update
		// and delete on that URI therefore make it report a change to its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id;
		int uriType = sURIMatcher.match(uri);
		// One Date is taken per call, so _created and _modified on a new row carry the same
		// formatted instant.
		Date date = new Date();
		switch (uriType) {
		// Aas
		case MATCH_AAS_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("aas", null, values);
			break;
		// UAS7
		case MATCH_UAS7_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("uas7", null, values);
			break;
		// UCT
		case MATCH_UCT_ITEMS:
			// uct rows receive only _created and no _modified, and uft below is handled the same
			// way.
			values.put("_created", DateHelper.formatForUtcDB(date));
			id = db.insert("uct", null, values);
			break;
		// UFT
		case MATCH_UFT_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			id = db.insert("uft", null, values);
			break;
		// Diary
		case MATCH_DIARY_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("diary", null, values);
			break;
		// AAS_History
		case MATCH_AAS_HISTORY_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("aas_history", null, values);
			break;
		// UAS7_History
		case MATCH_UAS7_HISTORY_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("uas7_history", null, values);
			break;
		// Diary Picture
		case MATCH_DIARY_PICTURE_ITEMS:
			values.put("_created", DateHelper.formatForUtcDB(date));
			values.put("_modified", DateHelper.formatForUtcDB(date));
			id = db.insert("diary_pictures", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		Date date = new Date();
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		// Aas
		case MATCH_AAS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			// For single-row URIs the numeric id from the path becomes the first condition, and a
			// caller selection is joined after it with AND. Its ? placeholders are still filled
			// from selectionArgs: aas/4 with selection "x>?" and args {"3"} updates rows where
			// _id=4 AND x>3.
			String idAas = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("aas", values, BaseColumns._ID + "=" + idAas, selectionArgs);
			} else {
				rowsUpdated = db.update("aas", values, BaseColumns._ID + "=" + idAas + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_AAS_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			// Collection URIs pass the caller's selection straight through, so a null selection
			// updates every row in aas.
			rowsUpdated = db.update("aas", values, selection, selectionArgs);
			break;
		// UAS7
		case MATCH_UAS7:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			String idUas7 = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("uas7", values, BaseColumns._ID + "=" + idUas7, selectionArgs);
			} else {
				rowsUpdated = db.update("uas7", values, BaseColumns._ID + "=" + idUas7 + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UAS7_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			rowsUpdated = db.update("uas7", values, selection, selectionArgs);
			break;
		// Diary
		case MATCH_DIARY:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			String idDiary = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("diary", values, BaseColumns._ID + "=" + idDiary, selectionArgs);
			} else {
				rowsUpdated = db.update("diary", values, BaseColumns._ID + "=" + idDiary + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_DIARY_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			rowsUpdated = db.update("diary", values, selection, selectionArgs);
			break;
		// AAS_History
		case MATCH_AAS_HISTORY:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			String idAasHistory = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("aas_history", values, BaseColumns._ID + "=" + idAasHistory, selectionArgs);
			} else {
				rowsUpdated = db.update("aas_history", values, BaseColumns._ID + "=" + idAasHistory + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_AAS_HISTORY_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			rowsUpdated = db.update("aas_history", values, selection, selectionArgs);
			break;
		// UAS7_History
		case MATCH_UAS7_HISTORY:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			String idUas7History = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("uas7_history", values, BaseColumns._ID + "=" + idUas7History, selectionArgs);
			} else {
				rowsUpdated = db.update("uas7_history", values, BaseColumns._ID + "=" + idUas7History + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UAS7_HISTORY_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			rowsUpdated = db.update("uas7_history", values, selection, selectionArgs);
			break;
		// Diary Pictures
		case MATCH_DIARY_PICTURE:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			String idDiaryPictures = uri.getLastPathSegment();
			if (selection == null) {
				rowsUpdated = db.update("diary_pictures", values, BaseColumns._ID + "=" + idDiaryPictures, selectionArgs);
			} else {
				rowsUpdated = db.update("diary_pictures", values, BaseColumns._ID + "=" + idDiaryPictures + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_DIARY_PICTURE_ITEMS:
			values.put("_modified", DateHelper.formatForUtcDB(date));
			rowsUpdated = db.update("diary_pictures", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The result is the row count SQLite reports as changed, which is 0 when the id or
		// selection matches nothing.
		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		// Aas
		case MATCH_AAS:
			String idAas = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("aas", BaseColumns._ID + "=" + idAas, selectionArgs);
			} else {
				rowsDeleted = db.delete("aas", BaseColumns._ID + "=" + idAas + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_AAS_ITEMS:
			// A null selection on a collection URI deletes every row in the table. Callers must
			// supply a selection to remove fewer rows.
			rowsDeleted = db.delete("aas", selection, selectionArgs);
			break;
		// UAS7
		case MATCH_UAS7:
			String idUas7 = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("uas7", BaseColumns._ID + "=" + idUas7, selectionArgs);
			} else {
				rowsDeleted = db.delete("uas7", BaseColumns._ID + "=" + idUas7 + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UAS7_ITEMS:
			rowsDeleted = db.delete("uas7", selection, selectionArgs);
			break;
		// UCT
		case MATCH_UCT:
			String idUct = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("uct", BaseColumns._ID + "=" + idUct, selectionArgs);
			} else {
				rowsDeleted = db.delete("uct", BaseColumns._ID + "=" + idUct + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UCT_ITEMS:
			rowsDeleted = db.delete("uct", selection, selectionArgs);
			break;
		// UFT
		case MATCH_UFT:
			String idUft = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("uft", BaseColumns._ID + "=" + idUft, selectionArgs);
			} else {
				rowsDeleted = db.delete("uft", BaseColumns._ID + "=" + idUft + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UFT_ITEMS:
			rowsDeleted = db.delete("uft", selection, selectionArgs);
			break;
		// Diary
		case MATCH_DIARY:
			String idDiary = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("diary", BaseColumns._ID + "=" + idDiary, selectionArgs);
			} else {
				rowsDeleted = db.delete("diary", BaseColumns._ID + "=" + idDiary + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_DIARY_ITEMS:
			rowsDeleted = db.delete("diary", selection, selectionArgs);
			break;
		// AAS_History
		case MATCH_AAS_HISTORY:
			String idAasHistory = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("aas_history", BaseColumns._ID + "=" + idAasHistory, selectionArgs);
			} else {
				rowsDeleted = db.delete("aas_history", BaseColumns._ID + "=" + idAasHistory + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_AAS_HISTORY_ITEMS:
			rowsDeleted = db.delete("aas_history", selection, selectionArgs);
			break;
		// UAS7_History
		case MATCH_UAS7_HISTORY:
			String idUas7History = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("uas7_history", BaseColumns._ID + "=" + idUas7History, selectionArgs);
			} else {
				rowsDeleted = db.delete("uas7_history", BaseColumns._ID + "=" + idUas7History + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_UAS7_HISTORY_ITEMS:
			rowsDeleted = db.delete("uas7_history", selection, selectionArgs);
			break;
		// Diary Picture
		case MATCH_DIARY_PICTURE:
			String idDiaryPictures = uri.getLastPathSegment();
			if (selection == null) {
				rowsDeleted = db.delete("diary_pictures", BaseColumns._ID + "=" + idDiaryPictures, selectionArgs);
			} else {
				rowsDeleted = db.delete("diary_pictures", BaseColumns._ID + "=" + idDiaryPictures + " AND " + selection, selectionArgs);
			}
			break;
		case MATCH_DIARY_PICTURE_ITEMS:
			rowsDeleted = db.delete("diary_pictures", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification uses the URI exactly as given and happens whatever the count. Observers of
		// a single-row URI therefore hear about that row's own deletion, and collection observers
		// hear about bulk deletes.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

}
