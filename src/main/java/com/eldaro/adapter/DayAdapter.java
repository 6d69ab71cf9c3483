/*
 * Shows DayEntity rows, each with a day and a week label over a circular background, and lets a
 * tap choose a row by its date. mlist is the list handed to ArrayAdapter, so select flags changed
 * in the click listener are what getItem returns on the redraw triggered by notifyDataSetChanged.
 * Each row is styled from its own flag: selected rows use bold 20sp white text on day_circle_yes,
 * and the others use 15sp coloured text on day_circle_nomal.
 */
package com.eldaro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.entity.DayEntity;

import java.util.List;

public class DayAdapter extends ArrayAdapter<DayEntity> {

	List<DayEntity> mlist = null;
	Activity activity = null;

	/**
	 * Caches only the background image; the two labels are looked up again on every getView call.
	 */
	public class ViewHolder {
		public ImageView imgBackground;
	}

	public DayAdapter(Activity context, List<DayEntity> arr) {
		super(context, 0, arr);
		// Keeps the list reference, so later changes to the caller's list are seen here and by
		// getItem.
		mlist = arr;
	}

	public List<DayEntity> getList() {
		return mlist;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		ViewHolder viewHolder = null;
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.item_day,
					null);
			viewHolder.imgBackground = (ImageView) rowView
					.findViewById(R.id.imgBackground);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final TextView lblDay = (TextView) rowView.findViewById(R.id.lblDay);

		lblDay.setText(getItem(position).getDay());

		final TextView lblWeek = (TextView) rowView.findViewById(R.id.lblWeek);

		lblWeek.setText(getItem(position).getWeek());

		RelativeLayout layDay = (RelativeLayout) rowView
				.findViewById(R.id.layDay);

		// Tapping marks only the entries whose date equals this row's date as selected, clears
		// the rest and redraws the list so the new style shows.
		viewHolder.imgBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (DayEntity item : mlist) {
					if (item.getDate().equals(
							DayAdapter.this.getItem(position).getDate())) {
						item.setSelect(true);
					} else {

						item.setSelect(false);
					}
				}
				notifyDataSetChanged();
			}
		});

		// Both branches set the background, boldness, size and both colours, because a recycled
		// row still carries the style of the item it showed before.
		if (getItem(position).isSelect()) {
			viewHolder.imgBackground.setBackgroundResource(R.drawable.day_circle_yes);
			lblDay.getPaint().setFakeBoldText(true);
			lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			lblDay.setTextColor(Color.parseColor("#FFFFFF"));
			lblWeek.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			viewHolder.imgBackground.setBackgroundResource(R.drawable.day_circle_nomal);
			lblDay.getPaint().setFakeBoldText(false);
			lblDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			lblDay.setTextColor(Color.parseColor("#6891a6"));
			lblWeek.setTextColor(Color.parseColor("#888689"));
		}
		return rowView;

	}

}
