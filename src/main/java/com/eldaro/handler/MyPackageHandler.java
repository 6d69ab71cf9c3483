/*
 * Fetches the user's own package orders with getTOrder and turns each entry of data.datalist into
 * a MyPackageEntity. Start posts the parameters with an empty city and hint. onStart replaces the
 * base parsing entirely, so the base flags and errCode checks do not apply. The listener is called
 * without a null check, so setOnPushDataListener must come before the reply arrives.
 */
package com.eldaro.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.eldaro.app.App;
import com.eldaro.entity.MyPackageEntity;
import com.eldaro.net.HttpPostThread;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageHandler extends BaseHandler {

	public MyPackageHandler(Context context,
			List<NameValuePair> params) {
		super(context, App.WsMethod.getTOrder, params);
		Context = context;
		Params = params;

	}

	@Override
	public void Start() {
		HttpPostThread thread = new HttpPostThread(this);
		// Empty hint and city, so the hintInfo set by the constructor is not passed on.
		thread.doStart(Context, Method, Params, "", "", 0);
	}

	/**
	 * Starts at 1 and is replaced by data.pageTotal after each reply with errCode "0"; public so
	 * callers can read the page count.
	 */
	public int PageTotal = 1;

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onStart(Message msg) {
		try {
			List<MyPackageEntity> list = new ArrayList<MyPackageEntity>();
			JSONObject jsonObj = new JSONObject(msg.obj.toString());
			// A reply with no errCode throws here and ends in the toast below, with no list
			// pushed.
			if (jsonObj.getString("errCode").equals("0")) {
				JSONObject jsonData = new JSONObject(
						jsonObj.getString("data"));
				// datalist is read as text and parsed again, so it works whether it arrives as a
				// nested array or as a JSON string.
				JSONArray jsonArray = new JSONArray(jsonData
						.getString("datalist"));
				JSONObject json;
				for (int i = 0; i < jsonArray.length(); i++) {
					json = (JSONObject) jsonArray.opt(i);
					MyPackageEntity entity = new MyPackageEntity();
					// Every key is required; one missing key in any entry throws, discarding the
					// whole list and skipping the listener.
					entity.setId(json.getString("id"));
					entity.setOrderNo(json.getString("orderNo"));
					entity.setVipTitle(json.getString("vipTitle"));
					entity.setVipContents(json.getString("vipContents"));
					entity.setVipAmount(json.getString("vipAmount"));
					entity.setStatus(json.getString("status"));
					entity.setStatusStr(json.getString("statusStr"));
					entity.setStartDate(json.getString("startDate"));
					entity.setEndDate(json.getString("endDate"));
					entity.setAddDate(json.getString("addDate"));
					entity.setVipID(json.getString("vipID"));
					list.add(entity);

				}
				// pageTotal is parsed as a decimal integer, so "3" gives 3.
				PageTotal = Integer.parseInt(new JSONObject(jsonObj.getString("data")).getString("pageTotal"));
			}
			// Reached with an empty list when errCode is not "0".
			this.onPushDataListener.onPushDataEvent(list);
		} catch (JSONException e) {
			UIHelper.shoToastMessage(Context, e.getMessage());
		}
	}

}
