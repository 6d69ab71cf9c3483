package com.eldaro.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads targetUrl off the main thread, keeps it in the cache map when one is given, and shows
 * it on imageView only while the view's tag is still that URL.
 */
public class AsyncTaskGetBitmap extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Both fields must be set before execute: the download uses targetUrl, not the execute
	 * arguments.
	 */
	public String targetUrl;
	public ImageView imageView;
	private Map<String, SoftReference<Bitmap>> map;

	public AsyncTaskGetBitmap(Map<String, SoftReference<Bitmap>> map) {
		this.map = map;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(targetUrl).openConnection();
			// Connecting and reading each have a 5 s cap, so a stalled server ends in null rather
			// than a task that never finishes.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download, or data decodeStream can't read, leaves both the cache and the view
		// untouched.
		if (bitmap == null) {
			return;
		}
		if (map != null) {
			map.put(targetUrl, new SoftReference<Bitmap>(bitmap));
		}
		// The tag check stops a reused view from showing an image fetched for the URL it held
		// before.
		if (imageView != null && targetUrl.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
