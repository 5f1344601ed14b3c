/* Stand-in for the AMap map SDK: the map of a MapView; shows the my-location position as text. */
package com.amap.api.maps;

import android.location.Location;
import java.util.Locale;

public class AMap {
	private final MapView view;
	private LocationSource source;
	private LocationSource activeSource;
	private LocationSource.OnLocationChangedListener activeListener;
	private boolean myLocationEnabled;

	AMap(MapView view) {
		this.view = view;
	}

	public void setLocationSource(LocationSource source) {
		this.source = source;
		update();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		update();
	}

	private void update() {
		LocationSource wanted = myLocationEnabled ? source : null;
		if (wanted == activeSource) {
			return;
		}
		if (activeSource != null) {
			LocationSource old = activeSource;
			activeSource = null;
			activeListener = null;
			old.deactivate();
		}
		if (wanted != null) {
			activeSource = wanted;
			activeListener = new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (activeListener == this && location != null) {
						view.setText(String.format(Locale.US, "我的位置 %.5f,%.5f",
								location.getLatitude(), location.getLongitude()));
					}
				}
			};
			wanted.activate(activeListener);
		}
	}
}
