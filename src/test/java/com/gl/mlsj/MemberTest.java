/*
 * Tests the member screens against the seeded server and the login stored on the phone. Login
 * checks input locally, checks the credentials on the server, and stores exactly one user.
 * Registration and editing need an SMS code read from the server's smsLog, and a head picture
 * uploaded through the Gallery provider. Password change updates the server and then the local
 * copy. Refused input, a stale login, an already registered phone, a non-JSON server page and lost
 * network must each leave both stores unchanged.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.gl.mlsj.DialogActivity.Gl_Login_DialogActivity;
import com.gl.mlsj.service.Gl_Service;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;
import com.gl.mlsj.util.Gl_CodeUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mlsjserver.MlsjServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and edit own data, change password, and the rules they rest on. */
public class MemberTest extends JobTest {

	@Test
	public void loginAnswersMistakesThenMainScreenShowsDriver() {
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		Gl_Login_DialogActivity login = next(main, Gl_Login_DialogActivity.class);
		// The empty phone is caught on the phone itself, so the toast is there at once with no
		// waiting.
		login.findViewById(R.id.u_send).performClick();
		assertEquals("提示：对不起手机号不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.user_name, "13800000001");
		type(login, R.id.user_pwd, "000000");
		login.findViewById(R.id.u_send).performClick();
		// The wrong password is refused by the server, so the test waits, and nothing is stored
		// locally.
		waitForToast("提示：对不起手机号或密码有误！");
		assertNull(new User_DB().Query());

		type(login, R.id.user_pwd, "123456");
		login.findViewById(R.id.u_send).performClick();
		waitFor(login::isFinishing);
		assertEquals("1 13800000001 123456", user(new User_DB().Query()));
		// Login finishes with result code 1 and an info extra, which the main screen receives.
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("登录成功", shadowOf(login).getResultIntent().getStringExtra("info"));
		returnResult(main, login);
		waitForText(main, R.id.D_Name, "张师傅");
		assertEquals("500.00 粤A12345", text(main, R.id.M_Sum) + " " + text(main, R.id.cat_number));
	}

	@Test
	public void registerFromLoginDialogWithSmsCodeAndGalleryHead() throws Exception {
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		Gl_Login_DialogActivity login = next(main, Gl_Login_DialogActivity.class);
		// The register button finishes the login dialog, and the main screen then starts
		// registration from its result.
		login.findViewById(R.id.u_reg).performClick();
		returnResult(main, login);
		Gl_Member_Register reg = next(main, Gl_Member_Register.class);

		type(reg, R.id.M_Tel, "13700000099");
		type(reg, R.id.M_Tel_vai, smsCode(reg, "13700000099"));
		File picture = galleryHead(reg);
		String head = text(reg, R.id.Save_path);
		// The uploaded head's URL must serve exactly the bytes of the picked file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), new URL(head).openStream().readAllBytes());
		fill(reg, "pw9999", "刘师傅");
		reg.findViewById(R.id.but_send).performClick();
		waitFor(reg::isFinishing);

		user_info user = new User_DB().Query();
		Map<String, String> m = server.store.members.get(user.getUser_ID());
		// The user stored on the phone takes the id the server gave the new member.
		assertEquals(user(user), m.get("M_ID") + " 13700000099 pw9999");
		assertEquals(head + " 刘师傅 6222000000000099", m.get("M_Head") + " " + m.get("M_Name") + " " + m.get("M_CardNo"));
		returnResult(main, reg);
		// A member with no driver row is shown as not certified.
		waitForText(main, R.id.D_Name, "未认证");
	}

	@Test
	public void editOwnDataWithCameraHead() throws Exception {
		loginDriver();
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		main.findViewById(R.id.Info_MemberInfo).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Gl_Member_Register.class.getName(), open.getComponent().getClassName());
		// The main screen's intent is launched through a controller, unlike next(), so the screen
		// can be recreated later.
		ActivityController<Gl_Member_Register> edit = launch(Gl_Member_Register.class, open);
		Gl_Member_Register first = edit.get();
		// The button shows the edit label once the member's data has loaded.
		waitForText(first, R.id.but_send, "修改资料");
		assertEquals("13800000001 张师傅 6222000000000001",
				text(first, R.id.M_Tel) + " " + text(first, R.id.M_Name) + " " + text(first, R.id.M_CardNo));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// galleryHead is not used here, so the camera branch needs storage and the provider set up
		// explicitly.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// a picture that its provider gives no file path is not uploaded
		first.findViewById(R.id.M_Head).performClick();
		popup(R.id.popu_photo);
		Uri noPath = first.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// A picked row with no file path must not be uploaded.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(noPath));
		first.findViewById(R.id.M_Head).performClick();
		popup(R.id.popu_camara);
		IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes its photo into the file of the gallery row it was handed
		Cursor photo = first.getContentResolver().query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				null, null, null, null);
		photo.moveToFirst();
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getString(0)));
		// the screen is recreated while the camera is open
		Gl_Member_Register reg = edit.recreate().get();
		waitForText(reg, R.id.but_send, "修改资料");
		// The result reaches the recreated screen with null data, so it must upload the file named
		// before recreation.
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> text(reg, R.id.Save_path).startsWith(server.root() + "/Files/"));

		type(reg, R.id.M_Autograph, "礼貌服务");
		// Editing also needs a fresh SMS code for the member's own phone.
		type(reg, R.id.M_Tel_vai, smsCode(reg, "13800000001"));
		reg.findViewById(R.id.but_send).performClick();
		waitFor(reg::isFinishing);
		Map<String, String> me = server.store.members.get("1"); // changed, the rest kept
		assertEquals(text(reg, R.id.Save_path) + " 礼貌服务", me.get("M_Head") + " " + me.get("M_Autograph"));
		// Name, password and age keep their seeded values, and the member count stays 8, so the
		// edit added no member.
		assertEquals("张师傅 123456 38 8", me.get("M_Name") + " " + me.get("M_Pwd") + " " + me.get("M_Age")
				+ " " + server.store.members.size());

		// no network while the data loads
		offline(() -> {
			launch(Gl_Member_Register.class, new Intent().putExtra("M_ID", "1"));
			waitForToast("提示：网络中断加载失败！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void changePasswordAnswersMistakesThenStoresNewOne() {
		loginDriver();
		Gl_UpdatePwd pwd = launch(Gl_UpdatePwd.class, new Intent()).get();
		pwd.findViewById(R.id.but_updatepwd).performClick();
		// An empty new password is refused on the phone itself, without a call to the server.
		assertEquals("提示：请输入新密码", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.M_Pwd, "abc789");
		type(pwd, R.id.M_Pwd2, "abc788");
		pwd.findViewById(R.id.but_updatepwd).performClick();
		assertEquals("提示：两次输入的密码不一至！", ShadowToast.getTextOfLatestToast());

		type(pwd, R.id.M_Pwd2, "abc789");
		pwd.findViewById(R.id.but_updatepwd).performClick();
		waitFor(pwd::isFinishing);
		assertEquals("abc789", server.store.members.get("1").get("M_Pwd"));
		assertEquals("1 13800000001 abc789", user(new User_DB().Query()));
	}

	@Test
	public void passwordChangeAnswersBlankPasswordAndStaleLogin() {
		loginDriver();
		// A password of only spaces passes the local checks but is refused by the server, which
		// keeps the old password.
		assertEquals("提示：参数有误！", changePassword("  "));
		assertEquals("123456", server.store.members.get("1").get("M_Pwd"));

		server.store.members.get("1").put("M_Pwd", "elsewhere");
		// The server's password no longer matches the stored login, so the change is refused and
		// neither store changes.
		assertEquals("提示：数据配对失败！", changePassword("abc789"));
		assertEquals("elsewhere", server.store.members.get("1").get("M_Pwd"));
		assertEquals("1 13800000001 123456", user(new User_DB().Query()));
	}

	@Test
	public void registrationAnswersRegisteredPhone() throws Exception {
		Gl_Member_Register reg = launch(Gl_Member_Register.class, new Intent()).get();
		type(reg, R.id.M_Tel, "13800000002");
		reg.findViewById(R.id.but_vai).performClick();
		waitForToast("提示：手机号已被注册，请填写新手机号！");
		// The server refusing the registered phone also clears the phone field, and no SMS is
		// sent.
		assertEquals("", text(reg, R.id.M_Tel));
		assertTrue(server.store.smsLog.isEmpty());

		// a code got for a new phone, then a registered phone typed in
		type(reg, R.id.M_Tel, "13700000088");
		type(reg, R.id.M_Tel_vai, smsCode(reg, "13700000088"));
		// The code was sent to the new phone, so submitting with a registered phone is refused.
		type(reg, R.id.M_Tel, "13800000002");
		galleryHead(reg);
		fill(reg, "pw8888", "冒名");
		reg.findViewById(R.id.but_send).performClick();
		waitForToast("提示：参数有误！");
		assertFalse(reg.isFinishing());
		// Member 2 keeps its password and the member count stays 8.
		assertEquals("654321 8", server.store.members.get("2").get("M_Pwd") + " " + server.store.members.size());
		assertNull(new User_DB().Query());
	}

	@Test
	public void secondLoginKeepsOnlyTheNewUser() {
		login("13800000001", "123456");
		login("13800000002", "654321");
		List<user_info> users = new User_DB().QueryAll();
		// The second login replaces the first, so exactly one user is stored on the phone.
		assertEquals(1, users.size());
		assertEquals("2 13800000002 654321", user(users.get(0)));
	}

	@Test
	public void smsCodeHasTheAskedNumberOfDigits() {
		// Zero digits give the empty string; 1, 6 and 12 give exactly that many decimal digits.
		assertEquals("", Gl_CodeUtil.CodeNumber(0));
		for (int n : new int[] {1, 6, 12}) {
			assertTrue(Gl_CodeUtil.CodeNumber(n).matches("[0-9]{" + n + "}"));
		}
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String user(user_info u) {
		return u.getUser_ID() + " " + u.getUser_Name() + " " + u.getUser_Pwd();
	}

	private static void waitForToast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void login(String tel, String pwd) {
		// The login dialog is launched on its own, without the main screen or the service.
		Gl_Login_DialogActivity login = launch(Gl_Login_DialogActivity.class, new Intent()).get();
		type(login, R.id.user_name, tel);
		type(login, R.id.user_pwd, pwd);
		login.findViewById(R.id.u_send).performClick();
		waitFor(login::isFinishing);
	}

	/** Submits a new password twice on the change screen; the toast it closes with. */
	private static String changePassword(String s) {
		Gl_UpdatePwd pwd = launch(Gl_UpdatePwd.class, new Intent()).get();
		type(pwd, R.id.M_Pwd, s);
		type(pwd, R.id.M_Pwd2, s);
		pwd.findViewById(R.id.but_updatepwd).performClick();
		waitFor(pwd::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the SMS code; the one the server's SMS gateway sent. */
	private static String smsCode(Activity reg, String tel) {
		reg.findViewById(R.id.but_vai).performClick();
		// The store is reset before each test, so the first log line is this request's code.
		waitFor(() -> !server.store.smsLog.isEmpty());
		String line = server.store.smsLog.get(0);
		assertTrue(line, line.startsWith(tel + ": "));
		// Log lines read "tel: code", so the code starts at the phone's length plus two: index 13
		// for an 11-digit phone.
		return line.substring(tel.length() + 2);
	}

	private static void fill(Activity reg, String pwd, String name) {
		type(reg, R.id.M_Pwd, pwd);
		type(reg, R.id.M_Pwd2, pwd);
		type(reg, R.id.M_Name, name);
		type(reg, R.id.M_IDnumber, "440101199001010099");
		type(reg, R.id.M_BankAccount, "中国银行广州分行");
		type(reg, R.id.M_CardNo, "6222000000000099");
	}

	private static void popup(int button) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}

	/** A picture in the phone's gallery, picked through the head's popup; waits for its upload. */
	private static File galleryHead(Activity reg) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
		// Each call installs a new provider, so row ids start again at 1.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		Uri uri = reg.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		reg.findViewById(R.id.M_Head).performClick();
		popup(R.id.popu_photo);
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		// The head's gallery pick uses request code 1001.
		assertEquals(Intent.ACTION_PICK + " 1001", pick.intent.getAction() + " " + pick.requestCode);
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> text(reg, R.id.Save_path).startsWith(server.root() + "/Files/"));
		return file;
	}

	@Test
	public void loginAnswersServerPageThatIsNoUser() throws Exception {
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		Gl_Login_DialogActivity login = next(main, Gl_Login_DialogActivity.class);
		type(login, R.id.user_name, "13800000001");
		type(login, R.id.user_pwd, "123456");
		// The server's place is taken by one that answers every call with a plain page.
		int http = server.httpPort(), push = server.pushPort();
		server.stop();
		// A plain HTTP server takes the real server's loopback port, so the app's configured root
		// reaches it.
		com.sun.net.httpserver.HttpServer page = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), http), 0);
		page.createContext("/", x -> {
			// A length of 0 makes the HTTP server send the body chunked, with no length.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("<html>系统维护中</html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			x.close();
		});
		page.start();
		try {
			login.findViewById(R.id.u_send).performClick();
			waitForToast("提示：服务器忙稍后在试！");
			// The plain page is answered with the server-busy toast, the dialog stays open, and no
			// user is stored.
			assertFalse(login.isFinishing());
			assertNull(new User_DB().Query());
		} finally {
			page.stop(0);
			// server is static, so it is restarted on the same ports for the tests that follow.
			server = MlsjServer.start(http, push);
		}
	}
}
