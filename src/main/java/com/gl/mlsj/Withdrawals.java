/*
 * Shows the logged-in user's balance, lets them ask to withdraw part of it, and pages through
 * their finance records in a pull-to-refresh list. onCreate loads the stored user, then init wires
 * the views and starts the first page load, and BindData fetches the balance and the day label
 * that decides whether the withdraw button is shown. Each request posts the stored credentials and
 * a timestamp to the same API URL, with a "Types" value choosing the operation. The list, the page
 * counters and the balance text are shared between the request callbacks, the adapter and the
 * click handlers.
 */
package com.gl.mlsj;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.mlsj.Models.GL_Finance;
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
import org.xutils.x;

public class Withdrawals extends ActionBarActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Holds the views that init looks up; it is only created when onCreate finds a stored user.
	 */
	private controlClass control;

	private WithAdapter adapter;

	/**
	 * The adapter is built on this same list instance, so rows are changed by clearing or adding
	 * here and then notifying the adapter.
	 */
	private List<GL_Finance> entityList = null;

	/**
	 * Next page number to request; it starts at 1, moves up only after a page parses, and goes
	 * back to 1 on pull-down and after a successful withdrawal.
	 */
	private int page = 1;

	/**
	 * Total page count from the last page response; pull-up only requests while page <= pageCount.
	 * Example: after page 1 loads with PageCount "3", page is 2, so two more pulls load pages 2
	 * and 3; then page is 4 and a pull just closes the spinner.
	 */
	private int pageCount = 0;

	private user_info userInfo = null;

	/**
	 * Day label from the balance response; BindData compares it with the Monday string to show or
	 * hide the withdraw button.
	 */
	private String F_Date = "";

	/**
	 * Balance as text from the server; it is empty until BindData succeeds, and WithdrawCash does
	 * nothing while it is empty.
	 */
	private String MyMonyCount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		// Keeps the keyboard hidden on entry even though the screen has an amount field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		userInfo = returnUserInfo();
		// BindPager reads userInfo directly, so with no stored user the activity closes before
		// init can start a page load.
		if (userInfo == null) {
			finish();
		} else {
			control = new controlClass();
			entityList = new ArrayList<GL_Finance>();
			// init must come first: it fills control, and configurePull inside it sends the first
			// page request.
			init();
			BindData();
		}
	}

	private void init() {
		control.titleback = (ImageButton) findViewById(R.id.title_back);
		control.titleback.setOnClickListener(this);
		control.titlename = (TextView) findViewById(R.id.title_name);
		control.titlename.setText("在线提现");
		control.mony_Count = (TextView) findViewById(R.id.mony_Count);
		control.mony_TxCount = (EditText) findViewById(R.id.mony_TxCount);
		control.Withdrawal_List = (PullToRefreshListView) findViewById(R.id.Withdrawal_List);
		control.mony_but = (Button) findViewById(R.id.mony_but);
		control.mony_but.setOnClickListener(this);
		configurePull();
	}

	private void configurePull() {
		// BOTH turns on pull-down (reload from page 1) and pull-up (next page).
		control.Withdrawal_List.setMode(Mode.BOTH);
		control.Withdrawal_List
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("下拉刷新...");
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");
						// The old rows are cleared and the adapter told before the reload, so
						// stale rows are not shown; type true then builds a new adapter.
						entityList.clear();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						page = 1;
						BindPager(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy(false, true)
								.setPullLabel("上拉翻页...");
						refreshView.getLoadingLayoutProxy(false, true)
								.setReleaseLabel("放开加载...");
						refreshView.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel("正在加载...");
						// With no pages left, no request is sent and the spinner is closed after 1
						// s.
						if (page <= pageCount) {
							Log.v("当前页", String.valueOf(page));
							BindPager(false);
						} else {
							control.Withdrawal_List.postDelayed(new Runnable() {
								@Override
								public void run() {
									control.Withdrawal_List.onRefreshComplete();
								}
							}, 1000);
						}
					}
				});
		control.Withdrawal_List
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		control.Withdrawal_List.setOnItemClickListener(this);
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				this);
		soundListener.addSoundEvent(State.PULL_TO_REFRESH, R.raw.pull_event);
		soundListener.addSoundEvent(State.RESET, R.raw.reset_sound);
		soundListener.addSoundEvent(State.REFRESHING, R.raw.refreshing_sound);
		control.Withdrawal_List.setOnPullEventListener(soundListener);
		// First load with type true, which creates and sets the adapter.
		BindPager(true);
	}

	private user_info returnUserInfo() {
		// Reads the stored user again on every call; callers treat null as no logged-in user.
		return new User_DB().Query();
	}

	/**
	 * Fetches balance, day label, name and card number, fills the balance text and the amount
	 * field, and sets the withdraw button's visibility; it is called again after a successful
	 * withdrawal.
	 */
	private void BindData() {
		user_info info = returnUserInfo();
		if (info != null) {
			RequestParams params = new RequestParams(
					webServiceURL.MLSJ_API);
			params.addParameter("Types", "APP_GetSum");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Tim",
					String.valueOf(System.currentTimeMillis()));
			x.http()
					.post(params,
							new CommonCallback<String>() {
								@Override
								public void onCancelled(
										CancelledException cancelledException) {
								}

								@Override
								public void onError(Throwable throwable,
										boolean isOnCallback) {
									msg.box(Withdrawals.this, "网络不稳定，请稍后在试！");
								}

								@Override
								public void onFinished() {
								}

								@Override
								public void onSuccess(String getdata) {
									// An empty body closes the activity; a body missing any of the
									// four keys only logs the JSONException, leaving the views as
									// they were.
									if (!getdata.equals("")) {
										try {
											JSONObject json = new JSONObject(
													getdata);
											MyMonyCount = json.getString("M_Sum")
													.trim();
											F_Date = json.getString("F_Date")
													.trim();
											String M_Name = json.getString(
													"M_Name").trim();
											String D_CarNum = json.getString(
													"D_CarNum").trim();
											control.mony_Count
													.setText(MyMonyCount);
											// The amount field is prefilled with the whole
											// balance, so pressing the button as-is asks to
											// withdraw everything.
											control.mony_TxCount
													.setText(MyMonyCount);
											// The withdraw button is only shown on Mondays
											if (F_Date.equals("星期一")) {
												control.mony_but
														.setVisibility(View.VISIBLE);
											} else {
												control.mony_but
														.setVisibility(View.GONE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										finish();
									}
								}
							});
		}
	}

	/**
	 * Loads page `page`; type true means a fresh load that sets a new adapter, false means
	 * appending to the existing adapter.
	 */
	private void BindPager(final boolean type) {
		RequestParams params = new RequestParams(
				webServiceURL.MLSJ_API);
		params.addParameter("Types", "FinancePager");
		params.addParameter("M_ID", userInfo.getUser_ID());
		params.addParameter("M_Tel", userInfo.getUser_Name());
		params.addParameter("M_Pwd", userInfo.getUser_Pwd());
		params.addParameter("Tim",
				String.valueOf(System.currentTimeMillis()));
		params.addParameter("Pager", page);
		x.http().post(params,
				new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cancelledException) {
					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						control.Withdrawal_List.onRefreshComplete();
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String getdata) {
						Log.v("数据JSON", getdata);
						if (!getdata.equals("")) {
							try {
								JSONObject json = new JSONObject(getdata);
								JSONArray DataList = json
										.getJSONArray("DataList");
								String GetPageCount = json
										.getString("PageCount");
								// Rows are only added, and page only moved on, when PageCount is
								// non-empty.
								if (!GetPageCount.equals("")) {
									pageCount = Integer.parseInt(GetPageCount);
									for (int i = 0; i < DataList.length(); i++) {
										JSONObject getObj = DataList
												.getJSONObject(i);
										GL_Finance entity = new GL_Finance();
										entity.Set_F_Content(getObj
												.getString("F_Content"));
										entity.Set_F_Date(getObj
												.getString("F_Date"));
										entity.Set_F_Pay(getObj
												.getString("F_Pay"));
										entity.Set_F_State(getObj
												.getString("F_State"));
										entityList.add(entity);
									}
									// Both branches close the spinner after a 1 s delay; only a
									// fresh load replaces the adapter.
									if (type) {
										adapter = new WithAdapter(
												Withdrawals.this, entityList);
										control.Withdrawal_List
												.setAdapter(adapter);
										control.Withdrawal_List.postDelayed(
												new Runnable() {
													@Override
													public void run() {
														control.Withdrawal_List
																.onRefreshComplete();
													}
												}, 1000);
									} else {
										adapter.notifyDataSetChanged();
										control.Withdrawal_List.postDelayed(
												new Runnable() {
													@Override
													public void run() {
														control.Withdrawal_List
																.onRefreshComplete();
													}
												}, 1000);
									}
									// Advanced only after a successful parse, so a failed or empty
									// response leaves the same page to be requested on the next
									// pull.
									page++;
								}
							} catch (JSONException e) {
								Log.v("信息", e.getMessage());
								e.printStackTrace();
							}
						} else {
							// On pull-up an empty body closes the spinner after 1.5 s; on a fresh
							// load nothing more is done.
							if (!type) {
								adapter.notifyDataSetChanged();
								control.Withdrawal_List.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												control.Withdrawal_List
														.onRefreshComplete();
											}
										}, 1500);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			// Runs after finish so the closing screen uses these slide animations.
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.mony_but:
			WithdrawCash();
			break;
		}
	}

	/**
	 * Checks the typed amount, compares it with the loaded balance, posts the withdrawal and turns
	 * the numeric reply into a message.
	 */
	private void WithdrawCash() {
		user_info info = returnUserInfo();
		if (info != null) {
			// Balance not yet loaded: the tap is ignored with no message.
			if (!MyMonyCount.equals("")) {
				final String Sum = control.mony_TxCount.getText().toString()
						.trim();
				// String.matches needs the whole text to match: "12", "12.", "12.5" and ".5" pass;
				// "", "-3", "1.2.3" and "1,000" get the enter-amount message.
				if (!Sum.matches("\\d+\\.?\\d*|\\.\\d+")) {
					msg.box(Withdrawals.this, "请输入提现金额！");
				} else {
					// Compared as floats: with balance "100.50", "100.5" is sent and "100.51" gets
					// the over-balance message.
					float count_mony = Float.parseFloat(MyMonyCount);
					float tx_mony = Float.parseFloat(Sum);
					if (tx_mony <= count_mony) {
						RequestParams params = new RequestParams(
								webServiceURL.MLSJ_API);
						params.addParameter("Types", "Withdrawals");
						params.addParameter("M_ID", info.getUser_ID());
						params.addParameter("M_Tel", info.getUser_Name());
						params.addParameter("M_Pwd", info.getUser_Pwd());
						params.addParameter("Tim", String.valueOf(System.currentTimeMillis()));
						// The amount is sent as the typed text, not the parsed float.
						params.addParameter("M_Sum", Sum);
						x.http()
								.post(params,
										new CommonCallback<String>() {
											@Override
											public void onCancelled(
													CancelledException cancelledException) {
											}

											@Override
											public void onError(
													Throwable throwable,
													boolean isOnCallback) {
												msg.box(Withdrawals.this,
														"网络不稳定，请稍后在试！");
											}

											@Override
											public void onFinished() {
											}

											@Override
											public void onSuccess(String data) {
												Log.v("提现信息", data);
												if (!data.equals("")) {
													// The reply body is read as an integer result code;
													// codes not listed below show nothing.
													int err = Integer
															.parseInt(data);
													switch (err) {
													// Success refreshes the main screen's balance
													// through its static MainContext, reloads this
													// screen's balance, and reloads the list from page
													// 1.
													case 200:
														Driv_MainActivity.MainContext
																.BindData();
														BindData();
														Toast.makeText(
																Withdrawals.this,
																"提示：申请提现成功！",
																Toast.LENGTH_LONG)
																.show();
														entityList.clear();
														if (adapter != null)
															adapter.notifyDataSetChanged();
														page = 1;
														BindPager(true);
														break;
													case 300:
														Toast.makeText(
																Withdrawals.this,
																"提示：服务器忙请稍后在试！",
																Toast.LENGTH_LONG)
																.show();
														break;
													case 400:
														Toast.makeText(
																Withdrawals.this,
																"提示：账号出现异常,无法提现！",
																Toast.LENGTH_LONG)
																.show();
														break;
													case 500:
														Toast.makeText(
																Withdrawals.this,
																"提示：提现金额有误！",
																Toast.LENGTH_LONG)
																.show();
														break;
													case 600:
														Toast.makeText(
																Withdrawals.this,
																"提示：未到提现日期，请亲别急哈！",
																Toast.LENGTH_LONG)
																.show();
														break;
													}
												} else {
													msg.box(Withdrawals.this,
															"网络不稳定，请稍后在试！");
												}
											}
										});
					} else {
						msg.box(Withdrawals.this, "提现金额不能超过总金额！");
					}
				}
			}
		}
	}

	/**
	 * Shows the list it is given without copying it, so it reflects entityList after
	 * notifyDataSetChanged; an item's id is its position.
	 */
	public class WithAdapter extends BaseAdapter {
		private List<GL_Finance> list;

		private LayoutInflater mInflater;

		private Context mContext;

		public WithAdapter(Context context, List<GL_Finance> list) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
			mContext = context;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder hold;
			// A new row is inflated once and its four text views cached in a tag; recycled rows
			// take the holder from the tag instead of searching again.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_withdrawals_adapter, null);
				hold.tx_Pay = GetV(R.id.tx_Pay, convertView);
				hold.tx_State = GetV(R.id.tx_State, convertView);
				hold.tx_Content = GetV(R.id.tx_Content, convertView);
				hold.tx_Date = GetV(R.id.tx_Date, convertView);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// All four fields are set on every call, so recycled rows never keep text from an
			// earlier item.
			hold.tx_State.setText(list.get(position).Get_F_State());
			hold.tx_Pay.setText(list.get(position).Get_F_Pay());
			hold.tx_Content.setText(list.get(position).Get_F_Content());
			hold.tx_Date.setText(list.get(position).Get_F_Date());
			return convertView;
		}

		private TextView GetV(int viewId, View convertView) {
			return (TextView) convertView.findViewById(viewId);
		}

		/**
		 * Caches a row's text views so getView does not call findViewById for reused rows.
		 */
		public class ViewHolder {
			TextView tx_Pay;

			TextView tx_State;

			TextView tx_Content;

			TextView tx_Date;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Groups the screen's view references that init fills and the callbacks read.
	 */
	private class controlClass {
		public ImageButton titleback;

		public TextView titlename;

		public TextView mony_Count;

		public EditText mony_TxCount;

		public PullToRefreshListView Withdrawal_List;

		public Button mony_but;
	}
}
