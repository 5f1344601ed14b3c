/*
 * Tests the service area screen, Gl_WebActivity's pages and their "android" bridge, the chat page,
 * the external page opened from the cover, and the cover's link routing. Page events are driven by
 * hand through the WebView shadow's clients (shouldOverrideUrlLoading, then onProgressChanged at
 * 100), and results are read as the last loaded URL or the last evaluated script. Each bridge call
 * is followed by idle() so that work queued on the main looper runs before the checks.
 */
package com.gl.mlsj;

import static com.gl.mlsj.OrderTest.mainScreen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gl.mlsj.api.GL_JSInterface;
import com.gl.mlsj.service.Gl_Service;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Service area, web pages, online chat, page bridge, and the cover page's link rules. */
public class WebTest extends JobTest {

	@Test
	public void serviceAreaTakesCarOfflineShowsCompanyAndDials() {
		Driv_MainActivity main = mainScreen();
		// The exit button opens the service area and sets driver 1 offline (D_OnLine 2), after
		// which the main screen's button reads 启动.
		main.findViewById(R.id.System_Exit).performClick();
		Gl_ServiceArea area = next(main, Gl_ServiceArea.class);
		waitFor(() -> "2".equals(server.store.drivers.get("1").get("D_OnLine")));
		waitForText(main, R.id.Button_No, "启动");
		// The company details load after the screen opens, so the test waits for the phone before
		// reading the other fields.
		waitForText(area, R.id.App_Tel, "020-80000000");
		assertEquals("广州市天河区示例路88号 陈经理 © 2024 示例出行科技有限公司 400-800-0000 ",
				text(area, R.id.App_Address) + " " + text(area, R.id.App_Contacts) + " "
						+ text(area, R.id.App_CopyRight) + " " + text(area, R.id.App_ServiceCall) + " ");

		// Both call buttons start ACTION_DIAL with their shown number as a tel: URI, not a direct
		// call.
		area.findViewById(R.id.App_Tel_Send).performClick();
		assertDial(shadowOf(area).getNextStartedActivity(), "tel:020-80000000");
		area.findViewById(R.id.App_ServiceCall_Send).performClick();
		assertDial(shadowOf(area).getNextStartedActivity(), "tel:400-800-0000");

		area.findViewById(R.id.T_About).performClick();
		Gl_WebActivity about = next(area, Gl_WebActivity.class);
		assertEquals(server.root() + "/App/About", page(about, R.id.show_web).getLastLoadedUrl());

		area.findViewById(R.id.title_back).performClick();
		assertTrue(area.isFinishing());
	}

