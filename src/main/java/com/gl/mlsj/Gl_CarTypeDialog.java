/*
 * Shows car types fetched from the API as a list and returns the tapped one to the caller with
 * result code 2. onCreate hides the back button and, when a user is stored, posts that user's
 * credentials with the GetCarTypes request. The reply fills types and the adapter's names in the
 * same order, which onItemClick relies on to map a position to a type.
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

import com.gl.mlsj.Models.Gl_CityTypeModel;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择车型：点选后返回结果码2，带Type_Name和Type_ID
 */
public class Gl_CarTypeDialog extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Index i matches row i of the list view because both are filled from the same loop.
	 */
	private List<Gl_CityTypeModel> types = new ArrayList<Gl_CityTypeModel>();
	private ListView typeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_arealist);
		((TextView) findViewById(R.id.title_name)).setText("选择车型");
		((ImageButton) findViewById(R.id.title_back)).setVisibility(View.GONE);
		typeList = (ListView) findViewById(R.id.list_view);
		typeList.setOnItemClickListener(this);
		user_info info = new User_DB().Query();
		// With no stored user nothing is requested and the list stays empty.
		if (info != null) {
			RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
			params.addParameter("Types", "GetCarTypes");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Tim", System.currentTimeMillis() + "");
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String data) {
					List<String> names = new ArrayList<String>();
					try {
						// Expects a JSON array of objects with Type_ID and Type_Name. A missing
						// key throws and ends the loop, keeping the earlier rows.
						JSONArray rows = new JSONArray(data.trim());
						for (int i = 0; i < rows.length(); i++) {
							Gl_CityTypeModel type = new Gl_CityTypeModel();
							type.Set_TypeID(rows.getJSONObject(i).getString("Type_ID"));
							type.Set_TypeName(rows.getJSONObject(i).getString("Type_Name"));
							types.add(type);
							names.add(type.Get_TypeName());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a parse error too, showing only the rows read so far.
					typeList.setAdapter(new ArrayAdapter<String>(Gl_CarTypeDialog.this,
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent resultInt = new Intent();
		// Both extras come from the same types entry at the tapped position.
		resultInt.putExtra("Type_Name", types.get(position).Get_TypeName());
		resultInt.putExtra("Type_ID", types.get(position).Get_TypeID());
		setResult(2, resultInt);
		finish();
		overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}
}
