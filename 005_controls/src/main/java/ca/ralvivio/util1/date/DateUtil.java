package ca.ralvivio.util1.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Converts between dates and their text form, yyyy-MM-dd.
 */
public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	/**
	 * Text to date; null when the text is blank or not a date.
	 */
	public static Calendar ctod(String text) {
		if (text == null || text.trim().isEmpty())
			return null;
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		format.setLenient(false);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(text.trim()));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Date to text; "" for null.
	 */
	public static String dtoc(Calendar calendar) {
		if (calendar == null)
			return "";
		return new SimpleDateFormat(FORMAT).format(calendar.getTime());
	}
}
