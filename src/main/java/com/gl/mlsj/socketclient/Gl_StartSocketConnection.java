/*
 * Keeps a TCP link to a push server open for one phone number. It connects, sends the number
 * framed as {start}Tel{end}, then polls the input stream about once a second and hands each
 * non-empty chunk to the handler as a Gl_Commend. When a read fails, or five minutes pass with
 * fewer than five chunks, it drops the link and retries every five seconds, reporting each attempt
 * as a Gl_Connectioned. quitApp, called from another thread, sets the volatile quit flag and
 * closes the streams, which ends the loop. The receive loop and the send methods share the socket,
 * both streams and the connected flag.
 */
package com.gl.mlsj.socketclient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * Holds one TCP link to the server. startConnect returns only after quitApp because receiveMsg loops
 * until then, so call it off the Android main thread, where network calls fail.
 */
public class Gl_StartSocketConnection {
	private Socket socket;
	private Context context;
	/**
	 * Both streams are replaced on every reconnect, so the send methods always write to the newest
	 * link.
	 */
	private DataOutputStream write;
	private DataInputStream reader;
	private boolean connected = false;// 判断连接是否已经连接
	private volatile boolean quit = false;// 退出App后接收线程结束，不再重连
	private int Servercount = 0;// 5分钟内收到数据的次数，少于5次时系统将自动重新连接服务器
	private Date lastDate;// 最后收到的时间
	private Date currentDate;// 当前时间
	/**
	 * Host and port come from the system properties mlsj.push.host and mlsj.push.port when set,
	 * otherwise from built-in defaults.
	 */
	private int SERVER_PORT = Integer.getInteger("mlsj.push.port", 29980);
	private String SERVER_IP = System.getProperty("mlsj.push.host", "203.0.113.4");

	public Gl_StartSocketConnection(Context activity) {
		context = activity;
	}

	/**
	 * TCP启动连接方法
	 */
	public void startConnect(String Tel, Gl_SocketIntface handle)
			throws InterruptedException {
		try {
			socket = new Socket(SERVER_IP, SERVER_PORT);
			socket.setKeepAlive(true);

			// With OOB inline on, any urgent byte the peer sends arrives in the normal input
			// stream instead of being dropped.
			socket.setOOBInline(true);
			write = new DataOutputStream(socket.getOutputStream());
			reader = new DataInputStream(socket.getInputStream());
			// connected becomes true only if the {start}Tel{end} line was written; a failed connect
			// leaves it false.
			connected = sendTel(Tel);
			// Opens the five-minute window that the receive loop measures silence against.
			lastDate = new Date(System.currentTimeMillis());
		} catch (UnknownHostException e) {
			connected = false;
		} catch (IOException e) {
			connected = false;
		}
		// Runs even when the first connect failed: with connected false, receiveMsg starts in its
		// reconnect phase instead of throwing.
		receiveMsg(handle, Tel);

	}

