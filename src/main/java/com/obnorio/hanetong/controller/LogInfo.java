/*
 * Logging wrappers that print to stdout or to Log.v or Log.i only while the static flag is true,
 * so clearing it silences all three.
 */
package com.obnorio.hanetong.controller;

import android.util.Log;

public class LogInfo {
	private static boolean flag = true;
	public static void System_Out(String KeyName,String KeyValue)
	{
		if(flag)
		{
			System.out.println(KeyName + ":" + KeyValue);
		}
	}
	public static void Log_v(String KeyName,String KeyValue)
	{
		if(flag)
		{
			Log.v(KeyName, KeyValue);
		}
	}
	public static void Log_i(String KeyName,String KeyValue)
	{
		if(flag)
		{
			Log.i(KeyName, KeyValue);
		}
	}
}
