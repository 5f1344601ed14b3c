/*
 * Drives order grabbing, the trip to the passenger, the dispatch tool dialog and the passenger
 * code scan under Robolectric against JobTest's fake server. Screens are chained by taking the
 * activity one screen started and launching it with next, and a finished screen's result goes back
 * with returnResult. Checks cover the shown texts, result codes and extras, and the orders in
 * server.store. A raw socket on the server's push port acts as the passenger's app where a test
 * needs one. The list and touch helpers here are static and are used by TripTest as well.
 */
package com.gl.mlsj;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gl.mlsj.DialogActivity.Gl_PowerToolDialog;
import com.gl.mlsj.mapnav.Gl_GOTO_NaviActivity;
import com.gl.mlsj.mapnav.Gl_MapNaviActivity;
import com.gl.mlsj.qr.MipcaActivityCapture;
import com.gl.mlsj.service.Gl_Service;
import com.gl.mlsj.service.MlcxService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;


import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Grab orders, go to the passenger, dispatch tools, scan the passenger's code. */
public class OrderTest extends JobTest {

	@Test
	public void grabbedOrderGoesToDriverAndNavigatesToPassenger() throws Exception {
		Driv_MainActivity main = mainScreen();
		try (Socket passenger = new Socket("127.0.0.1", server.pushPort())) {
			// The passenger registers his number with the same framed start line the app's link
			// sends.
			passenger.getOutputStream().write("{start}13900000015{end}\r\n".getBytes(UTF_8));
			main.findViewById(R.id.Button_Send).performClick();
			Gl_GrabaSingle_Activity grab = next(main, Gl_GrabaSingle_Activity.class);
			PullToRefreshListView list = (PullToRefreshListView) grab.findViewById(R.id.get_orglist);
			// The first page holds the five newest orders, highest id first.
			waitFor(() -> ids(list).equals("1007 1006 1005 1004 1003"));
			assertTrue(texts(row(list, 0)).contains("广州南站 广州火车站 全程19.80公里 大约38分钟 金额47.50元"));

			pullUp(list);
			waitFor(() -> ids(list).equals("1007 1006 1005 1004 1003 1002 1001"));

			// Grabbing order 1007 makes the server give it M_ID2 "1" and T_State "1".
			row(list, 0).findViewById(R.id.send_orders).performClick();
			waitFor(grab::isFinishing);
			assertEquals("1", order("1007").get("M_ID2"));
			assertEquals("1", order("1007").get("T_State"));
			// The grab screen finishes with code 102 and the passenger's Tel and order T_ID as
			// extras.
			assertEquals(102, shadowOf(grab).getResultCode());
			assertEquals("13900000015", shadowOf(grab).getResultIntent().getStringExtra("Tel"));
			assertEquals("1007", shadowOf(grab).getResultIntent().getStringExtra("T_ID"));
			returnResult(main, grab);

			passenger.setSoTimeout(5000);
			// Once the main screen handles the result it pushes "1000" to the passenger; the 5 s
			// timeout keeps a missing line from hanging the test.
			assertEquals("1000", new BufferedReader(new InputStreamReader(passenger.getInputStream(), UTF_8)).readLine());
		}
		// The main screen starts navigation only after it handles the result, so the start is
		// polled for.
		Gl_GOTO_NaviActivity navi = nextWhenStarted(main, Gl_GOTO_NaviActivity.class);
		assertEquals("乘客位置：广州南站", text(navi, R.id.goto_place));
		assertEquals("13900000015", text(navi, R.id.goto_tel));
	}