	@Test
	public void webPageGetsUserOnlyOnItsOwnOrigin() {
		loginDriver();
		Gl_WebActivity a = webPage(server.root() + "/App/Info");
		WebView web = (WebView) a.findViewById(R.id.show_web);
		ShadowWebView page = shadowOf(web);
		assertEquals(server.root() + "/App/Info", page.getLastLoadedUrl());

		// After moving to another host, the finished load evaluates no script, so no user data
		// reaches that page.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example.com/login");
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertNull(page.getLastEvaluatedJavascript());

		// Back on the server's own origin, the finished load passes the stored phone, password and
		// ID to the page's userInfo function.
		page.getWebViewClient().shouldOverrideUrlLoading(web, server.root() + "/App/About");
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:userInfo({'M_Tel':'13800000001','M_Pwd':'123456','M_ID':'1'})",
				page.getLastEvaluatedJavascript());
	}

	@Test
	public void webPageBridgeAlertsAndCloses() {
		Gl_WebActivity a = webPage(server.root() + "/App/About");
		Gl_WebActivity.jSCallClass android = (Gl_WebActivity.jSCallClass) page(a, R.id.show_web)
				.getJavascriptInterface("android");
		// alert shows its text as a toast; close finishes the page with result code 4.
		android.alert("资料已保存");
		idle();
		assertEquals("资料已保存", ShadowToast.getTextOfLatestToast());
		android.close();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(4, shadowOf(a).getResultCode());

		Gl_WebActivity b = webPage(server.root() + "/App/About");
		// The back key is sent as a down and up pair; afterwards the page is finishing with the
		// same result code 4 as close.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		assertEquals(4, shadowOf(b).getResultCode());
	}

	@Test
	public void chatPageGetsDriverAndPassengerPhones() {
		loginDriver();
		Testweb chat = launch(Testweb.class, new Intent()).get();
		WebView web = (WebView) chat.findViewById(R.id.webViewChat);
		ShadowWebView page = shadowOf(web);
		assertEquals(server.root() + "/App/Chat", page.getLastLoadedUrl());
		// After the load finishes the page script gets Loading with the driver's phone; the
		// server's answer then brings showUserTel with the order's number.
		page.getWebChromeClient().onProgressChanged(web, 100);
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:Loading('13800000001')", page.getLastEvaluatedJavascript());
		waitFor(() -> "javascript:showUserTel('13900000011')".equals(page.getLastEvaluatedJavascript()));
		// Every dialog shown while loading must be closed once the number has arrived.
		for (Dialog loading : ShadowDialog.getShownDialogs()) {
			assertFalse(loading.isShowing());
		}

		chat.findViewById(R.id.title_back).performClick();
		// Back tells the page to remove the driver's user info before the chat finishes.
		assertEquals("javascript:removeUserInfo('13800000001')", page.getLastEvaluatedJavascript());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void chatPageWithServerDownSaysSoAndClearsLoading() {
		loginDriver();
		Testweb chat = launch(Testweb.class, new Intent()).get();
		WebView web = (WebView) chat.findViewById(R.id.webViewChat);
		// With the server unreachable, the finished load gives the network toast and closes the
		// loading dialog instead of leaving it open.
		offline(() -> {
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			waitFor(() -> "无法连接到网络！请检查设置".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void externalPageFromCoverLinkCallsPageScriptAndCloses() {
		MainActivity cover = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		WebView coverPage = (WebView) cover.findViewById(R.id.CoverImage);
		// A plain http link from the cover opens Gl_ExternalWeb with that URL.
		shadowOf(coverPage).getWebViewClient().shouldOverrideUrlLoading(coverPage, "http://news.example.com/a?id=7");
		Gl_ExternalWeb ext = next(cover, Gl_ExternalWeb.class);
		WebView web = (WebView) ext.findViewById(R.id.show_web);
		assertEquals("http://news.example.com/a?id=7", shadowOf(web).getLastLoadedUrl());

		GL_JSInterface android = (GL_JSInterface) shadowOf(web).getJavascriptInterface("android");
		// CellJSFunction loads the script as a javascript: URL into the page's own view, whether
		// it is given that view or null.
		android.CellJSFunction(web, "refresh()");
		idle();
		assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());
		android.CellJSFunction(null, "reload()"); // as page script calls it: it cannot pass a view
		idle();
		assertEquals("javascript:reload()", shadowOf(web).getLastLoadedUrl());
		// ClosePage finishes the external page once the looper runs.
		android.ClosePage();
		idle();
		assertTrue(ext.isFinishing());
	}

	@Test
	public void externalPageOpensMainScreen() {
		loginDriver();
		hostService(Gl_Service.class);
		Gl_ExternalWeb ext = launch(Gl_ExternalWeb.class,
				new Intent().putExtra("geturl", "http://news.example.com/a")).get();
		((GL_JSInterface) page(ext, R.id.show_web).getJavascriptInterface("android")).OpenMain();
		idle();
		assertTrue(ext.isFinishing());
		Driv_MainActivity main = next(ext, Driv_MainActivity.class);
		waitForText(main, R.id.M_Sum, "500.00");
	}

	@Test
	public void coverPageLinksGoToSystemHandlers() {
		MainActivity cover = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		WebView web = (WebView) cover.findViewById(R.id.CoverImage);
		WebViewClient links = shadowOf(web).getWebViewClient();
		String[][] cases = {
				{"tel:020-80000000", Intent.ACTION_DIAL},
				{"MAILTO:service@example.com", Intent.ACTION_SENDTO},
				{"mqqwpa://im/chat?uin=10001", Intent.ACTION_VIEW},
				// only at the start of the URL: a web page opens in the app
				{"http://example.com/contact?mail=mailto:a@example.com&phone=TEL:110", null},
				{"mqqwpa://im/chat?note=mailto:a@example.com", Intent.ACTION_VIEW}};
		// tel, mailto in any letter case and mqqwpa links go to system intents with the URL as
		// data; any other URL opens in the app, carried in the geturl extra with no action.
		for (String[] c : cases) {
			links.shouldOverrideUrlLoading(web, c[0]);
			Intent sent = shadowOf(cover).getNextStartedActivity();
			assertEquals(c[0], c[1], sent.getAction());
			assertEquals(c[0], c[1] == null ? sent.getStringExtra("geturl") : sent.getDataString());
		}
	}

	private static void assertDial(Intent intent, String number) {
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(number, intent.getDataString());
	}

	private static Gl_WebActivity webPage(String url) {
		return launch(Gl_WebActivity.class, new Intent().putExtra("url", url)).get();
	}

	private static ShadowWebView page(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/**
	 * Runs everything queued on the main looper, so posted results are visible before a check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
