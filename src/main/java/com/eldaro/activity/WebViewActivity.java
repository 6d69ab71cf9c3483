/*
 * Shows one page in a WebView, with the title extra as its caption. The action extra picks a
 * bundled help, about or agreement asset page, or the url extra when action is "3".
 */
package com.eldaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldaro.R;

public class WebViewActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_webview, null);
		setContentView(view);
		// Every extra is read from this bundle, so callers set title and action. An action outside
		// 1 to 4 loads nothing.
		Bundle bundle = this.getIntent().getExtras();
		((TextView)findViewById(R.id.lblCaption)).setText(bundle.getString("title"));
		((TextView)findViewById(R.id.btnBack)).setOnClickListener(this);

		WebView webView=(WebView)findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this view.
		webView.setWebViewClient(new WebViewClient());
		String action=bundle.getString("action");
		if("3".equals(action))
			webView.loadUrl(bundle.getString("url"));
		else if("1".equals(action))
			webView.loadUrl("file:///android_asset/help.html");
		else if("2".equals(action))
			webView.loadUrl("file:///android_asset/about.html");
		else if("4".equals(action))
			webView.loadUrl("file:///android_asset/agreement.html");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
