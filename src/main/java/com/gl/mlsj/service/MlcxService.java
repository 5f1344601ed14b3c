/*
 * Tracks the fare of a ride in the background. onCreate reads the stored user, registers a
 * receiver for the notification's click actions and starts high-accuracy location updates every 10
 * seconds. While TID is nonempty, each good fix posts a "QueryLanLon" request for that trip. The
 * reply's last position, distance, time and fare feed an ongoing notification and the OnCallback
 * listener. The distance from that last position to the new fix is then posted as
 * "UpdateTaxiData". Clients bind through Binder.getMlcxService to set TID and the listener;
 * onDestroy unregisters the receiver, releases the client and clears notifications.
 */
package com.gl.mlsj.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.gl.mlsj.MainActivity;
import com.gl.mlsj.R;
import com.gl.mlsj.mapnav.Gl_MapNaviActivity;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("NewApi")
public class MlcxService extends Service implements LocationSource,AMapLocationListener{ 	
	private static final String TAG = "MlcxService";
	public static final String ACTION = "com.gl.mlcx.service.MlcxService"; 
	private Intent intent;
	public float U_Count=0;
	public int MM=0;
	public LatLng U_LastLat;
	public Date U_LastDate;
	private Context context;
	private PendingIntent pendingIntent;
	public Notification notification;
	public NotificationManager notificationManager;
	private RemoteViews contentView; 
    private LocationSource.OnLocationChangedListener mListener;
	private OnCallback callback;
	private MainActivity activity;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private onClickReceiver receiver;
	private boolean flag = true;
	private RequestParams params = null;
	private RequestParams par = null;
	/**
	 * Trip id, public so a bound client can set it. While it is empty, fixes still arrive but
	 * nothing is posted.
	 */
	public String TID="";
	/**
	 * Read once in onCreate; its id, name and password go with both kinds of request.
	 */
	private user_info info;
	@Override
	public void onCreate() { 
		super.onCreate(); 
		User_DB db = new User_DB();
		info = db.Query(); 
		context = getApplicationContext();
		receiver=new onClickReceiver();
		IntentFilter filter = new IntentFilter();
		// Actions "a" to "d" are the ones the notification's four views broadcast when tapped, so
		// those taps reach onClickReceiver.
		filter.addAction("a");
		filter.addAction("b");
		filter.addAction("c");
		filter.addAction("d");
	    registerReceiver(receiver, filter);
		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// With a trip set, this 10000 ms interval means one query and one update go out about
		// every 10 seconds.
		mLocationOption.setInterval(10000);
		mLocationOption.setNeedAddress(true);
		mLocationClient.setLocationOption(mLocationOption);
		 // 启动定位
		mLocationClient.startLocation();
	}
	 
