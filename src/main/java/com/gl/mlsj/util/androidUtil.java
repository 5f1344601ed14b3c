/*
 * Vibrates the device for ms milliseconds through the system vibrator service.
 */
package com.gl.mlsj.util;

import android.content.Context;
import android.os.Vibrator;

public class androidUtil {
	/**
	 * 手机震动，ms为毫秒
	 */
	public static void Vibrate(Context c, long ms) {
		Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}
}
