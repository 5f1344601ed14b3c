/*
 * Shows the income details of one trip. It reads T_ID from the launching intent, posts it with the
 * stored user's credentials, and writes the returned fields into the layout's text views. Without
 * a stored user or without any extras it closes at once.
 */
package com.gl.mlsj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 行程收入：显示派单T_ID的里程、用时、状态、类型和金额
 */
public class Gl_DispatchInfo_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_dispatchinfo);
		((TextView) findViewById(R.id.title_name)).setText("行程收入");
		((ImageButton) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		user_info info = new User_DB().Query();
		Bundle bundle = getIntent().getExtras();
		// finish does not stop onCreate, hence the return.
		if (info == null || bundle == null) {
			finish();
			return;
		}
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("Types", "DrivgetMonyInfo");
		params.addParameter("M_ID", info.getUser_ID());
		params.addParameter("M_Tel", info.getUser_Name());
		params.addParameter("M_Pwd", info.getUser_Pwd());
		params.addParameter("Tim", System.currentTimeMillis() + "");
		// Null when the intent's extras lack T_ID.
		params.addParameter("T_ID", bundle.getString("T_ID"));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String data) {
				// An empty reply leaves the views at their layout defaults.
				if (!data.equals("")) {
					try {
						// The reply is a single JSON object. A missing key throws and leaves that
						// field and the later ones unset, while fields already set stay.
						JSONObject json = new JSONObject(data);
						at(R.id.Ac_Types).setText(json.getString("T_Name"));
						at(R.id.Ac_States).setText(json.getString("T_State"));
						// For example, T_Kilometre "12" shows as 全程12公里, and T_TakeTime is shown
						// in minutes.
						at(R.id.Ac_Kilometres).setText("全程" + json.getString("T_Kilometre") + "公里");
						at(R.id.Ac_TakeTimes).setText("所花" + json.getString("T_TakeTime") + "分钟");
						at(R.id.sumMony).setText(json.getString("T_Sum"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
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

	/**
	 * Shortcut that casts the view with this id to TextView.
	 */
	private TextView at(int id) {
		return (TextView) findViewById(id);
	}
}
