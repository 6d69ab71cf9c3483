/*
 * Sends a form-encoded POST to a server method on a background thread and returns the response
 * text to the UI through a Handler. The caller creates the thread with its Handler and calls
 * doStart once; doStart stores the request, can show a modal progress dialog, and starts the
 * thread. run calls QueryServer and posts the caller's success code with the body string as obj,
 * or -1 with no obj. Whichever path ends the request dismisses the shared progress dialog.
 */
package com.eldaro.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldaro.app.App;
import com.eldaro.app.App.WsMethod;
import com.eldaro.tool.PreferencesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostThread extends Thread{
	private Context mContext;
	private WsMethod mMethod;
	/**
	 * Sent on success; both failure paths in run send -1 instead.
	 */
	private int mSuccesscode;
	private List<NameValuePair> mParams;
	ProgressDialog progressDialog;
	private Handler handler = null;
	private String mPostCity = "";
	public HttpPostThread(Handler handler){
		this.handler = handler;
	}

	/**
	 * progressMessage must not be null, and an empty string shows no dialog. Because start() is
	 * called here, each instance can be started only once.
	 */
	public void doStart(Context context,WsMethod method,List<NameValuePair> params,String postCity,String progressMessage ,int successcode){
		mContext = context;
		mMethod = method;
		mSuccesscode = successcode;
		mParams = params;
		mPostCity = postCity;
		if (!progressMessage.equals("")) {			
			progressDialog = ProgressDialog.show(mContext, "提示", progressMessage ,true);
		}
		start();
	}

	/**
	 * Posts exactly one message per request: a null result and an exception escaping QueryServer
	 * both become -1.
	 */
	@Override
	public void run() {
		super.run();
		try {
			Object result = QueryServer(mContext,mMethod,mParams,mPostCity);
			if (result != null) {				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Message message  = handler.obtainMessage(mSuccesscode);
				message.obj = result;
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
			Message message  = handler.obtainMessage(-1);
			handler.sendMessage(message);
		}
	}

	private Object QueryServer(Context context,WsMethod method,List<NameValuePair> params,String postCity){  
		Object result = new Object();  
		// Create a new HttpClient and Post Header  
		HttpParams httprequestParams  = new BasicHttpParams();        
		// Every other method carries the stored guid. The pair is appended to the caller's own
		// list, so that list must be mutable.
		if ((method != WsMethod.checkLogin) && (method != WsMethod.getCategoryByID)) {			
			params.add(new BasicNameValuePair("guid", PreferencesManager.getInstance(context).getGuid()));
		}
		HttpConnectionParams.setConnectionTimeout(httprequestParams, 5000);
		HttpClient httpclient = new DefaultHttpClient(httprequestParams);  
		StringBuilder str = new StringBuilder();
		String url = App.getUrl(method, "",postCity);
	    HttpPost httpPost = new HttpPost(url);	
	    BufferedReader buffer = null;
		// Up to five attempts. A non-200 reply or an unknown host waits one second and retries;
		// any other exception returns null at once.
		for (int i = 1; i <= 5; i++) {			
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
			    HttpResponse httpResp = httpclient.execute(httpPost);
			    int res = httpResp.getStatusLine().getStatusCode();
			    if (res == HttpStatus.SC_OK) {
			    	buffer = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent(),HTTP.UTF_8));
					// readLine drops line breaks, so a body "a\nb" is returned as "ab".
					String s = buffer.readLine();
					while (s != null) {
						str.append(s);
						s=buffer.readLine();
					}
					buffer.close();
					httpclient.getConnectionManager().shutdown();
					return str.toString();
				}else {
					// Consuming the entity releases the connection so the same client can send the
					// next attempt.
					EntityUtils.consume(httpResp.getEntity());
					Thread.sleep(1000);
					result = null;
				}
			} catch(UnknownHostException e)	{
				// After the fifth unknown-host failure the request gives up with null, which run
				// turns into -1.
				if (i==5) {
					if (progressDialog !=null) {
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
				if (progressDialog !=null) {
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
		// Reached only after a fifth non-200 reply, which has just set result to null.
		httpclient.getConnectionManager().shutdown();
		return result;  
	}
}
