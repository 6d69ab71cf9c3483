/*
 * Shows each ItemEntity's name in the lblText view of an item_text row, reusing recycled rows when
 * the list offers them.
 */
package com.eldaro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.entity.ItemEntity;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ItemEntity> {

	List<ItemEntity> mlist = null;
	Activity activity = null;

	public ItemAdapter(Activity context, List<ItemEntity> arr,
			ListView listView) {
		super(context, 0, arr);
		mlist = arr;

	}

	public List<ItemEntity> getList() {
		return mlist;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();

		// Inflates only when the list has no recycled row to reuse; the label text is set on every
		// call.
		if (rowView == null) {
			rowView = activity.getLayoutInflater()
					.inflate(R.layout.item_text, null);
		}

		TextView textViewName = (TextView) rowView.findViewById(R.id.lblText);

		textViewName.setText(getItem(position).getName());

		return rowView;

	}

}
