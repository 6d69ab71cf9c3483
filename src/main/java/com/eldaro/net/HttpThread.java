/*
 * Fetches a server method with a GET request on a background thread and delivers the reply to a
 * Handler as a JSONArray. The caller creates the thread with its Handler and calls doStart once.
 * run calls QueryServer and posts one of three messages: the caller's success code with the array
 * as obj, -1 when QueryServer returns null, or -2 if an exception escapes it. Whichever path ends
 * the request dismisses the progress dialog shown by doStart.
 */
package com.eldaro.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldaro.app.App;
import com.eldaro.app.App.WsMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class HttpThread extends Thread{
	private Context mContext;
	private WsMethod mMethod;
	private String mParam;
	private int mSuccesscode;
	ProgressDialog progressDialog;
	private Handler handler = null;
	private String mPostCity = "";
	public HttpThread(Handler handler){
		this.handler = handler;
	}

	/**
	 * An empty progressMessage shows no dialog, and a null one throws. param is only passed to
	 * App.getUrl together with the method and city.
	 */
	public void doStart(Context context,WsMethod method,String param,String postCity,String progressMessage ,int successcode){
		mContext = context;
		mMethod = method;
		mParam = param;
		mSuccesscode = successcode;
		mPostCity = postCity;
		if (!progressMessage.equals("")) {			
			progressDialog = ProgressDialog.show(mContext, "提示", progressMessage ,true);
		}
		start();
	}

	@Override
	public void run() {
		super.run();
		try {
			JSONArray array = QueryServer(mContext,mMethod,mParam,mPostCity);
			if (array != null) {				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Message message  = handler.obtainMessage(mSuccesscode);
				message.obj = array;
				handler.sendMessage(message);
			}
			else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Message message  = handler.obtainMessage(-1);
				handler.sendMessage(message);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Message message  = handler.obtainMessage(-2);
			handler.sendMessage(message);
		}
	}

	private JSONArray QueryServer(Context context,WsMethod method,String param,String postCity){  
		JSONArray array = new JSONArray();  
		HttpParams httprequestParams  = new BasicHttpParams();  
		// Limits both connecting and waiting for data to 5000 ms.
		HttpConnectionParams.setConnectionTimeout(httprequestParams, 5000);
		HttpConnectionParams.setSoTimeout(httprequestParams, 5000);
		HttpClient httpclient = new DefaultHttpClient(httprequestParams);  
		StringBuilder str = new StringBuilder();
		String url = App.getUrl(method, param,postCity);
		HttpGet httpGet = new HttpGet(url);
		BufferedReader buffer = null;
		// Up to five attempts, one second apart, for non-200 replies and unknown hosts. Any other
		// exception returns null at once, including a JSONException from parsing.
		for (int i = 1; i <= 5; i++) {			
			try {
			    HttpResponse httpResp = httpclient.execute(httpGet);
			    int res = httpResp.getStatusLine().getStatusCode();
			    if (res == HttpStatus.SC_OK) {
			    	buffer = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent(),HTTP.UTF_8));
					String s = buffer.readLine();
					while (s != null) {
						str.append(s);
						s=buffer.readLine();
					}
					buffer.close();
					String strJson = str.toString();
					// A body that does not start with "[" is wrapped, so {"a":1} becomes
					// [{"a":1}]. An empty body makes subSequence throw, which ends the request
					// with null.
					if (strJson.subSequence(0, 1).equals("[")) {
						array = new JSONArray(str.toString());
					}
					else {
						array = new JSONArray("[" + str.toString() + "]");
					}
					httpclient.getConnectionManager().shutdown();
					return array;
				}else {
					// Releasing the entity frees the connection for the retry.
					EntityUtils.consume(httpResp.getEntity());
					Thread.sleep(1000);
					array = null;
				}
			} catch(UnknownHostException e)	{
				// On the fifth unknown-host failure the request gives up with null, and run turns
				// that into -1.
				if (i==5) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (null != buffer) {
						try {
							buffer.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					httpclient.getConnectionManager().shutdown();
					return null;
				}else {
					try {
						Thread.sleep(1000);
					}catch(InterruptedException e1)	{
						e1.printStackTrace();
					}
				}				
			}catch (Exception e) {  
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (null != buffer) {
					try {
						buffer.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				httpclient.getConnectionManager().shutdown();
				return null;
			}
		}
		httpclient.getConnectionManager().shutdown();
		// Reached only after a fifth non-200 reply, so array is null here.
		return array;  
	}
}
