package com.eldaro.view.calendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar day; month is 1-based.
 */
public class CustomDate {

	public int year, month, day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Midnight at the start of this day; out-of-range months and days roll over. */
	public Date getTime() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}
}
