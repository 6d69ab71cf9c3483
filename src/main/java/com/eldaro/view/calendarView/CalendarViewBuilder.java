package com.eldaro.view.calendarView;

import android.content.Context;

/**
 * Builds the calendar views that a pager reuses.
 */
public class CalendarViewBuilder {

	public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
		CalendarView[] views = new CalendarView[count];
		for (int i = 0; i < count; i++)
			views[i] = new CalendarView(context, callBack);
		return views;
	}
}
