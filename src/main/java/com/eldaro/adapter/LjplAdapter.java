/*
 * Shows VipInfoEntity rows with a title, an HH:mm time, and either a remark with a star rating or
 * a VIP hint, depending on the stored power. Rows with a picture URL show an image instead of the
 * title, taken from a soft-reference cache or loaded by AsyncTaskGetBitmap. addList appends,
 * insert prepends and Clear empties the list, and none of them calls notifyDataSetChanged.
 */
package com.eldaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.activity.PackageActivity;
import com.eldaro.entity.VipInfoEntity;
import com.eldaro.tool.AsyncTaskGetBitmap;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UtilHelper;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LjplAdapter extends BaseAdapter {

	private Context context;
	private List<VipInfoEntity> entitys;

	/**
	 * Bitmap cache keyed by picture URL. Entries are soft references and may be cleared, so a
	 * lookup must check both the entry and its referent. The same map is passed to every
	 * AsyncTaskGetBitmap.
	 */
	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

	public LjplAdapter(Context context, List<VipInfoEntity> news) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (news == null) {
			entitys = new ArrayList<VipInfoEntity>();
		} else {
			entitys = news;
		}
	}

	public void addList(List<VipInfoEntity> list) {
		entitys.addAll(list);
	}

	public List<VipInfoEntity> getList() {
		return entitys;
	}

	public void insert(List<VipInfoEntity> list) {
		entitys.addAll(0, list);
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
		VipInfoEntity ent = entitys.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ljpl, null);
		}

		TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
		lblTitle.setText(ent.getTitle());

		TextView lblTime = (TextView) convertView.findViewById(R.id.lblTime);
		// Only the time of day is shown: an addDate whose time part is 14:05:09 appears as
		// "14:05". If parsing fails, lblTime keeps the text from the row's previous use.
		SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date datetime = sdfinput.parse(ent.getAddDate());
			SimpleDateFormat sdfoutput = new SimpleDateFormat("HH:mm");
			lblTime.setText(sdfoutput.format(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView lblRemark = (TextView) convertView.findViewById(R.id.lblRemark);

		LinearLayout layVipHint = (LinearLayout) convertView.findViewById(R.id.layVipHint);
		LinearLayout layLevel = (LinearLayout) convertView.findViewById(R.id.layLevel);
		// With a power of "2", the remark and rating are hidden. The VIP hint appears only for
		// entries with non-empty remarks, and tapping its package area opens PackageActivity.
		if (PreferencesManager.getInstance(context).getPower().equals("2")) {
			if (!ent.getRemarks().equals("")) {
				RelativeLayout layBugPackage = (RelativeLayout) convertView.findViewById(R.id.layBugPackage);
				layBugPackage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PackageActivity.class);
						context.startActivity(intent);
					}
				});
				layVipHint.setVisibility(View.VISIBLE);
			} else {
				layVipHint.setVisibility(View.GONE);
			}
			lblRemark.setVisibility(View.GONE);
			layLevel.setVisibility(View.GONE);
		} else {
			if (ent.getRemarks().equals("")) {
				lblRemark.setVisibility(View.GONE);
				layLevel.setVisibility(View.GONE);
			} else {
				// A rating of 6 from UtilHelper.getRating hides the rating row; any other value is
				// shown on ratingBarGood.
				float rating = UtilHelper.getRating(ent.getStarLevel());
				if (rating == 6f) {
					layLevel.setVisibility(View.GONE);
				} else {
					layLevel.setVisibility(View.VISIBLE);
					RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarGood);
					ratingBar.setRating(rating);
				}
				// Direction "1" shows the remark in red, "2" in green and "3" in black. For any
				// other direction, the label keeps the visibility and text it had before.
				if (ent.getDirection().equals("1")) {
					lblRemark.setTextColor(Color.parseColor("#ff0000"));
					lblRemark.setVisibility(View.VISIBLE);
					lblRemark.setText(ent.getRemarks());
				} else if (ent.getDirection().equals("2")) {
					lblRemark.setTextColor(Color.parseColor("#017f04"));
					lblRemark.setVisibility(View.VISIBLE);
					lblRemark.setText(ent.getRemarks());
				} else if (ent.getDirection().equals("3")) {
					lblRemark.setTextColor(Color.parseColor("#000000"));
					lblRemark.setVisibility(View.VISIBLE);
					lblRemark.setText(ent.getRemarks());
				}
			}
			layVipHint.setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imgPic);
		if (!ent.getPicurl().equals("")) {
			// The placeholder is set first so a recycled row does not show the previous picture
			// while loading. The tag records the URL this row now wants.
			imageView.setImageResource(R.drawable.mrpic);
			imageView.setTag(ent.getPicurl());
			imageView.setVisibility(View.VISIBLE);
			// Starts a load when the URL has no cache entry or its bitmap has been reclaimed;
			// otherwise the cached bitmap is shown at once.
			if (map.get(ent.getPicurl()) == null || map.get(ent.getPicurl()).get() == null) {
				AsyncTaskGetBitmap myAsyncTaskGetBitmap = new AsyncTaskGetBitmap(map);
				myAsyncTaskGetBitmap.targetUrl = ent.getPicurl();
				myAsyncTaskGetBitmap.imageView = imageView;
				myAsyncTaskGetBitmap.execute("");
			} else {
				imageView.setImageBitmap(map.get(ent.getPicurl()).get());
			}
			imageView.setVisibility(View.VISIBLE);
			lblTitle.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.GONE);
			lblTitle.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
