/*
 * Runs a background location loop that sends each usable fix to a bound client and uploads it to
 * the server. onCreate creates the AMapLocationClient, and onStart attaches the listener and
 * starts high-accuracy updates with addresses every 10 seconds. Each fix with error code 0 and
 * positive coordinates goes to the OnReturnInfo callback as an address. It is also posted as an
 * "UpdateGPSInfos" request that carries the stored user's credentials. Clients reach the instance
 * through Binder.getGl_Service and call setOnListener before the first fix arrives.
 */
package com.gl.mlsj.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gl.mlsj.Models.Gl_GPSInfoModel;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Gl_Service extends Service { 
	private String TAG="测试信息"; 
	private Context context; 
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private Gl_GPSInfoModel entity;
	/**
	 * Set by setOnListener; onLocationChanged calls it for every accepted fix.
	 */
	private OnReturnInfo callback;
	private boolean flag = true;
	private RequestParams params = null;
	@Override
	public void onCreate() { 
		Log.v(TAG, "创建服务"); 
		context=getApplicationContext(); 
		mLocationClient = new AMapLocationClient(context);
	}
 
	@Override
	public void onStart(Intent intent, int startId) {
		// The listener and options are set again on each start request, and startLocation is
		// called each time.
		mLocationClient.setLocationListener(new AMapLocationListener(){

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if(amapLocation != null){	
					// Fixes with zero or negative latitude or longitude are dropped, as are fixes
					// with a nonzero error code. Only positions north of the equator and east of
					// the prime meridian are reported.
					if(amapLocation.getErrorCode()==0&&amapLocation.getLatitude()>0&&amapLocation.getLongitude()>0){
						callback.OnGetAddress(amapLocation.getAddress()); 
						entity = new Gl_GPSInfoModel();
						entity.Set_LatPoint(amapLocation.getLatitude()+"");
						entity.Set_LonPoint(amapLocation.getLongitude()+"");
						entity.Set_City(amapLocation.getCity());
						entity.Set_Province(amapLocation.getProvince());
						entity.Set_District(amapLocation.getDistrict());
						entity.Set_Street(amapLocation.getStreet()); 
						UpdateGPSInfo(entity);
						Log.v("经度", entity.Get_LatPoint()+"_"+entity.Get_LonPoint());
					}
				} 
			} 
		});
		 mLocationOption =new AMapLocationClientOption(); 
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		 mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位间隔,单位毫秒
		 mLocationOption.setInterval(10000);
		//设置是否返回地址信息
		 mLocationOption.setNeedAddress(true);
		 //给定位客户端对象设置定位参数
		 mLocationClient.setLocationOption(mLocationOption);
		// 启动定位
		 mLocationClient.startLocation(); 
	} 
	private void UpdateGPSInfo(Gl_GPSInfoModel entity){
		// The user id, user name and password from the local User_DB row go with every upload.
		user_info info=returnUserInfo(); 
		RequestParams params=new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		params.addParameter("Types", "UpdateGPSInfos");
		params.addParameter("D_LatPoint",entity.Get_LatPoint());
		params.addParameter("D_LonPoint",entity.Get_LonPoint());
		params.addParameter("D_Province",entity.Get_Province()); 
		params.addParameter("D_City",entity.Get_City());
		params.addParameter("D_District",entity.Get_District());
		params.addParameter("D_Street",entity.Get_Street());
		 // "Tim" carries the current time in milliseconds as text.
		 params.addParameter("Tim", System.currentTimeMillis()+"");
		 // The post is asynchronous. Only a successful reply is logged, errors and cancellation do
		 // nothing, and nothing is retried.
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
				public void onSuccess(String err) {
					Log.v("提交信息",err);
				}
			});	 
	}
	private user_info returnUserInfo(){
        // A new User_DB is made on each call, so each upload reads the stored user again.
        return new User_DB().Query();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing the client stops further fixes; the field is then set to null.
		if(mLocationClient!=null)
			mLocationClient.onDestroy();
		mLocationClient = null;
		 flag=false;
	}
	@Override
	public boolean onUnbind(Intent intent) { 
		return super.onUnbind(intent);
	} 
	@Override
	public IBinder onBind(Intent intent) { 
		// Each bind gets a new Binder, whose getGl_Service returns this running instance.
		return new Binder();
	} 
	public class Binder extends android.os.Binder {
		public Gl_Service getGl_Service() {
			return Gl_Service.this;
		}
	}	

	/**
	 * 回调方法，想要对调用这个类的活动传值
	 */
	public interface OnReturnInfo {
		// 自己定义的一个回调方法
		void OnGetAddress(String address);
	}
	public void setOnListener(OnReturnInfo oncallback) { 
		 this.callback = oncallback;
	}
	

}
