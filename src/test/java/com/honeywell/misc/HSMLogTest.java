/*
 * Checks the logging helper and the device-info and version helpers under Robolectric, reading
 * written log lines back through ShadowLog. HSMLog's enabled flag is static and starts off, so the
 * first test sees only the error line until it switches logging on midway. The @After hook turns
 * logging off again for whichever test runs next. The second test plants an Android ID, builds the
 * device-info payload and parses it as JSON.
 */
package com.honeywell.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HSMLogTest {

    @After
    public void quiet() {
        // Runs even when an assertion fails, so a test that starts with logging off is not
        // affected by one that turned it on.
        HSMLog.Enable(false);
    }

    @Test
    public void debugAndTraceOnlyWhenEnabledErrorsAlways() {
        HSMLog.d("hidden");
        HSMLog.trace();
        HSMLog.e(new IllegalStateException("boom"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HSMLog");
        // With logging off, the debug line and the trace write nothing, so only the error is
        // listed. That error line names the calling class and carries the exception text after
        // "Message: ".
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg.contains("HSMLogTest") && logs.get(0).msg.contains("Message: boom"));

        HSMLog.Enable(true);
        HSMLog.d("shown");
        HSMLog.d("Tag", "tagged");
        HSMLog.trace();
        logs = ShadowLog.getLogsForTag("HSMLog");
        // Index 0 is still the earlier error, so the debug line is at 1 and the trace at 2. The
        // trace gives the calling class and method name. The two-argument d writes under its own
        // tag, not under HSMLog.
        assertEquals("shown", logs.get(1).msg);
        assertEquals("Class: com.honeywell.misc.HSMLogTest Method: debugAndTraceOnlyWhenEnabledErrorsAlways", logs.get(2).msg);
        assertEquals("tagged", ShadowLog.getLogsForTag("Tag").get(0).msg);
    }

    @Test
    public void deviceInfoAndVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        byte[] info = DeviceInfo.getDeviceInfo(app);
        // The payload ends in a single zero byte, which is cut off before the rest is parsed as
        // UTF-8 JSON.
        assertEquals(0, info[info.length - 1]);
        JSONObject json = new JSONObject(new String(info, 0, info.length - 1, StandardCharsets.UTF_8));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, json.getString("hw"));
        assertEquals(Build.VERSION.RELEASE, json.getString("sw"));
        assertTrue(json.getString("app").startsWith(app.getPackageName() + "."));
        // The id is the name-based UUID of the Android ID's bytes, so the same device always gives
        // the same id.
        assertEquals(UUID.nameUUIDFromBytes("android-id-1".getBytes()).toString(), json.getString("id"));

        assertEquals("4.2.1210", VersionInfo.getVersion());
        assertEquals("5.0.18.1603", APIVersion.getVersion());
    }
}
