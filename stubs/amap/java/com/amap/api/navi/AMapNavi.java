/* Stand-in for the AMap navigation SDK: a navigation engine that drives straight great-circle routes at 40 km/h. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {
	private static final double METRES_PER_SECOND = 40000 / 3600.0;
	private static final int ERROR_NO_POINTS = 3;
	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private boolean hasRoute;
	private int routeDistance;
	private int routeTime;
	private NaviInfo naviInfo;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(final AMapNaviListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onInitNaviSuccess();
				}
			}
		});
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** The flags only select a strategy number; every strategy drives the same straight route. */
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
			boolean prioritiseHighway, boolean multipleRoute) {
		return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
				| (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			hasRoute = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AMapNaviListener l : copy()) {
						l.onCalculateRouteFailure(ERROR_NO_POINTS);
					}
				}
			});
			return false;
		}
		// Only the first start and end points count; waypoints and the strategy are ignored,
		// whereas AMap routes along roads through the waypoints.
		NaviLatLng a = from.get(0), b = to.get(0);
		float metres = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
		routeDistance = Math.round(metres);
		routeTime = (int) Math.round(metres / METRES_PER_SECOND);
		hasRoute = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : copy()) {
					l.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public boolean startNavi(final int type) {
		if (!hasRoute) {
			return false;
		}
		final NaviInfo info = new NaviInfo();
		info.setPathRetainDistance(routeDistance);
		info.setPathRetainTime(routeTime);
		naviInfo = info;
		final String text = String.format(Locale.US, "开始导航，全程约%.1f公里", routeDistance / 1000.0);
		// One start, one spoken text and one info update are posted, and nothing follows; AMap
		// keeps sending navigation info as the route is driven.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<AMapNaviListener> targets = copy();
				for (AMapNaviListener l : targets) {
					l.onStartNavi(type);
				}
				for (AMapNaviListener l : targets) {
					l.onGetNavigationText(1, text);
				}
				for (AMapNaviListener l : targets) {
					l.onNaviInfoUpdate(info);
				}
			}
		});
		return true;
	}

	public NaviInfo getNaviInfo() {
		return naviInfo;
	}

	/** A straight route has no yaw and no traffic jams, so there is never anything to recalculate. */
	public void setReCalculateRouteForYaw(boolean enabled) {
	}

	public void setReCalculateRouteForTrafficJam(boolean enabled) {
	}

	public void stopNavi() {
		naviInfo = null;
	}

	public void destroy() {
		listeners.clear();
		hasRoute = false;
		naviInfo = null;
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private List<AMapNaviListener> copy() {
		return new ArrayList<AMapNaviListener>(listeners);
	}
}
