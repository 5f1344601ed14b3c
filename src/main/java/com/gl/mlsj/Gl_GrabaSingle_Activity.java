/*
 * Shows a paged, pull-to-refresh list of orders fetched from the MLSJ API and lets the user claim
 * one of them. onCreate reads the CarType extra and the stored user record, then initview wires up
 * the list and calls BindData for page 1. BindData posts the user's credentials and the current
 * page, turns the JSON reply into GL_Taxi rows appended to the shared data list, and advances
 * page. The refresh callbacks, BindData and each row's button all share the fields page,
 * pageCount, data and adapter. A claim reply of "300" resets and reloads the list; any other
 * non-empty reply is returned to the caller with result code 102.
 */
package com.gl.mlsj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.mlsj.Models.GL_Taxi;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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
import org.xutils.x;

/**
 * 抢单系统
 */
public class Gl_GrabaSingle_Activity extends ActionBarActivity implements
		OnClickListener, OnItemClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ImageButton title_back;
	private TextView title_more, title_name;
	/**
	 * Backing list shared with MyAdapter, which keeps the same reference; BindData appends to it
	 * and the reset paths clear it, so the adapter needs notifyDataSetChanged after each change.
	 */
	private List<GL_Taxi> data;
	private user_info info;
	/**
	 * page is the next page to request, starting at 1 and advanced after each parsed reply;
	 * pageCount is taken from the last reply's PageCount; car_types comes from the CarType extra,
	 * and 0 both omits the CarType parameter and hides the extra row panels.
	 */
	private int page = 1, pageCount = 0, car_types = 0;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_grabasingle_activity);
		Bundle bund = getIntent().getExtras();
		// With no extras the activity finishes, and the setup, the database read and the first
		// request are all skipped; getInt gives 0 when CarType is absent.
		if (bund != null) {
			// data must exist before initview, because the first BindData reply adds rows to it.
			data = new ArrayList<GL_Taxi>();
			car_types = bund.getInt("CarType");
			init();
			// info must be loaded before initview, since initview calls BindData, which reads the
			// user ID, name and password from it.
			User_DB db = new User_DB();
			info = db.Query();
			initview();
		} else
			finish();
	}

	/**
	 * 初始化
	 */
	private void initview() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.get_orglist);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉刷新...");// 下拉刷新的文本
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");// 释放刷新的文本
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");// 刷新时的文本
						// Pull-down restarts from page 1: clearing and notifying first removes
						// stale rows, then BindData(true) builds a new adapter over the same list.
						data.clear();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						page = 1;
						BindData(true);
						// The spinner closes on a fixed 1500 ms timer, whether or not the reply
						// has arrived by then.
						mPullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 1500); // 设置后延时关闭刷新样式
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉翻页...");// 上拉刷新的文本
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");// 释放刷新的文本
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");// 刷新时的文本
						// Loads only while pages remain; for example, with pageCount 3, loads move
						// page from 2 to 3 and then to 4, after which a pull-up just closes the
						// spinner after 1000 ms.
						if (page <= pageCount) {
							Log.v("当前页", page + "");
							BindData(false);
						} else
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000); // 设置后延时关闭刷新样式
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(this);

		// Plays a sound on entering the pull, reset and refreshing states.
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		soundListener.addSoundEvent(State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(State.REFRESHING, R.raw.refreshing_sound);
		mPullRefreshListView.setOnPullEventListener(soundListener);
		// First load; passing true makes the reply create and attach the adapter.
		BindData(true);// 初始化数据
	}

	/**
	 * 初始化
	 */
	private void init() {
		title_name = getT(R.id.title_name);
		title_name.setText("抢单系统");
		title_back = (ImageButton) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
	}

	/**
	 * 获取抢单列表数据
	 * 
	 * @param isindex
	 *            true 时重新创建适配器，false 时追加下一页
	 */
	private void BindData(final boolean isindex) {
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("Types", "DrivGetOrders");
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		// Tim carries the current time in milliseconds, so each request has a different value.
		params.addParameter("Tim", System.currentTimeMillis() + "");
		params.addParameter("Pager", page);
		if (car_types != 0)
			params.addParameter("CarType", car_types);
		Log.v("数据", info.getUser_ID() + "--" + info.getUser_Name()
				+ "类型" + car_types);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String getdata) {
				Log.v("返回数据JSON", getdata);
				// An empty reply adds nothing and leaves page unchanged; only a pull-up (isindex
				// false) closes its spinner in the else branch.
				if (!getdata.equals("")) {
					try {
						JSONObject json = new JSONObject(getdata); // 转换成一个JSONObject对象
						JSONArray DataList = json.getJSONArray("Data");
						// getJSONArray and getString throw JSONException if Data or PageCount is
						// missing, which skips to the catch block.
						String GetPageCount = json.getString("PageCount");
						// An empty PageCount adds no rows and keeps page as it was, so the same
						// page is requested again next time.
						if (!GetPageCount.equals("")) {
							pageCount = Integer.parseInt(GetPageCount);
							for (int i = 0; i < DataList.length(); i++) {
								JSONObject getObj = DataList.getJSONObject(i);
								GL_Taxi entity = new GL_Taxi();
								entity.Set_T_ID(getObj.getString("T_ID"));
								entity.Set_T_Type(getObj.getString("T_Type"));
								entity.Set_T_OrderTime(getObj
										.getString("T_OrderTime"));
								entity.Set_T_Location(getObj
										.getString("T_Location"));
								entity.Set_T_Termini(getObj
										.getString("T_Termini"));
								entity.Set_T_Sum(getObj.getString("T_Sum"));
								entity.Set_T_Time(getObj.getString("T_Time"));
								entity.Set_T_Kilometre(getObj
										.getString("T_Kilometre"));
								entity.Set_T_TakeTime(getObj
										.getString("T_TakeTime"));
								entity.Set_T_PeopleCount(getObj
										.getString("T_PeopleCount"));
								data.add(entity);
							}
							// A first load or reload builds a new adapter; a next-page load keeps
							// the existing one and only notifies it, then closes the pull-up
							// spinner after 1000 ms.
							if (isindex) {
								adapter = new MyAdapter(
										Gl_GrabaSingle_Activity.this, data);
								mPullRefreshListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
								mPullRefreshListView.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												mPullRefreshListView
														.onRefreshComplete();
											}
										}, 1000);
							}
							// Advanced only after a reply parses fully, so a failed request
							// retries the same page.
							page++;
						}
					} catch (JSONException e) {
						// Rows added before the failing entry stay in data; the pull-up spinner is
						// closed at once, while the pull-down one relies on its own timer.
						Log.v("数据JSON错误", e.getMessage());
						e.printStackTrace();
						if (!isindex)
							mPullRefreshListView.onRefreshComplete();
					}
				} else {
					if (!isindex) {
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

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.v("数据", "错误");
				// Network errors leave data and page unchanged; only the pull-up spinner is closed
				// here.
				if (!isindex)
					mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 获取TextView
	 */
	private TextView getT(int resource_id) {
		return (TextView) findViewById(resource_id);
	}

	@Override
	public void onClick(View v) {
		// The back button finishes with a slide animation and sets no result, so the caller
		// receives no claimed order.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	private TextView GetV(int resource_id, View v) {
		return (TextView) v.findViewById(resource_id);
	}

	/**
	 * 自定义Adapter
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<GL_Taxi> list;
		private Context mContext;

		/**
		 * Stores the caller's list reference, so rows added to data appear after
		 * notifyDataSetChanged without building a new adapter.
		 */
		public MyAdapter(Context c, List<GL_Taxi> l) {
			list = l;
			mInflater = LayoutInflater.from(c);
			mContext = c;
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
			// The row position doubles as the item ID, so IDs shift when the list is cleared and
			// reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每次都重新创建条目视图
			ViewHolder viewHolder = new ViewHolder();
			View view = viewHolder.getView();
			viewHolder.ut_times.setText(list.get(position).Get_T_Time());
			viewHolder.ut_types.setText(list.get(position).Get_T_Type());
			viewHolder.CT_Locations.setText(list.get(position).Get_T_Location());
			viewHolder.CT_Terminis.setText(list.get(position).Get_T_Termini());
			viewHolder.ut_summonys.setText("金额" + list.get(position).Get_T_Sum()
					+ "元");
			viewHolder.ut_kilometres.setText("全程"
					+ list.get(position).Get_T_Kilometre() + "公里");
			viewHolder.ut_takeTimes.setText("大约"
					+ list.get(position).Get_T_TakeTime() + "分钟");
			viewHolder.ut_peoplecounts.setText("乘客"
					+ list.get(position).Get_T_PeopleCount() + "人");
			viewHolder.ut_ordertimes.setText("预约时间"
					+ list.get(position).Get_T_OrderTime());
			viewHolder.ut_ids.setText(list.get(position).Get_T_ID());
			// Values 0, 103 and 104 set the panel visibility; any other car_types leaves the
			// panels as the layout inflates them.
			switch (car_types) {
			case 0:
				viewHolder.ut_lcinfos.setVisibility(View.GONE);
				viewHolder.utinfoss.setVisibility(View.GONE);
				break;
			case 103:
			case 104:
				viewHolder.ut_lcinfos.setVisibility(View.VISIBLE);
				viewHolder.utinfoss.setVisibility(View.VISIBLE);
				break;
			}
			// The order ID is read back from this row's text view and captured, so each button
			// claims the order shown on its own row.
			final String getID = viewHolder.ut_ids.getText().toString();
			viewHolder.send_orderss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RequestParams params = new RequestParams(
							webServiceURL.MLSJ_API);
					params.addParameter("Types", "GetOrders");
					params.addParameter("M_ID", info.getUser_ID());
					params.addParameter("M_Tel", info.getUser_Name());
					params.addParameter("M_Pwd", info.getUser_Pwd());
					params.addParameter("Tim", System.currentTimeMillis() + "");
					params.addParameter("T_ID", getID);
					x.http().post(params, new CommonCallback<String>() {
						@Override
						public void onSuccess(String getdata) {
							Log.v("数据", getdata);
							if (!getdata.equals("")) {
								// A reply of exactly "300" shows the taken-by-another-driver
								// toast, clears the list and reloads page 1 with a new adapter.
								if (getdata.equals("300")) {
									Toast.makeText(mContext,
											"提示：派单已被别的师傅抢走啦！",
											Toast.LENGTH_LONG).show();
									data.clear();
									adapter.notifyDataSetChanged();
									page = 1;
									BindData(true);// 重新绑定
								} else {
									Toast.makeText(mContext, "提示：已接派单成功！",
											Toast.LENGTH_LONG).show();
									Intent resultInt = new Intent();
									Bundle bundle = new Bundle();
									// The reply body itself is returned under Tel, together with
									// the claimed T_ID.
									bundle.putString("Tel", getdata);
									bundle.putString("T_ID", getID);
									resultInt.putExtras(bundle);
									// Result code 102 tells the calling activity that an order was
									// claimed; finish then closes this screen.
									setResult(102, resultInt);
									finish();
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
								}
							}

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							// A failed claim only shows a toast; the list and the current page
							// stay as they are.
							Toast.makeText(mContext, "网络不稳定，请稍后在试！",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
				}
			});
			return view;
		}

		/**
		 * Holds one row's views; its fields stay null until getView inflates the row layout and
		 * looks them up.
		 */
		public class ViewHolder {
			TextView ut_times;
			TextView ut_types;
			TextView CT_Locations;
			TextView CT_Terminis;
			RelativeLayout ut_lcinfos;
			TextView ut_kilometres;
			TextView ut_summonys;
			TextView ut_takeTimes;
			RelativeLayout utinfoss;
			TextView ut_peoplecounts;
			TextView ut_ordertimes;
			TextView ut_ids;
			Button send_orderss;

			public ViewHolder() {

			}

			/**
			 * Inflates with a null parent, so the row is not attached here; the ListView adds the
			 * returned view itself.
			 */
			public View getView() {
				View v = mInflater.inflate(R.layout.gl_grabasingle_adapter,
						null);
				ut_times = GetV(R.id.ut_time, v);
				ut_types = GetV(R.id.ut_type, v);
				CT_Locations = GetV(R.id.CT_Location, v);
				CT_Terminis = GetV(R.id.CT_Termini, v);
				ut_lcinfos = (RelativeLayout) v.findViewById(R.id.ut_lcinfo);
				ut_kilometres = GetV(R.id.ut_kilometre, v);
				ut_summonys = GetV(R.id.ut_summony, v);
				ut_takeTimes = GetV(R.id.ut_takeTime, v);
				utinfoss = (RelativeLayout) v.findViewById(R.id.utinfos);
				ut_peoplecounts = GetV(R.id.ut_peoplecount, v);
				ut_ordertimes = GetV(R.id.ut_ordertime, v);
				ut_ids = GetV(R.id.ut_id, v);
				send_orderss = (Button) v.findViewById(R.id.send_orders);
				return v;
			}
		}

		/**
		 * 获取TextView
		 */
		private TextView GetV(int resource_id, View v) {
			return (TextView) v.findViewById(resource_id);
		}
	}

}
