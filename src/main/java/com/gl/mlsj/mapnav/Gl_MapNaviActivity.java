/*
 * Runs turn-by-turn driving navigation for one dispatched order and shows the order's details
 * beside the map. onCreate binds the views and copies the order fields from the launching Intent's
 * extras into them. For order types 101 and 102 only, it also binds MlcxService, whose fare
 * updates travel through a callback and the Handler back to the fare label. init registers this
 * activity and the TTS controller with the AMapNavi singleton; the SDK's init callback then
 * requests a drive route, a successful route starts GPS navigation, and the start of navigation
 * speaks a welcome through the iFlytek synthesizer. Ending the order posts to the web service and,
 * on success, releases the service and opens the fare dialog.
 */
package com.gl.mlsj.mapnav;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.TrafficButtonView;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.gl.mlsj.DialogActivity.Gl_ShowMonyDialog;
import com.gl.mlsj.Driv_MainActivity;
import com.gl.mlsj.R;
import com.gl.mlsj.service.MlcxService;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.AMapUtil;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own navigation listener, navigation-view listener and click listener, so SDK
 * callbacks and button taps all land on this one instance and share its fields.
 */
public class Gl_MapNaviActivity extends Activity implements AMapNaviListener, AMapNaviViewListener, View.OnClickListener {
	/**
	 * 导航对象(单例)
	 */
	private AMapNavi mAMapNavi;

	/**
	 * 途经点、起点、终点坐标
	 */
	private List<NaviLatLng> mWayPointList;
	/**
	 * Single-element start list filled in onCreate from the "statePoint" extra before init runs,
	 * because the route request made after SDK initialization reads it.
	 */
	private final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
	/**
	 * Single-element end list filled from the "endPoint" extra and passed with sList to
	 * calculateDriveRoute.
	 */
	private final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();

	/**
	 * 导航view
	 */
	private AMapNaviView mAMapNaviView;

	/**
	 * 语音播报类
	 */
	private TTSController mTtsManager;
	/**
	 * Handed to the navi view in init as its traffic toggle.
	 */
	private TrafficButtonView mTrafficButtonView;
	private Intent mIntent;
	private ContentResolver mContentResolver;
	/**
	 * Holds the order views; ControlExample fills it before any extra is read, since every setText
	 * in onCreate goes through it.
	 */
	public controlClass control;
	/**
	 * Stays null until onServiceConnected delivers the binder.
	 */
	private MlcxService myService;
	private MlcxService.Binder myBinder = null;
	/**
	 * Order id from the "T_ID" extra; onServiceConnected copies it into the service, and that
	 * callback runs only after onCreate has assigned it.
	 */
	private String T_ID = "";
	/**
	 * Passenger phone from the "T_Tel" extra, used as the prefix of the "|1002" and "|1005"
	 * messages sent through the main activity.
	 */
	private String T_Tel = "";
	/**
	 * Set from bindService's result and cleared after unbinding; both unbind sites check it, so
	 * the connection is unbound at most once.
	 */
	private boolean isBind = false;
	/**
	 * Order type from the "T_Type" extra: 101 and 102 enable the fare service and live remaining
	 * distance and time, 1 selects a different end marker, and any other value uses the default
	 * views.
	 */
	private int Show_Type = 0;
	/**
	 * Created with the activity on the main thread, so messages posted from the service callback
	 * are handled on the thread that may touch the views.
	 */
	private Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Reads only the "mony" value from the bundle built in OnGetData; for example "36.5"
			// is shown as 总金额36.5元.
			control.Gl_SumMony.setText("总金额" + msg.getData().getString("mony") + "元");

			// Each fare update also sends the passenger phone plus "|1002", with type byte 1,
			// through the main activity's SendMsg.
			Driv_MainActivity.MainContext
					.SendMsg(T_Tel + "|1002", (byte) 1);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws; the
		// keep-screen-on flag stops the display sleeping during navigation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gl_mapnavactivity);

		// The resolver must be fetched before setLockPatternEnabled, which writes through it.
		mContentResolver = getContentResolver();

