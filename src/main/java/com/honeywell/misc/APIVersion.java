/*
 * Builds a version string from constant source-control fields.
 */
package com.honeywell.misc;

import java.util.Locale;

public class APIVersion {

	private static final String url = "https://svn.example/HSM/Decoding/Android/HSMDecoderAPI/tags/5.0.18";
	private static final String rev = "1603";
	private static final String date = "2018/01/19 17:16:09";

	public static String getVersion() {
		try {			
			String ver = "";
			if (url.toLowerCase(Locale.ENGLISH).contains("tags/")){
				// The last path segment is the tag name, so a path ending tags/a.b with revision r
				// yields a.b.r.
				String majorMinor = url.substring(url.lastIndexOf("/") + 1);	
				ver = majorMinor + "." + rev;
			}
			else ver = date + "-" + rev;			
			return ver;
		} catch (Exception e) {
			// Failures are logged and yield an empty version.
			HSMLog.e(e);
			return "";
		}
	}
}
