/* Stand-in for the AMap navigation SDK: what is left of the route being navigated. */
package com.amap.api.navi.model;

public class NaviInfo {
	private int pathRetainDistance;
	private int pathRetainTime;

	/** Metres. */
	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public void setPathRetainDistance(int metres) {
		pathRetainDistance = metres;
	}

	/** Seconds. */
	public int getPathRetainTime() {
		return pathRetainTime;
	}

	public void setPathRetainTime(int seconds) {
		pathRetainTime = seconds;
	}
}
