/*
 * Sets up app-wide services at process start and builds the signed web-service URLs the rest of
 * the app calls. onCreate installs the crash handler, pre-loads AsyncTask on old platforms, then
 * starts JPush and the image loader, in that order. Each WsMethod constant maps to a page, module
 * and action, and getUrl turns them into a URL that carries an MD5 sign computed with Token. The
 * two checkLogin overloads treat a non-empty stored user id as logged in; otherwise they open
 * LoginActivity and return false.
 */
package com.eldaro.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.eldaro.activity.LoginActivity;
import com.eldaro.handler.CrashHandler;
import com.eldaro.tool.PreferencesManager;
import com.eldaro.tool.UtilHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import org.apache.http.NameValuePair;

public class App extends Application {
	public static boolean SignOn = false;
	
	public static boolean HaveExit=false;
	
	public static boolean bFinishFlg=false;

	// 首页左侧菜单选项定义
	public static int LEFT_MENU_PAGE = 1;
		
	public static String ACTION_UP="1";
	public static String ACTION_DOWN="2";
	
	public final static String PAGE_SIZE="10";
	
	/**
	 * Only ever hashed into the sign by getUrl; it is never placed in the URL itself.
	 */
	public final static String Token="YOUR_API_TOKEN";
	
	public static final String SDCARD_PATH = "/sdcard/eldaro/";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//注册全局异常捕获
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Done before push and image-loader setup so the handler is already in place while those
		// run.
		crashHandler.init(getApplicationContext());
		
