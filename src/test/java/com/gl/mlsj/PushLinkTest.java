/*
 * Tests the push link in two ways. One is through the main screen, with a raw socket acting as
 * passenger on the server's push port. The other is directly on Gl_StartSocketConnection against
 * local ServerSockets, checking its line framing, how it hands text and connection state to a
 * Gl_SocketIntface, reconnecting and quitting. Handlers record each callback as "value text" in a
 * queue. The volatile over flag makes the next state callback throw, which is how a test ends a
 * link's reconnect loop. Helper threads are daemons whose uncaught exceptions are dropped, so
 * leftover link threads cannot fail a test.
 */
package com.gl.mlsj;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.gl.mlsj.service.Gl_Service;
import com.gl.mlsj.socketclient.Gl_Commend;
import com.gl.mlsj.socketclient.Gl_Connectioned;
import com.gl.mlsj.socketclient.Gl_SocketIntface;
import com.gl.mlsj.socketclient.Gl_StartSocketConnection;
import com.gl.mlsj.sql.User_DB;
import com.gl.mlsj.sql.user_info;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The push link as the main screen drives it, and the link's framing, reading and reconnecting. */
public class PushLinkTest extends JobTest {
	/**
	 * Filled by handler callbacks on link threads and polled with timeouts by the test thread.
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
	/**
	 * Volatile because link threads read what the test thread sets.
	 */
	private volatile boolean over;

