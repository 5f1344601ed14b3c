/*
 * Checks the main screen against the seeded server and a hosted service. It covers the driver, car
 * and dispatch fields and the online toggle that writes D_OnLine, and the text and disabled
 * entries for each certification state. It also checks that a GPS fix reaches both the screen and
 * the server's position store. Network loss and return are simulated by broadcasting connectivity
 * changes, which stop and restart the service.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.gl.mlsj.service.Gl_Service;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen's driver data, certification and online state, current dispatch; position and network. */
public class MainScreenTest extends JobTest {
	/**
	 * The application context is used to read the service starts, stops and popups that
	 * Robolectric records.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsDriverStateAndDispatchAndTogglesOnline() {
		loginDriver();
		// D_OnLine "2" shows the start button, and each click flips it: "1" shows the stop label
		// and "2" shows start again.
		server.store.drivers.get("1").put("D_OnLine", "2");
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		waitForText(main, R.id.D_Name, "张师傅");
		waitForText(main, R.id.Cat_Info, "已通过");
		waitForText(main, R.id.Button_No, "启动");
		// The dispatch's time estimate is the last field waited on, and the remaining fields are
		// asserted together after it.
		waitForText(main, R.id.U_Fz, "约9分钟");
		assertEquals("粤A12345 经济型 500.00 12分", text(main, R.id.cat_number) + " " + text(main, R.id.D_Type)
				+ " " + text(main, R.id.M_Sum) + " " + text(main, R.id.show_f));
		assertEquals("北京路步行街 珠江新城 约5.4公里", text(main, R.id.U_Start) + " " + text(main, R.id.U_End) + " " + text(main, R.id.U_Gl));

		main.findViewById(R.id.Button_No).performClick();
		waitForText(main, R.id.Button_No, "收车");
		assertEquals("1", server.store.drivers.get("1").get("D_OnLine"));
		main.findViewById(R.id.Button_No).performClick();
		waitForText(main, R.id.Button_No, "启动");
		assertEquals("2", server.store.drivers.get("1").get("D_OnLine"));
	}

	@Test
	public void certificationStatesOfDriverWithoutPassedCertification() {
		loginDriver();
		// The same map is kept so that it can be put back with a new state after the row is
		// removed.
		var driver = server.store.drivers.get("1");
		driver.put("D_State", "0");
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		waitForText(main, R.id.Cat_Info, "审核中");
		// While under review the online button is disabled, but the certification entry stays
		// open.
		assertFalse(main.findViewById(R.id.Button_No).isClickable());
		assertTrue(main.findViewById(R.id.Info_CatInfo).isClickable());

		// With no driver row, the screen goes back to asking for car papers after the form
		// returns.
		server.store.drivers.remove("1");
		backFromCertification(main);
		waitForText(main, R.id.Cat_Info, "请补充车辆证件信息！");

		driver.put("D_State", "4");
		server.store.drivers.put("1", driver);
		backFromCertification(main);
		waitForText(main, R.id.Cat_Info, "已被列为黑名单");
		// In the blacklist state both the certification entry and the member entry are disabled.
		assertFalse(main.findViewById(R.id.Info_CatInfo).isClickable());
		assertFalse(main.findViewById(R.id.Info_MemberInfo).isClickable());
	}

	@Test
	public void locationFixIsShownAndStored() {
		loginDriver();
		// The service instance is kept so that the test can run its start itself with the recorded
		// intent.
		Gl_Service service = hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		network(true);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(Gl_Service.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 1);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1378);
		fix.setLongitude(113.3212);
		// The service reads the address parts from the fix's extras under these keys.
		Bundle address = new Bundle();
		address.putString("address", "广东省广州市天河区体育西路");
		address.putString("province", "广东省");
		address.putString("city", "广州市");
		address.putString("district", "天河区");
		address.putString("street", "体育西路");
		fix.setExtras(address);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitForText(main, R.id.MyLocation, "广东省广州市天河区体育西路");
		// Positions are written asynchronously, so the test polls the longitude before reading the
		// other fields.
		waitFor(() -> "113.3212".equals(server.store.positions.get("1").get("D_LonPoint")));
		Map<String, String> p = server.store.positions.get("1");
		assertEquals("23.1378 广州市 天河区 体育西路", p.get("D_LatPoint") + " " + p.get("D_City") + " " + p.get("D_District") + " " + p.get("D_Street"));
	}

	@Test
	public void lostNetworkStopsServiceAndItsReturnRestores() {
		loginDriver();
		server.store.drivers.get("1").put("D_OnLine", "2");
		hostService(Gl_Service.class);
		ActivityController<Driv_MainActivity> screen = launch(Driv_MainActivity.class, new Intent());
		Driv_MainActivity main = screen.get();
		waitForText(main, R.id.Button_No, "启动");

		network(false);
		assertEquals("无法连接到网络！请检查设置", ShadowToast.getTextOfLatestToast());
		assertEquals(Gl_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// The server changes while the phone is offline, so the later stop label shows that the
		// screen reloads after the network returns.
		server.store.drivers.get("1").put("D_OnLine", "1");
		network(true);
		assertEquals(Gl_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitForText(main, R.id.Button_No, "收车");

		// Gone again, then the screen closes: its service was unbound already, and unbinding twice throws.
		network(false);
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		screen.destroy();
	}

	@Test
	public void withoutStoredUserMemberEntryAsksForLoginAndBackCloses() {
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		// With no stored user, the member entry only shows the login toast.
		main.findViewById(R.id.Info_MemberInfo).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** The driver opens the certification form and leaves it with the back key. */
	private static void backFromCertification(Driv_MainActivity main) {
		main.findViewById(R.id.Info_CatInfo).performClick();
		Gl_CarRegister form = next(main, Gl_CarRegister.class);
		// onKeyDown is called directly on the form, which finishes it; returnResult then requires
		// the form to be finishing.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(main, form);
	}

	/** The phone's Wi-Fi comes or goes (no mobile data), and Android broadcasts the change. */
	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile info are set, and the active network is Wi-Fi or null, so the app
		// sees either a connection or none at all.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast before the caller checks toasts or
		// services.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
