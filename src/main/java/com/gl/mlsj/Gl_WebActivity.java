/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, and closes at once
 * when that address is empty. A loading dialog stays up until the page reports full progress. The
 * title bar then shows the page title, and the stored member record is passed to the page's
 * userInfo script function, but only when the page matches the launch host and scheme. The
 * title-bar button, the page's android.close() and the back key (once web history is used up) all
 * finish with result code 4 and an "info" extra.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.VersionInfo;
import com.gl.mlsj.util.msg;

public class Gl_WebActivity extends Activity implements View.OnClickListener {

	private TextView Title_Name;// 标题
	private ImageButton Title_Back;// 返回按钮
	private String url = "";// 接收的网址
	private WebView Show_Web;// 展示的Web
	private CustomProgressDialog dialog; // 旋转加载框
	/**
	 * Created on the main thread in onCreate, so the JavaScript bridge methods can post their UI
	 * work back onto it.
	 */
	private Handler handler; // 异步回复方法
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl__webactivity);
		handler = new Handler();
		init();
		// 接收外部数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
		}
		// url starts as "", so an intent with no extras finishes here without loading anything.
		if (url.equals("")) {
			finish();
		} else {
			dialog = new CustomProgressDialog(Gl_WebActivity.this, "正在加载中…",
					R.anim.loading);
			dialog.show();
			// Web设置
			WebSettings ws = Show_Web.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
			ws.setPluginState(WebSettings.PluginState.ON);
			// Replaces the whole user agent with the literal text shown, so servers see that
			// string instead of the platform default.
			ws.setUserAgentString("User-Agent");
			ws.setAllowFileAccess(true);
			ws.setDatabaseEnabled(true);
			ws.setGeolocationEnabled(true);
			// 优化渲染的执行优先级
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// 设置不影响弹出窗口
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			// 读取地址
			Show_Web.loadUrl(url);
			// Exposes jSCallClass to page scripts under the name android, e.g. android.close().
			Show_Web.addJavascriptInterface(new jSCallClass(), "android");
			Show_Web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlc) {
					// Loading the link here and returning true keeps every navigation inside this
					// WebView.
					view.loadUrl(urlc);
					return true;
				}
			});
			Show_Web.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Runs each time a load reaches 100, so the title update and the user info
					// call repeat for every page visited.
					if (progress >= 100) {
						dialog.dismiss();
						String names = Show_Web.getTitle();
						if (!names.equals("")) {
							// A 12-character title, for example, becomes its first 8 characters
							// plus an ellipsis, 9 characters in all.
							if (names.length() > 8) {
								names = names.substring(0, 8) + "…";
							}
							Title_Name.setText(names);
						}
						// Pages that do not match the launch origin never receive the member data.
						if (!isLaunchOrigin(view.getUrl())) {
							return;
						}
						// API 18 and below lack evaluateJavascript, so they run the call through a
						// javascript: URL instead.
						if (VersionInfo.getVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Show_Web.loadUrl("javascript:userInfo("
									+ getUserInfo() + ")");
						} else {
							Show_Web.evaluateJavascript("javascript:userInfo("
									+ getUserInfo() + ")",
									new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String value) {
										}
									});
						}
					} else {
						Log.v("test", progress + "");
					}
				}
			});
		}
	}

	// 初始化
	private void init() {
		Show_Web = (WebView) findViewById(R.id.show_web);
		Title_Name = (TextView) findViewById(R.id.title_name);
		Title_Back = (ImageButton) findViewById(R.id.title_back);
		Title_Back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			Close();
		}
	}

	// 关闭
	private void Close() {
		// 返回信息到外部页面
		Intent resultInt = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("info", "返回刷新");
		resultInt.putExtras(bundle);
		// Result code 4 with the "info" extra is what the starting activity receives.
		setResult(4, resultInt);
		this.finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView history and closes only when no earlier page is left.
			if (Show_Web.canGoBack()) {
				Show_Web.goBack();
				return true;
			} else {
				Close();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 当前页面是否与启动时的地址同源
	private boolean isLaunchOrigin(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri page = Uri.parse(pageUrl);
		String baseHost = base.getHost();
		String pageHost = page.getHost();
		boolean sameHost = baseHost == null ? pageHost == null
				: baseHost.equalsIgnoreCase(pageHost);
		String scheme = page.getScheme();
		// The page scheme must equal the launch scheme or be https, so an http launch accepts
		// https pages but an https launch rejects http ones.
		return sameHost
				&& scheme != null
				&& (scheme.equalsIgnoreCase(base.getScheme()) || "https"
						.equalsIgnoreCase(scheme));
	}

	// 获取会员信息
	private String getUserInfo() {
		// Stays empty when no member is stored, so the page call becomes userInfo() with no
		// argument.
		String UserStr = "";
		User_DB db = new User_DB();
		user_info mod = db.Query();
		if (mod != null) {
			// Builds a script object literal with single-quoted keys M_Tel, M_Pwd and M_ID from
			// the stored name, password and id.
			UserStr = "{'M_Tel':'" + mod.getUser_Name() + "','M_Pwd':'"
					+ mod.getUser_Pwd() + "','M_ID':'" + mod.getUser_ID() + "'}";
		}
		return UserStr;
	}

	@SuppressLint("JavascriptInterface")
	public class jSCallClass {
		@JavascriptInterface
		public void close() {
			// Repeats the steps of Close() so a page-initiated close returns the same result code
			// and extra.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 返回信息到外部页面
					Intent resultInt = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("info", "返回刷新");
					resultInt.putExtras(bundle);
					setResult(4, resultInt);
					Gl_WebActivity.this.finish();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});
		}
		@JavascriptInterface
		public void alert(final String umsg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					msg.box(Gl_WebActivity.this,umsg);
				}
			});
		}
	}

}
