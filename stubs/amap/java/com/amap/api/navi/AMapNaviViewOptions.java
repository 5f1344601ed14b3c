/* Stand-in for the AMap navigation SDK: display options of a navigation view. */
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
	private Bitmap startPointBitmap;
	private Bitmap endPointBitmap;
	private boolean layoutVisible = true;

	public void setStartPointBitmap(Bitmap bitmap) {
		startPointBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		endPointBitmap = bitmap;
	}

	public void setLayoutVisible(boolean visible) {
		layoutVisible = visible;
	}
}
