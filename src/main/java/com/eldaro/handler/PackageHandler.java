/*
 * Loads the list of purchasable packages with getTVipInfo and turns each entry of data.datalist
 * into a PackageEntity. Start posts the parameters with an empty city and hint. onStart replaces
 * the base parsing: on errCode "0" it fills the list and updates PageTotal, and on any other code
 * it shows errMsg. The listener gets called in both cases and must be set before the reply
 * arrives.
 */
package com.eldaro.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.eldaro.app.App;
import com.eldaro.entity.PackageEntity;
import com.eldaro.net.HttpPostThread;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageHandler extends BaseHandler {

	public PackageHandler(Context context,
			List<NameValuePair> params) {
		super(context, App.WsMethod.getTVipInfo, params);
		Context = context;
		Params = params;

	}

	@Override
	public void Start() {
		HttpPostThread thread = new HttpPostThread(this);
		thread.doStart(Context, Method, Params, "", "", 0);
	}

	/**
	 * Starts at 1 and is updated from data.pageTotal only on errCode "0".
	 */
	public int PageTotal = 1;

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onStart(Message msg) {
		try {
			List<PackageEntity> list = new ArrayList<PackageEntity>();
			JSONObject jsonObj = new JSONObject(msg.obj.toString());
			if (jsonObj.getString("errCode").equals("0")) {
				JSONObject jsonData = new JSONObject(
						jsonObj.getString("data"));
				JSONArray jsonArray = new JSONArray(jsonData
						.getString("datalist"));
				JSONObject json;
				for (int i = 0; i < jsonArray.length(); i++) {
					json = (JSONObject) jsonArray.opt(i);
					PackageEntity entity = new PackageEntity();
					// A missing key in any entry throws, so no list is pushed and the exception
					// text is shown.
					entity.setId(json.getString("id"));
					entity.setTitle(json.getString("title"));
					entity.setContents(json.getString("contents"));
					entity.setAddDate(json.getString("addDate"));
					entity.setAmount(json.getString("amount"));
					entity.setMonthNum(json.getString("monthNum"));
					entity.setStatus(json.getString("status"));
					list.add(entity);

				}
				PageTotal = Integer.parseInt(new JSONObject(jsonObj.getString("data")).getString("pageTotal"));
			}else
				UIHelper.shoToastMessage(Context, jsonObj.getString("errMsg"));
			// After an error code the listener still receives an empty list, following the errMsg
			// toast.
			this.onPushDataListener.onPushDataEvent(list);
		} catch (JSONException e) {
			UIHelper.shoToastMessage(Context, e.getMessage());
		}
	}

}
