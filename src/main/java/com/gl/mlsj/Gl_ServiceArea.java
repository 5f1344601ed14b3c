package com.gl.mlsj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.mlsj.webService.webServiceURL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//服务专区
public class Gl_ServiceArea extends ActionBarActivity implements View.OnClickListener{
	/**
	 * Holds the view references; initView assigns them once.
	 */
	private class controlClass{
		ImageButton title_back;
		TextView App_Address;
		TextView App_Contacts;
		TextView App_CopyRight;
		TextView App_ServiceCall;
		TextView App_Tel;
		TextView title_name;
		ImageView App_Tel_Send;
		ImageView App_ServiceCall_Send;
		RelativeLayout T_About;
	}
	private controlClass control;
	private void initView(){
		control.App_Address=GetT(R.id.App_Address);
		control.App_Contacts=GetT(R.id.App_Contacts);
		control.App_CopyRight=GetT(R.id.App_CopyRight);
		control.App_ServiceCall=GetT(R.id.App_ServiceCall);
		control.App_ServiceCall_Send=(ImageView)findViewById(R.id.App_ServiceCall_Send);
		control.App_ServiceCall_Send.setOnClickListener(this);
		control.App_Tel=GetT(R.id.App_Tel);
		control.App_Tel_Send=(ImageView)findViewById(R.id.App_Tel_Send);
		control.App_Tel_Send.setOnClickListener(this);
		control.T_About=(RelativeLayout)findViewById(R.id.T_About);
		control.T_About.setOnClickListener(this);
		control.title_name=GetT(R.id.title_name);
		control.title_name.setText("服务专区");
		control.title_back=(ImageButton)findViewById(R.id.title_back);
		control.title_back.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl__service_area);
		// Must exist before initView, which writes into control's fields; otherwise a
		// NullPointerException is thrown.
		control=new controlClass();
		initView();
		// Texts keep their layout values until the response arrives; errors and cancellations are
		// ignored.
		BindData();
	}
	
	private void BindData(){
		RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
		params.addParameter("Types", "GetCopyInfo");
		x.http().post(params, new Callback.CommonCallback<String>() {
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
				if(!data.equals("")){
					try {
						// The body is trimmed before parsing. The first missing key throws and
						// leaves the later views unset, while those set before it keep their new
						// text.
						JSONObject json=new JSONObject(data.trim());
						control.App_Address.setText(json.getString("App_Address"));
						control.App_Contacts.setText(json.getString("App_Contacts"));
						control.App_CopyRight.setText(json.getString("App_CopyRight"));
						control.App_ServiceCall.setText(json.getString("App_ServiceCall"));
						control.App_Tel.setText(json.getString("App_Tel"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
      });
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
		case R.id.T_About:
			Intent showweb=new Intent(this,Gl_WebActivity.class);
			Bundle bund=new Bundle();
			// Passes the about URL to the web activity under the key "url".
			bund.putString("url", webServiceURL.WebAbout);
			showweb.putExtras(bund);
			startActivity(showweb);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.App_Tel_Send:
			// Dials only when the text is non-empty; an empty text does nothing.
			if(!TextUtils.isEmpty(control.App_Tel.getText())){
				SendTel(control.App_Tel.getText().toString().trim());
			 }
			break;
		case R.id.App_ServiceCall_Send:
			if(!TextUtils.isEmpty(control.App_ServiceCall.getText())){
				SendTel(control.App_ServiceCall.getText().toString().trim());
			 }
			break;
		}
	}

	private void SendTel(String tel){
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent ins=new Intent(Intent.ACTION_DIAL);
		Uri data=Uri.parse("tel:"+tel);
		ins.setData(data);
		startActivity(ins);
	}
}
