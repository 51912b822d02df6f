/*
 * Opens the page at Globals.facebookPageUrl in a full-screen WebView with JavaScript enabled.
 */
package com.zenlenix.soccer.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.Globals;

public class FacebookLikePage extends RPGParentActivity {
  private WebView webView;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.facebook_like_page);

    webView = (WebView) findViewById(R.id.webview);
    // JavaScript must be on before loadUrl so the page's scripts run from the first load.
    webView.getSettings ().setJavaScriptEnabled(true);
    
    // load a web page
    webView.loadUrl(Globals.facebookPageUrl);
 }
}
