/* Stand-in for the AMap location SDK: a location fix with address parts read from the fix's extras. */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	public AMapLocation(Location fix) {
		super(fix);
	}

	public int getErrorCode() {
		return 0;
	}

	public String getAddress() {
		return extra("address");
	}

	public String getProvince() {
		return extra("province");
	}

	public String getCity() {
		return extra("city");
	}

	public String getDistrict() {
		return extra("district");
	}

	public String getStreet() {
		return extra("street");
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		String value = extras == null ? null : extras.getString(key);
		return value == null ? "" : value;
	}
}
