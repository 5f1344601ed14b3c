/* Stand-in for the AMap search SDK: one place found by a search. */
package com.amap.api.services.core;

public class PoiItem {
	/**
	 * Kept but never returned, while the SDK's class gives it out through getPoiId.
	 */
	private final String id;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String cityName = "";

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
