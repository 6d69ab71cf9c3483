/*
 * Reports touch scrolling as it happens and, after release, polls scrollX to tell a fling from
 * idle. setHandler and the listener must both be set before touches arrive, because the posted
 * poll uses them directly.
 */
package com.eldaro.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that, after a touch ends, polls through the given handler every 50 ms
 * until scrollX stops changing, then reports ScrollType.IDLE with the final scrollX.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType, int scrollX);
	}

	private Handler mHandler;
	private ScrollViewListener mListener;
	/**
	 * Holds the scrollX seen at the previous poll, or at release for the first poll.
	 */
	private int mLastX;

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// E.g. after a release at 300, polls that see 420 and then 450 report FLING each time.
			// A third poll that sees 450 again reports IDLE 450 and stops reposting.
			if (getScrollX() == mLastX) {
				mListener.onScrollChanged(ScrollType.IDLE, mLastX);
			} else {
				mLastX = getScrollX();
				mListener.onScrollChanged(ScrollType.FLING, mLastX);
				mHandler.postDelayed(this, 50);
			}
		}
	};

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// A new drag cancels any pending poll, so only one poll chain runs, and it
				// restarts on the next release.
				mHandler.removeCallbacks(mScrollRunnable);
				mListener.onScrollChanged(ScrollType.TOUCH_SCROLL, getScrollX());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastX = getScrollX();
				mHandler.postDelayed(mScrollRunnable, 50);
				break;
			}
		}
		// The base class still handles every event, so scrolling itself is unchanged.
		return super.onTouchEvent(ev);
	}
}
