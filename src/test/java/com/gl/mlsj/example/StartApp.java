package com.gl.mlsj.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.gl.mlsj.Driv_MainActivity;
import com.gl.mlsj.JobTest;
import com.gl.mlsj.MainActivity;
import com.gl.mlsj.R;
import com.gl.mlsj.DialogActivity.Gl_Login_DialogActivity;
import com.gl.mlsj.service.Gl_Service;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: what the phone does when the launcher icon is tapped, with the server stand-in on
 * this machine. Run with `mvn test -Dtest=StartApp`; not part of the test run.
 */
public class StartApp extends JobTest {

	@Test
	public void start() throws Exception {
		// The system's part: services get bound, and the network state reaches the receivers.
		hostService(Gl_Service.class);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity cover = launch(MainActivity.class, launcher).get();
		WebView page = (WebView) cover.findViewById(R.id.CoverImage);
		System.out.println("Cover page: " + shadowOf(page).getLastLoadedUrl());

		// The cover page's button calls android.openMains().
		Object android = shadowOf(page).getJavascriptInterface("android");
		android.getClass().getMethod("openMains", String.class).invoke(android, "");
		withoutExit(() -> waitFor(cover::isFinishing));

		Driv_MainActivity main = next(cover, Driv_MainActivity.class);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		System.out.println("Main screen: " + texts(main.getWindow().getDecorView()));
		Gl_Login_DialogActivity login = next(main, Gl_Login_DialogActivity.class);
		System.out.println("Login dialog: " + texts(login.getWindow().getDecorView()));
	}
}
