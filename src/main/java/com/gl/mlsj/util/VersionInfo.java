/*
 * Returns the device's Android SDK level from Build.VERSION.SDK_INT.
 */
package com.gl.mlsj.util;

import android.os.Build;

public class VersionInfo {
	/**
	 * 系统SDK版本号
	 */
	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}
}
