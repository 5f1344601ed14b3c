/* Stand-in for the AMap navigation SDK: the traffic on/off button of a navigation view. */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrafficButtonView extends ImageView {

	public TrafficButtonView(Context context) {
		super(context);
	}

	public TrafficButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
