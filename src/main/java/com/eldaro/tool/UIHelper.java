/*
 * Shows short toasts and reads the app's versionName from the package manager.
 */
package com.eldaro.tool;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

public class UIHelper {

	public static void shoToastMessage(Context context, String message) {
		// The toast uses whatever context the caller passes.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// The manifest's versionName, "" when it can't be read.
	public static String getApkVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
