/*
 * Runs a web-service request on a worker thread and handles the reply back on this handler's
 * thread. Start passes this handler, the method, the parameters, the city and the hint text to
 * HttpPostThread, which delivers the reply as a Message whose what is 0 on success and whose obj
 * holds JSON text. handleMessage first watches for errCode "2" and shows a one-time dialog that
 * clears saved preferences and opens LoginActivity, then hands the message to onStart. Subclasses
 * override onStart and Start, and every result reaches the caller as a list passed to
 * OnPushDataListener.
 */
package com.eldaro.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.eldaro.R;
import com.eldaro.activity.LoginActivity;
import com.eldaro.app.App;
import com.eldaro.net.HttpPostThread;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHandler extends Handler {

	/**
	 * Used for resources, toasts, the dialog and starting LoginActivity; the dialog's button casts
	 * it to Activity, so that path needs an Activity.
	 */
	protected Context Context;

	protected App.WsMethod Method;

	/**
	 * Null makes getUrl return an empty string.
	 */
	protected List<NameValuePair> Params = null;

	/**
	 * Set only by the four-argument constructor and passed through to HttpPostThread; otherwise
	 * empty.
	 */
	private String mCity = "";

	/**
	 * When true, onStart shows errMsg as a toast for any errCode other than "0".
	 */
	public boolean showNoneMessage = false;

	/**
	 * When true, onStart also pushes replies whose errCode is not "0" to the listener.
	 */
	public boolean EmptyPush = false;

	/**
	 * Both constructors replace this default with R.string.process_info before Start passes it as
	 * the hint text.
	 */
	public String hintInfo = "正在处理数据，请稍后...";

	protected OnPushDataListener onPushDataListener;

	public BaseHandler(Context context, App.WsMethod method,
			List<NameValuePair> params) {
		Context = context;
		Params = params;
		Method = method;
		hintInfo = context.getResources().getString(R.string.process_info);
	}

	public BaseHandler(Context context, App.WsMethod method,
			List<NameValuePair> params, String city) {
		Context = context;
		Params = params;
		Method = method;
		mCity = city;
		hintInfo = context.getResources().getString(R.string.process_info);
	}

	/**
	 * Builds a query string by putting "?" before the first pair and "&" before each later one,
	 * with names and values appended as they are: pairs (page,1),(size,10) give "?page=1&size=10";
	 * a null or empty list gives "".
	 */
	protected String getUrl() {
		String url = "";
		if (Params != null) {
			for (int i = 0; i < Params.size(); i++) {
				NameValuePair pair = Params.get(i);
				if (url == "")
					url += "?" + pair.getName() + "="
							+ pair.getValue();
				else
					url += "&" + pair.getName() + "="
							+ pair.getValue();
			}
			return url;
		}
		return url;
	}

	public void Start() {
		HttpPostThread thread = new HttpPostThread(this);
		thread.doStart(Context, Method, Params, mCity, hintInfo, 0);
	}

	public void setOnPushDataListener(
			OnPushDataListener onPushDataListener) {
		this.onPushDataListener = onPushDataListener;

	}

	/**
	 * 回调解析后的数据
	 * 
	 * @param <T>
	 */
	public interface OnPushDataListener<T> {
		public void onPushDataEvent(List<T> list);
	}

	/**
	 * what 0 means a reply arrived; onStart still runs after the login dialog is shown.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			// App.SignOn is a static flag, so once one handler shows the dialog, later errCode "2"
			// replies skip it; nothing here sets it back to false.
			if (!App.SignOn) {
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					if (!jsonObj.isNull("errCode")
							&& jsonObj.getString("errCode").equals("2")
							&& !App.HaveExit) {
						App.SignOn = true;
						final AlertDialog loginDialog = new AlertDialog.Builder(
								Context, R.style.dialogStyle).create();
						// Touching outside does not close the dialog; only the confirm button
						// dismisses it.
						loginDialog.setCanceledOnTouchOutside(false);
						loginDialog.show();

						Window win = loginDialog.getWindow();
						win.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
								WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						win.setContentView(R.layout.layout_intenal_message);
						Button btnConfirm = (Button) win
								.findViewById(R.id.confirm_btn);
						btnConfirm.setTextColor(0xFF1E90FF);
						btnConfirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored preferences are cleared before LoginActivity starts, and
								// the current Activity is finished so back does not return to it.
								PreferencesManager.getInstance().clear();
								Intent intent = new Intent(Context,
										LoginActivity.class);
								Context.startActivity(intent);
								((Activity) Context).finish();
								loginDialog.dismiss();
							}
						});
					}
				} catch (JSONException e) {
				}
			}
			onStart(msg);
		} else {
			// Any other what value only shows the generic error toast, and onStart is not called.
			UIHelper.shoToastMessage(Context, Context.getResources().getString(
					R.string.process_error));
		}
	}

	/**
	 * Default parsing: a reply with errCode "0" or with no errCode goes to the listener as a
	 * single-item list. Other codes follow the flags: {"errCode":"3","errMsg":"x"} with
	 * showNoneMessage true and EmptyPush false shows "x" and pushes nothing.
	 */
	public void onStart(Message msg) {
		try {
			JSONObject jsonObj = new JSONObject(msg.obj.toString());
			if (jsonObj != null) {
				try {
					if (!jsonObj.isNull("errCode")) {
						if (jsonObj.getString("errCode").equals("0")) {
							List<JSONObject> list = new ArrayList<JSONObject>();
							list.add(jsonObj);
							if (onPushDataListener != null)
								onPushDataListener.onPushDataEvent(list);
						} else {
							if (showNoneMessage)
								UIHelper.shoToastMessage(Context,
										jsonObj.getString("errMsg"));
							if (EmptyPush) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								list.add(jsonObj);
								if (onPushDataListener != null)
									onPushDataListener.onPushDataEvent(list);
							}
						}
					} else {
						List<JSONObject> list = new ArrayList<JSONObject>();
						list.add(jsonObj);
						if (onPushDataListener != null)
							onPushDataListener.onPushDataEvent(list);
					}

				} catch (JSONException e) {
					// Also reached when errMsg is absent, so the exception text is shown instead.
					UIHelper.shoToastMessage(Context, e.getMessage());
				}
			} else
				UIHelper.shoToastMessage(
						Context,
						Context.getResources().getString(
								R.string.process_error));
		} catch (JSONException e) {
			UIHelper.shoToastMessage(Context, e.getMessage());
		}

	}

}
