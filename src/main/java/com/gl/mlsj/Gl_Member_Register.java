/*
 * An Android screen for new member sign-up, which also edits an existing member's profile when an
 * M_ID extra is passed in. onCreate finds the views and builds the shared avatar image options. In
 * edit mode, UpdateBindData uses the credentials stored in User_DB to fetch the profile and fill
 * the form. The avatar comes from a popup offering the gallery (request 1001) or the camera
 * (request 1002), and is uploaded through Gl_Upload with Save_Paths passed along. SendCode makes a
 * verification code with Gl_CodeUtil, keeps it in CodeStr, posts it with the phone number and runs
 * a 60-second countdown on a Timer. SendData validates the form, checks the typed code against
 * CodeStr, posts it, saves the returned credentials locally and finishes with result code 2.
 */
package com.gl.mlsj;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.Gl_CodeUtil;
import com.gl.mlsj.util.Gl_Upload;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Gl_Member_Register extends Activity implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	private ImageView u_img, back;
	private TextView M_Names, M_BankAccounts, M_CardNos, M_IDnumbers, pro_nums;
	private EditText M_Tels, M_Pwds, M_Pwds2, M_Saids, M_Autographs, M_Tel_vais;
	private RadioGroup M_SexMains;
	private RadioButton M_Sex1, M_Sex2;
	private TextView Save_Paths, Save_Ages, Save_Sexs, viewinfos;
	private NumberPicker M_Ages;
	private Button but_sends, btn_photo,btn_camera, but_vais;
	/**
	 * Output file given to the camera intent in startCamera and read back in onActivityResult for
	 * request 1002.
	 */
	private File cameraFile;
	/**
	 * File path of the gallery pick; it is empty when MediaStore gives no DATA value, and then
	 * nothing is uploaded.
	 */
	private String picPath;
	private CheckBox isOK;
	/**
	 * The countdown's timer and task are created together in SendCode and cleared together, so
	 * null here means no countdown is running.
	 */
	private Timer timer;
	private ImageOptions options;
	private Thread thread;
	private CustomProgressDialog dialog;
	private PopupWindow popuWindow;
	private View contentView;
	private TimerTask task;
	/**
	 * Seconds left on the resend countdown. SendCode resets it to 60 and each tick on the UI
	 * thread takes one off.
	 */
	private int recLen = 60;
	/**
	 * Empty means register mode. A non-empty value from the intent extras switches on profile
	 * loading and the UpDateSMS request type.
	 */
	private String M_ID = "";

	public final static int SELECT_IMAGE_RESULT_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after the activity is
		// recreated still finds its target file.
		cameraFile = savedInstanceState == null ? null : (File) savedInstanceState.getSerializable("cameraFile");
		setContentView(R.layout.gl_member_register);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			M_ID = bundle.getString("M_ID");
			// The progress dialog exists only when extras were passed. UpdateBindData shows it
			// only when M_ID is non-empty, which needs those extras.
			dialog = new CustomProgressDialog(this, "正在加载中…", R.anim.loading);
		}
		pro_nums = (TextView) findViewById(R.id.pro_num);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns result code 2 with reg=false, as the hardware back key does in
				// onKeyDown, so the caller can tell a cancel from a finished registration.
				Intent resultInt = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("reg", false);
				resultInt.putExtras(bundle);
				setResult(2, resultInt);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		u_img = (ImageView) findViewById(R.id.M_Head);
		// One set of options serves both x.image().bind and the uploads, so every avatar display
		// is a center-cropped circle with ui_img as its placeholder.
		options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP) // 缩放效果
				.setLoadingDrawableId(R.drawable.ui_img)// 加载中默认显示图片

				.setFailureDrawableId(R.drawable.ui_img)// 加载失败后默认显示图片

				.setUseMemCache(true)// 使用缓存
				.setCircular(true)// 设置是否转化成圆形图

				.setIgnoreGif(false) // 是否忽略gif图

				.build();
		u_img.setOnClickListener(this);
		// init must run before UpdateBindData, because the network callback writes into the views
		// found there. initPopu prepares the chooser shown when the avatar is tapped.
		init();
		UpdateBindData();
		Log.w("M_ID",M_ID);
		initPopu();
	}

	// 拍照期间页面可能被重建，保留拍照文件
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	/**
	 * Inflated once. Both popup buttons route to this activity's onClick through their popu_camara
	 * and popu_photo ids.
	 */
	private void initPopu() {
		// 获取popupwindow的contentView
		contentView = getLayoutInflater().inflate(R.layout.gl_popu_camera, null);
		btn_camera = (Button) contentView.findViewById(R.id.popu_camara);
		btn_camera.setOnClickListener(this);
		btn_photo = (Button) contentView.findViewById(R.id.popu_photo);
		btn_photo.setOnClickListener(this);
	}

	public void showPopuWindow() {
		// Built lazily on the first avatar tap and reused after that.
		if (popuWindow == null) {
			popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置触摸聚焦
			popuWindow.setFocusable(true);
			// A non-null background lets the focusable popup close on an outside touch or the back
			// key on older platforms.
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow.setAnimationStyle(R.style.popu_animation);
		}
		// M_CardNos serves only as the anchor that provides the window token; Gravity.BOTTOM
		// places the popup at the bottom of the screen.
		popuWindow.showAtLocation(M_CardNos, Gravity.BOTTOM, 0, 0);
	}

	// 初始化
	private void init() {
		M_Names = (TextView) findViewById(R.id.M_Name);
		M_BankAccounts = (TextView) findViewById(R.id.M_BankAccount);
		M_CardNos = (TextView) findViewById(R.id.M_CardNo);
		M_IDnumbers = (TextView) findViewById(R.id.M_IDnumber);
		viewinfos = (TextView) findViewById(R.id.viewinfo);
		viewinfos.setOnClickListener(this);

		M_Ages = (NumberPicker) findViewById(R.id.M_Age);
		Save_Paths = (TextView) findViewById(R.id.Save_path);
		Save_Ages = (TextView) findViewById(R.id.Save_Age);
		Save_Sexs = (TextView) findViewById(R.id.Save_Sex);
		M_Tels = (EditText) findViewById(R.id.M_Tel);
		M_Pwds = (EditText) findViewById(R.id.M_Pwd);
		M_Pwds2 = (EditText) findViewById(R.id.M_Pwd2);
		M_Saids = (EditText) findViewById(R.id.M_Said);
		M_SexMains = (RadioGroup) findViewById(R.id.M_SexMain);
		M_Sex1 = (RadioButton) findViewById(R.id.M_Sex);
		// Checked before the group listener is attached further down, so this default does not
		// write Save_Sexs; only later changes do.
		M_Sex1.setChecked(true);
		M_Sex2 = (RadioButton) findViewById(R.id.M_Sex2);
		M_Tel_vais = (EditText) findViewById(R.id.M_Tel_vai);
		M_Autographs = (EditText) findViewById(R.id.M_Autograph);
		isOK = (CheckBox) findViewById(R.id.checkBox1);
		but_sends = (Button) findViewById(R.id.but_send);
		but_sends.setOnClickListener(this);
		but_vais = (Button) findViewById(R.id.but_vai);
		but_vais.setOnClickListener(this);
		but_sends.setClickable(false);
		but_sends.setOnClickListener(this);
		M_SexMains.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.M_Sex) {
					Save_Sexs.setText(M_Sex1.getText());
				} else if (checkedId == R.id.M_Sex2) {
					Save_Sexs.setText(M_Sex2.getText());
				}
			}
		});
		// Set before its listener is attached, so this initial state does not pass through the
		// listener.
		isOK.setChecked(true);
		// 监听用户是否同意签下条约
		isOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					but_sends.setClickable(true);
				} else {
					but_sends.setClickable(false);
				}
			}
		});

		// Pads single digits with a zero, so 7 shows as "07". Values in the 18 to 80 range set
		// below are shown unchanged.
		M_Ages.setFormatter(new NumberPicker.Formatter() {

			public String format(int value) {
				String tmpStr = String.valueOf(value);
				if (value < 10) {
					tmpStr = "0" + tmpStr;
				}
				return tmpStr;
			}
		});
		M_Ages.setOnValueChangedListener(this);
		// setValue does not notify the listener, so Save_Ages keeps its layout text until the user
		// scrolls or the edit-mode data sets it.
		M_Ages.setMaxValue(80);
		M_Ages.setMinValue(18);
		M_Ages.setValue(25);
	}

	/*
	 * 修改资料事件
	 */
	private void UpdateBindData() {
		// Runs only in edit mode. The request uses the locally stored ID, phone and password, not
		// the intent extra.
		if (!M_ID.equals("")) {
			User_DB udb = new User_DB();
			user_info infos = udb.Query();
			// With no stored user, nothing is requested and the form stays in register mode.
			if (infos != null) {
				dialog.show();
				RequestParams params = new RequestParams(webServiceURL.Mlcx_AddGPSInfo);
				params.addParameter("Types", "GetMemberUpdateInfo");
				params.addParameter("M_ID", infos.getUser_ID());
				params.addParameter("M_Tel", infos.getUser_Name());
				params.addParameter("M_Pwd", infos.getUser_Pwd());
				params.addParameter("Tim", System.currentTimeMillis() + "");
				x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String returnStr) {
						dialog.dismiss();
						// A reply of 300 or 400 leaves the form empty; the dialog has already been
						// dismissed above.
						if (returnStr.trim().equals("300") || returnStr.trim().equals("400")||returnStr.trim().equals("400")){

						}else{
							try {
							// An empty body also leaves the form untouched.
							boolean ok=returnStr.trim().equals("");
							if (!ok){
								JSONObject jsons = new JSONObject(returnStr.trim());
								TextView title_infos=(TextView)findViewById(R.id.title_infosrewwee);
								title_infos.setText("我要修改基本信息");
								x.image().bind(u_img, jsons.getString("M_Head"), options);
								Save_Paths.setText(jsons.getString("M_Head"));
								M_Tels.setText(jsons.getString("M_Tel"));
								// Removing the key listener makes the phone field read-only in
								// edit mode. The phone is stored as the user name in User_DB.
								M_Tels.setKeyListener(null);
								// Both password fields get the same value, so the match check in
								// SendData passes if the user leaves them alone.
								M_Pwds.setText(jsons.getString("M_Pwd"));
								M_Pwds2.setText(jsons.getString("M_Pwd"));
								M_Saids.setText(jsons.getString("M_Said"));
								if (jsons.getString("M_Sex").trim().equals("男士")) M_Sex1.setChecked(true);
								else M_Sex2.setChecked(true);
								isOK.setChecked(true);
								// An age that does not parse is ignored. The picker keeps 25 and
								// Save_Ages is not written.
								try {
									M_Ages.setValue(Integer.parseInt(jsons.getString("M_Age").trim()));
									Save_Ages.setText(M_Ages.getValue() + "");
								}catch (Exception e){}
								M_Autographs.setText(jsons.getString("M_Autograph"));
								M_Names.setText(jsons.getString("M_Name"));
								M_BankAccounts.setText(jsons.getString("M_BankAccount"));
								M_CardNos.setText(jsons.getString("M_CardNo"));
								M_IDnumbers.setText(jsons.getString("M_IDnumber"));
								// Only the label changes; SendData still posts Types "Add" in both
								// modes.
								but_sends.setText("修改资料");

							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network failure dismisses the dialog and reports the interruption.
						dialog.dismiss();
						msg.box(Gl_Member_Register.this, "提示：网络中断加载失败！");
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

				});
			}
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Save_Ages.setText(newVal + "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and camera runs return something other than RESULT_OK and are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				// 照片的原始资源地址
				if (data != null) {
					Uri originalUri = data.getData();
					ContentResolver resolver = getContentResolver();
					try {
						// 使用ContentProvider通过URI获取原始图片
						Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						u_img.setImageBitmap(bm);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					String[] proj = { MediaStore.Images.Media.DATA };
					// 查询多媒体数据库获取图片路径
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// 查不到图片（云端等来源）时不上传
					if (cursor == null) {
						return;
					}
					// 获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径（没有文件路径时为空，不上传）
					picPath = cursor.getString(column_index) == null ? "" : cursor.getString(column_index).trim();
					// Upload happens only for a real file path; the same arguments are used as for
					// the camera path in UpdateImageCamera.
					if (!picPath.equals("")) {
						Gl_Upload up = new Gl_Upload();
						up.UploadImage(this, picPath, u_img, Save_Paths, pro_nums, options, 1, 100, 100, "HeadImage");
					}
				}
			} else if (requestCode == 1002) {
				// Reads the file chosen in startCamera, or the one restored in onCreate after
				// recreation.
				String path = cameraFile.getPath();
				if (!path.equals("")) {
					UpdateImageCamera(u_img, path, Save_Paths, pro_nums);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 打开相册
	 */
	private void startPhoto() {
		// The popup is dismissed before leaving the activity.
		popuWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1001);
	}

	/*
	 * 打开相机
	 */
	public void startCamera() {
		popuWindow.dismiss();
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// Capture only runs with mounted external storage. The file is named after the current
		// milliseconds under user_photos, for example user_photos/<millis>.jpg.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(Environment.getExternalStorageDirectory() + "/user_photos");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			cameraFile = new File(fileDir.getAbsoluteFile() + "/" + System.currentTimeMillis() + ".jpg");
			// EXTRA_OUTPUT makes the camera write the full image to cameraFile, so the data intent
			// is not read for request 1002.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			getImageByCamera.putExtra("autofocus", true); // 自动对焦
			getImageByCamera.putExtra("camerasensortype", 2); // 手机前后摄像头
			startActivityForResult(getImageByCamera, 1002);
		} else {
			Toast.makeText(this, "提示：SD卡不存在，不能拍照上传!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Camera captures reuse the same upload call and sizes as gallery picks.
	 */
	private void UpdateImageCamera(ImageView Img, String path, TextView savepath, TextView ProNumber) {
		Gl_Upload up = new Gl_Upload();
		up.UploadImage(this, path, Img, savepath, ProNumber, options, 1, 100, 100, "HeadImage");
	}

	/*
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// This activity is the listener for both layout views and the popup buttons, so dispatch
		// goes by view id.
		int vId = v.getId();// 触发点击事件的控件ID
		if (vId == R.id.but_vai) {
			SendCode();
		} else if (vId == R.id.but_send) {
			SendData();
		} else if (vId == R.id.M_Head) {
			showPopuWindow();
		} else if (vId == R.id.popu_camara) {
			startCamera();
		} else if (vId == R.id.popu_photo) {
			startPhoto();
		}else if (vId == R.id.viewinfo) {
			// Opens the WebMZSM page in Gl_WebActivity through a "url" extra.
			Bundle bundle = new Bundle();
			bundle.putString("url", webServiceURL.WebMZSM);
			Intent intent = new Intent(this, Gl_WebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/*
	 * 注册事件
	 */
	@SuppressWarnings("deprecation")
	private void SendData() {
		// The trimmed copies are what get sent; the emptiness checks below read the raw fields.
		String U_ID = M_ID, U_Tel = M_Tels.getText().toString().trim(), U_Tel_vais = M_Tel_vais.getText().toString().trim(), U_Img_Path = Save_Paths.getText().toString().trim(), U_Pwd1 = M_Pwds.getText().toString().trim(), U_Pwd2 = M_Pwds2.getText().toString().trim(), U_Said = M_Saids.getText().toString().trim(), U_Autograph = M_Autographs.getText().toString().trim(), U_Sex = Save_Sexs.getText().toString().trim(), U_Age = Save_Ages.getText().toString().trim(), U_Name = M_Names.getText().toString().trim(), U_BankAccount = M_BankAccounts.getText().toString().trim(), U_CardNo = M_CardNos.getText().toString().trim(), U_IDnumber = M_IDnumbers.getText().toString().trim();
		// Checks run in this order and stop at the first failure, one message per tap. With both
		// the avatar and the code empty, only the avatar message appears.
		if (TextUtils.isEmpty(Save_Paths.getText())) {
			msg.box(this, "提示：对不起请上传我的头像！");
			Save_Paths.setFocusable(true);
		} else if (TextUtils.isEmpty(M_Tel_vais.getText())) {
			msg.box(this, "提示：请输入验证码！");
			M_Tel_vais.setFocusable(true);
		} else if (TextUtils.isEmpty(M_Tels.getText())) {
			msg.box(this, "提示：请输入手机号码！");
			M_Tels.setFocusable(true);
		} else if (TextUtils.isEmpty(M_Pwds.getText())) {
			msg.box(this, "提示：请输入密码！");
			M_Pwds.setFocusable(true);
		} else if (TextUtils.isEmpty(M_Pwds2.getText())) {
			msg.box(this, "提示：请输入确认密码！");
			M_Pwds2.setFocusable(true);
		} else if (!U_Pwd1.equals(U_Pwd2)) {
			msg.box(this, "提示：两次输入的密码不一至！");
			M_Pwds2.setFocusable(true);
		} else if (TextUtils.isEmpty(M_Names.getText())) {
			msg.box(this, "提示：请输入真这姓名！");
			M_Names.setFocusable(true);
		} else if (TextUtils.isEmpty(M_BankAccounts.getText())) {
			msg.box(this, "提示：请输入开户行全名，方可提现！");
			M_BankAccounts.setFocusable(true);
		} else if (TextUtils.isEmpty(M_CardNos.getText())) {
			msg.box(this, "提示：请输入银行卡号，方可提现！");
			M_CardNos.setFocusable(true);
		} else if (TextUtils.isEmpty(M_IDnumbers.getText())) {
			msg.box(this, "提示：请输入身份证号码，方可提现！");
			M_IDnumbers.setFocusable(true);
		} else {
			// The typed code must equal CodeStr from SendCode. If no code was requested, CodeStr
			// is "" and the non-empty code field can never match.
			if (U_Tel_vais.equals(CodeStr)) {
				RequestParams params = new RequestParams(webServiceURL.Mlcx_AddGPSInfo);
				// The same "Add" request covers both modes; M_ID is empty when registering.
				// M_Type, M_Blacklist and M_Sum are sent as fixed values.
				params.addParameter("Types", "Add");
				params.addParameter("M_ID", U_ID);
				params.addParameter("M_Tel", U_Tel);
				params.addParameter("M_Head", U_Img_Path);
				params.addParameter("M_Pwd", U_Pwd1);
				params.addParameter("M_Said", U_Said);
				params.addParameter("M_Sex", U_Sex);
				params.addParameter("M_Age", U_Age);
				params.addParameter("M_Autograph", U_Autograph);
				params.addParameter("M_Type", 2);
				params.addParameter("M_Blacklist", "1");
				params.addParameter("M_Name", U_Name);
				params.addParameter("M_BankAccount", U_BankAccount);
				params.addParameter("M_CardNo", U_CardNo);
				params.addParameter("M_IDnumber", U_IDnumber);
				params.addParameter("M_Sum", "0.00");
				params.addParameter("Tim", System.currentTimeMillis() + "");
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String ErrInfo) {
						// 返回内容含密码，不记录原文
						Log.w("修改信息", "length=" + ErrInfo.length());
						// 300, 400 and 500 are error replies. Any other body is parsed as the
						// saved member.
						if (ErrInfo.trim().equals("300")) {
							msg.box(Gl_Member_Register.this, "提示：网络中断注册失败！");
						} else if (ErrInfo.trim().equals("400")) {
							msg.box(Gl_Member_Register.this, "提示：数据有误！");
						} else if (ErrInfo.trim().equals("500")) {
							msg.box(Gl_Member_Register.this, "提示：参数有误！");
						} else {
							try {
								JSONObject jsons = new JSONObject(ErrInfo.trim());
								User_DB udb = new User_DB();
								// The existing local record is cleared through Delete before the
								// returned ID, phone and password are added with the current time.
								udb.Delete();
								user_info infos = new user_info();
								infos.setUser_ID(jsons.getString("M_ID"));
								infos.setUser_Name(jsons.getString("M_Tel"));
								infos.setUser_Pwd(jsons.getString("M_Pwd"));
								infos.setUser_Time(System.currentTimeMillis());
								udb.Add(infos);
								Intent resultInt = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("reg", true);
								resultInt.putExtras(bundle);
								// Result code 2 with reg=true tells the caller that registration
								// or editing succeeded.
								setResult(2, resultInt);
								finish();
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						msg.box(Gl_Member_Register.this, "提示：网络中断注册失败！");
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}
				});
			} else {
				msg.box(this, "提示：输入验证码有误！");
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back image: result code 2 with reg=false, then the same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("reg", false);
			resultInt.putExtras(bundle);
			setResult(2, resultInt);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its timer does not keep posting to a destroyed activity.
		CloseTime();
		super.onDestroy();
	}

	/*
	 * 销毁定时器
	 */
	private void CloseTime() {
		// Both are cancelled and nulled, so repeated calls do nothing, and the tick's null checks
		// see the countdown as stopped.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Shared between SendCode, which replaces it on every send, and SendData, which compares the
	 * typed code against it.
	 */
	private String CodeStr = "";

	private void SendCode() {
		// This local flag shadows the agreement CheckBox field of the same name.
		boolean isOK = true;
		String getTel = M_Tels.getText().toString().trim();
		if (TextUtils.isEmpty(M_Tels.getText())) {
			isOK = false;
			msg.box(this, "提示：对不起手机号不能为空！");
		}
		if (isOK) {
			// The button is disabled and greyed while the countdown runs.
			but_vais.setClickable(false);
			but_vais.setBackgroundResource(R.drawable.but_bg_hs);
			CodeStr = Gl_CodeUtil.CodeNumber(6);
			// The first tick after 1000 ms shows "59秒". After 60 ticks recLen reaches 0 and the
			// button is re-enabled with the "未收到短信" label.
			recLen = 60;
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so recLen and the views are
					// touched only inside runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							recLen--;
							// At zero the tick cancels its own task and timer, which stops further
							// ticks.
							if (recLen <= 0) {
								but_vais.setBackgroundResource(R.drawable.sub_but);
								but_vais.setClickable(true);
								but_vais.setText("未收到短信");
								if (task != null) {
									task.cancel();
									task = null;
								}
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
							} else {
								but_vais.setText(recLen + "秒");
							}
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 1000, 1000);
			RequestParams params = new RequestParams(webServiceURL.Mlcx_AddGPSInfo);
			// A new member gets Types "SMS"; edit mode sends "UpDateSMS".
			if (M_ID.equals("")){
				params.addParameter("Types", "SMS");
			}else{
				params.addParameter("Types", "UpDateSMS");
			}

			params.addParameter("M_Tel", getTel);
			// The code generated on the device is sent along with the phone number.
			params.addParameter("M_Code", CodeStr);
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String getInfo) {
					Log.v("验证返回结果", getInfo);
					// 500 means the number is already registered. The phone field is cleared, the
					// button restored and the countdown stopped.
					if (getInfo.trim().equals("500")){
						M_Tels.setText("");
						but_vais.setBackgroundResource(R.drawable.sub_but);
						but_vais.setClickable(true);
						but_vais.setText("获取验证码");
						msg.box(Gl_Member_Register.this, "提示：手机号已被注册，请填写新手机号！");
						CloseTime();
					}else if (!getInfo.trim().equals("200")){
						msg.box(Gl_Member_Register.this, "验证码发送失败稍后在试！");
					}
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A network error behaves like a non-200 reply: a message, with the countdown
					// left running.
					msg.box(Gl_Member_Register.this, "验证码发送失败稍后在试！");
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
			});
		}
	}
}
