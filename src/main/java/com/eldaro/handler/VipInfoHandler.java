/*
 * Loads information items with getTInformation and turns each entry of data.datalist into a
 * VipInfoEntity. Start posts the parameters with an empty city and hint. For each entry onStart
 * also writes that entry's power value into PreferencesManager, so the saved value is the one from
 * the last entry parsed. Replies with a nonzero errCode push an empty list, and the listener must
 * be set before the reply arrives.
 */
package com.eldaro.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.eldaro.app.App;
import com.eldaro.entity.VipInfoEntity;
import com.eldaro.net.HttpPostThread;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoHandler extends BaseHandler {

	public VipInfoHandler(Context context,
			List<NameValuePair> params) {
		super(context, App.WsMethod.getTInformation, params);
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
			List<VipInfoEntity> list = new ArrayList<VipInfoEntity>();
			JSONObject jsonObj = new JSONObject(msg.obj.toString());
			if (jsonObj.getString("errCode").equals("0")) {
				JSONObject jsonData = new JSONObject(
						jsonObj.getString("data"));
				JSONArray jsonArray = new JSONArray(jsonData
						.getString("datalist"));
				JSONObject json;
				for (int i = 0; i < jsonArray.length(); i++) {
					json = (JSONObject) jsonArray.opt(i);
					VipInfoEntity entity = new VipInfoEntity();
					// Every listed key is required; one missing key throws, ending in the toast
					// with no list pushed.
					entity.setId(json.getString("id"));
					entity.setTitle(json.getString("title"));
					entity.setContents(json.getString("contents"));
					entity.setAddDate(json.getString("addDate"));
					entity.setRemarks(json.getString("remarks"));
					entity.setDirection(json.getString("direction"));
					entity.setCategoryID(json.getString("categoryID"));
					entity.setStatus(json.getString("status"));
					entity.setPicurl(json.getString("picurl"));
					entity.setLinkUrl(json.getString("linkUrl"));
					entity.setStarLevel(json.getString("starLevel"));
					entity.setIsFree(json.getString("isFree"));
					// Overwritten on each pass: with three entries whose power values are "a", "b"
					// and "c", "c" remains stored, while an empty datalist leaves the stored value
					// unchanged.
					PreferencesManager.getInstance(Context).setPower(json.getString("power"));
					list.add(entity);

				}
				PageTotal = Integer.parseInt(new JSONObject(jsonObj.getString("data")).getString("pageTotal"));
			}
			// Reached with an empty list when errCode is not "0", with no message shown.
			this.onPushDataListener.onPushDataEvent(list);
		} catch (JSONException e) {
			UIHelper.shoToastMessage(Context, e.getMessage());
		}
	}

}
