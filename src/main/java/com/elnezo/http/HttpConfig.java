/*
 * Holds a global debug switch that can be changed at run time and starts on.
 */
package com.elnezo.http;

public class HttpConfig {

	// 是否开启调试
	public static boolean DEBUG = true;

}
