/*
 * Shows a finished trip's fare summary: it reads T_ID and T_Tel from the launching intent, loads
 * the stored login from User_DB, posts it with the trip ID as a DrivgetMonyInfo request, and fills
 * five text views from the JSON reply. Alongside the request it speaks a closing message through
 * the iFlytek synthesizer. init must run before BindData, since the callback writes into the views
 * held by controlClass.
 */
package com.gl.mlsj.DialogActivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.gl.mlsj.R;
import com.gl.mlsj.sql.AppApplication;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.webService.webServiceURL;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Gl_ShowMonyDialog extends Activity {

	private AppApplication appApplication;
	private controlClass control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_showmony);

		appApplication = (AppApplication) getApplication();

		control = new controlClass();


		init();

		// No extras means nothing to show, so the dialog closes at once; an empty T_ID or T_Tel
		// keeps it open but skips both the fetch and the spoken message.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String T_ID = bundle.getString("T_ID");
			String T_Tel = bundle.getString("T_Tel");

			if (T_ID.equals("") || T_Tel.equals("")) {

			} else {
				BindData(T_ID);

				EndYY("尊敬的乘客您好！本此行程结束，欢迎下次乘坐云帆网约车，祝您生活愉快！");
			}
		} else {
			finish();
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
		}
	}

	private user_info returnUserInfo() {
		return new User_DB().Query();
	}

	private void BindData(final String T_ID) {
		user_info info = returnUserInfo();

		// Without a stored user no request is sent and the views keep their layout text.
		if (info != null) {
			RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
			params.addParameter("Types", "DrivgetMonyInfo");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			params.addParameter("Tim",
					String.valueOf(System.currentTimeMillis()));
			params.addParameter("T_ID", T_ID);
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

					// An empty body is ignored; a JSON error stops filling at the first missing
					// key, so views set before it keep their new text, e.g. a missing T_Sum leaves
					// kilometres and state filled but not the rest.
					if (!data.equals("")) {
						try {
							JSONObject json = new JSONObject(data);

							control.Ac_Kilometres.setText("全程"
									+ json.getString("T_Kilometre") + "公里");
							control.Ac_States.setText(json.getString("T_State"));
							control.sumMony.setText(json.getString("T_Sum"));
							control.Ac_TakeTimes.setText("所花"
									+ json.getString("T_TakeTime") + "分种");
							control.Ac_Types.setText(json.getString("T_Name"));


						} catch (JSONException e) {
							e.printStackTrace();
							Log.v("信息", e.getMessage());
						}
					}
				}

			});
		}
	}

	private void init() {
		control.Ac_Kilometres = at(R.id.Ac_Kilometres);
		control.Ac_States = at(R.id.Ac_States);
		control.Ac_TakeTimes = at(R.id.Ac_TakeTimes);
		control.Ac_Types = at(R.id.Ac_Types);
		control.sumMony = at(R.id.sumMony);
		
	}
	
	private TextView at(int i) {
		return (TextView) findViewById(i);
	}

	/**
	 * Holds the five result views so init and the network callback share them.
	 */
	private class controlClass {
		TextView Ac_Kilometres;
		TextView Ac_States;
		TextView Ac_TakeTimes;
		TextView Ac_Types;
		TextView sumMony;
	}

	/**
	 * Every callback is empty, so speech runs without progress or error handling.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		};

		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		public void onSpeakBegin() {
		}

		public void onSpeakPaused() {
		}

		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		public void onSpeakResumed() {
		}

		public void onCompleted(SpeechError result) {
		}
	};
	
	
	private void EndYY(String text){
		// A new synthesizer is made on each call with no init listener; voice, speed 50, volume 80
		// and the cloud engine are set before startSpeaking.
		SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(this,
				null);
		mTts.setParameter("voice_name", "xiaoyan");
		mTts.setParameter("speed", "50");
		mTts.setParameter("volume", "80");
		mTts.setParameter("engine_type", "cloud");
		mTts.startSpeaking(text, mSynListener);
	}
}
