/*
 * Callback the socket client invokes for received messages and for reconnect attempts.
 */
package com.gl.mlsj.socketclient;

//通信接口
public interface Gl_SocketIntface{
	public void handleMsg(Gl_Commend com);
	public void handleMsg(Gl_Connectioned connectioned);
}
