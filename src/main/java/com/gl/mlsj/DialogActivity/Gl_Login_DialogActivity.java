/*
 * Shows a login dialog that checks the phone and password fields, posts them with Types=Login
 * through xUtils, and on a JSON reply saves the returned user into User_DB and finishes with
 * result code 1. The register button finishes with the same code, so the caller tells the two
 * apart by the "info" extra. Plain replies "300" and "400" show a message and keep the dialog
 * open.
 */
package com.gl.mlsj.DialogActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.mlsj.R;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Gl_Login_DialogActivity extends Activity {
	private EditText u_name;
	private EditText u_pwd;
	private Button u_but;
	private Button u_reg;
	private TextView fond_pwd;
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_dialog);
		
		u_name = (EditText)findViewById(R.id.user_name);
		u_pwd  = (EditText)findViewById(R.id.user_pwd);
		u_but  = (Button)findViewById(R.id.u_send);
		u_reg  = (Button)findViewById(R.id.u_reg);
		fond_pwd = (TextView) findViewById(R.id.not_pwd); 
		
		u_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				final String getName  = u_name.getText().toString().trim();
				String getPwd   = u_pwd.getText().toString().trim();
				
				// The checks read the untrimmed field text, so a value of only spaces passes and
				// is sent as an empty string after trim.
				if (TextUtils.isEmpty(u_name.getText())) {
 					msg.box(Gl_Login_DialogActivity.this, "提示：对不起手机号不能为空！");
 				}else if (TextUtils.isEmpty(u_pwd.getText())) {
 					msg.box(Gl_Login_DialogActivity.this, "提示：对不起密码不能为空！");
 				}else {
					
 					RequestParams params = new RequestParams(webServiceURL.Mlcx_AddGPSInfo);
 					params.addParameter("User_Name",getName);
 					params.addParameter("User_Pwd",getPwd);
 		 			params.addParameter("Types","Login");
 					// Only onSuccess has a body, so a failed or cancelled request leaves the
 					// dialog open with no message.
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
 						public void onSuccess(String getJsonString) {
 							
 							// Reply codes are compared after trim, so "300" followed by a newline
 							// still counts as the wrong-credentials answer; any other text is
 							// treated as a JSON user record.
 							if (getJsonString.trim().equals("300")) {
 								msg.box(Gl_Login_DialogActivity.this, "提示：对不起手机号或密码有误！");
 							}else if (getJsonString.trim().equals("400")) {
 								msg.box(Gl_Login_DialogActivity.this, "提示：服务器忙稍后在试！");
 							}else {
								user_info entity = null;
								JSONObject person = null;
								try {
									person = new JSONObject(getJsonString);
								} catch (JSONException e1) {
									e1.printStackTrace();
									msg.box(Gl_Login_DialogActivity.this, "提示：服务器忙稍后在试！");
									return;
								}
								
								// entity stays null unless all three of M_ID, M_Tel and M_Pwd are
								// read, which sends a partial record to the wrong-credentials
								// message below.
								try {
									Log.v("M_ID", person.getString("M_ID"));
									Log.v("M_Tel", person.getString("M_Tel"));
									entity = new user_info();
									
									entity.setUser_ID(person.getString("M_ID").trim());
									entity.setUser_Name(person.getString("M_Tel").trim());
									entity.setUser_Pwd(person.getString("M_Pwd").trim());
									// The stored time is the local clock at login, not a value
									// from the server.
									entity.setUser_Time(System.currentTimeMillis());
								} catch (JSONException e) {
									e.printStackTrace();
								} 
								
								
								if(entity != null){
									User_DB db = new User_DB();
									// Delete runs before Add so the stored record reflects this
									// login rather than being added after earlier data.
									db.Delete();
									db.Add(entity);
									
			        				Intent resultInt=new Intent();
			        			    Bundle bundle=new Bundle();
			        			    bundle.putString("info", "登录成功");
			        			    resultInt.putExtras(bundle);
			        			    Gl_Login_DialogActivity.this.setResult(1, resultInt);
			        			    Gl_Login_DialogActivity.this.finish();
			        			    // Called after finish to set the closing animation.
			        			    overridePendingTransition( R.anim.zoomout,R.anim.zoomin);
								}else{
									msg.box(Gl_Login_DialogActivity.this, "提示：对不起手机号或密码有误！");
								}
 							}
 						}

 					});
				}
			}
		});
		
		u_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultInt=new Intent();
    		    Bundle bundle=new Bundle();
    		    bundle.putString("info", "注册");
    		    resultInt.putExtras(bundle);
    		    Gl_Login_DialogActivity.this.setResult(1, resultInt);
    		    Gl_Login_DialogActivity.this.finish();
    		    overridePendingTransition( R.anim.zoomout,R.anim.zoomin);
			}
		});
		
	}			
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back returns false without the superclass handling, so Back does not take the default
		// close path; the buttons are what finish the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
