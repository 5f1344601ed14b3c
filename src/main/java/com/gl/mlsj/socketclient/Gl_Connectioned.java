/*
 * Reports one reconnect attempt to the handler: whether it succeeded and its attempt number,
 * counting from 1 per outage.
 */
package com.gl.mlsj.socketclient;

//连接状态实体类
public class Gl_Connectioned {
	private int connectionCount;
	private boolean isconnected;

	public int GetConnectionCount() {
		return connectionCount;
	}

	public void SetConnectionCount(int t) {
		connectionCount = t;
	}

	public boolean GetConnectioned() {
		return isconnected;
	}

	public void SetConnectioned(boolean t) {
		isconnected = t;
	}
}
