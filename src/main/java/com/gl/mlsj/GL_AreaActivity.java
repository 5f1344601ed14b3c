/*
 * Shows a city list fetched from the API and returns the tapped city to the caller. onCreate wires
 * up the back button and the list, then BindData posts the stored user's credentials. The reply
 * fills citys and a parallel list of names for the adapter. onItemClick reads citys at the tapped
 * position, so both lists must keep the same order.
 */
package com.gl.mlsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.mlsj.Models.Gl_CityModel;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择城市：点选后返回结果码1，带City_Name和City_ID
 */
public class GL_AreaActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Filled in reply order, so index i matches row i of the list view.
	 */
	private List<Gl_CityModel> citys = new ArrayList<Gl_CityModel>();
	private ListView cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_arealist);
		((TextView) findViewById(R.id.title_name)).setText("选择城市");
		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityList = (ListView) findViewById(R.id.list_view);
		cityList.setOnItemClickListener(this);
		BindData();
	}

	// 读取城市列表
	private void BindData() {
		user_info info = new User_DB().Query();
		// Without a stored user no request is sent and the list stays empty.
		if (info == null) {
			return;
		}
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("Types", "GetCitys");
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		// The current time in milliseconds, sent as a string.
		params.addParameter("Tim", System.currentTimeMillis() + "");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String data) {
				List<String> names = new ArrayList<String>();
				try {
					// The reply must be a JSON array of rows, each with City_ID, City_Name and
					// City_PY. A missing key throws and stops the loop, and the rows already read
					// stay in both lists.
					JSONArray rows = new JSONArray(data.trim());
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						Gl_CityModel city = new Gl_CityModel();
						city.Set_CityID(row.getString("City_ID"));
						city.Set_CityName(row.getString("City_Name"));
						city.Set_CityPY(row.getString("City_PY"));
						citys.add(city);
						names.add(city.Get_CityName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set even after a parse error, so the list shows whatever rows were read.
				cityList.setAdapter(new ArrayAdapter<String>(GL_AreaActivity.this,
						android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent resultInt = new Intent();
		resultInt.putExtra("City_Name", citys.get(position).Get_CityName());
		resultInt.putExtra("City_ID", citys.get(position).Get_CityID());
		// Result code 1, with the city's name and id as extras.
		setResult(1, resultInt);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
