package at.selroria.urtikaria.helper;

import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts dates to and from the form stored in the database, always UTC, and formats them for
 * display in local time.
 */
public class DateHelper {

	/**
	 * Fixed width and most significant field first, so the text order is the time order.
	 */
	private static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private DateHelper() {
	}

	private static SimpleDateFormat utcFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DB_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String formatForUtcDB(Date date) {
		return utcFormat().format(date);
	}

	/**
	 * Returns null for a null column or a text that is not in the stored form.
	 */
	public static Date parseUtcFromDB(Cursor cursor, int columnIndex) {
		String text = cursor.getString(columnIndex);
		if (text == null) {
			return null;
		}
		try {
			return utcFormat().parse(text);
		} catch (ParseException ex) {
			return null;
		}
	}

	public static Date parseUtcFromDB(Cursor cursor, String column) {
		return parseUtcFromDB(cursor, cursor.getColumnIndex(column));
	}

	public static Date resetTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatForDiaryDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.FULL).format(date);
	}

	public static String formatForDiaryList(Date date) {
		return format("EEE, dd.MM.yyyy", date);
	}

	public static String formatForHistory(Date date) {
		return format("dd.MM.yyyy HH:mm", date);
	}

	public static String formatForHistoryRange(Date date) {
		return format("dd.MM.yyyy", date);
	}

	public static String formatForAasDayTitle(Date date) {
		return format("EEEE, dd.MM.yyyy", date);
	}

	public static String formatForAasWeekTitle(Date date) {
		return format("dd.MM.yyyy", date);
	}

	public static String formatForUas7(Date date) {
		return format("EEE dd.MM.", date);
	}
}
