package ca.ralvivio.util1.date;

import java.util.Calendar;

/**
 * A day without time. It never changes: each plus or with method returns a new date.
 */
public class LocalDate {

	private final java.time.LocalDate date;

	private LocalDate(java.time.LocalDate date) {
		this.date = date;
	}

	public static LocalDate today() {
		return new LocalDate(java.time.LocalDate.now());
	}

	/**
	 * A null calendar, as for a field holding no date, gives today.
	 */
	public static LocalDate fromCalendar(Calendar calendar) {
		if (calendar == null)
			return today();
		return new LocalDate(java.time.LocalDate.of(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		return calendar;
	}

	public LocalDate plusDay(int days) {
		return new LocalDate(date.plusDays(days));
	}

	public LocalDate plusMonth(int months) {
		return new LocalDate(date.plusMonths(months));
	}

	public LocalDate withDay(int day) {
		return new LocalDate(date.withDayOfMonth(day));
	}

	/**
	 * The last day of this date's month, 28 to 31.
	 */
	public int getMonthEnd() {
		return date.lengthOfMonth();
	}

	@Override
	public String toString() {
		return date.toString();
	}
}
