/*
 * Exercises the driver's trip list and the metered navigation screen against the test server's
 * store. Tests change orders in server.store before or during a screen's work, then wait until the
 * screen, a toast, the ongoing notification or the store shows the result. Rows are driven through
 * the list's context menu by calling onCreateContextMenu and onContextItemSelected directly, and
 * cancels go through the confirmation dialog's positive button. GPS fixes enter through
 * Robolectric's LocationManager shadow, and some tests fix the server's clock so that time is the
 * same on every run.
 */
package com.gl.mlsj;

import static com.gl.mlsj.OrderTest.column;
import static com.gl.mlsj.OrderTest.mainScreen;
import static com.gl.mlsj.OrderTest.nextWhenStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import com.gl.mlsj.DialogActivity.Gl_ShowMonyDialog;
import com.gl.mlsj.mapnav.Gl_GOTO_NaviActivity;
import com.gl.mlsj.mapnav.Gl_MapNaviActivity;
import com.gl.mlsj.service.MlcxService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.amap.api.navi.model.NaviLatLng;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Metered trip, my trips; the fare round, cancel and trip-end codes. */
public class TripTest extends JobTest {

	@Test
	public void tripListPagesNewestFirstWithMenuByState() {
		loginDriver();
		// 1001 is taken an hour after 1002, so 1001 is on the first page of five rows and 1002
		// arrives only after pulling up; state 3 shows as 行程结束.
		take("1001", "3", "2024-05-04 10:00:00");
		take("1002", "4", "2024-05-04 09:00:00");
		Gl_MileageListActivity trips = trips("1012 1013 1014 1015 1001");
		assertEquals("乘客等待 扫码上车 行程结束 派单取消 行程结束", column(list(trips), R.id.T_State));
		// Pulling up loads the next page, which is appended after the first five rows rather than
		// replacing them.
		OrderTest.pullUp(list(trips));
		waitFor(() -> column(list(trips), R.id.T_ID).equals("1012 1013 1014 1015 1001 1002"));

		// The offered items follow the row's state: waiting 1012 offers pick-up, call and cancel;
		// scanned-in 1013 offers navigation and end; ended 1014 offers income; cancelled 1015
		// offers nothing.
		assertEquals("去接乘客 电话联系 取消派单", menu(trips, 0, null));
		assertEquals("进入导航 结束行程", menu(trips, 1, null));
		assertEquals("查看收入", menu(trips, 2, null));
		assertEquals("", menu(trips, 3, null));
	}

	@Test
	public void tripMenuShowsIncomeDialsGoesToPassengerAndFareRules() {
		loginDriver();
		Gl_MileageListActivity trips = trips("1012 1013 1014 1015");
		// Row 2 is the ended trip 1014; its income page loads after the activity starts, hence the
		// wait before reading the other fields.
		menu(trips, 2, "查看收入");
		Gl_DispatchInfo_Activity income = next(trips, Gl_DispatchInfo_Activity.class);
		waitForText(income, R.id.sumMony, "29.00");
		assertEquals("全程7.25公里", text(income, R.id.Ac_Kilometres));
		assertEquals("行程结束", text(income, R.id.Ac_States));

		// Calling from the waiting row 0 starts an activity whose data is the order's phone number
		// as a tel: URI.
		menu(trips, 0, "电话联系");
		assertEquals("tel:13900000011", shadowOf(trips).getNextStartedActivity().getDataString());

		trips.findViewById(R.id.title_more).performClick();
		Gl_WebActivity rules = next(trips, Gl_WebActivity.class);
		assertEquals(server.root() + "/App/Info",
				shadowOf((WebView) rules.findViewById(R.id.show_web)).getLastLoadedUrl());

		// Going to the passenger opens pickup navigation showing the passenger's place, and the
		// list finishes itself.
		menu(trips, 0, "去接乘客");
		Gl_GOTO_NaviActivity navi = nextWhenStarted(trips, Gl_GOTO_NaviActivity.class);
		assertEquals("乘客位置：北京路步行街", text(navi, R.id.goto_place));
		assertTrue(trips.isFinishing());
	}

