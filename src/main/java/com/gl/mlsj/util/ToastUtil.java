/*
 * Shows a long toast that reports a search error with its code.
 */
package com.gl.mlsj.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * 搜索出错时提示错误码
	 */
	public static void showerror(Context c, int code) {
		Toast.makeText(c, "搜索出错，错误码：" + code, Toast.LENGTH_LONG).show();
	}
}
