/*
 * Shows the signed-in user's wallet: one post fills the avatar and balance header, and another
 * fetches finance records page by page into a pull-to-refresh list. onCreate needs a stored user;
 * without one it finishes. Otherwise it finds the views, loads the header, wires the pull handlers
 * and requests page 1. The handlers and BindPager share entityList, page, pageCount and adapter.
 * page is the next page to request; pull-down resets it to 1 and clears the list, and pull-up only
 * requests while page is at most pageCount. A type-true load builds a new adapter, and a
 * type-false load appends to the list and notifies the existing adapter.
 */
package com.gl.mlsj;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.mlsj.Models.GL_Finance;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

//我的钱包
public class Gl_MyWallet_Activity extends ActionBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageButton title_back;
	private TextView title_name;
	private user_info userInfo;//当前用户
	private PullToRefreshListView mPullRefreshListView;
	private List<GL_Finance> entityList;
	private MyAdapter adapter;
	/**
	 * Next page number to send; BindPager increments it only after a response with a non-empty
	 * PageCount has been parsed.
	 */
	private int page=1;//默认1
	/**
	 * Total pages reported by the server. It stays 0 until the first page parses, so a pull-up
	 * before then makes no request, because page 1 is greater than 0.
	 */
	private int pageCount=0;//默认
	private ImageOptions options;
	private ImageView M_Head;
	private TextView M_Sum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl__my_wallet_);
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		//设置图片
		options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
	            .setLoadingDrawableId(R.drawable.ui_img)
	            .setFailureDrawableId(R.drawable.ui_img)
	            .setUseMemCache(true).setCircular(true).setIgnoreGif(true).build(); //是否圆形（默认值为false）
		
		// With no stored user the activity finishes before any view lookup or request, so
		// entityList is never created and no pull handlers are attached.
		userInfo=returnUserInfo();
		if(userInfo==null){
			finish();
		}else{
			entityList=new ArrayList<GL_Finance>();
			init();//加载数据和事件
			BindData();//钱包信息
			// Also sends the first BindPager(true) request, which needs userInfo and entityList to
			// be set just above.
			configurePull();//加载分页数据
		}
	}
	/**
	 * 配置pullLStview,按页加载
	 */
	private void configurePull(){
		// BOTH enables pull-down (reload) and pull-up (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false,true).setPullLabel("下拉刷新...");
				refreshView.getLoadingLayoutProxy(false,true).setReleaseLabel("放开加载...");
				refreshView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
				// Clearing first makes refreshed rows replace the old ones instead of being
				// appended; notifying keeps the list view in step with the emptied list until the
				// new adapter is set.
				entityList.clear();//清空
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				page=1;//初始化为1；
				BindPager(true);
				// The indicator closes on a fixed 1.5 s timer, because BindPager(true) does not
				// call onRefreshComplete after a successful load.
				mPullRefreshListView.postDelayed(new Runnable(){
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();//刷新完成
					}
				},1500);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false,true).setPullLabel("上拉翻页...");
				refreshView.getLoadingLayoutProxy(false,true).setReleaseLabel("放开加载...");
				refreshView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
				//上拉加载更多
				if(page<=pageCount){
					Log.v("当前页",String.valueOf(page));
					BindPager(false);
				}else{
					mPullRefreshListView.postDelayed(new Runnable(){

						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();//刷新完成
						}
					},1000);
				}
				
			}
		});
			
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {				
			}			
		});
		mPullRefreshListView.setOnItemClickListener(this);
        
		ListView actualListView = mPullRefreshListView.getRefreshableView(); 
		// 钩上listview监听下拉时声音
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
		soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent( PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);
		BindPager(true);
	}
	
	private user_info returnUserInfo(){
		// Reads the stored user from the local database; callers treat null as not signed in.
		return new User_DB().Query();
	}
	/**
	 * 初始化事件或者数据
	 */
	private void init(){
		title_name=GetT(R.id.title_name);
		title_name.setText("我的钱包");
		title_back=(ImageButton)findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		M_Head=(ImageView)findViewById(R.id.M_Head);
		M_Sum=GetT(R.id.M_Sum);
	}
	
	private TextView GetT(int id){
		return (TextView)findViewById(id);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	/**
	 * 加载钱包信息
	 */
	private void BindData(){
		// Reads the user again instead of using the userInfo field, and sends no request when none
		// is stored.
		user_info info=returnUserInfo();
		if(info!=null){
			RequestParams params= new RequestParams(webServiceURL.Mlcx_AddGPSInfo);//请求对象
			params.addParameter("Types", "GetWalletInfos");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
			x.http().post(params, new Callback.CommonCallback<String>(){
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					msg.box(Gl_MyWallet_Activity.this, "网络不稳定，请稍后在试！");
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onSuccess(String getdata) {
					// An empty body leaves the header unchanged. A missing key throws, and the
					// exception is only printed: if M_Head is present but M_Sum is absent, the
					// avatar is bound but the sum is not set.
					if(!getdata.equals("")){
						try {
							JSONObject json=new JSONObject(getdata);
							String img=json.getString("M_Head");
							// An empty URL keeps the layout's own image.
							if(!img.equals("")){
								 x.image().bind(M_Head,img,options);
							}
							 M_Sum.setText(json.getString("M_Sum"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
		}
	}
	//分页加载钱包信息
	private void BindPager(final boolean type){	
		RequestParams params= new RequestParams(webServiceURL.Mlcx_AddGPSInfo);//请求对象
		params.addParameter("Types", "GetWallet_FinancePager");
		params.addParameter("M_ID", userInfo.getUser_ID());
		params.addParameter("M_Tel", userInfo.getUser_Name());
		params.addParameter("M_Pwd", userInfo.getUser_Pwd());
		params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
		params.addParameter("Pager", page);
		x.http().post(params, new Callback.CommonCallback<String>(){
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only a pull-up closes the indicator here; a pull-down closes it on its own
				// timer.
				if(!type)
					mPullRefreshListView.onRefreshComplete();//刷新完成
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String getdata) {
				Log.v("数据JSON", getdata);
				if(!getdata.equals("")){
					try {
							JSONObject json=new JSONObject(getdata);
							// Data and PageCount are both required; if either is missing it
							// throws, and no rows are added.
							JSONArray DataList=json.getJSONArray("Data");
							//获取json的所有行的数据  
							String GetPageCount=json.getString("PageCount");
							// An empty PageCount discards the page without adding rows or
							// advancing page.
							if(!GetPageCount.equals("")){
								pageCount=Integer.parseInt(GetPageCount);
								// Copies eight string fields from each row. A missing field throws
								// partway through, and rows already added from this page stay in
								// entityList.
								for(int i=0;i<DataList.length();i++){
									JSONObject getObj=DataList.getJSONObject(i);//依次取得JSONObject
									GL_Finance entity=new GL_Finance();
									entity.Set_F_Content(getObj.getString("F_Content"));
									entity.Set_F_Date(getObj.getString("F_Date"));
									entity.Set_F_ID(getObj.getString("F_ID"));
									entity.Set_F_Income(getObj.getString("F_Income"));
									entity.Set_F_Pay(getObj.getString("F_Pay"));
									entity.Set_F_State(getObj.getString("F_State"));
									entity.Set_F_Type(getObj.getString("F_Type"));
									entity.Set_F_FlowNum(getObj.getString("F_FlowNum"));
									entityList.add(entity);
								}
								
								if(type){
									// The new adapter wraps the same entityList, so later appends
									// only need notifyDataSetChanged.
									adapter=new MyAdapter(Gl_MyWallet_Activity.this, entityList);
									mPullRefreshListView.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
									mPullRefreshListView.postDelayed(new Runnable(){

										@Override
										public void run() {
											mPullRefreshListView.onRefreshComplete();//刷新完成
										}
									},1000);										
								}
								// Advancing only after a successful parse means a failed page is
								// requested again on the next pull-up.
								page++;
							}
						} catch (JSONException e) {
							Log.v("信息",e.getMessage());
							e.printStackTrace();
							if(!type)
								mPullRefreshListView.onRefreshComplete();//刷新完成
						}
				}else{
					// On pull-up, an empty body refreshes the list and closes the indicator after
					// 1.5 s; on a first load it does nothing.
					if(!type){
						adapter.notifyDataSetChanged();
						mPullRefreshListView.postDelayed(new Runnable(){

							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();//刷新完成
							}
						},1500);		
					}
				}
			}
		});		
	}
	/**
	 * Reads rows straight from the list it is given, which is the activity's entityList, so
	 * appended rows appear after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter { 
		private LayoutInflater mInflater;
		private List<GL_Finance> list;
		private Context mContext;
		public MyAdapter(Context c,List<GL_Finance> l) {
			list=l;
			mInflater = LayoutInflater.from(c);
			mContext=c;
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
        public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// 每次都重新创建行视图
			if (0 == 0) {
				holder=new ViewHolder();
				v = mInflater.inflate(R.layout.gl_mywallet_adapter,null);
				holder.F_Income=GetV(R.id.F_Income,v);
				holder.F_Pay=GetV(R.id.F_Pay, v);
				holder.F_Content=GetV(R.id.F_Content, v);
				holder.F_Date=GetV(R.id.F_Date, v);
			} 
			else { holder=(ViewHolder)v.getTag(); }
			// Shows income, pay, content and date; the ID, state, type and flow number are stored
			// but not displayed.
			holder.F_Income.setText(list.get(position).Get_F_Income());
			holder.F_Pay.setText(list.get(position).Get_F_Pay());
			holder.F_Content.setText(list.get(position).Get_F_Content());
			holder.F_Date.setText(list.get(position).Get_F_Date());
			return v;
		}
        private TextView GetV(int i,View v){
        	return (TextView)v.findViewById(i);
        }
        public class ViewHolder {
			TextView F_ID;
			TextView F_Income;
			TextView F_Pay;
			TextView F_Content;
			TextView F_Date;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
