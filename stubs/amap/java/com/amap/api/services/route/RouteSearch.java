/* Stand-in for the AMap search SDK: driving routes as straight great-circle lines at 40 km/h. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	public static final int DrivingDefault = 0;
	private static final double METRES_PER_SECOND = 40000 / 3600.0;
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Gives one straight-line path timed at 40 km/h rather than a road route, and ignores the
	 * query's mode, waypoints, avoid areas and avoid road, all of which the SDK applies.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final OnRouteSearchListener l = listener;
		if (l == null) {
			return;
		}
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
				new LatLng(to.getLatitude(), to.getLongitude()));
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(distance, Math.round(distance / METRES_PER_SECOND)));
		final DriveRouteResult result = new DriveRouteResult(paths);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onDriveRouteSearched(result, 1000);
			}
		});
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onDriveRouteSearched(DriveRouteResult result, int errorCode);
	}
}
