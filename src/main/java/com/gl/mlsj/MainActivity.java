/*
 * Full-screen start screen that loads a cover page from webServiceURL.getCover into a WebView.
 * Each link the page follows is passed to GL_HandleURL, built with Gl_ExternalWeb as its target.
 * The page leaves this screen by calling android.openMains, which starts Driv_MainActivity in a
 * new task, finishes this activity and ends the process. onDestroy releases the WebView.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gl.mlsj.util.GL_HandleURL;
import com.gl.mlsj.webService.webServiceURL;

public class MainActivity extends Activity{
	private WebView webv;//载入页面广告的页面
	private Handler handler;//异步执行的线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		handler = new Handler();
		webv = (WebView) findViewById(R.id.CoverImage);
		webv.getSettings().setJavaScriptEnabled(true);
		webv.getSettings().setDomStorageEnabled(true);
		webv.getSettings().setUseWideViewPort(true);
		//加载广告页
		webv.loadUrl(webServiceURL.getCover);
		webv.addJavascriptInterface(new jSCallClass(), "android");
		final GL_HandleURL url=new GL_HandleURL(MainActivity.this,Gl_ExternalWeb.class);
		webv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlc) {
				 // After OpenURL handles the link, returning false lets the WebView load it as
				 // well.
				 url.OpenURL(urlc);
				return false;
				}
			});
		webv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				}
			});
	}

	@Override
	public void onDestroy() {
		// The null check and reset keep destroy from running twice on the same WebView.
		if (webv != null) {
			webv.destroy();
			webv = null;
		}
		super.onDestroy();
	}

	@SuppressLint("JavascriptInterface")
	public class jSCallClass {
		@JavascriptInterface
		public void openMains(String data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getApplication(),Driv_MainActivity.class);
					// Needed because the intent is started with the application context rather
					// than an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// finish is followed by System.exit, so the process ends right after the next
					// activity is launched.
					MainActivity.this.finish();System.exit(0);
					handler=null;
				}
			});
		}
	}
	

}