	/**
	 * 接收消息
	 */
	public void receiveMsg(final Gl_SocketIntface handle, final String Tel) {

		// Alternates between a read phase while connected and a reconnect phase while not; the
		// loop ends normally only through the two quit checks.
		while (true) {
			while (connected) {// 判断连接是否打开
				try {
					// The one-second pause paces polling and lets a quit request be seen within
					// about a second.
					Thread.sleep(1000);
					if (quit) {
						return;
					}
					int len;
					// available() does not block, so the code polls for data instead of waiting
					// inside read.
					len = reader.available();
					// Waits in 500 ms steps until bytes arrive, checking the five-minute window on
					// each step.
					while (len == 0) {// 判断没有收到指令是否超过5分钟
						Thread.sleep(500);
						currentDate = new Date(System.currentTimeMillis());
						// Whole minutes only: 299999 ms gives 4 and 300000 gives 5, so this fires
						// from the sixth minute on.
						if ((int) ((currentDate.getTime() - lastDate.getTime()) / (60 * 1000)) >= 5) {// 如果超过5分钟则断开程序中的连接
							// lastDate moves only when a window closes, not when data arrives, so
							// this counts chunks per window: e.g. 3 chunks in the window clears
							// connected and breaks with len 0, so nothing is read and the outer
							// loop falls into reconnecting; 7 chunks only restart the window.
							if (Servercount < 5) {
								connected = false;
								Servercount = 0;// 把5分钟内的数据返回计数重置为0
								lastDate = new Date(System.currentTimeMillis());// 把当前系统时间设为最后接收数据时间
								break;
							} else {
								Servercount = 0;// 把5分钟内的数据返回计数重置为0
								lastDate = new Date(System.currentTimeMillis());// 把当前系统时间设为最后接收数据时间

							}
						}
						// Stops waiting once quitApp has cleared reader.
						if (reader == null) {

							break;
						}
						len = reader.available();
					}
					if (len > 0) {
						// Counts chunks, not lines: one poll may deliver several lines or part of
						// one.
						Servercount++;
						byte[] b = new byte[len];
						reader.read(b);
						// The last byte is dropped before decoding; e.g. "ok\r\n" (4 bytes)
						// decodes 3 bytes to "ok\r", which trim reduces to "ok".
						String line = new String(b, 0, len - 1, "utf-8").trim();
						Log.e("接收数据", line);
						if (!line.equals("")) {
							Gl_Commend ent = new Gl_Commend();
							ent.SetCommText(line);
							ent.SetCommVal(1);
							// The handler runs on this loop's thread, so a slow handler delays the
							// next poll.
							handle.handleMsg(ent);
						}
					}
				} catch (IOException | NullPointerException e) {// quitApp may null reader while it is read
					connected = false;
				} catch (InterruptedException e) {
					connected = false;
				}
			}
			// i numbers the attempts of the current outage and restarts at 0 after each
			// disconnect.
			int i = 0;
			while (!connected) {// 如果连接断开，重新连接
				Gl_Connectioned connEntity = new Gl_Connectioned();
				i++;
				try {
					// Retries every five seconds; quit is checked after the sleep, so quitApp can
					// take up to five seconds to end this phase.
					Thread.sleep(5000);
					if (quit) {
						return;
					}
					if (socket != null) {
						// A failure while closing the old socket lands in the catch and counts as
						// a failed attempt.
						socket.close();// 关闭断开的旧连接
					}

					socket = new Socket(SERVER_IP, SERVER_PORT);
					socket.setKeepAlive(true);

					socket.setOOBInline(true);
					write = new DataOutputStream(socket.getOutputStream());
					reader = new DataInputStream(socket.getInputStream());
					// The attempt counts as connected only if the phone-number line was written.
					connected = sendTel(Tel);
					connEntity.SetConnectioned(connected);
				} catch (Exception e) {
					connected = false;
					connEntity.SetConnectioned(false);
				}
				connEntity.SetConnectionCount(i);
				// The handler hears about every attempt, failed or not; a success ends this loop
				// and returns to the read phase.
				handle.handleMsg(connEntity);
				Log.e("服务器返回值：", "自动重连(" + i + ")");
			}
		}
	}

	/**
	 * 发送消息
	 */
	public void sendMsg2(String string, byte b) {
		Log.e("发送手机号", string);
		// Does nothing when no connection has opened a stream yet; write failures are only logged,
		// not returned.
		if (write != null) {
			try {
				// Frames the message as the byte b followed by the UTF-8 text and CRLF; e.g. "ab"
				// with b=4 goes out as 5 bytes: 4, 'a', 'b', '\r', '\n'.
				byte[] by = EncodingUtils.getBytes(string + "\r\n", "utf-8");
				byte[] addby = new byte[by.length + 1];
				addby[0] = b;
				System.arraycopy(by, 0, addby, 1, by.length);
				write.write(addby);
				write.flush();
				Log.e("发送手机号", string + "发送成功");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("发送手机号", string + "发送失败（" + e.getMessage());
			}
		}
	}

