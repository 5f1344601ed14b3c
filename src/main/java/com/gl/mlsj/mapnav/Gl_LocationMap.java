/*
 * Shows the driver's live position on a map and starts navigation to a searched place. The map
 * calls activate when the location layer is enabled; this starts an AMap location client whose
 * fixes go to the map and are kept in myLocation. The search button needs that fix and opens
 * Gl_PoiSearch for the fix's city. A picked place comes back through onActivityResult, which
 * launches Gl_GOTO_NaviActivity from the fix to the place.
 */
package com.gl.mlsj.mapnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.gl.mlsj.R;
import com.gl.mlsj.util.msg;

/**
 * 我的位置：地图上显示司机的定位，搜索地点后导航前往
 */
public class Gl_LocationMap extends Activity implements LocationSource, AMapLocationListener, View.OnClickListener {
	private MapView mapView;
	private AMapLocationClient mLocationClient;
	private OnLocationChangedListener mListener;
	/**
	 * Set only on a fix without error and never reset to null, so once set, the search and
	 * navigation steps can use it.
	 */
	private AMapLocation myLocation;// 最近一次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_locationmap);
		((TextView) findViewById(R.id.title_name)).setText("我的位置");
		TextView search = (TextView) findViewById(R.id.title_more);
		search.setText("搜索地点");
		search.setOnClickListener(this);
		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setLocationSource(this);
		mapView.getMap().setMyLocationEnabled(true);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Address data fills getCity and getAddress, which supply the search city and the start
		// label.
		option.setNeedAddress(true);
		mLocationClient.setLocationOption(option);
		mLocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		// Fixes arriving after this are ignored, since onLocationChanged checks mListener.
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A failed fix leaves the last good location in place.
		if (amapLocation != null && amapLocation.getErrorCode() == 0 && mListener != null) {
			myLocation = amapLocation;
			mListener.onLocationChanged(amapLocation);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (myLocation == null) {
			// The search waits for the first fix because it needs the city.
			msg.box(this, "正在定位，请稍后！");
		} else {
			Intent search = new Intent(this, Gl_PoiSearch.class);
			search.putExtra("City", myLocation.getCity());
			// Request code 1; onActivityResult checks only the result code.
			startActivityForResult(search, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 搜索页取消时也返回1，但不带经纬度
		if (resultCode == 1 && data != null && data.hasExtra("latitude")) {
			Bundle picked = data.getExtras();
			Intent nav = new Intent(this, Gl_GOTO_NaviActivity.class);
			// Type 2 selects the generic destination label and end marker. No Tel extra is set, so
			// the call button stays hidden.
			nav.putExtra("Show_Type", 2);
			nav.putExtra("statePoint", new NaviLatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			nav.putExtra("endPoint", new NaviLatLng(picked.getDouble("latitude"), picked.getDouble("longitude")));
			nav.putExtra("T_Location", myLocation.getAddress());
			nav.putExtra("T_Termini", picked.getString("fulladdress"));
			startActivity(nav);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.getMap().setMyLocationEnabled(false);
		mapView.onDestroy();
		super.onDestroy();
	}
}
