/*
 * Speaks navigation guidance. Registered as an AMapNavi listener, it passes each guidance text to
 * an iflytek SpeechSynthesizer and ignores every other callback. One instance is shared through
 * getInstance. init must run before anything is spoken, and destroy releases the synthesizer and
 * clears the shared instance, so the next getInstance starts over.
 */
package com.gl.mlsj.mapnav;

import android.content.Context;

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
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * 导航语音：把导航引擎给出的播报文字交给语音合成念出来
 */
public class TTSController implements AMapNaviListener {
	/**
	 * The static shared instance, null until getInstance first runs and again after destroy.
	 */
	private static TTSController ttsManager;
	/**
	 * The context from the first getInstance call; later callers' contexts are ignored.
	 */
	private Context mContext;
	private SpeechSynthesizer mTts;

	private TTSController(Context context) {
		mContext = context;
	}

	/**
	 * Returns the existing instance when there is one, even if a different context is passed.
	 */
	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	public void init() {
		// Repeated calls keep the current synthesizer and its settings.
		if (mTts == null) {
			mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
			mTts.setParameter("voice_name", "xiaoyan");// 发音人
			mTts.setParameter("speed", "50");
			mTts.setParameter("volume", "80");
			// The voice, speed, volume and engine settings apply only to a synthesizer made here.
			mTts.setParameter("engine_type", "cloud");
		}
	}

	public void stopSpeaking() {
		if (mTts != null) {
			mTts.stopSpeaking();
		}
	}

	/**
	 * Can be called again after the first time; with mTts null, only the fields are cleared.
	 */
	public void destroy() {
		if (mTts != null) {
			mTts.stopSpeaking();
			mTts.destroy();
		}
		mTts = null;
		// Clearing the static field lets the next getInstance build a controller with a new
		// context.
		ttsManager = null;
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// Before init or after destroy the text is dropped; startSpeaking runs with no listener.
		if (mTts != null) {
			mTts.startSpeaking(text, null);
		}
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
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
}
