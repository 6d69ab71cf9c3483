/*
 * Checks the server for a newer app version and, if the user agrees, downloads the package to
 * external storage and opens the system installer. checkUpdateInfo posts a version query through
 * UpdateApkHandler. Its listener compares version numbers, reports the result to the optional
 * OnVerCheckCompleteListener and shows a notice dialog. The notice's confirm button opens a
 * progress dialog and starts a download thread. That thread writes the file and posts DOWN_UPDATE,
 * DOWN_OVER or DOWN_FAIL to mHandler, which updates the bar, installs, or shows an error toast.
 * The fields apkUrl, progress and interceptFlag carry state between these steps.
 */
package com.eldaro.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.eldaro.R;
import com.eldaro.app.App;
import com.eldaro.handler.BaseHandler;
import com.eldaro.handler.UpdateApkHandler;
import com.eldaro.tool.UIHelper;
import com.eldaro.view.InfoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateService {

	/**
	 * Codes that the download thread posts to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private static final String saveFileName = App.SDCARD_PATH + "eldaro.apk";
	private static final String savePath = App.SDCARD_PATH;
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String apkUrl="";
	private Dialog noticeDialog; 
	/**
	 * Set by the cancel button on the UI thread and read by the download thread; volatile makes
	 * the change visible across the two threads.
	 */
	private volatile boolean interceptFlag = false;
	private Dialog downloadDialog; 
	private Thread downLoadThread;
	private Context mContext;
	private ProgressBar mProgress;
	private int progress;
	/**
	 * Optional. Called only when the version reply parses, with true when an update is offered.
	 */
	protected OnVerCheckCompleteListener onVerCheckCompleteListener;

	public ApkUpdateService(Context context){
		this.mContext = context;		
	}

	public interface OnVerCheckCompleteListener{		
		void onVerCheckCompleteEvent(boolean hasUpdate);
	}

	public void setOnVerCheckCompleteListener(OnVerCheckCompleteListener onVerCheckCompleteListener ) {
		this.onVerCheckCompleteListener  = onVerCheckCompleteListener ;
	}

	public void checkUpdateInfo(){
		checkVer();
	}

	@SuppressWarnings("unchecked")
	private void checkVer(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type","1"));
		// type=1 is the only parameter sent with the version query.
		UpdateApkHandler handler = new UpdateApkHandler(mContext,params);
		handler.setOnPushDataListener(new BaseHandler.OnPushDataListener<JSONObject>() {
			
			@Override
			public void onPushDataEvent(List<JSONObject> list) {
				try {
					JSONObject json = list.get(0);						
					String serverVer = json.getString("verName");
					String localVer = UIHelper.getApkVer(mContext);
					// Versions are compared as decimal numbers. A server "2.1" against a local
					// "2.0" gives 2.1 > 2.0, so the download address is kept and the notice is
					// shown. An equal or lower server version reports false.
					if (Float.parseFloat(serverVer) > Float.parseFloat(localVer)) {
						apkUrl = json.getString("apkName");
						showNoticeDialog();
						if(onVerCheckCompleteListener != null){
							onVerCheckCompleteListener.onVerCheckCompleteEvent(true);
						}
					}
					else {
						if(onVerCheckCompleteListener != null){
							onVerCheckCompleteListener.onVerCheckCompleteEvent(false);
						}
					}
				}
				catch (JSONException e) {
					// A reply missing verName or apkName is only logged, and the listener is not
					// called.
					e.printStackTrace();
				}
			}
		});
		handler.Start();
		
	}

	/** 
	 * 显示软件更新提示对话框 
	 */  

	private void showNoticeDialog(){        
		InfoDialog dialog = new InfoDialog(mContext, "更新提示", mContext.getResources().getString(R.string.update_info));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setConfirmButtonText("更新");
		dialog.setCancelButtonText("暂不更新");
		dialog.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		dialog.setConfirmButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The notice closes before the progress dialog opens, and the download starts as
				// soon as that dialog appears.
				dialogInterface.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
			
	} 

	/** 
	 * 显示软件下载对话框 
	 */  

	private void showDownloadDialog(){      
		downloadDialog = new AlertDialog.Builder(mContext, R.style.dialogStyle).create();                 
		downloadDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown first and then its window content is replaced with the progress
		// layout, so the views looked up below come from that layout.
		downloadDialog.show();
		Window win = downloadDialog.getWindow();    
		win.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.layout_update_progress);         
		mProgress= (ProgressBar)win.findViewById(R.id.progress);
		Button btnCancel = (Button) win.findViewById(R.id.buttonCancel);
		btnCancel.setTextColor(0xff1e90ff);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling only raises the flag. The thread writes its current chunk, leaves the
				// loop without posting DOWN_OVER, and the partial file stays on disk uninstalled.
				downloadDialog.dismiss(); 
				interceptFlag = true;
			}
		});
		downloadApk();
		}

	private Runnable mDownApkRunnable = new Runnable() {   
		@Override          
		public void run() {			
			InputStream is = null;
			FileOutputStream fos = null;
			try {	
				URL url = new URL(apkUrl);                 
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();                 
				conn.connect();                 
				// getContentLength returns -1 when the server sends no length.
				int length = conn.getContentLength();                 
				is = conn.getInputStream();                                
				File file = new File(savePath);			
				if(!file.exists()){                       
					// mkdir creates only the last directory, so the parent of App.SDCARD_PATH must
					// already exist.
					file.mkdir();                 
				}  				
				File apkFile = new File(saveFileName);                 
				fos = new FileOutputStream(apkFile);                                
				int count = 0;                 
				byte buf[] = new byte[1024];                                 
				do{                            
					int numread = is.read(buf);                            
					count += numread;
					// Percentage of bytes read so far: 512000 of 1024000 gives 50. The value is
					// kept in a field, and the message only tells mHandler to read it.
					progress =(int)(((float)count / length) * 100);                            
					//更新进度                            
					mHandler.sendEmptyMessage(DOWN_UPDATE);                            
					// A read of -1 marks the end of the stream, so DOWN_OVER is posted and the
					// loop exits before writing.
					if(numread <= 0){                                 
						//下载完成通知安装                                
						mHandler.sendEmptyMessage(DOWN_OVER);                                
						break;                            
					}                            
					fos.write(buf,0,numread);                 
				}while(!interceptFlag);//点击取消就停止下载.                 
			} catch(MalformedURLException e){                 
				e.printStackTrace();             
				// A bad address or any I/O error closes the dialog and shows an error toast
				// instead of installing.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}catch(IOException e){                 
				e.printStackTrace();             
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}finally{
				try{
					if(fos != null) fos.close();
					if(is != null) is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}         
	};
	/**
	 * Built in a field initializer with no Looper argument, so it runs on the Looper of the thread
	 * that constructs the service. That thread must have a Looper, since this code touches dialogs
	 * and views.
	 */
	private Handler mHandler = new Handler(){        
		@Override
		public void handleMessage(Message msg){            
			switch (msg.what){                                 
				case DOWN_UPDATE:                        
					mProgress.setProgress(progress);                        
					break;                                 
				case DOWN_OVER:                        
					downloadDialog.dismiss();                        
					installApk();                        
					break;                      
				case DOWN_FAIL:
					downloadDialog.dismiss();
					UIHelper.shoToastMessage(mContext, mContext.getResources().getString(R.string.process_error));
					break;
				default:                             
					break;                 
			}         
		}         
	};

	/** 
	 * 下载apk 
	 */    
	private void downloadApk(){        
		downLoadThread = new Thread(mDownApkRunnable);        
		downLoadThread.start();
		}

	/** * 安装APK文件  
	 */  
	private void installApk(){        
		File apkfile = new File(saveFileName);        
		// A missing file ends here silently, without any message.
		if (!apkfile.exists()){                 
			return;        
		}       
		Intent i = new Intent(Intent.ACTION_VIEW);               
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive"); 
		mContext.startActivity(i);  
	}
}
