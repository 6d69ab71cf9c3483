/*
 * Asks for the current version with getVersion, sending the parameters as a query string through
 * HttpThread rather than as a POST body. onStart wraps the parsed reply in a single-item list for
 * the listener. If JsonHelper.getJson returns null, it shows the generic error toast instead.
 */
package com.eldaro.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.net.HttpThread;
import com.eldaro.tool.JsonHelper;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UpdateApkHandler extends BaseHandler {

	public UpdateApkHandler(Context context, List<NameValuePair> params) {
		super(context, App.WsMethod.getVersion, params);
		Context = context;
		Params = params;
	}

	@Override
	public void Start() {
		HttpThread thread = new HttpThread(this) ;
		// getUrl turns Params into "?name=value&..." form, or "" when Params is null.
		thread.doStart(Context, Method, getUrl(), "", "", 0);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onStart(Message msg) {
		JSONObject jsonObj = JsonHelper.getJson(msg.obj);
		if (jsonObj != null) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			list.add(jsonObj);
			// No errCode check is made here; the listener receives the raw object and must be set
			// beforehand.
			this.onPushDataListener.onPushDataEvent(list);
		} else
			UIHelper.shoToastMessage(
					Context,
					Context.getResources().getString(R.string.process_error));
	}

}
