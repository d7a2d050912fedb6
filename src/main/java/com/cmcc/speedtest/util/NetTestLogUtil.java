/*
 * Logging entry points and saveData with empty bodies, so every call through them, including
 * MyCommonUtil's, has no effect.
 */
package com.cmcc.speedtest.util;

/**
 * 统一控制log的输出。
 */
public class NetTestLogUtil {

	public static void i(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}
	
	public static void saveData(byte[] baseData){
	}

}