	@Test
	public void meteredTripShowsLiveFareAndEndingPaysDriver() {
		mainScreen();
		hostService(MlcxService.class);
		Gl_MileageListActivity trips = trips("1012 1013 1014 1015");
		// Row 1 is the scanned-in ride 1013; before any fix the screen shows its total of 13.00.
		menu(trips, 1, "进入导航");
		Gl_MapNaviActivity trip = nextWhenStarted(trips, Gl_MapNaviActivity.class);
		assertEquals("总金额13.00元", text(trip, R.id.Gl_SumMony));

		clock(9, 0);
		fix(23.12, 113.31, 0);
		waitForText(trip, R.id.Gl_SumMony, "总金额18.00元");
		waitFor(() -> "19.22".equals(order("1013").get("T_Sum"))); // the server meters after it stores the point
		assertEquals("23.12", order("1013").get("T_LastLatitude"));

		// Ending sets 1013 to state 3, raises member 1's balance from 500.00 to 519.22 by the fare
		// 19.22, records that fare as the trip's income, then opens the fare dialog and speaks the
		// end message.
		trip.findViewById(R.id.Gl_OrderEnd).performClick();
		waitFor(() -> "提示：派单已结束！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", order("1013").get("T_State"));
		assertEquals("519.22", server.store.members.get("1").get("M_Sum"));
		assertEquals("19.22", finance("1013").get("F_Income"));
		Gl_ShowMonyDialog fare = next(trip, Gl_ShowMonyDialog.class);
		waitForText(fare, R.id.sumMony, "19.22");
		assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.contains("本此行程结束")));
	}

	@Test
	public void fareRoundSendsDistanceFromServersLastPointAndNotifiesServerValues() {
		mainScreen();
		hostService(MlcxService.class);
		// The launch extras are built by hand here, without going through the list: start and end
		// points, trip type 102, id and phone.
		Bundle trip = new Bundle();
		trip.putParcelable("statePoint", new NaviLatLng(23.096, 113.298));
		trip.putParcelable("endPoint", new NaviLatLng(23.137, 113.324));
		trip.putInt("T_Type", 102);
		trip.putString("T_ID", "1013");
		trip.putString("T_Tel", "13900000012");
		launch(Gl_MapNaviActivity.class, new Intent().putExtras(trip));
		clock(9, 0);

		fix(23.12, 113.31, 0); // 1111.95 m north of the server's last point 23.11, 113.31
		waitFor(() -> "23.12".equals(order("1013").get("T_LastLatitude")));
		// The stored metres grow by exactly that step: 3611.95 − 1111.95 means the server held
		// 2500 metres before this fix.
		assertEquals(3611.95, Double.parseDouble(order("1013").get("T_Metres")), 0.01);
		// The notification's km lags one fix: 02.50 matches the 2500 metres held before this fix,
		// and 03.61 below matches the 3611.95 after it.
		assertEquals("天河区天河路 02.50 20 18.00", notification());

		fix(23.13, 113.31, 10);
		waitFor(() -> "23.13".equals(order("1013").get("T_LastLatitude")));
		// 4723.90 − 3611.95 = 1111.95, the next 0.01° step north, so the distance is measured from
		// the point stored at the previous fix.
		assertEquals(4723.90, Double.parseDouble(order("1013").get("T_Metres")), 0.01);
		assertEquals("天河区天河路 03.61 20 19.22", notification());
	}

	@Test
	public void cancelIsFreeInTimeChargedLateAndRefusedOnBoard() {
		mainScreen();
		// 1002 is taken eight minutes after 1001, so it lists before it; 1001, the earlier one, is
		// the cancel that gets charged below.
		take("1001", "1", "2024-05-06 08:40:00");
		take("1002", "1", "2024-05-06 08:48:00");
		Gl_MileageListActivity trips = trips("1012 1002 1001 1013 1014");

		order("1002").put("T_State", "2"); // the passenger scanned meanwhile
		// Row 1 is 1002: the server refuses because it is now in state 2, and the reloaded list
		// shows it as 扫码上车.
		cancel(trips, 1);
		waitFor(() -> "派单已上车扫码，无法取消！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> column(list(trips), R.id.T_State).startsWith("乘客等待 扫码上车 乘客等待"));

		// Row 0, 1012, is cancelled without a charge: the toast mentions none and its state
		// becomes 4.
		cancel(trips, 0);
		waitFor(() -> "取消派单成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", order("1012").get("T_State"));
		waitFor(() -> column(list(trips), R.id.T_State).startsWith("派单取消 扫码上车 乘客等待"));

		// Row 2, 1001, is charged: member 1 goes from 500.00 to 495.00 and a finance record holds
		// F_Pay 5.00, while 1002 keeps state 2.
		cancel(trips, 2);
		waitFor(() -> "取消派单成功，扣费信息已发送到您的手机上！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", order("1001").get("T_State"));
		assertEquals("495.00", server.store.members.get("1").get("M_Sum"));
		assertEquals("5.00", finance("1001").get("F_Pay"));
		assertEquals("2", order("1002").get("T_State"));
	}

	@Test
	public void endTripFromListAnswersEachServerCode() {
		mainScreen();
		Gl_MileageListActivity trips = trips("1012 1013 1014 1015");
		// Each case sets the order's driver (M_ID2) and state, ends it from row 1, and waits for
		// that code's toast: no driver, state 1 not scanned in, state 4 invalid, state 3 already
		// finished.
		String[][] cases = {{"", "", "提示：派单未启用！"}, {"1", "1", "提示：派单未扫码上车！"},
				{"1", "4", "提示：无效派单！"}, {"1", "3", "提示：派单已完成了，不能重复操作！"}};
		for (String[] c : cases) {
			order("1013").put("M_ID2", c[0]);
			order("1013").put("T_State", c[1]);
			menu(trips, 1, "结束行程");
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only state 2, scanned in, is accepted: member 1's balance rises from 500.00 to 513.00,
		// the 13.00 total shown for 1013 when navigation opens.
		order("1013").put("T_State", "2");
		menu(trips, 1, "结束行程");
		waitFor(() -> "提示：派单已结束！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("513.00", server.store.members.get("1").get("M_Sum"));
		waitFor(() -> column(list(trips), R.id.T_State).startsWith("乘客等待 行程结束"));
	}

	/**
	 * Opens the trip list and waits until its T_ID column reads exactly ids, which also proves the
	 * first page loaded.
	 */
	private static Gl_MileageListActivity trips(String ids) {
		Gl_MileageListActivity trips = launch(Gl_MileageListActivity.class, new Intent()).get();
		waitFor(() -> column(list(trips), R.id.T_ID).equals(ids));
		return trips;
	}

	private static PullToRefreshListView list(Gl_MileageListActivity trips) {
		return (PullToRefreshListView) trips.findViewById(R.id.pull_refresh_list);
	}

	/**
	 * Long-presses a row as the inner list reports it (its header is position 0) and picks the item
	 * with the given title, if any; returns the titles the menu offered.
	 */
	private static String menu(Gl_MileageListActivity trips, int row, String pick) {
		ListView lv = list(trips).getRefreshableView();
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(lv, row + 1, row + 1);
		ContextMenuBuilder menu = new ContextMenuBuilder(trips);
		// This must come before onCreateContextMenu: the builder hands the current menu info to
		// each item it adds, which is how onContextItemSelected learns the row.
		menu.setCurrentMenuInfo(info);
		trips.onCreateContextMenu(menu, lv, info);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			titles.append(item.getTitle()).append(' ');
			// A null pick equals no title, so the menu is only read and nothing is selected.
			if (item.getTitle().equals(pick)) {
				trips.onContextItemSelected(item);
			}
		}
		return titles.toString().trim();
	}

	/**
	 * Picks cancel on the row, checks the five-minute warning and presses OK; the server's answer
	 * comes later, so callers wait for the toast.
	 */
	private static void cancel(Gl_MileageListActivity trips, int row) {
		menu(trips, row, "取消派单");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("如果派单超出5分钟，将扣出5.00元，确定要取消派单吗？", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Gives the open order to the driver (M_ID 1) in the given state, taken at the given time. */
	private static void take(String id, String state, String takenAt) {
		order(id).put("M_ID2", "1");
		order(id).put("T_State", state);
		order(id).put("T_TakenAt", takenAt);
	}

	/**
	 * Finds the first finance record for the trip; get() throws NoSuchElementException when there
	 * is none, failing the test.
	 */
	private static Map<String, String> finance(String tripId) {
		return server.store.finance.values().stream().filter(f -> tripId.equals(f.get("T_ID"))).findFirst().get();
	}

	/**
	 * Fixes the server's clock at the given hour and minute of a set day in the machine's zone, so
	 * the store's local times compare alike in any zone.
	 */
	private static void clock(int hour, int minute) {
		ZoneId zone = ZoneId.systemDefault();
		server.setClock(Clock.fixed(LocalDateTime.of(2024, 5, 6, hour, minute).atZone(zone).toInstant(), zone));
	}

	/** A GPS fix in Tianhe Road, Guangzhou, the given seconds after the first. */
	private static void fix(double lat, double lon, int second) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Wall time and elapsed time both start from a fixed base, so the gap between two fixes is
		// exactly the seconds given.
		fix.setTime(1714956000000L + second * 1000L);
		fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
		// The address parts travel in the extras, which is where the AMapLocation stub reads them.
		Bundle address = new Bundle();
		address.putString("address", "广东省广州市天河区天河路");
		address.putString("province", "广东省");
		address.putString("city", "广州市");
		address.putString("district", "天河区");
		address.putString("street", "天河路");
		fix.setExtras(address);
		// The shadow hands the fix to registered listeners, which is how AMapLocationClient's GPS
		// listener receives it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/** What the ongoing fare notification shows: place, km, minutes, fare. */
	private static String notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 10 must be an ongoing notification; its custom view is inflated here so its texts can
		// be read and joined.
		Notification n = shadowOf(nm).getNotification(10);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		return texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null)).trim();
	}

	@Test
	public void fareServiceEndsBeforeItsFirstNotification() {
		loginDriver();
		// Destroying the fare service right after it is hosted must leave no notification 10
		// behind.
		hostService(MlcxService.class).onDestroy();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(10));
	}

	@Test
	public void listWorksAfterNavigationFindsNoDestinationAndDropsOldRowsOnCancel() throws InterruptedException {
		mainScreen();
		Gl_MileageListActivity trips = trips("1012 1013 1014 1015");
		order("1013").put("T_EndLatitude", ""); // no destination yet: navigation does not open
		menu(trips, 1, "进入导航");
		// With no destination the navigation step only closes its loading dialog, and the list
		// stays usable for the cancel below.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		cancel(trips, 0);
		synchronized (server.store) { // the list's reload waits at the server while the answer is handled
			shadowOf(trips.getMainLooper()).idle(); // the dialog's button sends the cancel
			// Polls up to 300 times, 20 ms each (6 s at most); wait releases the store's lock so
			// the server can write state 4 meanwhile.
			for (int i = 0; i < 300 && !"4".equals(order("1012").get("T_State")); i++) {
				server.store.wait(20);
			}
			waitFor(() -> "取消派单成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(texts(list(trips).getRefreshableView()).contains("1012")); // no rows it no longer has
		}
		// Once the lock is released the held reload completes and the list shows 1012 cancelled.
		waitFor(() -> column(list(trips), R.id.T_State).startsWith("派单取消 扫码上车"));
	}
}
