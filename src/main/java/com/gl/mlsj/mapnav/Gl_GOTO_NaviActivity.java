/*
 * Runs turn-by-turn GPS navigation between two points passed in by the launching intent. onCreate
 * reads the points, labels and phone number, then registers itself and the shared TTSController as
 * listeners on AMapNavi. The engine drives the rest through callbacks: init success leads to route
 * calculation, and route success leads to starting navigation, while the speech controller voices
 * the guidance text. Show_Type 1 means the destination is a passenger, which changes the place
 * label and the end marker. The lifecycle methods forward to the navi view and tear down the
 * engine and speech on destroy.
 */
package com.gl.mlsj.mapnav;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.gl.mlsj.R;
import com.gl.mlsj.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 去乘客所在地（或搜索到的地点）的导航：Show_Type为1时终点是乘客，显示乘客位置和电话
 */
public class Gl_GOTO_NaviActivity extends Activity implements AMapNaviListener, View.OnClickListener {
	private AMapNavi mAMapNavi;
	private AMapNaviView mAMapNaviView;
	private TTSController mTtsManager;
	/**
	 * Single-point start and end lists, the form that calculateDriveRoute takes.
	 */
	private final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
	private final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
	private String tel;
	private TextView gotoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_gotonavi);
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		mAMapNaviView.onCreate(savedInstanceState);
		gotoInfo = (TextView) findViewById(R.id.goto_info);
		Bundle bundle = getIntent().getExtras();
		NaviLatLng statePoint = bundle.getParcelable("statePoint");
		NaviLatLng endPoint = bundle.getParcelable("endPoint");
		// This may be null or empty, in which case the call button is hidden.
		tel = bundle.getString("Tel");
		String termini = bundle.getString("T_Termini");
		((TextView) findViewById(R.id.goto_place)).setText(bundle.getInt("Show_Type") == 1
				? "乘客位置：" + bundle.getString("T_Location") : "前往：" + termini);
		((TextView) findViewById(R.id.goto_tel)).setText(tel);
		Button call = (Button) findViewById(R.id.goto_call);
		call.setOnClickListener(this);
		call.setVisibility(TextUtils.isEmpty(tel) ? View.GONE : View.VISIBLE);
		// Checked after the labels are set. Leaving here means mAMapNavi and mTtsManager stay
		// null, which the lifecycle methods check for.
		if (statePoint == null || endPoint == null) {
			finish();
			return;
		}
		sList.add(statePoint);
		eList.add(endPoint);
		mTtsManager = TTSController.getInstance(getApplicationContext());
		// Builds the speech engine only once; later init calls keep the existing one.
		mTtsManager.init();
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.addAMapNaviListener(this);
		// The speech controller receives the same callbacks and speaks the guidance text.
		mAMapNavi.addAMapNaviListener(mTtsManager);
		AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
		options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start));
		options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(),
				bundle.getInt("Show_Type") == 1 ? R.drawable.b2 : R.drawable.end));
		mAMapNaviView.setViewOptions(options);
	}

	@Override
	public void onClick(View v) {
		// ACTION_DIAL only opens the dialer with the number filled in, and the user places the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	@Override
	public void onInitNaviSuccess() {
		// Runs once the engine is ready, with no waypoints and the strategy from strategyConvert
		// with only its first flag set.
		mAMapNavi.calculateDriveRoute(sList, eList, null,
				mAMapNavi.strategyConvert(true, false, false, false, false));
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Reached only from a successful route calculation, so navigation does not begin without a
		// route.
		mAMapNavi.startNavi(1);// GPS 导航
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// The engine's error number is shown as is.
		Toast.makeText(this, "路线规划失败：" + errorInfo, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		// For example, 1500 m and 3700 s remaining give 剩余1.5公里，约1小时2分钟, since the time rounds up
		// to 62 minutes.
		gotoInfo.setText("剩余" + AMapUtil.getFriendlyLength(naviinfo.getPathRetainDistance())
				+ "，约" + AMapUtil.getFriendlyTime(naviinfo.getPathRetainTime()));
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
	}

	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {
	}

	@Override
	public void hideCross() {
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
	}

	@Override
	public void hideLaneInfo() {
	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] ints) {
	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo staticInfo) {
	}

	@Override
	public void onArriveDestination(NaviStaticInfo naviStaticInfo) {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
		// Null when onCreate closed early because of a missing point.
		if (mTtsManager != null) {
			mTtsManager.stopSpeaking();
		}
	}

	@Override
	protected void onDestroy() {
		// The navi view was created before the early exit, so it is destroyed in every case.
		mAMapNaviView.onDestroy();
		if (mAMapNavi != null) {
			// Navigation is stopped before the engine is destroyed, and super.onDestroy runs last.
			mAMapNavi.stopNavi();
			mAMapNavi.destroy();
		}
		if (mTtsManager != null) {
			// Also clears the singleton, so the next screen builds a fresh controller.
			mTtsManager.destroy();
		}
		super.onDestroy();
	}
}
