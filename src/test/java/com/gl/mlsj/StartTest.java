/*
 * Launches the cover activity and checks that its WebView loaded the server's /App/Cover page. It
 * then calls openMains on the page's "android" bridge by reflection, as a page button would. Once
 * the cover is finishing, the main screen it started must show the no-dispatch text and must
 * itself have started the login dialog as its next activity.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gl.mlsj.DialogActivity.Gl_Login_DialogActivity;
import com.gl.mlsj.service.Gl_Service;

import org.junit.Test;

/** The cover page, then the main screen, which asks for a login when no user is stored. */
public class StartTest extends JobTest {

	@Test
	public void coverPageButtonOpensMainScreen() throws Exception {
		hostService(Gl_Service.class);
		MainActivity cover = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		WebView page = (WebView) cover.findViewById(R.id.CoverImage);
		assertEquals(server.root() + "/App/Cover", shadowOf(page).getLastLoadedUrl());

		Object android = shadowOf(page).getJavascriptInterface("android");
		android.getClass().getMethod("openMains", String.class).invoke(android, "");
		withoutExit(() -> waitFor(cover::isFinishing));

		Driv_MainActivity main = next(cover, Driv_MainActivity.class);
		assertEquals("无派单信息", text(main, R.id.U_Start));
		assertEquals(Gl_Login_DialogActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
