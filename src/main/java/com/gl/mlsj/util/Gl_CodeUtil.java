/*
 * Builds a verification code of the requested length from SecureRandom digits, keeping leading
 * zeros, e.g. "0471".
 */
package com.gl.mlsj.util;

import java.security.SecureRandom;
import java.util.Random;

public class Gl_CodeUtil {
	/*
	 * 生成短信验证码，returnNum为0时返回空字符串
	 */
	public static String CodeNumber(int returnNum) {
		Random random = new SecureRandom();
		// 得到一个returnNum位的随机数字串
		String str = "";
		for (int i = 0; i < returnNum; i++) {
			str += random.nextInt(10);
		}
		return str;
	}
}
