/*
 * Lists the user's purchased packages page by page in a pull-to-refresh list. The page field is
 * shared by the refresh listener and loadData. Pulling the header reloads page 1 and replaces the
 * rows; pulling the footer advances page and appends. Each response hides the loading view, ends
 * the refresh animation and switches the list to pull-down only once the last page has loaded.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.adapter.MyPackageAdapter;
import com.eldaro.app.App;
import com.eldaro.entity.MyPackageEntity;
import com.eldaro.handler.BaseHandler;
import com.eldaro.handler.MyPackageHandler;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.view.pulltorefresh.PullToRefreshBase;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.Mode;
import com.eldaro.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.eldaro.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPackageActivity extends Activity implements View.OnClickListener {
	/**
	 * This is the 1-based page number sent as pageno. It is incremented before a footer load and
	 * reset to 1 by every ACTION_UP load.
	 */
	private int page = 1;
	private PullToRefreshListView listView;
	private LinearLayout loading;
	private MyPackageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_my_package, null);
		setContentView(view);

		initView();
		loadData(App.ACTION_UP);
	}

	private void initView() {
		((TextView) findViewById(R.id.lblCaption)).setText("我的套餐");
		((TextView) findViewById(R.id.btnBack)).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.layLoading);
		listView = (PullToRefreshListView) findViewById(R.id.lstData);
		listView.setMode(Mode.BOTH);
		// The adapter starts with no list; rows arrive through addList in the push listener.
		adapter = new MyPackageAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					loadData(App.ACTION_UP);
				} else {
					// The page is advanced before the request so that pageno names the next page;
					// e.g. after page 2 has loaded, a footer pull sends pageno 3.
					page++;
					loadData(App.ACTION_DOWN);
				}
			}
		});
	}

	/** ACTION_UP reloads from page 1 (also after a cancel); ACTION_DOWN appends the current page. */
	public void loadData(final String action) {
		// action is matched by reference against App.ACTION_UP, so callers pass that constant
		// itself.
		if (action == App.ACTION_UP)
			page = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userID", PreferencesManager
				.getInstance(getApplicationContext()).getUserId()));
		params.add(new BasicNameValuePair("pagesize", App.PAGE_SIZE));
		params.add(new BasicNameValuePair("pageno", Integer.toString(page)));

		// The handler is final so the listener can read PageTotal from the same handler once it
		// has loaded.
		final MyPackageHandler handler = new MyPackageHandler(this, params);
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<MyPackageEntity>() {
			@Override
			public void onPushDataEvent(List<MyPackageEntity> list) {
				loading.setVisibility(View.GONE);
				listView.onRefreshComplete();
				if (action == App.ACTION_UP)
					adapter.Clear();
				// With PageTotal 3, loading page 3 leaves only pull-down, so no footer pull can
				// ask for page 4; any other page keeps both directions.
				if (handler.PageTotal == page)
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				else
					listView.setMode(Mode.BOTH);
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
		}
	}
}
