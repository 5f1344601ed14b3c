/*
 * Lets a signed-in driver fill in and submit a vehicle registration form. On start it reads the
 * stored user, fetches that user's earlier submission from the server and fills the form with it,
 * or finishes at once when no user is stored. Tapping one of five image views records a gallery
 * and camera request-code pair and opens a chooser popup. The picked or captured picture returns
 * through onActivityResult, which hands its file path, the target view and that slot's path and
 * progress TextViews to Gl_Upload. SendData later reads those path views with the text fields,
 * checks them in a fixed order and posts them, and a "200" reply closes the screen with result
 * code 5.
 */
package com.gl.mlsj;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gl.mlsj.DialogActivity.CustomProgressDialog;
import com.gl.mlsj.DialogActivity.Gl_ShowPicActivity;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.Gl_Upload;
import com.gl.mlsj.util.msg;
import com.gl.mlsj.webService.webServiceURL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Gl_CarRegister extends Activity implements View.OnClickListener {
	/**
	 * Gallery request code for the image slot tapped last; it starts at 100, the driving licence
	 * slot, and onClick rewrites it before each popup is shown.
	 */
	private int img_index = 100;// 请求选择图片的索引
	/**
	 * Camera request code paired with img_index, 1001 by default; it is read only when the camera
	 * button is pressed, so it belongs to the slot tapped most recently.
	 */
	private int camera_index = 1001;// 请求拍摄图片的索引
	private TextView pro_numbers, pro_licensenumber, d_carimanumber;
	/**
	 * Shared by the image binds in BindData and by both upload paths, so all five slots show the
	 * same placeholder while loading and on failure.
	 */
	private ImageOptions options;
	private ImageButton titleback;
	private TextView titlename;
	/**
	 * Holds whichever progress dialog was created last; each request makes a new one, and its
	 * callbacks dismiss the one the field holds at that moment.
	 */
	private CustomProgressDialog dialog;
	// 绑定控件
	private ImageView d_drivingImg, d_license, d_carima, D_IDPositive,
			D_IDOpposite;
	/**
	 * Hold the server image paths, filled from the load reply and passed to Gl_Upload with each
	 * new picture; SendData checks and sends their text, so an empty one blocks submission.
	 */
	private TextView save_path1, save_license, save_carimg, D_IDPositive_Path,
			D_IDOpposite_Path;
	private EditText a_name;
	private EditText d_type;
	private EditText d_drivingNum, d_carnum, D_CarColor, D_CarName, D_SeatSum;
	/**
	 * a_id and d_type_id carry the ids that SendData posts, while a_name and d_type only show the
	 * matching names.
	 */
	private TextView show_pic1, show_pic2, show_pic3, a_id, d_type_id;
	
	private TextView D_IDPositiveNumber,D_IDOppositeNumber;

	// 扩展：
	private Button but_catinfo;
	private PopupWindow popuWindow;

	private View contentView;
	private Button btn_camera;
	private Button btn_photo;
	// 拍摄图片临时缓存区
	private File cameraFile;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on a fresh start; after recreation it is the file that was set just before the
		// camera was launched.
		cameraFile = savedInstanceState == null ? null : (File) savedInstanceState.getSerializable("cameraFile");
		setContentView(R.layout.gl__carregister);

		// Built before BindData, whose image binds use it; the upload drawable doubles as the
		// failure image, so an empty or unreachable path leaves a slot looking like an unfilled
		// upload button.
		options = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.ui_upload)
				.setFailureDrawableId(R.drawable.ui_upload).setUseMemCache(true)
				.setCircular(false).setIgnoreGif(true).build();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// init must run before BindData, because the reply callback writes straight into the views
		// that init looks up.
		init();
		BindData();
		initPopu();
	}

	// The camera may outlive this screen, which then comes back recreated: cameraFile goes with it.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	/**
	 * Inflates the chooser layout once; both of its buttons route back into onClick, which tells
	 * them apart by id.
	 */
	private void initPopu() {
		contentView = this.getLayoutInflater()
				.inflate(R.layout.gl_popu_camera, null);
		btn_camera = (Button) contentView.findViewById(R.id.popu_camara);
		btn_camera.setOnClickListener(this);
		btn_photo = (Button) contentView.findViewById(R.id.popu_photo);
		btn_photo.setOnClickListener(this);
	}

	// 显示选择拍照或相册的弹出窗口
	public void showPopuWindow() {
		// The window wraps the single contentView, so it is created on the first tap and reused;
		// later slot taps only show it again.
		if (popuWindow == null) {
			popuWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 使其聚集
			popuWindow.setFocusable(true);
			// 设置允许在外点击消失
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow.setAnimationStyle(R.style.popu_animation);
		}

		// Anchored to the submit button's window and pinned to the bottom edge at full width.
		popuWindow.showAtLocation(but_catinfo, Gravity.BOTTOM, 0, 0);
	}

	// 页面控件初始化
	private void init() {
		but_catinfo = (Button) findViewById(R.id.but_CatInfo);
		but_catinfo.setOnClickListener(this);
		// 返回
		titleback = (ImageButton) findViewById(R.id.title_back);
		titleback.setOnClickListener(this);
		// 标题
		titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText("司机信息认证");

		// a_id is filled only by the area picker result or the load reply, never typed.
		a_id = this.getTextView(R.id.A_ID);
		a_name = this.getEditText(R.id.A_Name);
		// Typing is turned off on the area field, and on the vehicle type field below; a tap opens
		// a picker whose result fills both the name and the id view.
		a_name.setKeyListener(null);
		a_name.setOnClickListener(this);

		d_type = this.getEditText(R.id.D_Type);
		d_type.setOnClickListener(this);
		d_type.setKeyListener(null);
		d_type_id = this.getTextView(R.id.D_Type_ID);

		// 驾照：
		d_drivingNum = this.getEditText(R.id.D_DrivingNum);
		show_pic1 = this.getTextView(R.id.Show_Pic1);
		show_pic1.setOnClickListener(this);

		save_path1 = this.getTextView(R.id.Save_Path1);
		save_path1.setOnClickListener(this);
		d_drivingImg = (ImageView) findViewById(R.id.D_DrivingImg);
		d_drivingImg.setOnClickListener(this);
		pro_numbers = this.getTextView(R.id.Pro_Numbers);

		// 行驶证
		d_carnum = this.getEditText(R.id.D_CarNum);
		D_CarColor = this.getEditText(R.id.D_CarColor);
		D_SeatSum = this.getEditText(R.id.D_SeatSum);
		D_CarName = this.getEditText(R.id.D_CarName);
		show_pic2 = this.getTextView(R.id.Show_Pic2);
		show_pic2.setOnClickListener(this);

		pro_licensenumber = this.getTextView(R.id.Pro_LicenseNumber);

		save_license = this.getTextView(R.id.Save_License);
		d_license = (ImageView) findViewById(R.id.D_License);
		d_license.setOnClickListener(this);

		// 拍照
		show_pic3 = this.getTextView(R.id.Show_Pic3);
		show_pic3.setOnClickListener(this);
		d_carimanumber = this.getTextView(R.id.D_CarImaNumber);

		save_carimg = this.getTextView(R.id.Save_CarImg);
		d_carima = (ImageView) findViewById(R.id.D_CarIma);
		d_carima.setOnClickListener(this);
		
		D_IDPositive = (ImageView) findViewById(R.id.D_IDPositive);
		D_IDPositive.setOnClickListener(this);
		
		D_IDOpposite = (ImageView) findViewById(R.id.D_IDOpposite);
		D_IDOpposite.setOnClickListener(this);

		D_IDPositiveNumber = this.getTextView(R.id.D_IDPositiveNumber);
		
		D_IDPositive_Path = this.getTextView(R.id.D_IDPositive_Path);
		
		D_IDOppositeNumber = this.getTextView(R.id.D_IDOppositeNumber);
		
		D_IDOpposite_Path = this.getTextView(R.id.D_IDOpposite_Path);
	}

	// 绑定数据
	private void BindData() {
		// 获取用户信息
		user_info info = GetData();
		// Without a stored user there is nothing to load or submit, so the else branch finishes
		// with result 5 and an empty info string, the same result the back key gives.
		if (info != null) {
			// 提示：正在加载中
			dialog = new CustomProgressDialog(this, "正在加载中…", R.anim.loading);
			dialog.show();
			RequestParams params = new RequestParams(webServiceURL.MLSJ_API);
			// 参数：
			params.addParameter("Types", "AppQueryUpdatedata");
			params.addParameter("M_ID", info.getUser_ID());
			params.addParameter("M_Tel", info.getUser_Name());
			params.addParameter("M_Pwd", info.getUser_Pwd());
			// Tim carries the current time in milliseconds as text; the submit request sends it
			// the same way.
			params.addParameter("Tim", System.currentTimeMillis() + "");
			// 发送数据
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String returnStr) {
					Log.v("读取数据", returnStr);
					dialog.dismiss();
					// A reply of "400" or blank text leaves the form empty. Any other reply must
					// parse as a JSON object; getString throws on the first missing key, and the
					// views filled before that key keep their new values while the rest stay
					// unchanged.
					if (!returnStr.trim().equals("400")
							&& !returnStr.trim().equals("")) {
						try {
							JSONObject json = new JSONObject(returnStr.trim());
							// 绑定控件資源
							x.image().bind(d_drivingImg,
									json.getString("D_DrivingImg"), options);
							save_path1.setText(json.getString("D_DrivingImg"));
							x.image().bind(d_license,
									json.getString("D_License"), options);
							save_license.setText(json.getString("D_License"));
							x.image().bind(d_carima,
									json.getString("D_CarIma"), options);
							save_carimg.setText(json.getString("D_CarIma"));
							
							//身份证正反面
							x.image().bind(D_IDPositive,json.getString("D_IDPositive"),options);
							D_IDPositive_Path.setText(json.getString("D_IDPositive"));
							
							x.image().bind(D_IDOpposite,json.getString("D_IDOpposite"),options);
							D_IDOpposite_Path.setText(json.getString("D_IDOpposite"));

							//区域id
							a_id.setText(json.getString("A_ID"));
							a_name.setText(json.getString("A_Name"));
							// 车辆类型ID
							d_type.setText(json.getString("D_TypeName"));
							// The type name is only shown; the id placed in d_type_id is what
							// SendData posts as D_Type.
							d_type_id.setText(json.getString("D_Type"));
							// 驾照
							d_drivingNum.setText(json.getString("D_DrivingNum"));
							// 行驶证
							d_carnum.setText(json.getString("D_CarNum"));
							D_CarColor.setText(json.getString("D_CarColor"));
							D_CarName.setText(json.getString("D_CarName"));
							D_SeatSum.setText(json.getString("D_SeatSum"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A transport failure ends loading with a message, and the form stays empty
					// for manual entry.
					dialog.dismiss();
					msg.box(Gl_CarRegister.this, "提示：网络中断加载失败！");
				}

				@Override
				public void onFinished() {
				}
			});
		} else {
			// 传值
			Intent resultInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("info", "");
			resultInt.putExtras(bundle);
			setResult(5, resultInt);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	// 获取用户数据
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private user_info GetData() {
		// Reads the stored login from the local database on every call; BindData and SendData both
		// call it, and a null result stops either of them.
		return new User_DB().Query();
	}

	// 事件：点击事件
	@SuppressLint({ "NewApi", "ShowToast" })
	@Override
	public void onClick(View v) {
		// Dispatches every click on this screen by view id, including the two buttons inside the
		// popup.
		int id = v.getId();
		if (id == R.id.title_back) {// 返回
			Close();
		} else if (id == R.id.A_Name) {// 区域
			// 打开区域选择
			Intent resultInt = new Intent(this, GL_AreaActivity.class);
			// Request code 1 is sent, but onActivityResult picks this reply by the picker's result
			// code 1, not by the request code.
			startActivityForResult(resultInt, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (id == R.id.D_Type) {// 车型
			Intent openCarType = new Intent(this, Gl_CarTypeDialog.class);
			// Likewise, the vehicle type reply is recognised by its result code 2.
			startActivityForResult(openCarType, 2);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (id == R.id.Show_Pic1) {// 查看驾照图片
			ShowPic(1);
		} else if (id == R.id.Show_Pic2) {// 查看行驶证图片
			return;
		} else if (id == R.id.Show_Pic3) {// 查看拍照图片
			ShowPic(3);
		} else if (id == R.id.D_DrivingImg) {// 上传驾驶证图片
			// Each image view sets a gallery index and a camera index as a pair. These values must
			// stay in step with the request code branches 100 to 104 and the camera branches
			// 1001 to 1005 in onActivityResult, or the image lands in the wrong view.
			img_index = 100;
			camera_index = 1001;
			showPopuWindow();
		} else if (id == R.id.D_License) {// 上传行驶证
			img_index = 101;
			camera_index = 1002;
			showPopuWindow();
		} else if (id == R.id.D_CarIma) {// 上传拍照
			img_index = 102;
			camera_index = 1003;
			showPopuWindow();
		} else if (id == R.id.but_CatInfo) {
			SendData();
		}else if(id==R.id.D_IDPositive){
			img_index = 103;
			camera_index = 1004;
			showPopuWindow();
		}else if(id==R.id.D_IDOpposite){
			img_index = 104;
			camera_index = 1005;
			showPopuWindow();
		}else if (id==R.id.popu_camara) {
			// The camera writes the picture to cameraFile through EXTRA_OUTPUT, so
			// onActivityResult reads the path from that field and never from the returned Intent;
			// the name is the current time in milliseconds, so a value of 1234 would give
			// 1234.jpg.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File fileDir=new File(Environment.getExternalStorageDirectory()+"/user_photos");
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				cameraFile=new File(fileDir.getAbsoluteFile()
						+"/"
						+System.currentTimeMillis()+".jpg");
				Uri uriCamera=Uri.fromFile(cameraFile);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);			
				// camera_index becomes the request code, which picks the camera branch and so the
				// view the picture goes to.
				startActivityForResult(getImageByCamera, camera_index);				
				popuWindow.dismiss();
			}else {
				// Without mounted storage no file is created, no camera starts and the popup stays
				// open.
				Toast.makeText(this, "提示：SD卡不存在!", Toast.LENGTH_SHORT).show();
			}
		}else if(id==R.id.popu_photo){
			// img_index is passed on as the type; onActivityResult expects it back as a request
			// code from 100 to 104.
			OpenPicFile(img_index);
			popuWindow.dismiss();
		}
	}

	// 资源返回，

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras;
		// Result codes are tested first: 1 and 2 come from the area and type pickers whatever the
		// request code. Gallery replies follow and need only non-null data, while camera replies
		// come after the RESULT_OK test, because a camera reply carries no data to test and only
		// its result code shows a cancel.
		if (resultCode == 1) {
			// 所属地区
			if (data != null) {
				extras = data.getExtras();
				// Both name and id must be non-empty, otherwise the previous selection stays.
				if (!extras.getString("City_Name").equals("")
						&& !extras.getString("City_ID").equals("")) {
					a_name.setText(extras.getString("City_Name"));
					a_id.setText(extras.getString("City_ID"));
				}
			}
		} else if (resultCode == 2) {
			// 车型
			if (data != null) {
				extras = data.getExtras();
				if (!extras.getString("Type_Name").equals("")
						&& !extras.getString("Type_ID").equals("")) {
					d_type.setText(extras.getString("Type_Name"));
					d_type_id.setText(extras.getString("Type_ID"));
				}
			}
		} else if (requestCode == 100) { // 驾驶证图片
			if (data != null) {
				// Every gallery upload uses type 3, a 500 by 350 size and an empty Path, the same
				// values UpdateImageCamera passes for camera pictures.
				UploadImages(data, d_drivingImg, save_path1, pro_numbers, 3,
						500, 350, "");
			}
		} else if (requestCode == 101) {// 行驶证图片
			if (data != null) {
				UploadImages(data, d_license, save_license, pro_licensenumber,
						3, 500, 350, "");
			}
		} else if (requestCode == 102) {// 拍照图片
			if (data != null) {
				UploadImages(data, d_carima, save_carimg, d_carimanumber, 3,
						500, 350, "");
			}
		}else if (requestCode == 103) {// 身份证正面图片
			if (data != null) {
				UploadImages(data, D_IDPositive, D_IDPositive_Path, D_IDPositiveNumber, 3,
						500, 350, "");
			}
		}else if (requestCode == 104) {// 身份证反面图片
			if (data != null) {
				UploadImages(data, D_IDOpposite, D_IDOpposite_Path, D_IDOppositeNumber, 3,
						500, 350, "");
			}
		}
		else if (resultCode != RESULT_OK) {// 取消拍照：没有照片可上传
		}
		else if (requestCode == 1001) {
			// cameraFile is the file set when the camera was launched, restored by onCreate if the
			// screen was recreated meanwhile.
			String path = cameraFile.getPath();
			if (!path.equals("")) {
				UpdateImageCamera(d_drivingImg, path, save_path1, pro_numbers);
			}
		} else if (requestCode == 1002) {
			String path = cameraFile.getPath();
			if (!path.equals("")) {
				UpdateImageCamera(d_license, path, save_license,
						pro_licensenumber);
			}
		} else if (requestCode == 1003) {
			String path = cameraFile.getPath();
			if (!path.equals("")) {
				UpdateImageCamera(d_carima, path, save_carimg, d_carimanumber);
			}
		}else if (requestCode == 1004) {
			String path = cameraFile.getPath();
			if (!path.equals("")) {
				UpdateImageCamera(D_IDPositive, path, D_IDPositive_Path, D_IDPositiveNumber);
			}
		}else if (requestCode == 1005) {
			String path = cameraFile.getPath();
			if (!path.equals("")) {
				UpdateImageCamera(D_IDOpposite, path, D_IDOpposite_Path, D_IDOppositeNumber);
			}
		}
	}

	// 提交数据到服务器
	private void SendData() {
		// Reads every field, then checks them in this order and stops at the first empty one with
		// its message: area, type, plate, colour, car name, seats, licence number, both ID images,
		// then the three other images. For example, with area and type chosen but no plate, only
		// the plate prompt appears.
		user_info info = GetData();
		if (info != null) {
			String get_A_ID = a_id.getText().toString().trim();
			String get_D_Type = d_type_id.getText().toString().trim();
			String get_D_CarNum = d_carnum.getText().toString().trim();
			String get_D_DrivingNum = d_drivingNum.getText().toString().trim();
			String get_D_DrivingImg = save_path1.getText().toString().trim();
			String get_D_License = save_license.getText().toString().trim();
			String get_D_CarIma = save_carimg.getText().toString().trim();
			
			
			String get_D_IDPositive =	D_IDPositive_Path.getText().toString().trim();
			String get_D_IDOpposite =	D_IDOpposite_Path.getText().toString().trim();
			
			String get_D_CarColor = D_CarColor.getText().toString().trim();
			String get_D_CarName = D_CarName.getText().toString().trim();
			String get_D_SeatSum = D_SeatSum.getText().toString().trim();

			// 判断
			if (TextUtils.isEmpty(a_id.getText())) {
				msg.box(this, "提示：请选择所属地区");
				a_id.setFocusable(true);
				return;
			} else if (TextUtils.isEmpty(d_type_id.getText())) {
				msg.box(this, "提示：请选择车辆类型！");
				return;
			} else if (TextUtils.isEmpty(d_carnum.getText())) {
				msg.box(this, "提示：请输入车牌号！");
				return;
			} else if (TextUtils.isEmpty(D_CarColor.getText())) {
				msg.box(this, "提示：请输入车身颜色！");
				return;
			} else if (TextUtils.isEmpty(D_CarName.getText())) {
				msg.box(this, "提示：请输入车品名称！");
				return;
			} else if (TextUtils.isEmpty(D_SeatSum.getText())) {
				msg.box(this, "提示：请输入座位数量！");
				return;
			} else if (TextUtils.isEmpty(d_drivingNum.getText())) {
				msg.box(this, "提示：请输入驾驶证号！");
				return;
			} else if(TextUtils.isEmpty(D_IDPositive_Path.getText())){
				msg.box(this, "提示：请上传身份证正面图片！");
				return;
			} else if(TextUtils.isEmpty(D_IDOpposite_Path.getText())){
				msg.box(this, "提示：请上传身份证反面图片！");
				return;
			}
			
			else if (TextUtils.isEmpty(save_path1.getText())) {
				msg.box(this, "提示：请上传驾驶证图片！");
				return;
			} else if (TextUtils.isEmpty(save_license.getText())) {
				msg.box(this, "提示：请上传行驶证图片！");
				return;
			} else if (TextUtils.isEmpty(save_carimg.getText())) {
				msg.box(this, "提示：请上传车人合影图片！");
				return;
			}

			// 发布数据给服务器：

			else {
				// 提示正在提交信息
				dialog = new CustomProgressDialog(this, "提交数据中...",
						R.anim.loading);
				dialog.show();
				// 创建请求参数对象
				RequestParams params = new RequestParams(
						webServiceURL.MLSJ_API);
				// 添加信息
				params.addParameter("Types", "AddDriver");
				params.addParameter("M_ID", info.getUser_ID());
				params.addParameter("M_Tel", info.getUser_Name());
				params.addParameter("M_Pwd", info.getUser_Pwd());

				params.addParameter("A_ID", get_A_ID);
				params.addParameter("D_DrivingNum", get_D_DrivingNum);// 驾驶证
				params.addParameter("D_DrivingImg", get_D_DrivingImg);// 驾驶证图片
				params.addParameter("D_CarIma", get_D_CarIma);// 拍照图片

				params.addParameter("D_CarNum", get_D_CarNum);// 车牌号
				params.addParameter("D_Type", get_D_Type);// 车型ID
				params.addParameter("D_License", get_D_License);// 行驶证图片路径

				params.addParameter("Tim", System.currentTimeMillis() + "");

				// 身份证
				params.addParameter("D_IDPositive", get_D_IDPositive);
				params.addParameter("D_IDOpposite", get_D_IDOpposite);
				
				params.addParameter("D_CarColor", get_D_CarColor);
				params.addParameter("D_SeatSum", get_D_SeatSum);
				params.addParameter("D_CarName", get_D_CarName);
				
				x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dialog.dismiss();
						msg.box(Gl_CarRegister.this, "提示：网络中断注册失败！");
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String ErrInfo) {
						Log.w("修改信息", ErrInfo);
						dialog.dismiss();
						// Replies are compared after trimming: 200 closes the screen through
						// Close, 300, 400 and 500 each show a message, and any other text only
						// dismisses the dialog and leaves the form as it was.
						if (ErrInfo.trim().equals("200")) {
							// 成功：
							Close();
						} else if (ErrInfo.trim().equals("300")) {
							msg.box(Gl_CarRegister.this, "提示：网络中断注册失败！");
						} else if (ErrInfo.trim().equals("400")) {
							msg.box(Gl_CarRegister.this, "提示：登录失败");
						} else if (ErrInfo.trim().equals("500")) {
							msg.box(Gl_CarRegister.this, "提示：参数有误");
						}
					}
				});
			}
		}
	}

	// 上传图片
	private void UpdateImageCamera(ImageView Img, String path, TextView savepath,
			TextView ProNumber) {
		// Camera pictures go straight from the local file to Gl_Upload, with the same type 3, 500
		// by 350 and empty path as gallery picks.
		Gl_Upload load = new Gl_Upload();
		load.UploadImage(Gl_CarRegister.this, path, Img, savepath, ProNumber,
				this.options, 3, 500, 350, "");
	}

	// 图片上传
	private void UploadImages(Intent data, ImageView img, TextView savepath,
			TextView pro, int imageType, int imageWidth, int imageHeight,
			String Path) {
		// Turns the picked content Uri into a file path through the DATA column, and Gl_Upload
		// uploads that file.
		Uri originalUri = data.getData();// 获得图片的uri
		ContentResolver resolver = this.getContentResolver();
		try {
			MediaStore.Images.Media.getBitmap(resolver, originalUri);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 获取文件路径
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle; a null cursor ends the method
		// with no upload.
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		if (cursor == null) {
			return;
		}
		// 获取图片路径所在列的索引
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String picPath = cursor.getString(column_index) == null ? "" : cursor.getString(column_index).trim();
		// An empty path, or none (no cursor or no file behind the picture, as from a cloud
		// provider), skips the upload, and the view keeps its previous image.
		if (!picPath.equals("")) {
			// 上传图片
			Gl_Upload load = new Gl_Upload();
			load.UploadImage(Gl_CarRegister.this, picPath, img, savepath,
					pro, this.options, imageType, imageWidth, imageHeight, Path);
		}
	}

	// 关闭activity
	private void Close() {
		// 传值：
		Intent resultInt = new Intent();
		// Close is the success exit; it differs from the back key and the no-user exit only by
		// carrying "返回刷新" as info instead of an empty string.
		Bundle bundle = new Bundle();
		bundle.putString("info", "返回刷新");
		resultInt.putExtras(bundle);
		setResult(5, resultInt);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result 5 and empty info and consumes the event; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultInt = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("info", "");
			resultInt.putExtras(bundle);
			setResult(5, resultInt);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 选择本地图片
	private void OpenPicFile(int type) {
		// A new Gl_Upload is made for each pick; type is the gallery request code taken from
		// img_index.
		Gl_Upload loads = new Gl_Upload();
		loads.OpenImage(this, type);
	}

	// 查看大图
	private void ShowPic(int type) {
		// Opens the viewer with the slot number under "pic"; onClick sends only 1 and 3.
		Intent showpic = new Intent(this, Gl_ShowPicActivity.class);
		Bundle bul = new Bundle();
		bul.putInt("pic", type);
		showpic.putExtras(bul);
		startActivity(showpic);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	// 根据控件ID获取TextView控件
	private TextView getTextView(int viewId) {
		// The cast throws ClassCastException if the id names a view of another type; init uses
		// these helpers for most of its text and edit fields.
		return (TextView) findViewById(viewId);
	}

	// 根据控件ID获取EditText控件
	private EditText getEditText(int viewId) {
		return (EditText) findViewById(viewId);
	}

}
