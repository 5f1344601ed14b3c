/*
 * Main driver screen. When the stored user record exists, it sends a series of HTTP posts to one
 * API endpoint to fill in the profile, the current dispatch, the vehicle review state and the
 * online state. Each post is told apart by its "Types" parameter. If there is no user record, or a
 * profile reply is rejected, the login dialog opens. A worker thread opens a socket connection,
 * and its callbacks reach the main-thread Handler `handle` as messages. A bound Gl_Service reports
 * addresses through addressHandler. Results from child screens come back to onActivityResult,
 * which is keyed by resultCode; it reruns the loaders and always ends by reloading the dispatch.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.DialogActivity.Gl_Login_DialogActivity;
import com.gl.mlsj.DialogActivity.Gl_PowerToolDialog;
import com.gl.mlsj.mapnav.Gl_GOTO_NaviActivity;
import com.gl.mlsj.mapnav.Gl_LocationMap;
import com.gl.mlsj.mapnav.Gl_MapNaviActivity;
import com.gl.mlsj.qr.MipcaActivityCapture;
import com.gl.mlsj.service.Gl_CheckNetWork;
import com.gl.mlsj.service.Gl_Service;
import com.gl.mlsj.socketclient.Gl_Commend;
import com.gl.mlsj.socketclient.Gl_Connectioned;
import com.gl.mlsj.socketclient.Gl_SocketIntface;
import com.gl.mlsj.socketclient.Gl_StartSocketConnection;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.AMapUtil;
import com.gl.mlsj.util.androidUtil;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 主界面
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Driv_MainActivity extends Activity implements View.OnClickListener,
		ServiceConnection {

	// Set to this instance in onCreate; each later creation of the screen replaces it.
	public static Driv_MainActivity MainContext = null;

	private LinearLayout update_Pwd;
	private LinearLayout update_Info;
	private LinearLayout start_Nav;
	private LinearLayout U_Dispatch;
	// Its clickability is switched by SetClickState and SetAllClickState, so the QR scan is only
	// reachable while the latest online or review reply allowed it.
	private ImageButton QR_Code;
	private LinearLayout m_Chartered;
	// init looks up m_Chartered and M_Chartereds by the same view id (R.id.M_Chartered), so both
	// fields hold the same view; the same is true of m_Freeride and M_Freerides.
	private LinearLayout M_Chartereds;
	private LinearLayout m_Freeride;
	private LinearLayout M_Freerides;
	private LinearLayout m_Trip;
	private LinearLayout m_Withdrawals;
	private RelativeLayout info_MemberInfo;
	private RelativeLayout info_CatInfo;

	// init makes it non-clickable; it becomes clickable only after an online-state reply of "1" or
	// a review-state reply of "1".
	private Button button_Send;
	// Its label alternates between "收车" and "启动", and onClick reads that label to choose which
	// online state to send.
	private Button button_No;
	private LinearLayout system_Exit;

	private ImageView myMonySs;

	// BindDistributes assigns these four views on every call. onClick compares their text with
	// placeholder strings, which relies on BindDistributes having run in onCreate before any
	// click.
	private TextView u_start;
	private TextView u_end;
	private TextView u_gl;
	private TextView u_fz;

	private TextView m_Sum;

	private TextView d_Type;
	private TextView d_CarNum;

	private TextView cat_Start;
	private TextView cat_Info;
	private TextView D_Fraction;

	private TextView d_Name;

	private ImageView d_HeadImg;

	// Built in onCreate before BindData runs, because BindData's success callback passes it to the
	// head-image load.
	private ImageOptions imageOptions;

	// Written only by addressHandler, using addresses reported by the bound service.
	private TextView myLocation;

	// 是否已经有服务绑定上
	private boolean isbind = false;
	// Set in onServiceConnected; it holds the bound Gl_Service binder that the address listener is
	// registered on.
	private Gl_Service.Binder myBinder = null;
	// Must be assigned before setLockPatternEnabled, because setBoolean writes through it.
	private ContentResolver mContentResolver;
	// Progress dialog created and shown by OpenQR; its error and success callbacks dismiss it.
	private CustomProgressDialog dialog;
	// Created in StartService, then reused by the network listener and onDestroy to start, stop,
	// bind and unbind Gl_Service.
	private Intent mIntent;
	// Socket连接服务字段
	private Gl_StartSocketConnection socketConnection;

	/**
	 * 开始连接
	 */
	private void socketConnection() {
		// Without a user record no connection is attempted, and any existing socketConnection
		// stays as it is.
		final user_info info = returnUserInfo();
		if (info != null) {
			// The old connection is kept before the field is replaced, so the worker thread can
			// close it while the field already points at the new one.
			final Gl_StartSocketConnection old = socketConnection;// 新连接前先关闭旧连接
			socketConnection = new Gl_StartSocketConnection(this);
			// Closing and connecting both happen on a worker thread; each socket callback is
			// wrapped in a Message for `handle`, which handles it on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (old != null) {
							old.quitApp();
						}
					} catch (IOException e) {
					}
					try {
						// The user name from the stored record serves as the connection identity;
						// other requests send the same value as "M_Tel".
						socketConnection.startConnect(info.getUser_Name(),
								new Gl_SocketIntface() {

									@Override
									public void handleMsg(Gl_Commend message) {
										// what 1 carries a Gl_Commend; handleMsg(Gl_Connectioned)
										// below sends what 2 with the connection object.
										Message msg = handle.obtainMessage();
										msg.what = 1;
										msg.obj = message;
										handle.sendMessage(msg);
									}

									@Override
									public void handleMsg(Gl_Connectioned conned) {
										Message msg = handle.obtainMessage();
										msg.what = 2;
										msg.obj = conned;
										handle.sendMessage(msg);
									}
								});
					} catch (InterruptedException e) {
						Log.e("连接信息：", e.getMessage());
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

    /**
     * 消息发送
     * @param msg
     * @param type
     */
    public void SendMsg(String msg,byte type){
		// Requires socketConnection to exist, and socketConnection() creates it only when a user
		// record was found. Callers add a "|1000" or "|1001" suffix to the text and use type byte
		// 1.
		socketConnection.sendMsg(msg,type);
	}


	/**
	 * 识别指令代码
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message getmsg) {
			super.handleMessage(getmsg);
			// Only one case causes an action: a what-1 message whose command value is 1 and whose
			// trimmed text is "1004". It vibrates for 200 ms, reloads the dispatch and shows a
			// cancellation notice. Command value 4 is skipped, and a what-2 message is only cast.
			if (getmsg.what == 1) {
				Gl_Commend commend = (Gl_Commend) getmsg.obj;
				if (commend != null) {
					if (commend.getCommVal() != 4) {
						if (commend.getCommVal() == 1) {
							Log.e("服务器返回值：", "指令值" + commend.getCommVal() + "命令"
									+ commend.GetCommtext());
							// The text is trimmed so that surrounding whitespace from the socket
							// still matches "1004".
							if (commend.GetCommtext().trim().equals("1004")) {
								androidUtil.Vibrate(Driv_MainActivity.this, 200);
								// 重新刷新另派单
								BindDistributes();
								msg.box(Driv_MainActivity.this,"提示乘客已取消了派单，请前往行程中心查看！");
							}
						}
					}
				}
				// Logs every what-1 command, including those with value 4 that the checks above
				// skip.
				Log.e("服务器返回值：", "指令值" + commend.getCommVal() + "命令"
						+ commend.GetCommtext());
			} else if (getmsg.what == 2) {
				Gl_Connectioned obj = (Gl_Connectioned) getmsg.obj;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The layout must be set before init calls findViewById, and
		// mContentResolver must be set before setLockPatternEnabled. init and imageOptions must be
		// ready before the HTTP callbacks write to the views.
		super.onCreate(savedInstanceState);
		// 防止程序休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.driv_mainactivity);
		MainContext = this;
		socketConnection();
		mContentResolver = getContentResolver();
		// Writes 0 to the system setting "lock_pattern_autolock" through setBoolean.
		setLockPatternEnabled(false);
		init();
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.ui_img)
				.setFailureDrawableId(R.drawable.ui_img).setUseMemCache(true)
				.setIgnoreGif(true).build();
		// BindData, BindDistributes, CheckCatState and the online-state query are independent
		// posts, so their replies may arrive in any order. CheckCatState and the online-state
		// reply both set the clickability of shared widgets, and whichever reply arrives last
		// decides it.
		BindData();
		BindDistributes();
		CheckCatState();
		// 查询在线状态
		CatUpdateOnLineState(0, false);
		registerNetReceiver();
		// Only binds, with BIND_AUTO_CREATE; an explicit startService happens when the network
		// listener reports a connection.
		StartService();
	}

	// 设置图案锁自动锁定
	public void setLockPatternEnabled(boolean enabled) {
		setBoolean("lock_pattern_autolock", enabled);
	}

	// Stores the flag as an int in Settings.System: true becomes 1 and false becomes 0.
	private void setBoolean(String systemSettingKey, boolean enabled) {
		Settings.System.putInt(mContentResolver,
				systemSettingKey, enabled ? 1 : 0);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires that the bound service returns a Gl_Service.Binder. Each address goes
		// into a Bundle under "address" and passes through addressHandler, which was created on
		// the main thread, before myLocation is touched.
		myBinder = (Gl_Service.Binder) service;
		myBinder.getGl_Service().setOnListener(new Gl_Service.OnReturnInfo() {

			@Override
			public void OnGetAddress(String address) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("address", address);
				msg.setData(b);
				addressHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private void StartService() {
		// 启动service
		mIntent = new Intent(this, Gl_Service.class);
		// isbind takes bindService's return value; false means no binding exists and nothing needs
		// unbinding.
		isbind = bindService(mIntent, this, BIND_AUTO_CREATE);
	}

	/**
	 * 网络状态监听
	 */
	private void registerNetReceiver() {
		// Listens for the system connectivity-change broadcast and passes each change to the
		// listener set below.
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		netBroadcastReceiver = new Gl_CheckNetWork();
		registerReceiver(netBroadcastReceiver, filter);
		netBroadcastReceiver
				.setNetContentListener(new Gl_CheckNetWork.OnNetContentListener() {

					@Override
					public void netContent(boolean content) {
						// On connect it starts and rebinds the service and asks for the online
						// state again. On disconnect it shows a notice, stops the service and
						// unbinds only if isbind is set.
						if (content) {
							startService(mIntent);
							isbind = bindService(mIntent, Driv_MainActivity.this,
									BIND_AUTO_CREATE);
							// 查询在线状态
							CatUpdateOnLineState(0, false);
						} else {
							msg.box(Driv_MainActivity.this, "无法连接到网络！请检查设置");
							stopService(mIntent);
							if (isbind) {
								unbindService(Driv_MainActivity.this);
								isbind = false;
							}
						}
					}
				});
	}

	/**
	 * 地图定位显示结果
	 */
	private Handler addressHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads the "address" key that onServiceConnected's listener puts in the Bundle.
			myLocation.setText(msg.getData().getString("address"));
		}
	};

	private Gl_CheckNetWork netBroadcastReceiver;

	/**
	 * 控件绑定事件
	 */

	private void init() {
		// Every lookup needs R.layout.driv_mainactivity to be set already. A view id that is
		// missing or of another type ends in a null field or a ClassCastException.
		D_Fraction = (TextView) findViewById(R.id.show_f);
		QR_Code = (ImageButton) findViewById(R.id.show_qr);
		QR_Code.setOnClickListener(this);
		d_HeadImg = (ImageView) findViewById(R.id.D_HeadImg);
		m_Sum = (TextView) findViewById(R.id.M_Sum);
		d_Type = (TextView) findViewById(R.id.D_Type);
		d_CarNum = (TextView) findViewById(R.id.cat_number);
		cat_Start = (TextView) findViewById(R.id.Cat_Start);
		cat_Info = (TextView) findViewById(R.id.Cat_Info);
		d_Name = (TextView) findViewById(R.id.D_Name);
		myLocation = (TextView) findViewById(R.id.MyLocation);
		// 提现
		m_Withdrawals = getLinearLayout(R.id.M_Withdrawals);
		m_Withdrawals.setOnClickListener(this);
		myMonySs = (ImageView) findViewById(R.id.myMonyS);
		myMonySs.setOnClickListener(this);
		// 行程中心
		m_Trip = getLinearLayout(R.id.M_Trip);
		m_Trip.setOnClickListener(this);
		m_Chartered = getLinearLayout(R.id.M_Chartered);
		m_Chartered.setOnClickListener(this);

		m_Freeride = getLinearLayout(R.id.M_Freeride);
		m_Freeride.setOnClickListener(this);
		// 注册基本信息
		info_MemberInfo = getRelativeLayout(R.id.Info_MemberInfo);
		info_MemberInfo.setOnClickListener(this);
		info_CatInfo = getRelativeLayout(R.id.Info_CatInfo);
		info_CatInfo.setOnClickListener(this);
		// 修改密码
		update_Pwd = getLinearLayout(R.id.Update_Pwd);
		update_Pwd.setOnClickListener(this);
		update_Info = getLinearLayout(R.id.Update_Info);
		update_Info.setOnClickListener(this);
		start_Nav = getLinearLayout(R.id.Start_Nav);
		start_Nav.setOnClickListener(this);
		// 服务区
		system_Exit = getLinearLayout(R.id.System_Exit);
		system_Exit.setOnClickListener(this);
		// 派单
		button_Send = (Button) findViewById(R.id.Button_Send);
		button_Send.setOnClickListener(this);
		// Disabled at start; CatUpdateOnLineState enables it when the server reports the car
		// online ("1").
		button_Send.setClickable(false);
		// 收车/启动
		button_No = (Button) findViewById(R.id.Button_No);
		button_No.setOnClickListener(this);

		U_Dispatch = getLinearLayout(R.id.u_dispatch);
		U_Dispatch.setOnClickListener(this);
		// These lookups return the same views as m_Chartered and m_Freeride, so the same listener
		// is simply set again.
		M_Chartereds = getLinearLayout(R.id.M_Chartered);
		M_Chartereds.setOnClickListener(this);
		M_Freerides = getLinearLayout(R.id.M_Freeride);
		M_Freerides.setOnClickListener(this);
	}

	/**
	 * 绑定派单
	 */

	public void BindDistributes() {
		// The four dispatch views are looked up again on each call, so the call also works from
		// the socket handler and from onActivityResult.
		u_start = (TextView) findViewById(R.id.U_Start);
		u_end = (TextView) findViewById(R.id.U_End);
		u_gl = (TextView) findViewById(R.id.U_Gl);
		u_fz = (TextView) findViewById(R.id.U_Fz);
		// Without a user record nothing is requested, and the dispatch views keep their layout
		// text.
		user_info info = returnUserInfo();
		if (info != null) {
			// 正在请求
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			// The same request type that StartGotoCk sends. T_ID "0" is used here, and only the
			// route summary is shown, not navigation.
			params.addParameter("Types", "GetMemberLocationInfo");
			// "Tim" is the current time in milliseconds, so each post carries a fresh value.
			params.addParameter("Tim", System.currentTimeMillis() + "");
			params.addParameter("T_ID", "0");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String returnData) {
					// An empty body is ignored. A non-empty body must be a JSON object holding
					// every key read below; if one is missing, getString throws JSONException,
					// which is logged, and the views stay as they were.
					if (!returnData.equals("")) {
						try {
							JSONObject json = new JSONObject(returnData);
							String T_Location = json.getString("T_Location");// 起点
							String T_Termini = json.getString("T_Termini");// 终点
							String M_Tel = json.getString("M_Tel");// 需求手机号码
							String D_CarNum = json.getString("D_CarNum");// 车牌

							String T_EndLatitude = json
									.getString("T_EndLatitude");
							String T_EndLongitude = json
									.getString("T_EndLongitude");
							String T_Latitude = json.getString("T_Latitude");
							String T_Longitude = json.getString("T_Longitude");
							// The start and end text is set only when all four coordinates are
							// non-empty; otherwise the previous dispatch text stays.
							if (!T_EndLongitude.equals("")
									&& !T_EndLatitude.equals("")
									&& !T_Latitude.equals("") && !T_Longitude.equals("")) {
								// 初始化坐标
								u_start.setText(T_Location);
								u_end.setText(T_Termini);
								// Coordinates must be decimal strings that formDouble can parse,
								// e.g. "30.25" becomes 30.25.
								LatLonPoint StartPoint = new LatLonPoint(
										formDouble(T_Latitude),
										formDouble(T_Longitude));
								LatLonPoint endPoint = new LatLonPoint(
										formDouble(T_EndLatitude),
										formDouble(T_EndLongitude));
								// Passes both points, plus u_gl and u_fz as the distance and time
								// views, to AMapUtil.SetRouteSearch.
								AMapUtil.SetRouteSearch(Driv_MainActivity.this,
										StartPoint, endPoint, u_gl, u_fz, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		// The order of branches matters. show_qr, M_Withdrawals, M_Trip, myMonyS and Update_Info
		// are handled before the login guard, so they need no login. The guard catches the five
		// profile and navigation ids when there is no user, which makes the later
		// returnUserInfo().getUser_ID() calls run only when a user record was found.
		int id = v.getId();
		if (id == R.id.show_qr) {
			// qr
			OpenQR();
		} else if (id == R.id.M_Withdrawals) {
			// Opens the withdrawals screen with no extras and no result request.
			Intent startWithd = new Intent(this, Withdrawals.class);
			startActivity(startWithd);
		} else if (id == R.id.M_Trip) {
			// 行程中心
			Intent openMember = new Intent(this, Gl_MileageListActivity.class);
			startActivity(openMember);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.myMonyS) {
			// 我的钱包
			Intent startMyMony = new Intent(this, Gl_MyWallet_Activity.class);
			startActivity(startMyMony);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.Update_Info) {
			// 去乘客所在地
			StartGotoCk("0");
		} else if ((id == R.id.Info_MemberInfo || id == R.id.Info_CatInfo || id == R.id.Update_Pwd
				|| id == R.id.System_Exit || id == R.id.Start_Nav) && returnUserInfo() == null) {
			msg.box(Driv_MainActivity.this, "请先登录！");
		} else if (id == R.id.Info_MemberInfo) {
			// 调转人员设置
			Intent openMember = new Intent(getApplication(),
					Gl_Member_Register.class);
			openMember.putExtra("M_ID", returnUserInfo().getUser_ID());
			// requestCode 11 (the vehicle screen below uses 12). onActivityResult switches on
			// resultCode, not requestCode.
			startActivityForResult(openMember, 11);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		} else if (id == R.id.Info_CatInfo) {
			// 调转车辆设置
			Intent openCar = new Intent(getApplication(), Gl_CarRegister.class);
			openCar.putExtra("M_ID", returnUserInfo().getUser_ID());
			startActivityForResult(openCar, 12);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.Update_Pwd) {
			Intent updatePwd = new Intent(getApplication(),
					Gl_UpdatePwd.class);
			updatePwd.putExtra("M_ID", returnUserInfo().getUser_ID());
			startActivity(updatePwd);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.System_Exit) {
			// 去服务区
			Intent updatePwd = new Intent(getApplication(),
					Gl_ServiceArea.class);
			updatePwd.putExtra("M_ID", returnUserInfo().getUser_ID());
			startActivity(updatePwd);
			// Going to the service area also sends online state 2, the same call as the "收车"
			// button.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// 调转到服务区等同于收车
			CatUpdateOnLineState(2, true);
		} else if (id == R.id.Start_Nav) {
			Intent OpenNav = new Intent(getApplication(),
					Gl_LocationMap.class);
			OpenNav.putExtra("M_ID", returnUserInfo().getUser_ID());
			startActivity(OpenNav);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.u_dispatch) {
			// 调转另派单
			if (!u_start.getText().equals("无派单信息")
					&& !u_end.getText().equals("无派单信息")
					&& !u_gl.getText().equals("约0公里")
					&& !u_fz.getText().equals("约0分钟")) {
				// The tool dialog opens only when all four dispatch views differ from their
				// placeholder texts "无派单信息", "约0公里" and "约0分钟", which is the case once a dispatch
				// has been loaded. onActivityResult's resultCode 101 branch reads a "type" extra.
				Intent inten = new Intent(this, Gl_PowerToolDialog.class);
				startActivityForResult(inten, 101);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		} else if (id == R.id.Button_No) {
			// The current label decides the request: "收车" sends state 2 and "启动" sends state 1.
			// The label changes only when the server's reply arrives.
			String GetValue = button_No.getText().toString().trim();
			if (GetValue.equals("收车")) {
				// 收车
				CatUpdateOnLineState(2, true);
			} else if (GetValue.equals("启动")) {
				// 启动
				CatUpdateOnLineState(1, true);
			}
		} else if (id == R.id.Button_Send) {
			// 调转另派单
			Bundle bund = new Bundle();
			// Button_Send passes CarType 0, M_Freeride 103 and M_Chartered 104; all three open the
			// grab-order screen with requestCode 102.
			bund.putInt("CarType", 0);
			Intent ent = new Intent(this, Gl_GrabaSingle_Activity.class);
			ent.putExtras(bund);
			startActivityForResult(ent, 102);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.M_Freeride) {
			// 调转另派单
			Bundle bund = new Bundle();
			bund.putInt("CarType", 103);
			Intent ent = new Intent(this, Gl_GrabaSingle_Activity.class);
			ent.putExtras(bund);
			startActivityForResult(ent, 102);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.M_Chartered) {
			// 调转另派单
			Bundle bund = new Bundle();
			bund.putInt("CarType", 104);
			Intent ent = new Intent(this, Gl_GrabaSingle_Activity.class);
			ent.putExtras(bund);
			startActivityForResult(ent, 102);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 去乘客所在地
	 */
	private void StartGotoCk(String T_ID) {
		// Without a user record nothing happens.
		user_info info = returnUserInfo();
		if (info != null) {
			// 正在请求
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Types", "GetMemberLocationInfo");
			params.addParameter("Tim", System.currentTimeMillis() + "");
			// The caller's T_ID selects the trip; "0" is sent from Update_Info and from result
			// type 4.
			params.addParameter("T_ID", T_ID);
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String returnData) {
					// Same parsing rules as BindDistributes: an empty body is ignored, and a
					// missing key is logged through JSONException.
					if (!returnData.equals("")) {
						try {
							JSONObject json = new JSONObject(returnData);
							String T_Location = json.getString("T_Location");// 起点
							String T_Termini = json.getString("T_Termini");// 终点
							String M_Tel = json.getString("M_Tel");// 需求手机号码
							String D_CarNum = json.getString("D_CarNum");// 车牌
							String D_LatPoint = json.getString("D_LatPoint");
							String D_LonPoint = json.getString("D_LonPoint");
							String T_Latitude = json.getString("T_Latitude");
							String T_Longitude = json.getString("T_Longitude");

							// Navigation starts only when the driver point (D_LatPoint/D_LonPoint)
							// and the pickup point (T_Latitude/T_Longitude) are both present. The
							// route goes from driver to passenger.
							if (!D_LatPoint.equals("") && !D_LonPoint.equals("")
									&& !T_Latitude.equals("") && !T_Longitude.equals("")) {
								// 初始化坐标
								NaviLatLng StartPoint = new NaviLatLng(
										formDouble(D_LatPoint),
										formDouble(D_LonPoint));
								NaviLatLng endPoint = new NaviLatLng(
										formDouble(T_Latitude),
										formDouble(T_Longitude));
								// 创建intent对象
								Intent OpenNav = new Intent(
										Driv_MainActivity.this,
										Gl_GOTO_NaviActivity.class);
								Bundle bud = new Bundle();
								// Show_Type 1 is passed with the start point as "statePoint", the
								// passenger point as "endPoint", and the phone, addresses and
								// plate number as strings.
								bud.putInt("Show_Type", 1);
								bud.putParcelable("statePoint", StartPoint);
								bud.putParcelable("endPoint", endPoint);
								bud.putString("Tel", M_Tel);
								bud.putString("T_Location", T_Location);
								bud.putString("T_Termini", T_Termini);
								bud.putString("D_CarNum", D_CarNum);
								OpenNav.putExtras(bud);
								startActivity(OpenNav);
								overridePendingTransition(
										R.anim.in_from_right,
										R.anim.out_to_left);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	}

	// 转向浮点
	private double formDouble(String text) {
		// Wraps Double.parseDouble, e.g. "120.5" returns 120.5. Each caller checks its strings for
		// "" before calling, because parseDouble throws NumberFormatException on them.
		return Double.parseDouble(text);
	}

	/**
	 * 加载控件
	 */
	private LinearLayout getLinearLayout(int viewId) {
		// A plain cast; an id whose view is not a LinearLayout throws ClassCastException.
		return (LinearLayout) findViewById(viewId);
	}

	private RelativeLayout getRelativeLayout(int viewId) {
		return (RelativeLayout) findViewById(viewId);
	}

	/**
	 * 打开登陆界面
	 */
	private void OpenLogin() {
		Intent intent = new Intent(getApplication(),
				Gl_Login_DialogActivity.class);
		// requestCode 10. The dialog's answer is read in the resultCode 1 branch of
		// onActivityResult through the "info" extra.
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * 绑定司机信息
	 */

	public void BindData() {

		// A missing user record, a "300" or "400" reply, an empty M_Sum, or JSON that cannot be
		// parsed all lead to OpenLogin.
		user_info info = returnUserInfo();
		if (info != null) {
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Types", "Query");
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String returnData) {
					// "300" and "400" are checked before JSON parsing because they come back as
					// plain text, not as objects.
					if (returnData.trim().equals("300")) {
						OpenLogin();
					} else if (returnData.trim().equals("400")) {
						OpenLogin();
					} else if (!returnData.trim().equals("")) {
						try {
							JSONObject json = new JSONObject(returnData.trim());
							if (json.getString("M_Sum").equals("")) {
								OpenLogin();
							} else {
								Log.v("json代码", returnData);
								cat_Start.setText("已通过");
								m_Sum.setText(json.getString("M_Sum"));
								String GetF = json.getString("D_Fraction")
										.trim();
								// A score of "0" or "" is shown as the default, e.g. "0" becomes
								// "12分"; any other trimmed value, such as "9", is shown as "9分".
								if (GetF.equals("0") || GetF.equals("")) {
									GetF = "12";
								}
								D_Fraction.setText(GetF + "分");

								// The head image is loaded only when M_Head is non-empty, using
								// the loading and failure drawables from imageOptions.
								if (!json.getString("M_Head").equals("")) {
									x.image().bind(
											d_HeadImg,
											json.getString("M_Head"),
											imageOptions);
								}
								// 姓名/车牌号
								if (json.getString("D_Name").equals("")) {
									// An empty D_Name marks all three driver fields as "未认证";
									// otherwise the plate and name are checked one by one.
									d_CarNum.setText("未认证");
									d_Name.setText("未认证");
									d_Type.setText("未认证");
								} else {
									if (json.getString("D_CarNum").equals("")) {
										d_CarNum.setText("未认证");
									} else {
										d_CarNum.setText(json
												.getString("D_CarNum"));
									}
									if (json.getString("D_Name").equals("")) {
										d_Name.setText("未认证");
									} else {
										d_Name.setText(json.getString("D_Name"));
									}

									String cat_type = json.getString("D_Type")
											.trim();
									d_Type.setText(cat_type);
									if (!json.getString("D_CarNum").equals("")
											&& !json.getString("D_Name").equals(
													"")) {
										cat_type.equals("");
									}
								}
							}
						} catch (JSONException e) {
							// A parse failure is logged and treated like a rejected login.
							Log.v("错误信息", e.getMessage());
							OpenLogin();
						}
					}
				}
			});

		} else {
			OpenLogin();
		}
	}

	/**
	 * h5打开
	 */
	private void openHtml5(String url) {
		// An empty URL does nothing. Otherwise the URL goes to Gl_WebActivity under "url" with
		// requestCode 20.
		if (!url.equals("")) {
			Bundle setBundle = new Bundle();
			setBundle.putString("url", url);
			Intent openh5 = new Intent(this, Gl_WebActivity.class);
			openh5.putExtras(setBundle);
			startActivityForResult(openh5, 20);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 打开二维码扫描
	 */
	private void OpenQR() {
		// The progress dialog is shown before the post and dismissed in onError and onSuccess.
		user_info info = returnUserInfo();

		if (info != null) {
			dialog = new CustomProgressDialog(this, "正在加载信息",
					R.anim.loading);
			dialog.show();

			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			// A non-empty reply opens the scanner with requestCode 13 and sends the reply with
			// "|1001" over the socket, e.g. "abc" becomes "abc|1001". An empty reply shows a
			// "nothing to scan" notice.
			params.addParameter("Types", "QueryMemberTels");
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					dialog.dismiss();
					msg.box(Driv_MainActivity.this, "无法连接到网络！请检查设置");
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String returnStr) {
					dialog.dismiss();
					if (!returnStr.equals("")) {
						dialog.dismiss();
						Intent qrActivity = new Intent(
								Driv_MainActivity.this,
								MipcaActivityCapture.class);
						startActivityForResult(qrActivity, 13);
						overridePendingTransition(R.anim.zoomin,
								R.anim.zoomout);
						SendMsg(returnStr+"|1001",(byte) 1);
					} else {
						msg.box(Driv_MainActivity.this, "无派单可扫描！");
					}
				}
			});
		} else {
			msg.box(Driv_MainActivity.this, "请先登录！");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 返回登录
		if (resultCode == 1) {
			// Every branch that reads getExtras() needs an intent carrying extras. The resultCode
			// 1 "info" value chooses the path: "登录成功" reconnects the socket and reloads all data,
			// and "注册" opens registration with requestCode 11.
			if (data != null) {
				String islogin = data.getExtras().getString("info");
				if (islogin.equals("登录成功")) {
					socketConnection();
					BindData();
					CheckCatState();
					BindDistributes();
				} else if (islogin.equals("注册")) {
					// 注册
					Intent intents = new Intent(this,
							Gl_Member_Register.class);
					startActivityForResult(intents, 11);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		} else if (resultCode == 2) {
			// 注册回调统一刷新数据
			if (data != null) {
				// Registration reports through the "reg" boolean; true reconnects the socket and
				// reloads the profile and review state, but not the dispatch.
				boolean islogin = data.getExtras().getBoolean("reg");
				if (islogin) {
					socketConnection();
					BindData();// 刷新个人信息
					CheckCatState();
				}
			}
		} else if (resultCode == 3) {
			// 扫码返回
			if (data != null) {
				// A non-empty "QRCode" value is sent to the server in OpenQRToNavi to look up the
				// passenger's order.
				String retCode = data.getExtras().getString("QRCode");
				if (retCode != null && !retCode.equals("")) {
					OpenQRToNavi(retCode);
				}
			}
		} else if (resultCode == 4) {
			// resultCodes 4 and 5 both reload the profile and review state.
			BindData();// 刷新个人信息
			CheckCatState();
		} else if (resultCode == 5) {
			BindData();
			CheckCatState();
		} else if (resultCode == 101) {
			// 另派乘客返回
			if (data != null) {
				// Values of "type": 1 opens Testweb, 2 looks up a phone number and opens the
				// dialer, 3 starts the QR flow, and 4 navigates to the passenger. Any other value
				// does nothing.
				int type = data.getExtras().getInt("type");
				switch (type) {
				case 1:
					Intent inten = new Intent(this, Testweb.class);
					startActivity(inten);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				// 拨打电话
				case 2:
					user_info info = returnUserInfo();
					if (info != null) {
						// 正在请求
						RequestParams params = new RequestParams(
								webServiceURL.MLSJ_API);
						params.addParameter("M_ID", info.getUser_ID());
						params.addParameter("M_Tel", info.getUser_Name());
						params.addParameter("M_Pwd", info.getUser_Pwd());
						params.addParameter("Types", "QueryMemberTels");
						params.addParameter("Tim", System.currentTimeMillis()
								+ "");
						x.http().post(params, new CommonCallback<String>() {

							@Override
							public void onCancelled(CancelledException cex) {

							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {

							}

							@Override
							public void onFinished() {

							}

							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(String returnStr) {
								if (!returnStr.equals("")) {
									// ACTION_DIAL with "tel:" plus the trimmed number opens the
									// dialer prefilled with that number; the user still has to
									// place the call.
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse("tel:"
															+ returnStr
																	.trim()));
									startActivity(intent);
								} else {
									msg.box(Driv_MainActivity.this,
											"提示：对不起未查询到手机信息！");
								}

							}
						});
					} else {
						OpenLogin();
					}
					break;
				// 转向扫描代码
				case 3:
					// 开启扫描
					OpenQR();
					break;
				// 去乘客所在地
				case 4:
					StartGotoCk("0");
					break;
				default:
					break;
				}
			}
		} else if (resultCode == 102) {
			// 派单返回
			if (data != null) {
				Bundle b = data.getExtras();
				// Needs both "Tel" and "T_ID" extras to be non-null, because trim is called on
				// each. It sends Tel + "|1000" over the socket, reloads the dispatch and then
				// starts navigation for that T_ID.
				String get_Tel = b.getString("Tel").trim();
				String get_T_ID = b.getString("T_ID").trim();
				SendMsg(get_Tel+"|1000",(byte) 1);
				 BindDistributes();
				StartGotoCk(get_T_ID);
			}
		}
		// Runs after every result, including unmatched result codes, so a 102 result reloads the
		// dispatch twice.
		BindDistributes();
	}

	/**
	 * 打开扫码到导航
	 */
	private void OpenQRToNavi(String GetCode) {
		// Without a user record nothing happens.
		user_info info = returnUserInfo();
		if (info != null) {
			// 正在请求
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Types", "Get_QRMemberInfo");
			// The scanned code goes to the server as "GetMemberID".
			params.addParameter("GetMemberID", GetCode);
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String returnData) {

					Log.v("扫码数据", returnData);
					// The plain-text reply "300" is checked before JSON parsing and shows a toast.
					// An empty reply shows a "no such order" notice.
					if (returnData.equals("300")) {
						Toast.makeText(Driv_MainActivity.this, "提示：派单有误，无法扫描！",
								Toast.LENGTH_LONG).show();
					} else if (!returnData.equals("")) {
						try {
							JSONObject json = new JSONObject(returnData);
							String T_Location = json.getString("T_Location");// 起点
							String T_Termini = json.getString("T_Termini");// 终点
							String M_Tel = json.getString("M_Tel");// 需求手机号码
							String D_LatPoint = json.getString("D_LatPoint");
							String D_LonPoint = json.getString("D_LonPoint");
							String T_Latitude = json.getString("T_Latitude");
							String T_Longitude = json.getString("T_Longitude");
							String T_EndLatitude = json
									.getString("T_EndLatitude");
							String T_EndLongitude = json
									.getString("T_EndLongitude");
							// 之后的路程 以及人数价格
							String T_Kilometre = json.getString("T_Kilometre");
							String T_TakeTime = json.getString("T_TakeTime");
							String T_Sum = json.getString("T_Sum");
							String T_PeopleCount = json
									.getString("T_PeopleCount");
							String T_ID = json.getString("T_ID");
							String T_Type = json.getString("T_Type");
							String T_OrderTime = json.getString("T_OrderTime");

							// Navigation starts only when the pickup point and the destination
							// point are both present. T_Type must also be an integer string for
							// Integer.parseInt.
							if (!T_Latitude.equals("")
									&& !T_Longitude.equals("")
									&& !T_EndLatitude.equals("")
									&& !T_EndLongitude.equals("")) {
								NaviLatLng endPoint = new NaviLatLng(
										formDouble(T_EndLatitude),
										formDouble(T_EndLongitude));
								NaviLatLng StartPoint = new NaviLatLng(
										formDouble(T_Latitude),
										formDouble(T_Longitude));
								// 创建intent对象
								Intent OpenNav = new Intent(
										Driv_MainActivity.this,
										Gl_MapNaviActivity.class);
								Bundle bud = new Bundle();
								bud.putParcelable("statePoint", StartPoint);
								bud.putParcelable("endPoint", endPoint);
								bud.putString("T_Tel", M_Tel);
								bud.putString("T_Location", T_Location);
								bud.putString("T_Termini", T_Termini);
								bud.putInt("T_Type", Integer.parseInt(T_Type));
								bud.putString("T_Kilometre", T_Kilometre);
								bud.putString("T_Sum", T_Sum);
								bud.putString("T_PeopleCount", T_PeopleCount);
								bud.putString("T_OrderTime", T_OrderTime);
								bud.putString("T_ID", T_ID);
								bud.putString("T_TakeTime", T_TakeTime);
								OpenNav.putExtras(bud);
								// requestCode 105. After the screen is launched, the passenger's
								// phone number is sent with "|1000" over the socket.
								startActivityForResult(OpenNav, 105);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
                                SendMsg(M_Tel+"|1000",(byte) 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						msg.box(Driv_MainActivity.this, "提示：无此乘客派单！");
					}
				}
			});

		}

	}

	/**
	 * 返回用户信息
	 */
	private user_info returnUserInfo() {
		// A new User_DB is queried on every call, so a login or logout is seen at the next call.
		// Callers treat null as logged out.
		return new User_DB().Query();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered and the service stopped when they exist. Unbinding happens
		// only if isbind shows an active binding, and then the flag is cleared.
		super.onDestroy();
		if (netBroadcastReceiver != null) {
			unregisterReceiver(netBroadcastReceiver);
		}
		if (mIntent != null) {
			stopService(mIntent);
		}
		if (isbind) {
			unbindService(this);
			isbind = false;
		}
	}

	/**
	 * 更新或查询车辆在线状态
	 */
	private void CatUpdateOnLineState(int OnLine, boolean check) {
		// With check false it only queries ("QueryCatOnLineState") and OnLine is ignored. With
		// check true it sends "UpdateCatOnLineState" with OnLine, e.g. 2 for 收车 and 1 for 启动.
		user_info info = returnUserInfo();
		if (info != null) {
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			if (check) {
				params.addParameter("Types", "UpdateCatOnLineState");
				params.addParameter("OnLine", OnLine);
			} else {
				params.addParameter("Types", "QueryCatOnLineState");
			}
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String returnData) {
					// Both modes share one reply format. "1" means online: the label becomes "收车",
					// the send button is enabled with but_1, and the menu is enabled. "2" means
					// offline: the label becomes "启动", the send button uses but_2, and the menu is
					// disabled. "", "400" and any other value leave the UI unchanged.
					if (!returnData.equals("") && !returnData.equals("400")) {
						// 1 在线, 2 离线
						if (returnData.trim().equals("1")) {
							button_No.setText("收车");
							button_Send.setBackgroundResource(R.drawable.but_1);
							button_Send.setClickable(true);
							SetClickState(true);
						} else if (returnData.trim().equals("2")) {
							button_No.setText("启动");
							button_Send.setBackgroundResource(R.drawable.but_2);
							button_Send.setClickable(false);
							SetClickState(false);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取车辆状态
	 */
	private void CheckCatState() {
		// The "QueryBlacklistStates" reply code sets the review text and clickability. "" means
		// incomplete papers and "0" means under review; "1" means passed and is the only code that
		// enables everything. "2" and "3" mean rejected, and "4" means blacklisted, which also
		// locks both info panels. Other codes change nothing.
		user_info info = returnUserInfo();
		if (info != null) {
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Types", "QueryBlacklistStates");
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String returnData) {
					if (returnData.trim().equals("")) {
						// 资料不全
						cat_Info.setText("请补充车辆证件信息！");
						SetAllClickState(false);
					} else if (returnData.trim().equals("0")) {
						SetAllClickState(false);
						// 审核中
						cat_Info.setText("审核中");
					} else if (returnData.trim().equals("1")) {
						SetAllClickState(true);
						cat_Info.setText("已通过");
					} else if (returnData.trim().equals("2")) {
						SetAllClickState(false);
						// 证件信息未通过,请重新提交信息
						cat_Info.setText("证件信息未通过,请重新提交信息");
					} else if (returnData.trim().equals("3")) {
						SetAllClickState(false);
						// 证件图像不清晰，请重新上传
						cat_Info.setText("证件图像不清晰，请重新上传");
					} else if (returnData.trim().equals("4")) {
						SetAllClickState(false);
						// 黑名单
						info_MemberInfo.setClickable(false);
						info_CatInfo.setClickable(false);
						cat_Info.setText("已被列为黑名单");
					}
				}
			});
		}
	}

	/**
	 * 设置点击状态
	 */
	private void SetClickState(boolean check) {
		// Used by the online-state reply; it leaves button_Send and button_No to that caller,
		// unlike SetAllClickState.
		m_Withdrawals.setClickable(check);
		m_Trip.setClickable(check);
		m_Chartered.setClickable(check);
		m_Freeride.setClickable(check);
		update_Pwd.setClickable(check);
		update_Info.setClickable(check);
		start_Nav.setClickable(check);
		U_Dispatch.setClickable(check);
		QR_Code.setClickable(check);
	}

	/**
	 * 设置点击状态
	 */
	private void SetAllClickState(boolean check) {
		// Used by the review-state reply. It also covers button_Send and button_No, so a failed
		// review blocks the 启动/收车 toggle too.
		m_Withdrawals.setClickable(check);
		m_Trip.setClickable(check);
		m_Chartered.setClickable(check);
		m_Freeride.setClickable(check);
		update_Pwd.setClickable(check);
		update_Info.setClickable(check);
		start_Nav.setClickable(check);
		U_Dispatch.setClickable(check);
		button_Send.setClickable(check);
		button_No.setClickable(check);
		QR_Code.setClickable(check);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the socket through quitApp before the default handling runs; an
        // IOException from closing is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && socketConnection != null) {
        	 try {
        		 socketConnection.quitApp();
             } catch (IOException e) {

             }
        }
        return super.onKeyDown(keyCode, event);
     }
	
}
