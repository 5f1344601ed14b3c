/*
 * Change-password screen: it checks that both entries are filled and match, then posts the new
 * password along with the stored credentials. While the request runs, a progress dialog is shown;
 * it is dismissed on success and on error. A response of 300, 400 or 500 shows a message and
 * closes the screen. Any other body is taken as the new password, and the stored user row is
 * replaced with one holding it.
 */
package com.gl.mlsj;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Gl_UpdatePwd extends Activity implements View.OnClickListener{
	private ImageButton titleback;       //标题行的返回按钮
	private TextView titlename;         //标题名
	private Button but;                 //修改密码
	private EditText pwd1;              //新密码
	private EditText pwd2;              //确认密码
	private CustomProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl__updatepwd);
		init();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏键盘
		// Created once and shown again on each submit.
		dialog=new CustomProgressDialog(this, "修改密码中…", R.anim.loading);
	}
	//初始化控件
	private void init(){
		but=(Button)findViewById(R.id.but_updatepwd);
		but.setOnClickListener(this);
		pwd1=(EditText)findViewById(R.id.M_Pwd);
		pwd2=(EditText)findViewById(R.id.M_Pwd2);
		titlename=(TextView)findViewById(R.id.title_name);
		titlename.setText("修改密码");
		titleback=(ImageButton)findViewById(R.id.title_back);
		titleback.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.but_updatepwd:
			SendUpdate();
			break;
		case R.id.title_back:
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag= false;
		//返回键
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			flag= true;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag; 
	} 
	
	private user_info returnUserInfo(){
		return new User_DB().Query();
	}
	
	private void SendUpdate(){
		String get_pwd1=pwd1.getText().toString().trim();//新密码
		String get_pwd2=pwd2.getText().toString().trim();//确认密码
		
		// The emptiness checks use the raw text, while the match and the value sent are trimmed.
		// For example, "abc " and "abc" match and "abc" is sent, and a field holding only spaces
		// passes this check.
		if(TextUtils.isEmpty(pwd1.getText())){
			msg.box(this,"提示：请输入新密码");
			pwd1.setFocusable(true);
		}
		else if(TextUtils.isEmpty(pwd2.getText())){
			msg.box(this,"提示：请输入确认密码！");
			pwd2.setFocusable(true);
		}
		else if(!get_pwd1.equals(get_pwd2)){
			msg.box(this,"提示：两次输入的密码不一至！");
		}else{
			user_info EntityObj=returnUserInfo();
			RequestParams params = new RequestParams(webServiceURL.MLSJ_API);//请求对象
			params.addParameter("Types", "UpdatePwd");
			// The current stored password is sent as M_Pwd, and the new one as News_Pwd.
			params.addParameter("M_ID", EntityObj.getUser_ID());
			params.addParameter("M_Tel", EntityObj.getUser_Name());
			params.addParameter("M_Pwd", EntityObj.getUser_Pwd());
			params.addParameter("News_Pwd",get_pwd1);
	        dialog.show();
			x.http().post(params, new Callback.CommonCallback<String>() {
	            @Override
	            public void onCancelled(Callback.CancelledException cex) {
	            }
	            @Override
	            public void onError(Throwable ex, boolean isOnCallback) {
	            	dialog.dismiss();
	            	msg.box(Gl_UpdatePwd.this, "提示：网络信号弱，请稍后在试");
	            }
	            @Override
	            public void onFinished() {
	            }
				@Override
				public void onSuccess(String result) {
					dialog.dismiss();
					 // The codes are compared exactly, without trimming.
					 if(result.equals("300")){
			        	  msg.box(Gl_UpdatePwd.this, "提示：网络信号弱，请稍后在试");
			        	  finish();
			        	  overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			          }
			          else if(result.equals("400")){
			        	  msg.box(Gl_UpdatePwd.this, "提示：数据配对失败！");
			        	  finish();
			        	  overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			          }
			          else if(result.equals("500")){
			        	  msg.box(Gl_UpdatePwd.this, "提示：参数有误！");
			        	  finish();
			        	  overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			          }else{
			        	 // Any other body, including an empty one, is treated as success.
			        	 User_DB db=new User_DB();
			        	 user_info mod=db.Query();
			        	 user_info newEntity=new user_info();
			        	 // mod is read before Delete, so the ID and name carry over and only the
			        	 // password changes, to the trimmed server response.
			        	 newEntity.setUser_ID(mod.getUser_ID());
			        	 newEntity.setUser_Name(mod.getUser_Name());
			        	 newEntity.setUser_Pwd(result.trim());
			        	 //更新新密码
			        	 db.Delete();
			        	 db.Add(newEntity);
			        	 finish();
			        	 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			         }	
				}
	      });
		}
	}
}