	/**
	 * 发送消息2
	 */
	public boolean sendMsg(String string, byte b) {
		// Needs an open connection; returns false without one or if the write throws IOException.
		boolean checked = false;
		if (write == null) {
			return checked;
		}

		try {
			// Writes the UTF-8 text followed by CRLF, with no prefix byte.
			byte[] by = EncodingUtils.getBytes(string + "\r\n", "utf-8");
			write.write(by);
			write.flush();
			checked = true;
		} catch (IOException e) {
		}

		return checked;
	}

	/**
	 * 发送消息3
	 */
	public boolean sendTel2(String Tel) {
		boolean checked = true;
		try {
			byte[] by = EncodingUtils.getBytes("\r\n{start}" + Tel + "{end}"
					+ "\r\n", "utf-8");
			byte[] addby = new byte[by.length + 1];
			// One extra byte of value 9 goes out before "\r\n{start}Tel{end}\r\n", unlike the
			// plain line sendTel writes.
			addby[0] = (byte) 9;
			System.arraycopy(by, 0, addby, 1, by.length);
			write.write(addby);
			write.flush();
		} catch (IOException e) {
			checked = false;
		}
		return checked;
	}

	/**
	 * 发送消息4
	 */
	public boolean sendTel(String Tel) {
		// Sends the login line after each connect, e.g. Tel "123" gives "{start}123{end}\r\n"; a
		// false result keeps the receive loop reconnecting.
		boolean checked = false;
		try {
			byte[] by = EncodingUtils.getBytes("{start}" + Tel + "{end}"
					+ "\r\n", "utf-8");
			write.write(by);
			write.flush();
			checked = true;
		} catch (IOException e) {
		}
		return checked;
	}

	/**
	 * 发送信息
	 */
	public Boolean Send(Socket csocket, String message) {
		// Writes to whatever socket is passed in, not the held one; println flushes at once, and
		// because PrintWriter swallows IOExceptions, checkError is how a failed write shows up as
		// false.
		try {
			PrintWriter out = new PrintWriter(csocket.getOutputStream(), true);
			out.println(message);
			return !out.checkError();
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断连接是否断开
	 */
	public Boolean isServerClose(Socket socket) {
		// Sends one urgent byte of 0 and returns true if that succeeded, false if it threw.
		try {
			socket.sendUrgentData(0);
			return true;
		} catch (Exception se) {
			return false;
		}
	}

	/**
	 * 退出App
	 */
	public void quitApp() throws IOException {
		// quit is set first so the receive loop returns at its next check instead of reconnecting
		// once the streams close.
		quit = true;
		// Tells the server the client is leaving while the output stream is still open; any
		// failure is ignored.
		sendMsg("0", (byte) 0x04);
		if (socket != null) {
			// The receive loop then either fails its next read or finds reader null, and returns
			// at its next quit check.
			socket.shutdownInput();
			socket.shutdownOutput();
			reader.close();
		}
		socket = null;
		if (reader != null) {
			reader.close();
		}
		reader = null;
		if (write != null) {
			write.close();
		}
		write = null;
	}

	/**
	 * 获取两时间段之间的时间间隔
	 */
	public int getDistanceTime(Date one, Date two) {
		// Returns only the minutes part of the absolute gap (0 to 59), not total minutes; e.g.
		// 3930000 ms is 1 h 5 min 30 s, giving day 0, hour 1, min 5.
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		long time1 = one.getTime();
		long time2 = two.getTime();
		long diff;
		if (time1 < time2) {
			diff = time2 - time1;
		} else {
			diff = time1 - time2;
		}
		day = diff / (24 * 60 * 60 * 1000);
		hour = (diff / (60 * 60 * 1000) - day * 24);
		min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		return (int) min;
	}

	private void socketMain() {
		AsyncTask<Void, String, Void> read = new AsyncTask<Void, String, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				while (true) {
				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
			}
		};

		read.execute();
	}
}
