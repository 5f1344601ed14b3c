package com.gl.mlsj.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gl.mlsj.R;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class GL_JSInterface {
	private Activity activity;
	private Handler handler;
	private Context context;
	private Class<?> mainActivity;
	
	
	public GL_JSInterface(Activity ct,Handler had){
		 this.activity=ct;
		 this.handler=had;
		 this.context=ct;
	}
	
	// Only this constructor sets the target class that OpenMain opens.
	public GL_JSInterface(Activity ct,Handler had,Class<?> mainActivity){
		 this.activity=ct;
		 this.handler=had;
		 this.context=ct;
		 this.mainActivity=mainActivity;
	}
	
	/**
	 *关闭当前页面
	 */
	@JavascriptInterface
	public void ClosePage(){	
		// Bridge calls from page JavaScript arrive off the UI thread, so activity work is posted
		// through the handler.
		handler.post(new Runnable(){			
			public void run() {
				activity.finish();
			}	
		});	
	}
	
	/**
	 *JS调用网页JS
	 */
	@JavascriptInterface
	public void CellJSFunction(final WebView webview,final String JSFunctionName){   //JS调用网页JS
		handler.post(new Runnable(){			
			public void run() {				
		    	// The name is appended as is, so it must be a full call, e.g. "refresh()". Page script
		    	// cannot pass a view, so then the call goes to this page's own view.
		    	WebView view = webview != null ? webview : (WebView) activity.findViewById(R.id.show_web);
		    	view.loadUrl("javascript:" + JSFunctionName); 	 
			}	
		});	
	}
	
		
	@JavascriptInterface
	public void OpenMain(){					
		handler.post(new Runnable(){			
			public void run() {	
				Log.w("测试", "已运行");
				Intent intent=new Intent(context,mainActivity);																									
				context.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);//跳转动画	
				// Finishing after startActivity lets the new page replace this one.
				activity.finish();
			}
			
		});
	}
		
	
}
