package com.valdanor.sunpercandy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/** Shows the intent's "url"; with "data" it posts the data to the url. */
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		String data = getIntent().getStringExtra("data");
		if (data == null) {
			webView.loadUrl(url);
		} else {
			webView.postUrl(url, data.getBytes(StandardCharsets.UTF_8));
		}
	}
}
