package com.eldaro.view.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The refresh row at the top (header) or bottom (footer) of a pull-to-refresh list: a label and
 * the last-updated text. It has no height until pulled; the pull shows as padding.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private TextView lblLabel, lblLastUpdated;
	private CharSequence mPullLabel, mReleaseLabel = "松开刷新", mRefreshingLabel = "正在加载...";
	private boolean mHeader;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		mPullLabel = header ? "下拉刷新" : "上拉加载更多";
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		lblLabel = new TextView(context);
		lblLastUpdated = new TextView(context);
		addView(lblLabel);
		addView(lblLastUpdated);
		reset();
	}

	void reset() {
		setPadding(0, 0, 0, 0);
		lblLabel.setVisibility(GONE);
		lblLastUpdated.setVisibility(GONE);
	}

	void pull(int distance, boolean release) {
		lblLabel.setVisibility(VISIBLE);
		lblLastUpdated.setVisibility(VISIBLE);
		lblLabel.setText(release ? mReleaseLabel : mPullLabel);
		setPadding(0, mHeader ? distance : 0, 0, mHeader ? 0 : distance);
	}

	void refreshing() {
		setPadding(0, 0, 0, 0);
		lblLabel.setText(mRefreshingLabel);
	}

	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
		lblLastUpdated.setText(lastUpdatedLabel);
	}

	public void setLoadingDrawable(Drawable imageDrawable) {
		lblLabel.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
	}

	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setTextTypeface(Typeface tf) {
		lblLabel.setTypeface(tf);
		lblLastUpdated.setTypeface(tf);
	}
}
