/*
 * Opens the URL passed as geturl in a WebView, shows that URL as the title, and exposes a
 * GL_JSInterface to the page's scripts under the name android.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gl.mlsj.api.GL_JSInterface;

/**
 * 外部网页：载入geturl，页面可通过android调用GL_JSInterface
 */
public class Gl_ExternalWeb extends Activity {

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_externalweb);
		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		String url = getIntent().getStringExtra("geturl");
		((TextView) findViewById(R.id.title_name)).setText(url);
		WebView web = (WebView) findViewById(R.id.show_web);
		// Scripts must be enabled for the page to reach the bridge, and DOM storage lets pages use
		// localStorage.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// The Handler is created here, on the main thread.
		web.addJavascriptInterface(new GL_JSInterface(this, new Handler(), Driv_MainActivity.class), "android");
		// A plain client keeps link navigation inside this WebView instead of handing it to a
		// browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}
}
