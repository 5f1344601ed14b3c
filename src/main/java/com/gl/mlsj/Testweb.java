/*
 * Chat screen showing webServiceURL.WebChat in a WebView. When a load completes and no loading
 * dialog is showing, it reads the stored member and passes the user name to the page's Loading
 * function. It then posts the member id, phone, password and the type QueryMemberTels to MLSJ_API.
 * A non-empty reply goes to showUserTel, an empty one closes the screen, and a network error shows
 * a message. Leaving through the title back button, the back key or exit first calls removeUser,
 * which sends the member name to the page's removeUserInfo.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.VersionInfo;
import com.gl.mlsj.util.androidUtil;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 加载在线聊天的Web
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class Testweb extends Activity {
	private CustomProgressDialog dialog; // 旋转加载框
	private WebView webViewHtml; // 测试页
	private Handler handler; // 回复方法
	private String getTel = ""; // 记录获取的手机号

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testweb);
		handler = new Handler();
		// Turns on hardware acceleration for this window.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		loadChatPage();
		// 加载头部
		init();
	}

	// Title初始化
	private void init() {
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText("在线聊天");
		ImageButton titleback = (ImageButton) findViewById(R.id.title_back);
		titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除会员信息
				removeUser();
				// removeUser runs before finish, so the page gets its removeUserInfo call while
				// the activity is still alive.
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	// 设置并加载聊天页面
	private void loadChatPage() {
		webViewHtml = (WebView) findViewById(R.id.webViewChat);
		// Web设置
		WebSettings ws = webViewHtml.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setUserAgentString("User-Agent");
		ws.setAllowFileAccess(true);
		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024 * 1024 * 10 is 10,485,760 bytes, i.e. 10 MB.
		ws.setAppCacheMaxSize(1024 * 1024 * 10);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewHtml.addJavascriptInterface(new jSCallClass(), "android");
		webViewHtml.setHorizontalScrollBarEnabled(false); // 水平不显示布进器
		webViewHtml.loadUrl(webServiceURL.WebChat);
		webViewHtml.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves long presses to the WebView's default handling.
				return false;
			}
		});
		webViewHtml.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlc) {
				// Returning false lets the WebView load every link itself.
				return false;
			}
		});
		webViewHtml.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 加载框显示中说明请求尚未返回，不再重复请求
				if (progress >= 100 && (dialog == null || !dialog.isShowing())) {
					// With no stored member, nothing is sent to the page and no request is made.
					user_info mod = returnUserInfo();
					if (mod != null) {
						if (VersionInfo.getVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							webViewHtml.loadUrl("javascript:Loading('"
									+ mod.getUser_Name() + "')");
						} else {
							webViewHtml
									.evaluateJavascript(
											"javascript:Loading('"
													+ mod.getUser_Name() + "')",
											new ValueCallback<String>() {
												@Override
												public void onReceiveValue(
														String value) {
												}
											});
						}
						// This dialog stays showing until onSuccess or onError dismisses it, and
						// the check above skips new requests while it is up.
						dialog = new CustomProgressDialog(Testweb.this,
								"正在加载信息", R.anim.loading);
						dialog.show();
						RequestParams params = new RequestParams(
								webServiceURL.MLSJ_API);
						params.addParameter("M_ID", mod.getUser_ID());
						params.addParameter("M_Tel", mod.getUser_Name());
						params.addParameter("M_Pwd", mod.getUser_Pwd());
						params.addParameter("Types", "QueryMemberTels");
						// Current time in milliseconds as text, so each request carries a
						// different value.
						params.addParameter("Tim", System.currentTimeMillis()
								+ "");
						x.http().post(params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								dialog.dismiss();
								// The reply is placed inside single quotes as the string argument
								// of showUserTel.
								if (!result.equals("")) {
									// 调用js函数
									if (VersionInfo.getVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
										webViewHtml
												.loadUrl("javascript:showUserTel('"
														+ result + "')");
									} else {
										webViewHtml
												.evaluateJavascript(
														"javascript:showUserTel('"
																+ result + "')",
														new ValueCallback<String>() {
															@Override
															public void onReceiveValue(
																	String value) {
															}
														});
									}
									dialog.dismiss();
								} else {
									// 返回为空时关闭页面
									finish();
								}
							}

							@Override
							public void onError(Throwable ex,
									boolean isOnCallback) {
								dialog.dismiss();
								// Every connection or server error ends here with the same
								// message, and the page stays open.
								msg.box(Testweb.this, "无法连接到网络！请检查设置");
							}

							@Override
							public void onCancelled(Callback.CancelledException cex) {
							}

							@Override
							public void onFinished() {
							}
						});
					}
				}
			}
		});
	}

	// 离开页面时通知js删除会员信息
	private void removeUser() {
		// Reads the database on each call, so the member currently stored is the one removed.
		user_info mod = returnUserInfo();
		if (mod != null) {
			if (VersionInfo.getVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webViewHtml.loadUrl("javascript:removeUserInfo('"
						+ mod.getUser_Name() + "')");
				Log.v("执行清除", "OK");
			} else {
				webViewHtml.evaluateJavascript(
						"javascript:removeUserInfo('" + mod.getUser_Name()
								+ "')", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
							}
						});
			}
		}
	}

	// 获取登录会员信息
	private user_info returnUserInfo() {
		// Callers must handle a null result, which each one here does before using the record.
		return new User_DB().Query();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// removeUser runs first, and the key is then passed on to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 删除会员登录信息
			removeUser();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Static, so the flag is shared by every instance; a timer resets it 2000 ms after the first
	// press.
	private static boolean isExit = false;

	/**
	 * 退出
	 */
	private void exit() {
		// Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms just show the toast twice.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "在按一次退出程序", Toast.LENGTH_SHORT).show();
			// The TimerTask runs on the Timer's own thread and only clears the flag.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			removeUser();
			finish();
		}
	}

	@SuppressLint("JavascriptInterface")
	public class jSCallClass {
		// 提示信息传递
		@JavascriptInterface
		public void alert(final String umsg) {
			// Bridge calls arrive off the main thread, so the dialog is shown through handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					msg.box(Testweb.this, umsg);
				}
			});
		}

		// 手机震动
		@JavascriptInterface
		public void shock() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Passes 200 to androidUtil.Vibrate on the main thread.
					androidUtil.Vibrate(Testweb.this, 200);
				}
			});
		}

	}
}