		// Writes 0 to the system setting "lock_pattern_autolock"; writing system settings needs
		// the corresponding permission.
		setLockPatternEnabled(false);

		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		mTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficButtonView);

		// The map view needs every lifecycle call forwarded, starting with onCreate here and
		// continuing in onResume, onPause and onDestroy.
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);

		control = new controlClass();

		// Binds the views before the extras below are copied into them.
		this.ControlExample();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			NaviLatLng getStatePoint = bundle.getParcelable("statePoint");
			NaviLatLng getEndPoint = bundle.getParcelable("endPoint");
			// getInt returns 0 when "T_Type" is absent, which leads to the default branches.
			this.Show_Type = bundle.getInt("T_Type");
			this.T_Tel = bundle.getString("T_Tel");

			this.control.Gl_Save_Tel.setText(bundle.getString("T_Tel"));
			this.control.Gl_Start.setText(bundle.getString("T_Location"));
			this.control.Gl_End.setText(bundle.getString("T_Termini"));
			this.control.Gl_Kilometre.setText("全程约" + bundle.getString("T_Kilometre") + "公里");
			this.control.Gl_OrderTime.setText("预约时间" + bundle.getString("T_OrderTime"));// 预约时间
			this.control.Gl_PeopleCount.setText("乘车" + bundle.getString("T_PeopleCount") + "人");
			this.control.Gl_SumMony.setText("总金额" + bundle.getString("T_Sum") + "元");// 总价格
			this.control.Gl_TakeTime.setText("所需" + bundle.getString("T_TakeTime") + "分钟");// 总时间
			this.control.Gl_TID.setText(bundle.getString("T_ID"));
			this.T_ID = bundle.getString("T_ID");

			// Types 101 and 102 bind the fare service and hide the second panel; every other type
			// leaves the service unbound and shows that panel.
			if (this.Show_Type == 101 || this.Show_Type == 102)
			{
				this.StartService();
				this.control.Gl_Show_2.setVisibility(View.GONE);
			} else {
				this.control.Gl_Show_2.setVisibility(View.VISIBLE);
			}

			// Without both points no route can be requested, so the activity closes; otherwise
			// init starts the navigation chain.
			if (getStatePoint != null && getEndPoint != null) {
				sList.add(getStatePoint);
				eList.add(getEndPoint);
				this.init();
			} else {
				this.finish();
			}

		} else {
			this.finish();
		}

	}

	/**
	 * Plain holder whose fields stay null until ControlExample assigns them.
	 */
	public class controlClass {// 控件类
		// 控件
		RelativeLayout Gl_Show_1, Gl_Show_2;
		TextView Gl_TID;// T_ID
		TextView Gl_Start;// 起点
		TextView Gl_End;// 终点
		TextView Gl_Save_Tel;// 乘车人电话
		TextView Gl_OrderTime;// 预约时间
		TextView Gl_PeopleCount;// 乘车人数
		TextView Gl_Kilometre;// 公里数
		TextView Gl_TakeTime;// 花费时间
		TextView Gl_SumMony;// 总金额
		ImageView Gl_Tel_Click;
		TextView Gl_OrderEnd;
	}

	/**
	 * Only the phone icon and the order-end label get this activity as their click listener.
	 */
	private void ControlExample() {// 绑定控件
		this.control.Gl_Show_1 = (RelativeLayout) this.findViewById(R.id.Gl_Show_1);
		this.control.Gl_Show_2 = (RelativeLayout) this.findViewById(R.id.Gl_Show_2);
		this.control.Gl_End = (TextView) this.findViewById(R.id.Gl_End);
		this.control.Gl_Start = (TextView) this.findViewById(R.id.Gl_Start);
		this.control.Gl_Kilometre = (TextView) this.findViewById(R.id.Gl_Kilometre);
		this.control.Gl_OrderEnd = (TextView) this.findViewById(R.id.Gl_OrderEnd);// 订单结束
		this.control.Gl_OrderEnd.setOnClickListener(this);
		this.control.Gl_OrderTime = (TextView) this.findViewById(R.id.Gl_OrderTime);
		this.control.Gl_PeopleCount = (TextView) this.findViewById(R.id.Gl_PeopleCount);
		this.control.Gl_Save_Tel = (TextView) this.findViewById(R.id.Gl_Save_Tel);
		this.control.Gl_SumMony = (TextView) this.findViewById(R.id.Gl_SumMony);
		this.control.Gl_TakeTime = (TextView) this.findViewById(R.id.Gl_TakeTime);
		this.control.Gl_Tel_Click = (ImageView) this.findViewById(R.id.Gl_Tel_Click);
		this.control.Gl_Tel_Click.setOnClickListener(this);
		this.control.Gl_TID = (TextView) this.findViewById(R.id.Gl_TID);
	}

	/**
	 * false is written as 0 and true as 1 by setBoolean.
	 */
	public void setLockPatternEnabled(boolean enabled) {
		this.setBoolean("lock_pattern_autolock", enabled);
	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
		Settings.System.putInt(this.mContentResolver, systemSettingKey,
				(enabled ? 1 : 0));
	}

	/**
	 * On connect the service receives the order id and a callback; OnGetData only packs its values
	 * into a Message, leaving view updates to the handler whatever thread the service calls from.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myService = ((MlcxService.Binder) service).getMlcxService();
			myService.TID = T_ID;
			myBinder = (MlcxService.Binder) service;
			myBinder.getMlcxService().setOnListener(new MlcxService.OnCallback() {

				@Override
				public void OnGetData(String T_TakeTime, String T_Sum) {
					Log.v("传输数据", T_Sum);
					Message msg = new Message();
					Bundle b = new Bundle();// 存放数据
					b.putString("time", T_TakeTime);
					b.putString("mony", T_Sum);
					msg.setData(b);

					handler.sendMessage(msg);

				}
			});

		}

		// Nothing is reset on disconnect, so myService and myBinder keep their last values.
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; isBind records whether the bind
	 * was accepted so OrderEnd and onDestroy know whether to unbind.
	 */
	private void StartService()// 开启服务
	{
		this.mIntent = new Intent(Gl_MapNaviActivity.this, MlcxService.class);
		this.isBind = bindService(this.mIntent, this.serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		// Dials only when the phone label is non-empty; ACTION_DIAL opens the dialer with the
		// number filled in and does not place the call itself.
		if (v.getId() == R.id.Gl_Tel_Click) {
			if (!this.control.Gl_Save_Tel.getText().equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ this.control.Gl_Save_Tel.getText().toString().trim()));
				this.startActivity(intent);
			}
		} else if (v.getId() == R.id.Gl_OrderEnd) {
			this.OrderEnd();
		}
	}

	/**
	 * Needs a non-empty order id label; it posts the stored user's id, phone and password with the
	 * order id and a millisecond timestamp, then acts on the numeric reply code.
	 */
	private void OrderEnd() {// 订单结束
		// Read from the local user table on every call.
		user_info info = this.returnUserInfo();
		if (TextUtils.isEmpty(this.control.Gl_TID.getText())) {
			msg.box(Gl_MapNaviActivity.this, "提示：对不起派单有误！");
		} else {
			String T_ID = this.control.Gl_TID.getText().toString().trim();

			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("Types", "SetSend");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Tim", System.currentTimeMillis() + "");
			params.addParameter("T_ID", T_ID);

			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String getdata) {
					// An empty body is ignored; any other body is parsed as an integer code, and
					// codes other than 200, 300, 400, 500 and 600 do nothing.
					if (!getdata.equals("")) {
						int err = Integer.parseInt(getdata);
						switch (err) {
						case 200:// 成功
							// The main activity's list is refreshed both before and after the
							// "|1005" end message is sent.
							Driv_MainActivity.MainContext.BindDistributes();

							Driv_MainActivity.MainContext
									.SendMsg(Gl_MapNaviActivity.this.T_Tel + "|1005", (byte) 1);

							Driv_MainActivity.MainContext.BindDistributes();

							Toast.makeText(Gl_MapNaviActivity.this, "提示：派单已结束！", Toast.LENGTH_LONG)
									.show();

							if (Gl_MapNaviActivity.this.mIntent != null) {
								stopService(Gl_MapNaviActivity.this.mIntent);
							}
							// Nulling mIntent keeps onDestroy from calling stopService again.
							Gl_MapNaviActivity.this.mIntent = null;

							// isBind is cleared before serviceConnection is set to null, so
							// onDestroy skips unbindService instead of passing it a null
							// connection.
							if (Gl_MapNaviActivity.this.isBind) {
								unbindService(Gl_MapNaviActivity.this.serviceConnection);
								Gl_MapNaviActivity.this.isBind = false;
							}
							Gl_MapNaviActivity.this.serviceConnection = null;
							String T_ID = Gl_MapNaviActivity.this.control.Gl_TID.getText()

							.toString().trim();
							// Opens the fare dialog with the order id and passenger phone, using
							// the zoom animations.
							if (!T_ID.equals("")) {

								Intent ints = new Intent(Gl_MapNaviActivity.this,
										Gl_ShowMonyDialog.class);
								Bundle bu = new Bundle();
								bu.putString("T_ID", T_ID);
								bu.putString("T_Tel", Gl_MapNaviActivity.this.T_Tel);
								ints.putExtras(bu);
								Gl_MapNaviActivity.this.startActivity(ints);
								Gl_MapNaviActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
							}

							break;
						case 300:// 提示：派单未启用！
							Toast.makeText(Gl_MapNaviActivity.this, "提示：派单未启用！", Toast.LENGTH_LONG)

							.show();
							break;
						case 400:
							Toast.makeText(Gl_MapNaviActivity.this, "提示：派单已完成了，不能重复操作！", Toast.LENGTH_LONG).show();
							break;
						case 500:
							Toast.makeText(Gl_MapNaviActivity.this, "提示：无效派单！", Toast.LENGTH_LONG).show();
							break;
						case 600:
							Toast.makeText(Gl_MapNaviActivity.this, "提示：派单未扫码上车！", Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
					}
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					// A network failure only logs and shows a retry message; the order stays open
					// and the button can be tapped again.
					Log.v("数据", "错误");
					msg.box(Gl_MapNaviActivity.this, "网络不稳定，请稍后在试！");
				}

				@Override
				public void onCancelled(CancelledException cancelled) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * Every callback is empty, so speech progress and errors never reach this activity.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
									 String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Builds a new cloud-engine synthesizer on each call with a fixed voice, speed and volume,
	 * then speaks the given text.
	 */
	private void EndYY(String text) {// 语音
		SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(this,
				null);
		// 设置参数
		mTts.setParameter("voice_name", "xiaoyan");// 发音人
		mTts.setParameter("speed", "50");// 设置语速
		mTts.setParameter("volume", "80");// 设置音量，范围 0~100
		mTts.setParameter("engine_type", "cloud");

		// Speaking is asynchronous; progress and completion go to mSynListener.
		mTts.startSpeaking(text, mSynListener);// 合成
	}

	/**
	 * For types 101 and 102 the distance and time labels switch from the booked figures to what
	 * remains of the route, formatted by AMapUtil; other types keep the booked text.
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		if (this.Show_Type == 101 || this.Show_Type == 102) {
			this.control.Gl_Kilometre.setText("全程约"
					+ AMapUtil.getFriendlyLength(naviinfo.getPathRetainDistance()));
			this.control.Gl_TakeTime.setText("剩余"
					+ AMapUtil.getFriendlyTime(naviinfo.getPathRetainTime()));
		}
	}

	@Override
	public void onCalculateRouteSuccess() // 导航成功之后的路线信息情况
	{
		// Starts real GPS navigation as soon as a route is found, which in turn leads to
		// onStartNavi.
		mAMapNavi.startNavi(1);// GPS 导航
		// Fills the labels at once instead of waiting for the first onNaviInfoUpdate.
		NaviInfo naviinfo = mAMapNavi.getNaviInfo();// 获取路线信息
		if (naviinfo != null)// 为空判断，防止闪退
		{
			if (this.Show_Type == 101 || this.Show_Type == 102) {
				this.control.Gl_Kilometre.setText("全程约"
						+ AMapUtil.getFriendlyLength(naviinfo.getPathRetainDistance()));
				this.control.Gl_TakeTime.setText("剩余"
						+ AMapUtil.getFriendlyTime(naviinfo.getPathRetainTime()));
			}
		}

	}

	@Override
	public void OnUpdateTrafficFacility(
			TrafficFacilityInfo trafficFacilityInfo) {
	}

	@Override
	public void OnUpdateTrafficFacility(
			AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
	}

	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {
	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos,
			byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] ints) {

	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {
		// Codes 0, 1 and 2 each show and log a message about main or side road position; any other
		// code is ignored.
		if (parallelRoadType == 0) {
			Toast.makeText(this, "当前在主辅路过渡", Toast.LENGTH_SHORT).show();
			Log.d("wlx", "当前在主辅路过渡");
			return;
		}
		if (parallelRoadType == 1) {
			Toast.makeText(this, "当前在主路", Toast.LENGTH_SHORT).show();
			Log.d("wlx", "当前在主路");
			return;
		}
		if (parallelRoadType == 2) {
			Toast.makeText(this, "当前在辅路", Toast.LENGTH_SHORT).show();
			Log.d("wlx", "当前在辅路");
		}
	}

	@Override
	public void OnUpdateTrafficFacility(
			AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(
			AimLessModeCongestionInfo aimLessModeCongestionInfo) {

	}

	@Override
	public void onLockMap(boolean isLock) {
	}

	@Override
	public void onNaviViewLoaded() {
		Log.d("wlx", "导航页面加载成功");
	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviCancel() {
		// Cancelling from the navi view closes the activity; onDestroy then stops navigation and
		// releases the service.
		finish();
	}

	@Override
	public void onNaviTurnClick() {

	}

	@Override
	public void onNextRoadClick() {

	}

	@Override
	public void onScanViewButtonClick() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	@Deprecated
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

	/**
	 * 路线计算失败时的回调函数
	 */
	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		// The raw error code is shown as is, without translation.
		Log.i("dm", "errorInfo=" + errorInfo);
		Toast.makeText(this, "errorInfo:" + errorInfo, Toast.LENGTH_SHORT)
				.show();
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
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onInitNaviSuccess() {
		// If strategyConvert throws, strategy stays 0 and the route is still requested.
		int strategy = 0;
		try {
			strategy = mAMapNavi.strategyConvert(true, false, false, false,
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mWayPointList is never assigned in this class, so it is passed as null.
		mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 105 with an "info" extra and finishes with a slide animation;
		// super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("info", "登录成功");
			resultInt.putExtras(bundle);
			setResult(105, resultInt);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return super.onKeyDown(keyCode, event);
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
		// mTtsManager is set by init, which runs whenever onCreate does not finish the activity.
		mTtsManager.stopSpeaking();
	}

	@Override
	protected void onDestroy() {
		mAMapNaviView.onDestroy();
		// 未调用 init() 时导航与语音对象为空
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			mAMapNavi.destroy();
		}
		if (mTtsManager != null)
			mTtsManager.destroy();

		if (this.mIntent != null)
			stopService(this.mIntent);

		// Skipped when OrderEnd has already unbound, because it clears isBind.
		if (this.isBind) {
			unbindService(this.serviceConnection);
			this.isBind = false;
		}
		super.onDestroy();
	}

	@Override
	public void onInitNaviFailure() {
		// Initialization failure only shows a toast; no route is requested.
		Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartNavi(int type) {

		// Spoken once navigation starts, through a fresh synthesizer from EndYY.
		this.EndYY("尊敬的乘客您好！欢迎乘坐星途网约车,为了您的安全，请系好安全带，祝您行程愉快！，计费系统开始启动！");

	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	/**
	 * Registers this activity and the TTS controller as navigation listeners, sets start and end
	 * markers by order type and hides the view's built-in layout; the route itself is requested
	 * only once onInitNaviSuccess arrives.
	 */
	public void init() {
		mTtsManager = TTSController.getInstance(getApplicationContext());
		mTtsManager.init();
		mAMapNavi = AMapNavi.getInstance(this);

		mAMapNavi.addAMapNaviListener(this);
		mAMapNavi.addAMapNaviListener(mTtsManager);
		AMapNaviViewOptions options = mAMapNaviView.getViewOptions();

		// Type 1 uses the b2 end marker, all other types use end, and every type shares the same
		// start marker.
		if (this.Show_Type == 1)
		{
			options.setEndPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.b2)); // 设置终点标志位
			options.setStartPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.start)); // 设置起点标志位
		} else if (this.Show_Type == 2)
		{
			options.setEndPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.end)); // 设置终点标志位
			options.setStartPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.start)); // 设置起点标志位
		} else {
			options.setEndPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.end)); // 设置终点标志位
			options.setStartPointBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.start)); // 设置起点标志位

		}

		// Hides the navi view's built-in layout.
		options.setLayoutVisible(false);

		mAMapNaviView.setViewOptions(options); // 根据你的需求改变导航界面的属性
		mAMapNavi.setReCalculateRouteForYaw(true); // 偏航时重新计算路线

		mAMapNavi.setReCalculateRouteForTrafficJam(true); // 拥堵时重新计算路线
		mAMapNavi.setReCalculateRouteForYaw(true);
		mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);

	}

	/**
	 * Builds a new User_DB and returns its Query result; OrderEnd reads the id, phone and password
	 * from it.
	 */
	private user_info returnUserInfo()// 读表数据
	{
		return new User_DB().Query();
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviMapMode(int isLock) {
	}
}
