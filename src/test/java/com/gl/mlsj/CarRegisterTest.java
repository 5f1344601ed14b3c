/*
 * Runs the driver certification form end to end under Robolectric. The main screen opens the form,
 * and the area and car-type lists hand their picks back through returnResult. Five pictures come
 * back from the Gallery provider or a simulated camera and are uploaded to the local server, whose
 * paths fill hidden fields on the form. The submit then writes a driver row that the main screen
 * reloads. Other tests check that cancels, bad input, a stale password, a screen recreation and
 * lost network are each answered without changing the server's store.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gl.mlsj.DialogActivity.Gl_ShowPicActivity;
import com.gl.mlsj.service.Gl_Service;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Driver and car certification from the main screen: area, car type, five pictures, submit. */
public class CarRegisterTest extends JobTest {
	/**
	 * Kept per test so the camera helpers can turn the Uri the app names in EXTRA_OUTPUT back into
	 * a file path through Gallery.path.
	 */
	private Gallery gallery;

	/** The phone: its MediaStore with the gallery's pictures, and mounted storage for the camera. */
	@Before
	public void phone() {
		// Registering under MediaStore.AUTHORITY sends the app's ContentResolver calls for images
		// to this provider, so picked Uris resolve to real files.
		gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Robolectric resets shadow state between tests, so the mounted storage state is set again
		// before each one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Member 2 has a login stored on the phone but no driver row on the server, so the main screen
	 * first asks for the car papers and the submit creates that row.
	 */
	@Test
	public void newDriverCertifiesWithAreaTypeAndFivePictures() throws Exception {
		user_info member = new user_info();
		member.setUser_ID("2");
		member.setUser_Name("13800000002");
		member.setUser_Pwd("654321");
		new User_DB().Add(member);
		// The main screen binds the service as it starts, so the binder has to be registered
		// before launch.
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		waitForText(main, R.id.Cat_Info, "请补充车辆证件信息！");
		main.findViewById(R.id.Info_CatInfo).performClick();
		Gl_CarRegister form = next(main, Gl_CarRegister.class);

		form.findViewById(R.id.A_Name).performClick();
		GL_AreaActivity area = next(form, GL_AreaActivity.class);
		// Index 1 of the three areas is the second one; the server later stores its id as "2", and
		// the car type picked at index 1 is also stored as "2".
		pick(area, "广州 深圳 佛山", 1);
		returnResult(form, area);
		assertEquals("深圳", text(form, R.id.A_Name));
		form.findViewById(R.id.D_Type).performClick();
		Gl_CarTypeDialog type = next(form, Gl_CarTypeDialog.class);
		pick(type, "经济型 舒适型 商务型", 1);
		returnResult(form, type);
		assertEquals("舒适型", text(form, R.id.D_Type));
		type(form, R.id.D_CarNum, "粤B67890");
		type(form, R.id.D_CarColor, "黑色");
		type(form, R.id.D_CarName, "丰田卡罗拉");
		type(form, R.id.D_SeatSum, "5");
		type(form, R.id.D_DrivingNum, "440101199401010022");

		// The request codes asserted for the five slots fit 100 plus the slot index for the
		// gallery and 1001 plus it for the camera. For example, the third slot (index 2) gives 102
		// and the fifth (index 4) gives 1005.
		fromGallery(form, R.id.D_DrivingImg, 100);
		fromCamera(form, R.id.D_License, 1002);
		fromGallery(form, R.id.D_CarIma, 102);
		fromGallery(form, R.id.D_IDPositive, 103);
		fromCamera(form, R.id.D_IDOpposite, 1005);
		// These are the five path fields, in the same slot order as above; each one gets the
		// uploaded file's server URL.
		int[] paths = {R.id.Save_Path1, R.id.Save_License, R.id.Save_CarImg, R.id.D_IDPositive_Path, R.id.D_IDOpposite_Path};
		for (int path : paths) {
			// Uploads finish asynchronously, so each field is polled until it holds a URL under
			// the server's Files directory.
			waitFor(() -> text(form, path).startsWith(server.root() + "/Files/"));
		}

		form.findViewById(R.id.but_CatInfo).performClick();
		waitFor(form::isFinishing);
		// A successful submit finishes the form with result code 5, which the main screen receives
		// at the end of this test.
		assertEquals(5, shadowOf(form).getResultCode());
		Map<String, String> d = server.store.drivers.get("2");
		// A new registration is stored with D_State "0", and the main screen shows that state as
		// under review.
		assertEquals("0", d.get("D_State"));
		// Joining the four fields into one string makes a failed assertion show all of them at
		// once.
		assertEquals("2|2|粤B67890|5", d.get("A_ID") + "|" + d.get("D_Type") + "|" + d.get("D_CarNum") + "|" + d.get("D_SeatSum"));
		assertEquals(text(form, R.id.Save_License), d.get("D_License"));
		// The finished form's result makes the main screen load its data again, which is how the
		// new state reaches Cat_Info.
		returnResult(main, form);
		waitForText(main, R.id.Cat_Info, "审核中");
	}

	@Test
	public void mistakesAndRefusalsAreAnsweredAndNothingIsStored() throws IOException {
		loginDriver();
		for (String k : new String[] {"D_DrivingImg", "D_License", "D_CarIma", "D_IDPositive", "D_IDOpposite"}) {
			// Giving driver 1 a URL for every picture makes the form fill all five path fields
			// when it loads.
			server.store.drivers.get("1").put(k, server.root() + "/Files/" + k + ".png");
		}
		ActivityController<Gl_CarRegister> controller = launch(Gl_CarRegister.class, new Intent().putExtra("M_ID", "1"));
		Gl_CarRegister form = controller.get();
		// The last path field is filled last, so waiting on it means the load has finished.
		waitForText(form, R.id.D_IDOpposite_Path, server.root() + "/Files/D_IDOpposite.png");
		assertEquals("广州 经济型", text(form, R.id.A_Name) + " " + text(form, R.id.D_Type));

		// The area picker and the gallery, each left with the back key.
		form.findViewById(R.id.A_Name).performClick();
		// A cancelled result with null data must leave the area unchanged; the seed values are
		// checked again further down.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		form.findViewById(R.id.D_DrivingImg).performClick();
		popup(R.id.popu_photo).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		form.findViewById(R.id.D_DrivingImg).performClick();
		popup(R.id.popu_camara).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A picture that its provider gives no file path.
		form.findViewById(R.id.D_DrivingImg).performClick();
		popup(R.id.popu_photo).performClick();
		// The row is inserted with no DATA value, so a query gives a null path, and the form must
		// not replace the picture already shown (checked below).
		Uri noPath = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(noPath));

		type(form, R.id.D_CarNum, "");
		submit(form, "提示：请输入车牌号！");
		type(form, R.id.D_CarNum, "粤A54321");
		// A seat count of only a space passes the empty-plate check but is answered with the
		// parameter error.
		type(form, R.id.D_SeatSum, " ");
		submit(form, "提示：参数有误");
		type(form, R.id.D_SeatSum, "5");
		// After this change the password stored on the phone no longer matches, so the submit's
		// login check fails.
		server.store.members.get("1").put("M_Pwd", "999999");
		submit(form, "提示：登录失败");
		// After the refusal the form stays open and its progress dialog is closed.
		assertFalse(form.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals(server.root() + "/Files/D_DrivingImg.png", text(form, R.id.Save_Path1));
		// The driver row still holds the seeded plate and state "1", so none of the refused
		// submits were stored.
		assertEquals("粤A12345 1", server.store.drivers.get("1").get("D_CarNum") + " " + server.store.drivers.get("1").get("D_State"));

		// A photo taken while the screen was recreated, then no network for the submit and for the load.
		server.store.members.get("1").put("M_Pwd", "123456");
		form.findViewById(R.id.D_CarIma).performClick();
		popup(R.id.popu_camara).performClick();
		// The camera intent is captured before recreation, because the result is delivered to the
		// new instance with null data. That instance must still know the output Uri.
		IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		Gl_CarRegister again = controller.recreate().get();
		waitForText(again, R.id.D_CarNum, "粤A12345");
		try (OutputStream file = new FileOutputStream(gallery.path(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
			picture(file);
		}
		shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// An upload made from a camera file gets a name starting with "up" under Files.
		waitFor(() -> text(again, R.id.Save_CarImg).startsWith(server.root() + "/Files/up"));
		// With the server stopped, both the submit and a fresh load end in a network toast with
		// the dialog dismissed.
		offline(() -> {
			submit(again, "提示：网络中断注册失败！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			launch(Gl_CarRegister.class, new Intent().putExtra("M_ID", "1"));
			waitFor(() -> "提示：网络中断加载失败！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void samplePictureShowsTheDrivingLicence() {
		loginDriver();
		Gl_CarRegister form = launch(Gl_CarRegister.class, new Intent().putExtra("M_ID", "1")).get();
		form.findViewById(R.id.Show_Pic1).performClick();
		Gl_ShowPicActivity sample = next(form, Gl_ShowPicActivity.class);
		// The sample screen shows only the driving licence image: pic1 is visible and pic3 is
		// gone.
		assertEquals(View.VISIBLE, sample.findViewById(R.id.pic1).getVisibility());
		assertEquals(View.GONE, sample.findViewById(R.id.pic3).getVisibility());
	}

	/**
	 * Waits for the list's adapter, which arrives asynchronously, and checks every item's toString
	 * joined by single spaces. It then clicks the given position with a null view.
	 */
	private static void pick(Activity list, String shown, int position) {
		ListView view = list.findViewById(R.id.list_view);
		waitFor(() -> view.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : " ").append(view.getAdapter().getItem(i));
		}
		assertEquals(shown, names.toString());
		view.performItemClick(null, position, position);
	}

	/**
	 * Sets the text directly, with no key events, which is enough for the form to read the value
	 * on submit.
	 */
	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static void submit(Activity form, String answer) {
		form.findViewById(R.id.but_CatInfo).performClick();
		waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The photo and camera buttons live in the latest PopupWindow that the application tracks, not
	 * in the form's own view tree.
	 */
	private static View popup(int button) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	/** The host's gallery: a picture file and its MediaStore row, handed back to the picker's request. */
	private static void fromGallery(Activity form, int image, int request) throws IOException {
		form.findViewById(image).performClick();
		popup(R.id.popu_photo).performClick();
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		// Action and request code are joined into one string so a mismatch shows both.
		assertEquals(Intent.ACTION_PICK + " " + request, pick.intent.getAction() + " " + pick.requestCode);
		ContentValues row = new ContentValues();
		// A 4x4 PNG in a temp file gives the row a readable path for the app to upload.
		File file = File.createTempFile("gallery", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture(out);
		}
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		Uri uri = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The Uri returned by insert ends in the new 1-based row id, and the app queries it for
		// the DATA path.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The host's camera: the picture written to the file the app named (Android made it a MediaStore row). */
	private void fromCamera(Activity form, int image, int request) throws IOException {
		form.findViewById(image).performClick();
		popup(R.id.popu_camara).performClick();
		// The camera intent is expected to carry an EXTRA_OUTPUT Uri pointing to a Gallery row.
		IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " " + request, shot.intent.getAction() + " " + shot.requestCode);
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream file = new FileOutputStream(gallery.path(out))) {
			picture(file);
		}
		// Like a real camera that was given EXTRA_OUTPUT, the result has no data; the app reads
		// the file it named.
		shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
	}

	private static void picture(OutputStream out) {
		// PNG ignores the quality value, so 100 has no effect on the output.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
	}
}
