package com.honeywell.misc;

import android.util.Log;

/**
 * Debug output is gated by a switch that is off by default; errors are always logged.
 */
public class HSMLog {
	private static boolean enabled = false;

	/**
	 * Enables or disables debug logging.
	 *
	 * @param enable true to enable logging, false to disable
	 */
	public static void Enable(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void d(String message) {
		if (enabled) {
			Log.d("HSMLog", message);
		}
	}

	/**
	 * Names its caller: the frame after trace() itself, whatever runtime frames come before it;
	 * wrapping this call shifts it.
	 */
	public static void trace() {
		if (enabled) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			int index = 0;
			while (!stack[index].getClassName().equals(HSMLog.class.getName()))
				index++;
			StackTraceElement curStack = stack[index + 1];
			Log.d("HSMLog", "Class: " +  curStack.getClassName() + " Method: " + curStack.getMethodName());
		}
	}

	public static void e(Exception e) {
		// An exception with an empty stack trace makes this index throw.
		StackTraceElement curStack = e.getStackTrace()[0];
		String reason = "Caught Exception in Class: " + curStack.getClassName()
				+ "\r\nMethod: " + curStack.getMethodName() + "()\r\n" +
				"Message: " + e.getMessage();
		Log.e("HSMLog", reason);
	}

	public static void e(String reason) {
		Log.e("HSMLog", reason);
	}
}
