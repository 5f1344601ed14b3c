package com.gl.mlsj.api;

public class WebServices {
	
	/**
	 * A compile-time constant: callers inline it, so changing it needs them recompiled.
	 */
	public final static String getCover = "http://192.168.1.103/App/Cover";

	
}
