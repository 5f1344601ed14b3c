/* Stand-in for the AMap location SDK: forwards GPS fixes from Android's LocationManager on the main Looper. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager manager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private LocationListener gpsListener;

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option == null ? new AMapLocationClientOption() : option;
	}

	public void startLocation() {
		if (gpsListener != null) {
			return;
		}
		gpsListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				if (listener != null) {
					listener.onLocationChanged(new AMapLocation(fix));
				}
			}
		};
		// Only GPS-provider fixes are forwarded, and the option's mode and address flag are
		// ignored; the AMap client picks its positioning sources by mode.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0f, gpsListener,
				Looper.getMainLooper());
	}

	public void stopLocation() {
		if (gpsListener != null) {
			manager.removeUpdates(gpsListener);
			gpsListener = null;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
