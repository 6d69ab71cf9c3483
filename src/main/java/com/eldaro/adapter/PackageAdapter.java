/*
 * Shows PackageEntity rows with title, amount, contents and a checkbox image drawn from each
 * entity's select flag. The adapter only reads that flag and never changes it. addList and Clear
 * change the list without calling notifyDataSetChanged.
 */
package com.eldaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.entity.PackageEntity;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private Context context;
	private List<PackageEntity> entitys;

	public PackageAdapter(Context context, List<PackageEntity> news) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		if (news == null) {
			entitys = new ArrayList<PackageEntity>();
		} else {
			entitys = news;
		}
	}

	public void addList(List<PackageEntity> list) {
		entitys.addAll(list);
	}

	public List<PackageEntity> getList() {
		return entitys;
	}

	public void Clear() {
		entitys.clear();
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageEntity ent = entitys.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_package, null);
		}
		
		TextView lblTitle=(TextView)convertView.findViewById(R.id.lblTitle);
		lblTitle.setText(ent.getTitle());
		
		TextView lblAmount=(TextView)convertView.findViewById(R.id.lblAmount);
		// The amount string is shown after a yuan sign, so "99" shows as "￥99"; no number
		// formatting is done.
		lblAmount.setText("￥"+ent.getAmount());
		
		TextView lblContent=(TextView)convertView.findViewById(R.id.lblContent);
		lblContent.setText(ent.getContents());
		
		ImageView chkSelect=(ImageView)convertView.findViewById(R.id.chkSelect);
		
		// Both branches set the image, so a recycled row never keeps the previous item's checkbox
		// state.
		if(ent.isSelect()){
			chkSelect.setImageResource(R.drawable.icon_checkbox_selected);
		}else{
			chkSelect.setImageResource(R.drawable.icon_checkbox_unselected);
		}
		
		return convertView;
	}
}
