package com.gl.mlsj.webService;

public class webServiceURL {
	
	/**
	 * The server root, read at start-up from the system property "mlsj.server"; by default the
	 * app's own server.
	 */
	public final static String WebRoot = System.getProperty("mlsj.server", "http://192.168.1.103");
	public final static String getCover = WebRoot + "/App/Cover";
	public final static String MLSJ_API = WebRoot + "/App/Api";
	public final static String Mlcx_AddGPSInfo = WebRoot + "/App/GPS";
	public final static String upload = WebRoot + "/App/Upload";
	public final static String WebAbout = WebRoot + "/App/About";
	public final static String WebMZSM = WebRoot + "/App/MZSM";
	public final static String WebInfo = WebRoot + "/App/Info";
	public final static String WebChat = WebRoot + "/App/Chat";

	
}
