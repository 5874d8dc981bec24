package com.duapps.ad.base;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * {@link TokenManagerHelper}辅助类，用于获取统计的唯一ID。如果成功获取<br>
 * 则返回字符串，如果获取失败，返回""。
 */
final public class TokenManagerHelper {

	public static String getToken(Context context) {
		String token = "";
		try {
			// 获取TokenManager
			Class<?> tmClazz = Class.forName("com.daldato.DXStatService.stat.TokenManager");
			Method method = tmClazz.getMethod("getToken", Context.class);
			Object obj = method.invoke(null, context);
			if (obj != null && obj instanceof String) {
				return String.valueOf(obj);
			}

		} catch (Exception e) {
		}

		return token;
	}
}