	@Test
	public void freerideAndCharteredListsShowOnlyTheirOrders() {
		Driv_MainActivity main = mainScreen();
		main.findViewById(R.id.M_Freeride).performClick();
		PullToRefreshListView freeride = (PullToRefreshListView) next(main, Gl_GrabaSingle_Activity.class)
				.findViewById(R.id.get_orglist);
		// The free-ride list holds only 1009 and 1008, and its rows show the passenger count and
		// booking time.
		waitFor(() -> ids(freeride).equals("1009 1008"));
		assertEquals(View.VISIBLE, row(freeride, 0).findViewById(R.id.ut_lcinfo).getVisibility());
		assertTrue(texts(row(freeride, 0)).contains("乘客3人 预约时间2024-05-06 15:00:00"));

		main.findViewById(R.id.M_Chartered).performClick();
		PullToRefreshListView chartered = (PullToRefreshListView) next(main, Gl_GrabaSingle_Activity.class)
				.findViewById(R.id.get_orglist);
		// The chartered list holds only 1011 and 1010.
		waitFor(() -> ids(chartered).equals("1011 1010"));
	}

	@Test
	public void orderTakenMeanwhileIsReportedAndDroppedFromList() {
		loginDriver();
		Intent intent = new Intent().putExtra("CarType", 0);
		// CarType 0 opens the list whose first page starts at 1007.
		Gl_GrabaSingle_Activity grab = launch(Gl_GrabaSingle_Activity.class, intent).get();
		PullToRefreshListView list = (PullToRefreshListView) grab.findViewById(R.id.get_orglist);
		waitFor(() -> ids(list).startsWith("1007 "));
		offline(() -> { // the next page fails to load: the list stops refreshing
			pullUp(list);
			assertTrue(list.isRefreshing());
			waitFor(() -> !list.isRefreshing());
		});
		// The order is taken in the store after the list loaded, so the screen still offers it.
		order("1007").put("M_ID2", "2");
		order("1007").put("T_State", "1");

		row(list, 0).findViewById(R.id.send_orders).performClick();
		waitFor(() -> "提示：派单已被别的师傅抢走啦！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the list reloads without 1007: five rows, 1006 to 1002.
		waitFor(() -> ids(list).equals("1006 1005 1004 1003 1002"));
		assertFalse(grab.isFinishing());
		assertEquals("2", order("1007").get("M_ID2"));
	}

	@Test
	public void toolsGoToPassengerShowsRouteAndDialsPassenger() {
		Driv_MainActivity main = dispatchShown();
		Gl_PowerToolDialog tools = tools(main);
		tools.findViewById(R.id.c_4).performClick();
		// Going to the passenger finishes the dialog with code 101.
		assertEquals(101, shadowOf(tools).getResultCode());
		returnResult(main, tools);

		Gl_GOTO_NaviActivity navi = nextWhenStarted(main, Gl_GOTO_NaviActivity.class);
		assertEquals("乘客位置：北京路步行街", text(navi, R.id.goto_place));
		assertEquals("13900000011", text(navi, R.id.goto_tel));
		// Route info arrives asynchronously, so the prefix is awaited before the exact text is
		// compared.
		waitFor(() -> text(navi, R.id.goto_info).startsWith("剩余"));
		assertEquals("剩余655米，约1分钟", text(navi, R.id.goto_info));

		navi.findViewById(R.id.goto_call).performClick();
		Intent dial = shadowOf(navi).getNextStartedActivity();
		// The call button opens the dialer with the number instead of placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
	}

	@Test
	public void toolsCallPassengerDialsHisPhone() {
		Driv_MainActivity main = dispatchShown();
		Gl_PowerToolDialog tools = tools(main);
		tools.findViewById(R.id.c_2).performClick();
		returnResult(main, tools);

		// The dial starts only after the main screen handles the dialog's result.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000011", dial.getDataString());
	}

	@Test
	public void scannedPassengerCodePutsHimOnBoardAndStartsTrip() throws Exception {
		Driv_MainActivity main = dispatchShown();
		Gl_PowerToolDialog tools = tools(main);
		tools.findViewById(R.id.c_3).performClick();
		returnResult(main, tools);

		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The scanner is started for a result with request code 13.
		assertEquals(13, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registering back-facing camera 0 lets the capture screen find and open a camera.
		ShadowCamera.addCameraInfo(0, back);
		MipcaActivityCapture capture = next(main, MipcaActivityCapture.class);
		Camera camera = ReflectionHelpers.getField(capture, "camera"); // the camera the screen opened
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One preview frame at the camera's own preview size carries the QR code of "11", so the
		// decoder gets a frame of the size it expects.
		shadowOf(camera).invokePreviewCallback(qrFrame("11", size.width, size.height));
		// A decoded code finishes the capture screen with code 3.
		assertEquals(3, shadowOf(capture).getResultCode());
		// MlcxService is hosted before the scan result goes back, so it is in place when the main
		// screen reacts.
		hostService(MlcxService.class);
		returnResult(main, capture);

		Gl_MapNaviActivity trip = nextWhenStarted(main, Gl_MapNaviActivity.class);
		// Boarding moves order 1012 to T_State "2", and the trip screen shows its route, phone and
		// id.
		assertEquals("2", order("1012").get("T_State"));
		assertEquals("北京路步行街", text(trip, R.id.Gl_Start));
		assertEquals("珠江新城", text(trip, R.id.Gl_End));
		assertEquals("13900000011", text(trip, R.id.Gl_Save_Tel));
		assertEquals("1012", text(trip, R.id.Gl_TID));
	}

	// ---- shared with TripTest ----

	/** The main screen of the logged-in driver, online; it is Driv_MainActivity.MainContext. */
	static Driv_MainActivity mainScreen() {
		loginDriver();
		// Gl_Service is hosted before the launch so it is in place when the screen comes up.
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		// 收车 is the layout's own text: the online answer shows in the dispatch button's colour.
		waitFor(() -> shadowOf(main.findViewById(R.id.Button_Send).getBackground()).getCreatedFromResId() == R.drawable.but_1);
		return main;
	}

	/** Waits until the screen asks for the next one, then starts it. */
	static <T extends Activity> T nextWhenStarted(Activity from, Class<T> cls) {
		// peek leaves the intent queued, so next can still take it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** The list's own rows, without the pull-to-refresh header and footer. */
	static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// Unlike MoneyTest's copy, this casts without checking, so the adapter must be wrapped;
		// null means no adapter yet.
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	static View row(PullToRefreshListView list, int i) {
		// Each call asks the adapter for a new view rather than the one on screen; a click on it
		// works only through listeners the adapter sets in getView.
		return rows(list).getView(i, null, list.getRefreshableView());
	}

	/** Scrolls to the end of the list, then drags it up past its footer and lets go, as a finger does. */
	static void pullUp(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// The count includes header and footer; selecting the second-to-last position and waiting
		// until the last one is visible puts the footer on screen.
		lv.setSelection(lv.getCount() - 2);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// For an 800 px list the finger goes down at y 790, moves to 760, 750 and 390, and lifts
		// at 390, 20 ms apart, at mid width.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] dy = {0, -30, -40, -400, -400};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + dy[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The texts of one view of every row, space-separated. */
	static String column(PullToRefreshListView list, int view) {
		ListAdapter a = rows(list);
		StringBuilder sb = new StringBuilder();
		// A missing adapter gives an empty string.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Nothing is added between rows: the separation relies on each row's texts ending in a
			// space, and trim drops the last one.
			sb.append(texts(row(list, i).findViewById(view)));
		}
		return sb.toString().trim();
	}

	private static String ids(PullToRefreshListView list) {
		return column(list, R.id.ut_id);
	}

	/** The main screen once it shows the driver's current dispatch with its route. */
	private static Driv_MainActivity dispatchShown() {
		Driv_MainActivity main = mainScreen();
		// The route distance is "约0公里" until the dispatch and its route have loaded.
		waitFor(() -> !text(main, R.id.U_Gl).equals("约0公里"));
		return main;
	}

	private static Gl_PowerToolDialog tools(Driv_MainActivity main) {
		// The dispatch button opens the tool dialog.
		main.findViewById(R.id.u_dispatch).performClick();
		return next(main, Gl_PowerToolDialog.class);
	}

	/** A camera preview frame (NV21) showing the QR code of the text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// Encoding at the frame's size makes each matrix point match one pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds a full-size luminance plane plus chroma at a quarter size in two channels, so
		// 640×480 takes 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only the luminance plane is written, 0 for dark and 255 for light modules; the
				// chroma bytes stay 0.
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}
}
