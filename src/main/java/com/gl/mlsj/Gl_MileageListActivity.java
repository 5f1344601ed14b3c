/*
 * Shows the signed-in driver's trips as a paged pull-to-refresh list and lets the driver act on a
 * trip from a long-press menu. onCreate loads the stored user, sets up the list and calls
 * BindData. BindData posts the credentials and the current page to the service, then appends the
 * parsed trips to the data list that TaxiAdapter renders. page and pageCount, both set by
 * BindData, decide whether a pull-up fetches another page; pull-down and some action replies clear
 * data, reset page to 1 and reload. Menu choices post cancel, end or location requests, and on
 * some replies notify Driv_MainActivity.MainContext or open a navigation screen and finish this
 * activity.
 */
package com.gl.mlsj;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.Models.GL_Taxi;
import com.gl.mlsj.mapnav.Gl_GOTO_NaviActivity;
import com.gl.mlsj.mapnav.Gl_MapNaviActivity;
import com.gl.mlsj.sql.AppApplication;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的行程 包括作废，没接，正在办， 已完成
 */
public class Gl_MileageListActivity extends ListActivity implements
		OnClickListener {

	private TextView title_more;
	private TextView title_name;
	private ImageButton title_back;
	/**
	 * Stored credentials read in onCreate. Its id, name and password go into the cancel, end,
	 * navigation and list requests, and OpenQRToNavi sets it to null just before finishing.
	 */
	private user_info info;
	private PullToRefreshListView mPullRefreshListView;
	private TaxiAdapter adapter;
	/**
	 * The one list shared by reference with TaxiAdapter, so clearing or appending here and then
	 * calling notifyDataSetChanged is how the view updates; context-menu positions index into it.
	 */
	private List<GL_Taxi> data;
	private Cursor mCursor;
    /**
     * Next page to request. BindData sends it and increments it after each parsed reply, so after
     * the first load page is 2.
     */
    private int page = 1;
	/**
	 * Total pages from the last reply. It stays zero until a load succeeds, so a pull-up before
	 * then (page 1 <= 0 is false) only closes the refresh indicator.
	 */
	private int pageCount = 0;
	private AppApplication appApplication;
	/**
	 * Shared avatar settings: circular, center-cropped, cached in memory, with ui_img shown while
	 * loading and on failure.
	 */
	private ImageOptions options;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_mileagelist_activity);
		info = returnUserInfo();
		// With no stored user no request can be built, so the activity closes before any view is
		// wired.
		if (info == null)
		{
			this.finish();
			return;
		}
		data = new ArrayList<GL_Taxi>();

		options = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.ui_img)
				.setFailureDrawableId(R.drawable.ui_img)
				.setUseMemCache(true)
				.setCircular(true)
				.setIgnoreGif(true)
				.build();
		// 顶部标题
		title_more=(TextView) findViewById(R.id.title_more);
		title_more.setText("计价规则");
		title_more.setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("我的行程");
		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which reloads from page one, and pull-up, which fetches the next
		// page.
		mPullRefreshListView.setMode(Mode.BOTH);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉刷新...");// 刚下拉时显示的提示
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");// 下拉到一定距离时，显示的提示
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");// 刷新时显示的提示
						//下拉数据加载
						data.clear();
						// adapter stays null until the first BindData(true) reply has been parsed,
						// hence the check before notifying.
						if (adapter != null)
							adapter.notifyDataSetChanged();
						page = 1;
						// With page reset to 1, the reply builds a new adapter over the now-empty
						// data.
						BindData(true);
						// The indicator is closed on a fixed 1.5 second timer because
						// BindData(true) never completes the refresh itself.
						mPullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 1500);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉翻页...");// 刚上拉时显示的提示
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");// 上拉到一定距离时，显示的提示
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");// 刷新时显示的提示

						//上拉数据翻页
						if(page <= pageCount)
						{
							Log.v("当前页",page+"");
							// Example: after the first load page is 2; with pageCount 3, two
							// pull-ups fetch pages 2 and 3, and a fourth only closes the indicator
							// after one second.
							BindData(false);
						}
						else
						{
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000);
						}

					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Long-pressing a row of the inner ListView opens the menu built in onCreateContextMenu.
		registerForContextMenu(actualListView);

		// Plays a sound for the pull, reset and refreshing states of the list.
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		soundListener.addSoundEvent(State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);

		// First load of page 1; true makes the reply create and attach the adapter.
		BindData(true);

	}

	//获取本地用户信息
	private user_info returnUserInfo()
	{
		// onCreate closes the activity when this returns null.
		return new User_DB().Query();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// The list position is shifted down by one before indexing data, so list row 1 maps to
		// data index 0.
		int position = adapterContextMenuInfo.position-1;
		// T_State is parsed as an int. States 1, 2 and 3 each get their own items, and any other
		// value, such as 4, adds none.
		int  StateInfo = Integer.parseInt(data.get(position).Get_T_State());

		// Item ids 0 to 5 are distinct across states and are the values onContextItemSelected
		// switches on.
		switch (StateInfo) {
		case 1: // 派单状态没接启用
            menu.add(1, 0, 0, "去接乘客");
            menu.add(1, 1, 1, "电话联系");
			menu.add(1, 2, 2, "取消派单" );
			break;
		case 2: // 派单已接，没完成
            menu.add(1, 3, 3, "进入导航" );
			menu.add(1, 4, 4, "结束行程" );
			break;
		case 3: // 结束行程
			menu.add(1, 5, 5, "查看收入");
			break;
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		 int position = adapterContextMenuInfo.position-1;
		 // Every field is read up front from the same row; each branch uses only the ones it
		 // needs.
		 String GetTID = data.get(position).Get_T_ID();
		 String GetTel = data.get(position).Get_M_Tel();
		 String PaTime = data.get(position).Get_S_PaTime();
         String PaMony = data.get(position).Get_S_PaMoney();

		int  StateInfo = Integer.parseInt(data.get(position).Get_T_State());  //获取当前行程状态

		switch (item.getItemId()) {
            case 0: // 去接乘客
                gotoMembers(GetTID);
                break;

			case 1://乘客电话
				Intent intent=new Intent(Intent.ACTION_DIAL);  //打开拨号界面
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Uri teldata=Uri.parse("tel:"+GetTel);
				intent.setData(teldata);
				this.startActivity(intent);
				break;

			case 2: // 取消当前派单
				CancelOrders(PaTime,PaMony,GetTID,GetTel);
				break;
			case 3: // 进入导航
                 OpenQRToNavi(GetTID);  //检查行程
				break;
			case 4: // 结束行程
				endOrders(GetTID,GetTel); //结束行程
				break;
			case 5: //查看收入
				Bundle bund = new Bundle();
				bund.putString("T_ID", GetTID);
				// Opens the income screen with the trip id under key T_ID.
				Intent inte = new Intent(Gl_MileageListActivity.this,Gl_DispatchInfo_Activity.class);
				inte.putExtras(bund);
				startActivity(inte);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			this.finish();
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}
		else if(v.getId() == R.id.title_more){ // 计价规则
			Bundle bundle = new Bundle();
			// Opens the pricing-rules page in Gl_WebActivity, passing webServiceURL.WebInfo under
			// key url.
			bundle.putString("url", webServiceURL.WebInfo);
			Intent intent = new Intent(this,Gl_WebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		}

	}

	private double formDouble(String num){    //经纬度格式化
		// Throws NumberFormatException on an empty or non-numeric string, which is why callers
		// check the coordinate strings for empty first.
		return Double.parseDouble(num);
	}

	private void CancelOrders(String PaTime,String PaMoney,final String T_ID,final String Tel){  //取消派单
		// Shows the penalty minutes and amount from the row, and posts DrivateCancelOrderby only
		// when the driver confirms.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage("如果派单超出"+PaTime+"分钟，将扣出"+PaMoney+"元，确定要取消派单吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
				params.addParameter("Types", "DrivateCancelOrderby");
				params.addParameter("M_ID", info.getUser_ID());
				params.addParameter("M_Tel", info.getUser_Name());
				params.addParameter("M_Pwd", info.getUser_Pwd());
				params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
				params.addParameter("T_ID", T_ID);
				x.http().post(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {	}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {	}
					@Override
					public void onFinished() {	}
					@Override
					public void onSuccess(String getdata) {
						// Any non-empty reply, including codes other than 200, 300 and 400, ends
						// with data cleared and reloaded from page 1 so the row's new state shows.
						if(!getdata.equals(""))
						{
							if(getdata.equals("200")) {
                                 // On 200 the main screen reloads and the passenger tel plus |1003
                                 // is sent; 300 sends the same message without reloading the main
                                 // screen; 400 only shows a toast.
                                 Driv_MainActivity.MainContext.BindData(); //刷新必备
								 Driv_MainActivity.MainContext.SendMsg(Tel+"|1003",(byte) 1);
								 Toast.makeText(Gl_MileageListActivity.this, "取消派单成功！", Toast.LENGTH_LONG).show();
							}
							else if(getdata.equals("300")){
								Toast.makeText(Gl_MileageListActivity.this, "取消派单成功，扣费信息已发送到您的手机上！", Toast.LENGTH_LONG).show();
								Driv_MainActivity.MainContext.SendMsg(Tel+"|1003",(byte) 1);
							}
							else if(getdata.equals("400")){
								Toast.makeText(Gl_MileageListActivity.this, "派单已上车扫码，无法取消！", Toast.LENGTH_LONG).show();
							}
							data.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							BindData(true);
						}

					}
				});



			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}


	private void gotoMembers(final String T_ID){  //司机走路去乘客
		// Reads the user from the local database again instead of using `info`, which OpenQRToNavi
		// sets to null once navigation starts.
		final user_info uinfo = returnUserInfo();
		// Posts DrivgetMemberLocation for the trip. The reply gives the driver point
		// D_LatPoint/D_LonPoint and the passenger point T_Latitude/T_Longitude.
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API); //司机位置
		params.addParameter("Types", "DrivgetMemberLocation");
		params.addParameter("M_ID", uinfo.getUser_ID());
		params.addParameter("M_Tel", uinfo.getUser_Name());
		params.addParameter("M_Pwd", uinfo.getUser_Pwd());
		params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
		params.addParameter("T_ID", T_ID);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {	}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.v("数据","错误");
			}
			@Override
			public void onFinished() {	}
			@Override
			public void onSuccess(String getdata) {
                  Log.v("数据",getdata);
				if(!getdata.equals(""))
				{
					try {
						JSONObject json = new JSONObject(getdata);
						String T_Location = json.getString("T_Location");
						String T_Latitude = json.getString("T_Latitude");
						String T_Longitude = json.getString("T_Longitude");
						String M_Tel = json.getString("M_Tel");

						String D_LatPoint =  json.getString("D_LatPoint");
						String D_LonPoint = json.getString("D_LonPoint");

						// Navigation opens only when all four coordinates are non-empty; otherwise
						// the reply is dropped without a message and the list stays open.
						if(!D_LatPoint.equals("") && !D_LonPoint.equals("") && !T_Latitude.equals("") && !T_Longitude.equals(""))
						{
							NaviLatLng StartPoint = new NaviLatLng(formDouble(D_LatPoint),formDouble(D_LonPoint));
							NaviLatLng endPoint = new NaviLatLng(formDouble(T_Latitude),formDouble(T_Longitude));
							Intent OpenNav = new Intent(Gl_MileageListActivity.this,Gl_GOTO_NaviActivity.class);
							Bundle bud = new Bundle();
							bud.putInt("Show_Type",1);   //去乘客位置
							bud.putParcelable("statePoint",StartPoint);
							bud.putParcelable("endPoint",endPoint);
							bud.putString("Tel",M_Tel);
							bud.putString("T_Location",T_Location);
							OpenNav.putExtras(bud);
							startActivity(OpenNav);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
							// Finishing takes this list off the back stack, so leaving navigation
							// does not return here.
							Gl_MileageListActivity.this.finish();
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}


				}

			}
		});


	}


	/**
	 * Posts SetSend for the trip and reads the reply as an integer status code.
	 */
	private void endOrders(final String TID,final String Tel){
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API); //结束行程
		params.addParameter("Types", "SetSend");
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
		params.addParameter("T_ID", TID);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {	}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.v("数据","错误");
			}
			@Override
			public void onFinished() {	}
			@Override
			public void onSuccess(String getdata) {
				if(!getdata.equals(""))
				{
					// A non-empty, non-numeric reply makes parseInt throw NumberFormatException,
					// which nothing here catches.
					int err = Integer.parseInt(getdata);
					switch (err)
					{
						// Only 200 reloads the main screen and this list and sends the tel plus
						// |1005. 300, 400, 500 and 600 only show a toast, and any other code does
						// nothing.
						case 200:
							Driv_MainActivity.MainContext.BindData(); //刷新必备
							Toast.makeText(Gl_MileageListActivity.this, "提示：派单已结束！", Toast.LENGTH_LONG).show();
							data.clear();
							adapter.notifyDataSetChanged();
							page = 1;
							BindData(true);
							Driv_MainActivity.MainContext.SendMsg(Tel+"|1005",(byte) 1);
							break;
						case 300:

							Toast.makeText(Gl_MileageListActivity.this, "提示：派单未启用！", Toast.LENGTH_LONG).show();
							break;
						case 400:
							Toast.makeText(Gl_MileageListActivity.this, "提示：派单已完成了，不能重复操作！", Toast.LENGTH_LONG).show();
							break;
						case 500:
							Toast.makeText(Gl_MileageListActivity.this, "提示：无效派单！", Toast.LENGTH_LONG).show();
							break;
						case 600:
							Toast.makeText(Gl_MileageListActivity.this, "提示：派单未扫码上车！", Toast.LENGTH_LONG).show();
							break;
					}

				}

			}
		});


	}

	private void OpenQRToNavi(final String T_ID) {

		// When info is null nothing is posted and no dialog appears.
		if(info != null) {
			final CustomProgressDialog dialog = new CustomProgressDialog(Gl_MileageListActivity.this, "正在进入导航...", R.anim.loading);
			dialog.show();
			RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			// QueryMemberLocationLanLons returns the trip's full details, which are forwarded as
			// extras to Gl_MapNaviActivity.
			params.addParameter("Types", "QueryMemberLocationLanLons");
			params.addParameter("T_ID", T_ID);
			params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {	}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					dialog.dismiss();
					msg.box(Gl_MileageListActivity.this, "网络不稳定，请稍后在试！");
				}
				@Override
				public void onFinished() {	}
				@Override
				public void onSuccess(String returnData) {
					// The progress dialog is dismissed here and in onError.
					dialog.dismiss();
					if (!returnData.equals("")) {
						try {
							JSONObject json = new JSONObject(returnData);
							String T_Location = json.getString("T_Location");
							String T_Termini = json.getString("T_Termini");
							String M_Tel = json.getString("M_Tel");
							String D_LatPoint =  json.getString("D_LatPoint");
							String D_LonPoint = json.getString("D_LonPoint");
							String T_Latitude  = json.getString("T_Latitude");
							String T_Longitude = json.getString("T_Longitude");
							String T_EndLatitude = json.getString("T_EndLatitude");
							String T_EndLongitude = json.getString("T_EndLongitude");
							String T_Kilometre = json.getString("T_Kilometre");
							String T_Sum = json.getString("T_Sum");
							String T_PeopleCount = json.getString("T_PeopleCount");
							String T_ID = json.getString("T_ID");
							String T_Type = json.getString("T_Type");
							String T_OrderTime = json.getString("T_OrderTime");
							String T_TakeTime = json.getString("T_TakeTime");
							// Start and end here are the trip's pickup and destination, not the
							// driver's point as in gotoMembers, and all four must be non-empty.
							if(!T_Latitude.equals("") && !T_Longitude.equals("") && !T_EndLatitude.equals("") && !T_EndLongitude.equals(""))
                            {
								// The passenger tel plus |1002 is sent before the navigation
								// screen opens.
								Driv_MainActivity.MainContext.SendMsg(M_Tel+"|1002",(byte) 1); //通知成功启动驾驶
								NaviLatLng endPoint = new NaviLatLng(formDouble(T_EndLatitude),formDouble(T_EndLongitude));
								NaviLatLng StartPoint = new NaviLatLng(formDouble(T_Latitude),formDouble(T_Longitude));
								Intent OpenNav = new Intent(Gl_MileageListActivity.this,Gl_MapNaviActivity.class);
								Bundle bud = new Bundle();
								bud.putParcelable("statePoint",StartPoint);
								bud.putParcelable("endPoint",endPoint);
								bud.putString("T_Tel", M_Tel);
								bud.putString("T_Location", T_Location);
								bud.putString("T_Termini", T_Termini);
								// T_Type is forwarded as an int, so a non-numeric value throws
								// NumberFormatException, which the JSONException handler does not
								// catch.
								bud.putInt("T_Type", Integer.parseInt(T_Type));
								bud.putString("T_Kilometre", T_Kilometre);
								bud.putString("T_Sum", T_Sum);
								bud.putString("T_PeopleCount", T_PeopleCount);
								bud.putString("T_OrderTime", T_OrderTime);
								bud.putString("T_TakeTime", T_TakeTime);
								bud.putString("T_ID",T_ID);
								OpenNav.putExtras(bud);
								startActivity(OpenNav);
								overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
								info = null;
								Gl_MileageListActivity.this.finish();
							}


						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// An empty reply means the service found no such trip, and the list stays
						// open.
						msg.box(Gl_MileageListActivity.this, "提示：无此乘客派单！");
					}
				}
			});
		}
	}


	/**
	 * Posts MyQueryTaxiPage for the current page and appends each object of the reply's Data array
	 * to data. When isindex is true the reply creates a new adapter and attaches it; when false it
	 * notifies the existing adapter and closes the refresh indicator after one second.
	 */
	private void BindData(final boolean isindex) { // 绑定行程


		RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("Types", "MyQueryTaxiPage");
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
		params.addParameter("Pager", page);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {	}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.v("数据","错误");
				// Only pull-up loads close the indicator here; pull-down loads close it with their
				// own timer.
				if(!isindex)
					mPullRefreshListView.onRefreshComplete();
			}
			@Override
			public void onFinished() {	}
			@Override
			public void onSuccess(String getdata) {
				if(!getdata.equals(""))
				{
					try {
						JSONObject json = new JSONObject(getdata);
						JSONArray DataList = json.getJSONArray("Data");
						String GetPageCount = json.getString("PageCount");
						// An empty PageCount leaves data, page and pageCount unchanged.
						if(!GetPageCount.equals("")) {
							pageCount = Integer.parseInt(GetPageCount);
							// Every listed key must exist in each object. Otherwise getString
							// throws, and the rows parsed so far stay in data without the adapter
							// being created or notified.
							for (int i = 0; i < DataList.length(); i++) {
								JSONObject getObj = (JSONObject) DataList.get(i);
								GL_Taxi entity = new GL_Taxi();

								entity.Set_T_ID(getObj.getString("T_ID"));
								entity.Set_T_Type(getObj.getString("T_Type"));
								entity.Set_T_State(getObj.getString("T_State"));

								entity.Set_T_Location(getObj.getString("T_Location"));
								entity.Set_T_Termini(getObj.getString("T_Termini"));
								entity.Set_T_Sum(getObj.getString("T_Sum"));
								entity.Set_T_Kilometre(getObj.getString("T_Kilometre"));
								entity.Set_T_Time(getObj.getString("T_Time"));
								entity.Set_T_EndTime(getObj.getString("T_EndTime"));
								entity.Set_T_TakeTime(getObj.getString("T_TakeTime"));
								entity.Set_M_Tel(getObj.getString("M_Tel"));
								entity.Set_M_Head(getObj.getString("M_Head"));
								entity.Set_T_Name(getObj.getString("T_Name"));
								entity.Set_S_PaTime(getObj.getString("S_PaTime"));
								entity.Set_S_PaMoney(getObj.getString("S_PaMoney"));

								data.add(entity);
							}
							if (isindex) {
								adapter = new TaxiAdapter(
										Gl_MileageListActivity.this, data);
								mPullRefreshListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
								mPullRefreshListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										mPullRefreshListView.onRefreshComplete();
									}
								}, 1000);
							}
							// page advances only after a fully parsed reply, so a failed request
							// retries the same page on the next pull-up.
							page++;
						}

					} catch (JSONException e) {
						Log.v("数据JSON错误", e.getMessage());
						e.printStackTrace();
						if(!isindex)
							mPullRefreshListView.onRefreshComplete();
					}

				}
				else
				{
					// An empty reply on pull-up notifies the adapter and closes the indicator
					// after 1.5 seconds; on a first or pull-down load it does nothing.
					if(!isindex)
					{
						adapter.notifyDataSetChanged();
						mPullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 1500);
					}
				}

			}
		});

	}


	/**
	 * Renders GL_Taxi rows by position from the list it was given, which is the activity's data.
	 */
	private class TaxiAdapter extends BaseAdapter {

		private List<GL_Taxi> list;
		private LayoutInflater mInflater;
		private Context mContext;

		public  TaxiAdapter(Context c,List<GL_Taxi> l) {
			this.list = l;
			mInflater = LayoutInflater.from(c);
			this.mContext = c;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (true) { // 每次都重新创建视图
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gl_mileagelist_adapter, null);

				holder.T_ID = GetV(R.id.T_ID,convertView);
				holder.T_Type = GetV(R.id.T_Type,convertView);
				holder.T_State = GetV(R.id.T_State,convertView);

				holder.UT_Location = GetV(R.id.UT_Location,convertView);
				holder.UT_Termini = GetV(R.id.UT_Termini,convertView);
				holder.T_Sum = GetV(R.id.T_Sum,convertView);
				holder.T_Kilometre = GetV(R.id.T_Kilometre,convertView);
				holder.T_Time = GetV(R.id.T_Time,convertView);
				holder.T_EndTime = GetV(R.id.T_EndTime,convertView);
				holder.T_TakeTime = GetV(R.id.T_TakeTime,convertView);
				holder.send_tel = (ImageView) convertView.findViewById(R.id.send_tel);
				holder.M_Head = (ImageView) convertView.findViewById(R.id.M_Head);
				holder.T_Name = GetV(R.id.T_Name,convertView);
				holder.S_PaTime = GetV(R.id.S_PaTime,convertView);
				holder.S_PaMoney = GetV(R.id.S_PaMoney,convertView);
				holder.Save_Tel = GetV(R.id.Save_Tel,convertView);
				holder.member_info = (RelativeLayout) convertView.findViewById(R.id.member_info);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.T_ID.setText(list.get(position).Get_T_ID());
			holder.T_Type.setText(list.get(position).Get_T_Type());
			holder.T_State.setText(list.get(position).Get_T_State());

			holder.UT_Location.setText(list.get(position).Get_T_Location());
			holder.UT_Termini.setText(list.get(position).Get_T_Termini());
			holder.T_Sum.setText("金额" + list.get(position).Get_T_Sum() + "元");
			holder.T_Kilometre.setText("全程"+list.get(position).Get_T_Kilometre() + "公里");
			holder.T_Time.setText(list.get(position).Get_T_Time());
			holder.T_EndTime.setText(list.get(position).Get_T_EndTime());
			holder.T_TakeTime.setText(list.get(position).Get_T_TakeTime()+"分钟");
			// The passenger tel is written into a view and read back below to build this row's
			// dial listener.
			holder.Save_Tel.setText(list.get(position).Get_M_Tel());  //存储电话
            x.image().bind(holder.M_Head, list.get(position).Get_M_Head(), options);
			holder.T_Name.setText(list.get(position).Get_T_Name());

			holder.S_PaTime.setText(list.get(position).Get_S_PaTime());
			holder.S_PaMoney.setText(list.get(position).Get_S_PaMoney());

            // The raw state code is replaced with text. 1 shows both the call button and the
            // passenger block, 2 hides only the call button, and 3 and 4 hide both. Any other
            // value keeps the raw code and the visibility set by the inflated layout.
            if(list.get(position).Get_T_State().equals("1")){
				holder.T_State.setText("乘客等待");
				holder.send_tel.setVisibility(View.VISIBLE);
				holder.member_info.setVisibility(View.VISIBLE);
			}
			else if(list.get(position).Get_T_State().equals("2")){
				holder.T_State.setText("扫码上车");
				holder.send_tel.setVisibility(View.GONE);
				holder.member_info.setVisibility(View.VISIBLE);
			}
			else if(list.get(position).Get_T_State().equals("3")){
				holder.T_State.setText("行程结束");
				holder.send_tel.setVisibility(View.GONE);
				holder.member_info.setVisibility(View.GONE);
			}
			else if(list.get(position).Get_T_State().equals("4")){
				holder.T_State.setText("派单取消");
				holder.send_tel.setVisibility(View.GONE);
				holder.member_info.setVisibility(View.GONE);
			}

			holder.T_Sum.setText("金额"+list.get(position).Get_T_Sum()+"元");

			x.image().bind(holder.M_Head, list.get(position).Get_M_Head(), options);
			// Captured as final so the listener dials this row's number; an empty tel makes the
			// click do nothing.
			final String TelName  = holder.Save_Tel.getText().toString().trim();

			holder.send_tel.setOnClickListener(new OnClickListener() {   //电话联系乘客
				@Override
				public void onClick(View v) {
					Log.v("电话",TelName);
					if(!TelName.equals("")) {
						Intent intent = new Intent(Intent.ACTION_DIAL);  //打开拨号界面
						Uri data = Uri.parse("tel:" + TelName);
						intent.setData(data);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		private  TextView GetV(int id,View v)
		{
			return (TextView) v.findViewById(id);
		}

		/**
		 * Holds the child views of the row inflated in one getView call.
		 */
		public class ViewHolder {
			TextView T_ID;
			TextView T_Type;
			TextView T_State;

			TextView UT_Termini;
			TextView T_Sum;
			TextView T_Kilometre;
			TextView T_EndTime;
			ImageView send_tel;
			ImageView M_Head;
			TextView Save_Tel;
			TextView T_Name;
			TextView UT_Location;
			TextView T_Time;
			TextView T_TakeTime;
			TextView S_PaTime;
			TextView S_PaMoney;
			RelativeLayout member_info;

		}
	}


}
