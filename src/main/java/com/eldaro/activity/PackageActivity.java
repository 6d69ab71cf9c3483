/*
 * Shows a list of purchasable packages, lets the user pick one, and creates an order for it before
 * moving on to payment. onCreate inflates the layout and wires the views in initView, then
 * loadData fetches packages through PackageHandler and appends them to the adapter. Tapping a row
 * marks that one entry as selected and keeps its id in mID. The save button sends that id with the
 * stored user id to addTOrder. On a reply it starts PayActivity with the package id and the
 * returned order number, then closes this screen.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.adapter.PackageAdapter;
import com.eldaro.app.App;
import com.eldaro.entity.PackageEntity;
import com.eldaro.handler.BaseHandler;
import com.eldaro.handler.PackageHandler;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;
import com.eldaro.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends Activity implements View.OnClickListener {
	private final String ACTION_UP = "1";
	private final String ACTION_DOWN = "2";
	/**
	 * Page number sent as pageno; it starts at 1 and nothing in this class changes it.
	 */
	private int page = 1;
	private View view = null;
	private NoScrollListView listView;

	private LinearLayout loading;
	/**
	 * Id of the selected package; empty means nothing is chosen yet, and onSave checks for that
	 * before ordering.
	 */
	private String mID = "";
	private PackageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because the list view is later looked up through it.
		view = View.inflate(this, R.layout.activity_package, null);
		setContentView(view);

		initView();
		loadData("");
	}

	private void initView() {
		((TextView) findViewById(R.id.lblCaption)).setText("购买套餐");
		((TextView) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSave)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblRead)).setText(Html
				.fromHtml("您正在阅读收费信息，需要相应VIP资格才能阅读。<font color=\"#ff4800\">选择购买以下收费套餐权限。</font>"));
		loading = (LinearLayout) findViewById(R.id.layLoading);
		listView = (NoScrollListView) view.findViewById(R.id.lstData);
		// The adapter starts with no data; rows arrive later from loadData's callback.
		adapter = new PackageAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: items whose id equals the tapped row's id are selected and all
				// others are cleared. With three rows, tapping the second deselects the first and
				// third. Because the match is by id, duplicate ids would all be marked.
				for (PackageEntity item : adapter.getList()) {
					if (item.getId().equals(
							adapter.getList().get(position).getId())) {
						item.setSelect(true);
						mID = item.getId();
					} else {
						item.setSelect(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * action decides whether existing rows are dropped before new ones are added, and only
	 * ACTION_UP clears them. onCreate passes an empty string, so the first load just appends to
	 * the empty adapter.
	 */
	private void loadData(final String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", App.PAGE_SIZE));
		params.add(new BasicNameValuePair("pageno", Integer.toString(page)));

		PackageHandler handler = new PackageHandler(this, params);
		handler.hintInfo = "";
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<PackageEntity>() {

			@Override
			public void onPushDataEvent(List<PackageEntity> list) {
				// The loading panel is hidden on each delivery of data.
				loading.setVisibility(View.GONE);
				if (action == ACTION_UP) {
					adapter.Clear();
				}
				adapter.addList(list);
				adapter.notifyDataSetChanged();
			}
		});
		handler.Start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			onSave();
			break;
		default:
			break;
		}
	}

	private void onSave() {
		// With no selection, a toast asks the user to choose a package first and no request is
		// sent.
		if (mID.equals("")) {
			UIHelper.shoToastMessage(PackageActivity.this, "请先选择您要购买的套餐");
		} else {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", PreferencesManager
					.getInstance(getApplicationContext()).getUserId()));
			params.add(new BasicNameValuePair("vipID", mID));

			BaseHandler handler = new BaseHandler(
					PackageActivity.this, App.WsMethod.addTOrder, params);
			handler.showNoneMessage = true;
			handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {

				@Override
				public void onPushDataEvent(List<JSONObject> list) {
					try {
						Intent intent = new Intent(getApplicationContext(),
								PayActivity.class);
						intent.putExtra("id", mID);
						// The order number comes from the id field of the first returned object. A
						// missing field raises JSONException, which is shown as a toast and leaves
						// this screen open.
						intent.putExtra("orderno", list.get(0).getString("id"));
						startActivity(intent);
						// Closing here means going back from payment does not return to the
						// package list.
						finish();
					} catch (JSONException e) {
						UIHelper.shoToastMessage(getApplicationContext(),
								e.getMessage());
					}
				}
			});
			handler.Start();
		}
	}
}
