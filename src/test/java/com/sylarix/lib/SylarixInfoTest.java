/*
 * Runs the static Sylarix accessors under Robolectric and checks what they report about locale,
 * screen, time zone, build fields, memory, installer and package name, root state and emoji
 * escaping. Each test starts from an empty Engine record and the Robolectric application. Values
 * that Sylarix reads at creation are refreshed by calling Sylarix.onCreate again after the
 * shadowed service or the context changes. Process-wide defaults and preference keys that a test
 * changes are put back in finally blocks, so later tests see the usual state.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.sylarix.engine.Engine;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The device, app and integrity answers the engine asks the shell for. */
@RunWith(RobolectricTestRunner.class)
public class SylarixInfoTest {
    private Application app;

    @Before
    public void setUp() {
        Engine.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The qualifiers give a 640x360 dp screen at xhdpi, which is density 2, so the screen is
     * 1280x720 pixels: aspect 1280/720 and native scale 2.
     */
    @Test
    @Config(qualifiers = "zh-rCN-w640dp-h360dp-xhdpi")
    public void deviceAndAppInfo() {
        assertEquals("zh", Sylarix.getDeviceLanguage());
        assertEquals("CN", Sylarix.getLocaleCountryCode());
        assertEquals(1280f / 720f, Sylarix.getDeviceAspect(), 0.01f);
        assertEquals(2f, Sylarix.getDeviceNativeScale(), 0f);
        assertEquals("-", Sylarix.getString("no_such_key", "-"));

        // Both defaults are JVM-wide, so they are restored in finally to keep other tests
        // unaffected.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Locale.setDefault(Locale.US);
            // The offset is in seconds east of UTC: 8 * 3600 = 28800.
            assertEquals(8 * 3600, Sylarix.getTimeZone());
            assertTrue(Sylarix.getLocalizedDateTime(2000000000).startsWith("5/18/33"));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }

        // isKindleFire and getDeviceName pick up these Build fields without another onCreate, and
        // the device name here is the model alone.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTHWI");
        assertTrue(Sylarix.isKindleFire());
        assertEquals("KFTHWI", Sylarix.getDeviceName());
        assertTrue(Sylarix.isInteractive());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse(Sylarix.isInteractive());
    }

    @Test
    public void memoryLimitIsTheSmallerOfHeapAndMemoryClass() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class of 1 << 20 MB exceeds any heap, so the limit is maxMemory >> 20, the heap
        // in MB; onCreate must run again after each change because the limit is computed there.
        shadowOf(am).setMemoryClass(1 << 20);
        Sylarix.onCreate(app);
        assertEquals(Runtime.getRuntime().maxMemory() >> 20, Sylarix.getMemoryLimit());
        // With 64 MB below the heap the smaller value wins, and the memory report prints it on its
        // MLimit line.
        shadowOf(am).setMemoryClass(64);
        Sylarix.onCreate(app);
        assertEquals(64, Sylarix.getMemoryLimit());
        assertTrue(Sylarix.getMemInfo().contains("MLimit: 64\n"));
    }

    @Test
    public void integrityChecks() {
        SharedPreferences prefs = Sylarix.getPreferences();
        assertEquals("", Sylarix.getInstaller());
        assertFalse(Sylarix.IsValidInstaller());
        assertFalse(Sylarix.activeCrashReport());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertTrue(Sylarix.IsValidInstaller());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // An accepted installer lets creation start native crash reporting exactly once.
        Sylarix.onCreate(app);
        assertEquals(1, Engine.calls("Sylarix.nativeInitBreakpad").size());

        // another package name: no crash reports and the player is banned, unless told otherwise
        Context copy = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.sylarix.townshipcopy";
            }
        };
        prefs.edit().putBoolean("_ValidatePackageBannedOff_", true).commit();
        Sylarix.onCreate(copy);
        try {
            // The count is still one, so creation under the foreign package started no crash
            // reporting.
            assertEquals(1, Engine.calls("Sylarix.nativeInitBreakpad").size());
            assertFalse(Sylarix.IsValidPackageName());
            assertFalse(prefs.getBoolean("Banned", false));
            // The flags are read on each call: without the off flag the check writes Banned, and
            // setting _ValidatePackageName_ to false turns the check off.
            prefs.edit().remove("_ValidatePackageBannedOff_").commit();
            assertFalse(Sylarix.IsValidPackageName());
            assertTrue(prefs.getBoolean("Banned", false));
            prefs.edit().putBoolean("_ValidatePackageName_", false).commit();
            assertTrue(Sylarix.IsValidPackageName());
        } finally {
            prefs.edit().remove("Banned").remove("_ValidatePackageName_").commit();
            Sylarix.onCreate(app);
        }

        Engine.answers.put("Sylarix.nativeIsMaybeCheater", true);
        assertTrue(Sylarix.isMaybeCheater());
        // The root result is cached until resetDeviceRooted, and test-keys marks the device as
        // rooted.
        ShadowBuild.setTags("test-keys");
        Sylarix.resetDeviceRooted();
        assertTrue(Sylarix.deviceRooted());
        ShadowBuild.setTags("release-keys");
        assertTrue(Sylarix.deviceRooted()); // kept until reset
        Sylarix.resetDeviceRooted();
        assertFalse(Sylarix.deviceRooted());
    }

    @Test
    public void emojiEscapesRoundTrip() {
        String text = "Hi \uD83D\uDE00 \\n \u0416 \u20BD";
        String escaped = Sylarix.escapeEmoji(text);
        assertEquals("Hi \\uD83D\\uDE00 \\\\n \\u0416 \\u20BD", escaped);
        assertEquals(text, Sylarix.unescapeEmoji(escaped));
        // U+A750 followed by a digit comes back as U+20BD and the digit, so the round trip is not
        // the identity for every character.
        assertEquals("\u20BD1", Sylarix.unescapeEmoji(Sylarix.escapeEmoji("\uA7501")));
    }
}
