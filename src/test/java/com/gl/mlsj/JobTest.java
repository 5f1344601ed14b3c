package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mlsjserver.MlsjServer;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for the job tests: the server stand-in on this machine (one for the whole run,
 * its store seeded again before each test, its clock on the seed's Monday morning), the services
 * Robolectric leaves to the test, results handed back, and waiting for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static MlsjServer server;

	@Before
	public void seedServer() {
		if (server == null) {
			server = MlsjServer.start(0, 0);
			System.setProperty("mlsj.server", server.root());
			System.setProperty("mlsj.push.host", "127.0.0.1");
			System.setProperty("mlsj.push.port", "" + server.pushPort());
		}
		server.store.reset();
		ZoneId zone = ZoneId.systemDefault();
		server.setClock(Clock.fixed(LocalDateTime.of(2024, 5, 6, 8, 50).atZone(zone).toInstant(), zone));
		new User_DB().Delete();
	}

	/** The driver of the seed as the login dialog stores him. */
	protected static void loginDriver() {
		user_info info = new user_info();
		info.setUser_ID("1");
		info.setUser_Name("13800000001");
		info.setUser_Pwd("123456");
		new User_DB().Add(info);
	}

	protected static Map<String, String> order(String id) {
		return server.store.orders.get(id);
	}

	/** The network is down while the task runs: the server stand-in stops, then comes back on its ports. */
	protected static void offline(Runnable task) {
		int http = server.httpPort(), push = server.pushPort();
		server.stop();
		try {
			task.run();
		} finally {
			server = MlsjServer.start(http, push);
		}
	}

	/** Runs the main looper until the condition holds, as answers arrive from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	protected static void waitForText(Activity a, int id, String expected) {
		waitFor(() -> text(a, id).equals(expected));
	}

	/** Every text the view tree shows, in order. */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			return (t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText()) + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Starts the screen that the given one asked for, as the system does. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		ShadowActivity done = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
	}

	/** Robolectric runs no service: the host creates it and hands its binder to bindService. */
	protected static <T extends Service> T hostService(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(null));
		return service;
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the task with System.exit turned into a SecurityException, as MainActivity exits the JVM. */
	protected static void withoutExit(Runnable task) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			task.run();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
	}
}
