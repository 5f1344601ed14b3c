/*
 * Shows the given text as a long toast.
 */
package com.gl.mlsj.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class msg {
	public static void box(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_LONG).show();
	}
}