	@Override
	public void onStart(Intent intent, int startId) { 
		
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}
	@Override
	public void deactivate() {
		// Stops and releases the client; nothing here creates it again, so fixes stop after this.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if(amapLocation != null){
			if(amapLocation.getErrorCode() == 0){
                // The new fix is captured here and later used inside the reply handler as the end
                // point of the distance and as the new last position.
                LatLng currentLatLng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                if(!TID.equals("")){ 
                	// A new request is built for each fix, and the field is set back to null once
                	// the post is queued.
                	params=new RequestParams(webServiceURL.MLSJ_API);
					params.addParameter("Types", "QueryLanLon");
					params.addParameter("M_ID", info.getUser_ID());
					params.addParameter("M_Tel", info.getUser_Name());
					params.addParameter("M_Pwd", info.getUser_Pwd());
					params.addParameter("T_ID",TID);
					params.addParameter("Tim", System.currentTimeMillis()+"");
					x.http().post(params, new Callback.CommonCallback<String>(){
							@Override
							public void onCancelled(Callback.CancelledException cex) {
							}
							
							@Override
							public void onError(Throwable ex, boolean isOnCallback) { 
							}
							
							@Override
							public void onFinished() { 
							}
							
							@Override
							public void onSuccess(String data) {
								Log.v("GPS记录信息",data);
								// An empty reply is skipped. A reply missing any of the five keys
								// throws JSONException, which is caught and printed, so no
								// notification, callback or update follows.
								if(!data.equals("")){ 
									JSONObject json;
									try {
										json = new JSONObject(data);
										double T_LastLatitude = formDouble(json.getString("T_LastLatitude"));//上一次纬度
										double T_LastLongitude = formDouble(json.getString("T_LastLongitude"));//上一次经度
										String T_Sum = json.getString("T_Sum");//计费明细
										String T_TakeTime = json.getString("T_TakeTime");//计费时间差 
										String T_Kilometre = json.getString("T_Kilometre");//计费里程 
										LatLng lastLatLng =new LatLng(T_LastLatitude,T_LastLongitude);
									    String Address=amapLocation.getAddress();
									    // String.replace removes every occurrence of the province
									    // and then of the city name: address "PCStreet 1" with
									    // province "P" and city "C" becomes "Street 1".
									    Address=Address.replace(amapLocation.getProvince(),"");
									    Address=Address.replace(amapLocation.getCity(),"");
										    // The pattern "00.00" gives at least two integer
										    // digits and exactly two decimals. T_Kilometre is
										    // divided by 1000 first, so "1234" shows "01.23".
										    DecimalFormat decimalFormat=new DecimalFormat("00.00");
									        // The notification id is fixed at 10, so each reply
									        // replaces the same notification instead of adding
									        // one.
									        CreateInform(10,decimalFormat.format(formDouble(T_Kilometre)/1000),T_TakeTime,T_Sum,Address);//显示通知
									    	callback.OnGetData(T_TakeTime,T_Sum); //调用Activity界面资源显示
											// This is the straight-line distance from the server's
											// last position to this fix. It is sent as
											// T_Kilometre, while this fix is sent as the new last
											// latitude and longitude.
											float Gl_Kilometre=AMapUtils.calculateLineDistance(lastLatLng, currentLatLng);
											  par=new RequestParams(webServiceURL.MLSJ_API);
											  par.addParameter("Types", "UpdateTaxiData");
										      par.addParameter("M_ID", info.getUser_ID());
										      par.addParameter("M_Tel", info.getUser_Name());
										      par.addParameter("M_Pwd", info.getUser_Pwd());
											  par.addParameter("Tim", System.currentTimeMillis()+"");
											  par.addParameter("T_ID",TID);
											  par.addParameter("T_LastLatitude",amapLocation.getLatitude());
											  par.addParameter("T_LastLongitude",amapLocation.getLongitude());
											  par.addParameter("T_Kilometre",Gl_Kilometre); 
											  par.addParameter("Tim", (System.currentTimeMillis())+"");
											x.http().post(par, new Callback.CommonCallback<String>(){
													@Override
													public void onCancelled(Callback.CancelledException cex) {
													}
													
													@Override
													public void onError(Throwable ex, boolean isOnCallback) { 
													}
													
													@Override
													public void onFinished() { 
													}
													@Override
													public void onSuccess(String data) {
														Log.v("更新状态",data);
													}
												});
											par=null;	
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} 
							}
					});
                params=null;
              }
			}
		}
	}
	
	private double formDouble(String value){
		return Double.parseDouble(value);
	}
	
