package com.eldaro.view.calendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

/**
 * One month as a grid of 7 columns and 7 rows: the weekday names (Sunday first), then up to six
 * weeks. The day given to setDate is marked; a tap on a day calls clickDate.
 */
public class CalendarView extends View {

	public interface CallBack {
		void clickDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);

		void changeDate(CustomDate date);

		CustomDate initDate();

		String getCurrentDate();
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private CallBack mCallBack;
	// The first day of the month shown, and the marked day.
	private CustomDate mShowDate, mMarked;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCellWidth, mCellHeight, mDownX, mDownY;
	private int mTouchSlop;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		mCallBack = callBack;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		CustomDate date = callBack.initDate();
		if (date == null) {
			Calendar c = Calendar.getInstance();
			date = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		}
		mShowDate = new CustomDate(date.year, date.month, 1);
	}

	/** Shows the month of date (yyyy-MM-dd) with that day marked. */
	public void setDate(String date) {
		String[] parts = date.split("-");
		mMarked = new CustomDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		show(mMarked.year, mMarked.month);
	}

	/** Shows the month that lies months after the one from shows, with from's mark. */
	public void showMonth(CalendarView from, int months) {
		mMarked = from.mMarked;
		show(from.mShowDate.year, from.mShowDate.month + months);
	}

	private void show(int year, int month) {
		Calendar c = firstDay(new CustomDate(year, month, 1));
		mShowDate = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		invalidate();
		mCallBack.changeDate(mShowDate);
	}

	private static Calendar firstDay(CustomDate date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date.getTime());
		return c;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCellWidth = w / 7f;
		mCellHeight = h / 7f;
		mPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 2.5f);
		mCallBack.onMesureCellHeight((int) mCellHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Calendar c = firstDay(mShowDate);
		int offset = c.get(Calendar.DAY_OF_WEEK) - 1, days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// i < 0: the weekday names; i >= 0: day i + 1.
		for (int i = -7; i < days; i++) {
			int cell = i < 0 ? i + 7 : i + offset + 7;
			float x = (cell % 7 + 0.5f) * mCellWidth, y = (cell / 7 + 0.5f) * mCellHeight;
			boolean marked = i >= 0 && mMarked != null && mMarked.year == mShowDate.year && mMarked.month == mShowDate.month && mMarked.day == i + 1;
			if (marked) {
				mPaint.setColor(Color.parseColor("#6891a6"));
				canvas.drawCircle(x, y, Math.min(mCellWidth, mCellHeight) / 2f - 2, mPaint);
			}
			mPaint.setColor(marked ? Color.WHITE : Color.parseColor(i < 0 ? "#888689" : "#333333"));
			canvas.drawText(i < 0 ? WEEK[i + 7] : String.valueOf(i + 1), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && mCellWidth > 0
				&& Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
			Calendar c = firstDay(mShowDate);
			int day = ((int) (event.getY() / mCellHeight) - 1) * 7 + (int) (event.getX() / mCellWidth) - c.get(Calendar.DAY_OF_WEEK) + 2;
			if (day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH))
				mCallBack.clickDate(new CustomDate(mShowDate.year, mShowDate.month, day));
		}
		return true;
	}
}
