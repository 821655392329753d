package com.honeywell.misc;

import java.util.Locale;

/**
 * Builds a version string from build-time constants.
 */
public final class VersionInfo
{
	static final String HEADURL = "https://scm.example/HSM/Decoding/Android/HSMDecodeAPI/tags/4.2";
	static final String REVISION = "1210";
	static final String CHANGEDDATE = "2015/08/27 14:54:51";

	/**
	 * Get the version info. When the source is from tags, the tag name followed by the revision is reported;
	 * otherwise the change date followed by the revision is reported.
	 *
	 * @return version info, or an empty string on failure
	 */
	public static String getVersion() {
		String version = "";

		try {
			// Example: a path ending in "tags/5.0" with revision "12" gives "5.0.12"; other paths
			// give date-revision.
			if (HEADURL.toLowerCase(Locale.ENGLISH).contains("tags/")) {
				version = HEADURL.substring(HEADURL.lastIndexOf("/") + 1) + "." + REVISION;
			} else {
				version = CHANGEDDATE + "-" + REVISION;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		return version;
	}
}
