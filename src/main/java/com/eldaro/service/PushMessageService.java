/*
 * Receives JPush broadcasts and brings up MainActivity when the user taps a pushed notification.
 * For a received notification it reads the title, the alert text and the current time.
 */
package com.eldaro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eldaro.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessageService extends BroadcastReceiver {
	public static final String TAG = PushMessageService.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sDateFormat.format(new Date());
		}
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { 
			Log.d(TAG, "[PushMessageService] 用户点击打开了通知");			
			Intent i = new Intent(context, MainActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP closes
			// any activities above an existing MainActivity in that task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}	
	}
}
