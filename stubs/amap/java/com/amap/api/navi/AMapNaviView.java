/* Stand-in for the AMap navigation SDK: an empty navigation view that reports when it is loaded. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.amap.api.navi.view.TrafficButtonView;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviViewListener listener;
	private TrafficButtonView trafficButtonView;
	private boolean created;
	private boolean loadedPosted;
	private boolean destroyed;

	public AMapNaviView(Context context) {
		super(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		created = true;
		postLoaded();
	}

	/**
	 * Empty here, as is onPause, while the SDK's view resumes and pauses its map with these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		destroyed = true;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
		postLoaded();
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
	}

	/**
	 * The button is only stored here and never driven by the view.
	 */
	public void setLazyTrafficButtonView(TrafficButtonView view) {
		trafficButtonView = view;
	}

	/** onNaviViewLoaded is posted once, as soon as the view is created and has a listener. */
	private void postLoaded() {
		if (!created || listener == null || loadedPosted) {
			return;
		}
		loadedPosted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onNaviViewLoaded();
				}
			}
		});
	}
}