	@Test
	public void passengerCancelReachesDriverAndDriverCodeReachesPassenger() throws Exception {
		try (Socket passenger = new Socket(InetAddress.getLoopbackAddress(), server.pushPort())) {
			passenger.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(passenger.getInputStream(), UTF_8));
			OutputStream out = passenger.getOutputStream();
			// The start frame and a registration line go in one write; the server answers the
			// registration with "registered".
			out.write("{start}13900000011{end}\r\n13900000011|registered\r\n".getBytes(UTF_8));
			assertEquals("registered", in.readLine());

			// The driver on a phone of his own: links of earlier tests' main screens reconnect by themselves.
			server.store.members.get("1").put("M_Tel", "13800000071");
			user_info driver = new user_info();
			driver.setUser_ID("1");
			driver.setUser_Name("13800000071");
			driver.setUser_Pwd("123456");
			new User_DB().Add(driver);
			// This snapshot lets the link's receive thread be found later as a new thread.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			hostService(Gl_Service.class);
			Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
			// The app connects asynchronously, so the line is resent until something reaches the
			// passenger, then the first copy is read.
			waitFor(() -> sent(main, "13900000011|1000", in));
			assertEquals("1000", in.readLine());

			// A line addressed to the driver's number raises the cancellation toast and a 200 ms
			// vibration.
			out.write("13800000071|1004\r\n".getBytes(UTF_8));
			waitFor(() -> "提示乘客已取消了派单，请前往行程中心查看！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(200, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());

			// The receive thread is the new thread with receiveMsg on its stack.
			Thread link = Thread.getAllStackTraces().entrySet().stream()
					.filter(t -> !before.contains(t.getKey())
							&& Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("receiveMsg")))
					.map(Map.Entry::getKey).findFirst().get();
			AtomicReference<Throwable> crash = new AtomicReference<>();
			// Anything it throws is captured here instead of reaching the default handler.
			link.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());
			// The receive thread ends quietly, so it neither crashes the app nor reconnects.
			link.join(5000);
			assertFalse(link.isAlive());
			assertNull(crash.get());
		}
	}

	@Test
	public void framesWhatItSendsAndHandsOnWhatArrives() throws Exception {
		// Port 0 picks a free loopback port; the 8 s accept timeout makes a missing connect fail
		// instead of hang.
		try (ServerSocket push = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			push.setSoTimeout(8000);
			Gl_StartSocketConnection link = link(push.getLocalPort());
			// startConnect keeps reading, so it runs on its own thread.
			Thread reading = run(() -> link.startConnect("13800000001", handler()));
			Socket app = push.accept();
			app.setSoTimeout(5000);
			InputStream in = app.getInputStream();
			OutputStream out = app.getOutputStream();
			expect(in, "{start}13800000001{end}\r\n");
			// The second argument is a byte flag; the line goes out with CRLF appended.
			assertTrue(link.sendMsg("13900000011|1000", (byte) 1));
			expect(in, "13900000011|1000\r\n");

			out.write("1004\r\n".getBytes(UTF_8));
			assertEquals("1 1004", got.poll(5, SECONDS));
			// A chunk without a line end is still handed on, without its leading space and its
			// trailing "!".
			out.write(" ok!".getBytes(UTF_8));
			assertEquals("1 ok", got.poll(5, SECONDS));
			// A whitespace-only line reaches the handler as nothing but an empty log under this
			// tag; the 1004 after it shows reading goes on.
			out.write(" \t\r\n".getBytes(UTF_8));
			waitFor(() -> ShadowLog.getLogsForTag("接收数据").stream().anyMatch(log -> log.msg.isEmpty()));
			out.write("1004\r\n".getBytes(UTF_8));
			assertEquals("1 1004", got.poll(5, SECONDS));

			// The link drops (here its thread is interrupted) and reconnects; the old socket gets closed.
			reading.interrupt();
			app = push.accept();
			app.setSoTimeout(5000);
			expect(app.getInputStream(), "{start}13800000001{end}\r\n");
			// After reconnecting the handler gets attempt count 1 and connected true, and the old
			// socket reads end of stream.
			assertEquals("1 true", got.poll(5, SECONDS));
			assertEquals(-1, in.read());
			in = app.getInputStream();

			link.quitApp();
			// quitApp sends "0" as a line and then closes the socket.
			expect(in, "0\r\n");
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void unconnectedLinkRetriesAfterFiveSecondsAndReportsEachAttempt() throws Exception {
		int closed;
		// Opening and closing a server socket yields a port with nothing listening.
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = gone.getLocalPort();
		}
		try (ServerSocket push = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			push.setSoTimeout(8000);
			Gl_StartSocketConnection toClosed = link(closed), toPush = link(push.getLocalPort());
			BlockingQueue<String> up = new LinkedBlockingQueue<>();
			long start = System.nanoTime();
			// receiveMsg is called directly here, so its retry loop runs without startConnect.
			Thread down = run(() -> toClosed.receiveMsg(handler(), "13800000001"));
			run(() -> toPush.receiveMsg(handler(up), "13800000001"));

			Socket app = push.accept();
			// The accept comes only after more than 4.5 s, so the first connect is preceded by a
			// wait of about five seconds.
			assertTrue(System.nanoTime() - start > 4_500_000_000L);
			app.setSoTimeout(5000);
			expect(app.getInputStream(), "{start}13800000001{end}\r\n");
			assertEquals("1 true", up.poll(5, SECONDS));
			// The link to the closed port reports attempt 1 as not connected.
			assertEquals("1 false", got.poll(5, SECONDS));
			toClosed.quitApp(); // it never connected, so it has no stream to send the quit on
			// With over set, the next state callback throws and ends the retry loop; the interrupt
			// covers a link that is asleep between attempts.
			over = true;
			down.interrupt();
		}
	}

	/** The app's link is up once a line that its SendMsg sends reaches the passenger. */
	private static boolean sent(Driv_MainActivity main, String line, BufferedReader passenger) {
		main.SendMsg(line, (byte) 1);
		try {
			Thread.sleep(100);
			// ready means at least one byte has arrived from the server.
			return passenger.ready();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Gl_StartSocketConnection link(int port) {
		// The constructor takes the port from this property; finally restores the server's port so
		// later links, the app's included, are unaffected.
		System.setProperty("mlsj.push.port", "" + port);
		try {
			return new Gl_StartSocketConnection(RuntimeEnvironment.getApplication());
		} finally {
			System.setProperty("mlsj.push.port", "" + server.pushPort());
		}
	}

	private Gl_SocketIntface handler() {
		return handler(got);
	}

	/** Records what the link hands on; once the test is over it ends the link's endless reconnecting. */
	private Gl_SocketIntface handler(BlockingQueue<String> to) {
		return new Gl_SocketIntface() {
			@Override
			public void handleMsg(Gl_Commend command) {
				to.add(command.getCommVal() + " " + command.GetCommtext());
			}

			@Override
			public void handleMsg(Gl_Connectioned state) {
				// Throwing here is how these tests leave the link's endless loop.
				if (over) {
					throw new IllegalStateException("test over");
				}
				to.add(state.GetConnectionCount() + " " + state.GetConnectioned());
			}
		};
	}

	private interface Loop {
		void run() throws Exception;
	}

	private static Thread run(Loop loop) {
		Thread t = new Thread(() -> {
			try {
				loop.run();
			} catch (Exception e) {
				// Checked exceptions are rethrown unchecked, and the empty handler below drops
				// them along with the "test over" throw.
				throw new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.setUncaughtExceptionHandler((thread, e) -> { });
		t.start();
		return t;
	}

	private static void expect(InputStream in, String frame) throws Exception {
		byte[] b = frame.getBytes(UTF_8);
		// readNBytes waits for exactly the frame's length, bounded by the socket timeout, so bytes
		// of the next frame stay unread.
		assertEquals(frame, new String(in.readNBytes(b.length), UTF_8));
	}
}
