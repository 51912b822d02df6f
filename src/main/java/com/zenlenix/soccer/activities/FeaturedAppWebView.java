package com.zenlenix.soccer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.layouts.LayoutFactory;

public class FeaturedAppWebView extends RPGParentActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutFactory.getInstance().getFeaturedAppWebviewLayout());
			webView = (WebView) findViewById(R.id.FeaturedAppWebView1);
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			webView.loadUrl(extras.getString("AppURL"));
			// The page stays shown until Back. A missing extra or URL ends in the catch, which
			// closes the screen.
		} catch (Exception e) {
			Log.e(getString(R.string.tag_exception_oncreate),
					"ERROR IN FeaturedAppWebView: " + e.toString());
			finish();
		}
	}
}