		// 这里加入兼容代码
		if (Build.VERSION.SDK_INT <= 16) {
			try {
				// Loading the class here, on the main thread, runs AsyncTask's static set-up on
				// that thread; on SDK 16 and lower it binds its internal handler to whichever
				// thread first loads it.
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
				
		// 推送初始化
		JPushInterface.init(this);
		
		// ImageLoader refuses to display anything until init has run, so this has to happen before
		// any screen loads images.
		initImageLoader(getApplicationContext());
	}
	
	/**
	 * Background threads run one step below normal priority, and LIFO order loads the most
	 * recently requested image first. The memory cache keeps one decoded size per URI in a 2 MiB
	 * LRU. The disc cache names files by the MD5 of the URI and is capped at 50 MiB or 100 files.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * One constant per remote call; getUrl(WsMethod, String, String) holds the page/module/action
	 * for each of them.
	 */
	public enum WsMethod {
		getSMS, register, checkLogin,getUserByID,updateUserInfo,updatePassWord,getCategory,getCategoryByID,getVersion
		,getTVipInfo,getTVipInfoByID,getMessage,getMessageByID,delMessage,AppFeedback,updatePic
		,getPayApi,getTInformation,getTInformationByID,getTOrder,addTOrder,cancelTOrder,updateTOrderStatus,updatePasswordByPhone
	}
	
	/**
	 * Expects getUserId to return a non-null string. On false a login screen has already been
	 * started with the given target, so the caller should not go on with the guarded action.
	 */
	public static boolean checkLogin(Context context, int target) {
		if(!PreferencesManager.getInstance(context).getUserId().equals("")) {
			return true;
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("target", target);
			context.startActivity(intent);
			return false;
		}
	}
	
	/**
	 * Each pair becomes a String extra next to "target". A repeated name, or a pair named
	 * "target", overwrites the earlier value, and null params adds nothing.
	 */
	public static boolean checkLogin(Context context, int target,
			List<NameValuePair> params) {
		if(!PreferencesManager.getInstance(context).getUserId().equals("")) {
			return true;
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("target", target);
			if (params != null) {
				for (NameValuePair v : params) {
					intent.putExtra(v.getName(), v.getValue());
				}
			}
			context.startActivity(intent);
			return false;
		}
	}

	
	public static String getUrl(String page, String module, String action) {
		// The base comes from the "eldaro.api" setting, so runs and tests can point it elsewhere.
		String server=System.getProperty("eldaro.api", "http://www.api-server.example/api/");

		// The base is part of the format pattern, so page, module, action and the sign fill the
		// four %s in that order; none of them is URL-encoded.
		String strTempURL = server + "%s?module=%s&action=%s&sign=%s";
		
		// 生成sign参数值
		StringBuilder sb = new StringBuilder();
		sb.append("module=");
		sb.append(module);
		sb.append("&action=");
		sb.append(action);
		sb.append("&token=");
		sb.append(Token);

		// For example, ("getUser.aspx", "User", "checkLogin") gives base +
		// "getUser.aspx?module=User&action=checkLogin&sign=" +
		// MD5("module=User&action=checkLogin&token=" + Token); page is not covered by the sign.
		return String.format(strTempURL, page, module, action,
				UtilHelper.getMD5Str(sb.toString()));
	}
	
	/**
	 * A constant with no case returns "". The action strings are sent and signed exactly as
	 * written, such as "updatePasswordByphone" for updatePasswordByPhone and "addAppFeedback" for
	 * AppFeedback.
	 */
	public static String getUrl(WsMethod method, String param, String postCity) {
		String url = "";
		switch (method) {
		case getSMS:
			url = getUrl("getSMS.aspx", "SMS", "getSMS");
			break;
		case register:
			url = getUrl("getUser.aspx", "User", "register");
			break;
		case checkLogin:
			url = getUrl("getUser.aspx", "User", "checkLogin");
			break;
		case getUserByID:
			url = getUrl("getUser.aspx", "User", "getUserByID");
			break;
		case updatePasswordByPhone:
			url = getUrl("getUser.aspx", "User", "updatePasswordByphone");
			break;
		case updateUserInfo:
			url = getUrl("getUser.aspx", "User", "updateUserInfo");
			break;
		case updatePassWord:
			url = getUrl("getUser.aspx", "User", "updatePassWord");
			break;
		case getCategory:
			url = getUrl("getCategory.aspx", "Category", "getCategory");
			break;
		case getCategoryByID:
			url = getUrl("getCategory.aspx", "Category", "getCategoryByID");
			break;
		case getVersion:
			url = getUrl("getVersion.aspx", "Version", "getVersion");
			break;
		case getTVipInfo:
			url = getUrl("getTVipInfo.aspx", "TVipInfo", "getTVipInfo");
			break;
		case getTVipInfoByID:
			url = getUrl("getTVipInfo.aspx", "TVipInfo", "getTVipInfoByID");
			break;
		case getMessage:
			url = getUrl("getMessage.aspx", "Message", "getMessage");
			break;
		case getMessageByID:
			url = getUrl("getMessage.aspx", "Message", "getMessageByID");
			break;
		case delMessage:
			url = getUrl("getMessage.aspx", "Message", "delMessage");
			break;
		case AppFeedback:
			url = getUrl("getAppFeedback.aspx", "AppFeedback", "addAppFeedback");
			break;			
		case updatePic:
			url = getUrl("getUser.aspx", "User", "updatePic");
			break;
		case getPayApi:
			url = getUrl("getPayApi.aspx", "PayApi", "getPayApi");
			break;
		case getTInformation:
			url = getUrl("getTInformation.aspx", "TInformation", "getTInformation");
			break;
		case getTInformationByID:
			url = getUrl("getTInformation.aspx", "TInformation", "getTInformationByID");
			break;
		case getTOrder:
			url = getUrl("getTOrder.aspx", "TOrder", "getTOrder");
			break;		
		case addTOrder:
			url = getUrl("getTOrder.aspx", "TOrder", "addTOrder");
			break;
		case cancelTOrder:
			url = getUrl("getTOrder.aspx", "TOrder", "cancelTOrder");
			break;
		case updateTOrderStatus:
			url = getUrl("getTOrder.aspx", "TOrder", "updateTOrderStatus");
			break;
		}
		return url;
	}
}
