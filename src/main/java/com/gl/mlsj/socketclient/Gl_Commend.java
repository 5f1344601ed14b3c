/*
 * Carries one received server message as its text plus a numeric kind, which the receive loop sets
 * to 1.
 */
package com.gl.mlsj.socketclient;

//交互命令实体类
public class Gl_Commend {
	private int commval;
	private String commtext;

	public int getCommVal() {
		return commval;
	}

	public void SetCommVal(int t) {
		commval = t;
	}

	public String GetCommtext() {
		return commtext;
	}

	public void SetCommText(String t) {
		commtext = t;
	}
}
