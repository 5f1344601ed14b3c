/*
 * Formats routes, distances and times for display in Chinese units, rounding times up to whole
 * minutes.
 */
package com.gl.mlsj.util;

import android.content.Context;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;

public class AMapUtil {
	/**
	 * 搜索驾车路线，把约多少公里、约多少分钟写入km和min；listener不为空时再转交结果
	 */
	public static void SetRouteSearch(Context c, LatLonPoint start, LatLonPoint end,
			final TextView km, final TextView min, final RouteSearch.OnRouteSearchListener listener) {
		RouteSearch search = new RouteSearch(c);
		search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
				// The text views are updated only for code 1000 with at least one path, using the
				// first path, while the listener is told either way.
				if (errorCode == 1000 && result != null && !result.getPaths().isEmpty()) {
					DrivePath path = result.getPaths().get(0);
					km.setText(String.format("约%.1f公里", path.getDistance() / 1000));
					// Seconds round up: 61 s gives (61 + 59) / 60 = 2, so 约2分钟.
					min.setText("约" + (path.getDuration() + 59) / 60 + "分钟");
				}
				if (listener != null) {
					listener.onDriveRouteSearched(result, errorCode);
				}
			}
		});
		search.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
				new RouteSearch.FromAndTo(start, end), RouteSearch.DrivingDefault, null, null, ""));
	}

	/**
	 * 距离：不足1公里用米，否则用公里
	 */
	public static String getFriendlyLength(int m) {
		if (m < 1000) {
			return m + "米";
		}
		// For example, 2300 gives 2.3公里.
		return String.format("%.1f公里", m / 1000f);
	}

	/**
	 * 时间：不足1小时用分钟，否则用小时和分钟
	 */
	public static String getFriendlyTime(int s) {
		int minutes = (s + 59) / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		// For example, s = 3601 gives 61 minutes, shown as 1小时1分钟, and s = 0 gives 0分钟.
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}
}
