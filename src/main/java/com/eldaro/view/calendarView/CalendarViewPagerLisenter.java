package com.eldaro.view.calendarView;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * The page selected shows the month as many months after (or before) the page left as it lies
 * pages after (or before) it.
 */
public class CalendarViewPagerLisenter implements OnPageChangeListener {

	// The page MainActivity opens the calendar pager on.
	private int mCurrIndex = 498;
	private CalendarView[] mViews;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
		mViews = adapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		mViews[position % mViews.length].showMonth(mViews[mCurrIndex % mViews.length], position - mCurrIndex);
		mCurrIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