	/**
	 * Builds the ongoing ride notification from scratch on every call, using the notification_item
	 * layout. gl fills the distance view, tim the time view, moy the fare view and locations the
	 * address view. The same RemoteViews serve as both the normal and the expanded view.
	 */
	public void CreateInform(int notification_id,String gl,String tim,String moy,String locations) {

		// 定义Notification的各种属性
		CharSequence tickerText = "乘车计费"; // 通知信息
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher; // 通知信息左边的图标
		notification.tickerText = tickerText;	
		notification.when = System.currentTimeMillis(); // 发出消息的时间
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item); // 获取自定义通知栏view
		// FLAG_ONGOING_EVENT keeps the notification in place while the ride runs, so the user
		// can't swipe it away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// 通过intent实现点击通知打开界面
		intent = new Intent(context,Gl_MapNaviActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification body opens Gl_MapNaviActivity; FLAG_ACTIVITY_SINGLE_TOP reuses
        // it if it is already on top.
        pendingIntent = PendingIntent.getActivity(this, 0,intent, 0);
		// 控件点击事件通过广播监听
	    contentView.setTextViewText(R.id.ui_LocationPostion, locations);
        contentView.setTextViewText(R.id.u_km,gl);
        contentView.setTextViewText(R.id.u_moy, moy); 
        contentView.setTextViewText(R.id.u_time, tim);
		// All four broadcasts use request code 11 but each has its own action, so each view gets a
		// distinct PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one instead of making
		// another.
		contentView.setOnClickPendingIntent(R.id.u_km, PendingIntent.getBroadcast(context, 11, new Intent().setAction("a"),PendingIntent.FLAG_UPDATE_CURRENT));
		contentView.setOnClickPendingIntent(R.id.u_moy, PendingIntent.getBroadcast(context, 11, new Intent().setAction("b"),PendingIntent.FLAG_UPDATE_CURRENT));
		contentView.setOnClickPendingIntent(R.id.u_time, PendingIntent.getBroadcast(context, 11, new Intent().setAction("c"),PendingIntent.FLAG_UPDATE_CURRENT));
		contentView.setOnClickPendingIntent(R.id.ui_LocationPostion, PendingIntent.getBroadcast(context, 11, new Intent().setAction("d"),PendingIntent.FLAG_UPDATE_CURRENT));
		notification.contentView = contentView;
		notification.bigContentView = contentView;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(notification_id, notification); // 最后将该Notification对象显示在statusbar上
	}
	
	 /**
	  * notificationManager is assigned only in CreateInform, so it is null until the first fare
	  * notification. cancelAll removes every notification of the app, not just id 10.
	  */
	 public void cancelNotification(){
		if (notificationManager != null) {
			notificationManager.cancelAll();//关闭所有通知 
		}
		// Because it also releases the location client, calling this from outside ends location
		// updates as well.
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}
	 /**
	  * 通知栏控件点击的广播接收器
	  */
	 class onClickReceiver extends BroadcastReceiver{   
	       @Override
	       public void onReceive(Context mcontext, Intent intent) { 
	    	   
	       }   
	 }  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		 Log.v(TAG, "ServiceDemo onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. It is swallowed so the rest of the teardown still runs.
				try {
					if (receiver != null) {
						unregisterReceiver(receiver);  
					}
				} catch (IllegalArgumentException e) {
					
				}
				if (mLocationClient != null) {
					mLocationClient.onDestroy();
				}
				mLocationClient = null;
				 flag=false;
				 // The client was already set to null above, so here this call only clears the
				 // notifications.
				 cancelNotification();
	}

	@Override
	public boolean onUnbind(Intent intent) { 
		return super.onUnbind(intent);
	} 
	@Override
	public IBinder onBind(Intent intent) { 
		// Each bind gets a new Binder, whose getMlcxService returns this running instance.
		return new Binder();
	}
	/**
	 * 回调方法，想要对调用这个类的活动传值
	 */
	public interface OnCallback {
		// 自己定义的一个回调方法
		void OnGetData(String takeTime,String sum);
	}
	/**
	 * The reply handler calls this listener with the trip time and fare, so it must be set before
	 * TID is set.
	 */
	public void setOnListener(OnCallback oncallback) { 
		 this.callback = oncallback;
	}
	public void setMainActivity(MainActivity activity){
		 this.activity=activity;
	}
	public class Binder extends android.os.Binder {
		public MlcxService getMlcxService() {
			return MlcxService.this;
		}
	}
	class getInfo{
	    private int t_state;
		public int getT_State() {
			return t_state;
		}
		public void setT_State(int t_state) {
			this.t_state = t_state;
		}
	} 
	}
