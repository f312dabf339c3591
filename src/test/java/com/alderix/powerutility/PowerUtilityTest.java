/*
 * Robolectric tests that fix the observable behaviour of MainActivity and of UnityPlugin's static
 * bridge. For MainActivity, they check the timed dim and restore, the power-save toast and the
 * battery log. For UnityPlugin, they check brightness scaling and clamping, window and system
 * brightness reads, reset, power-save mode and battery level. Device state is set through shadow
 * services. Because the main looper is paused, the helpers idle it to run posted work and advance
 * time.
 */
package com.alderix.powerutility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Changes only the shadow, so a running activity sees the new mode on its next read, as
     * isPowerSaveModeFollowsTheDevice relies on.
     */
    private void setPowerSave(boolean on) {
        shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(on);
    }

    /**
     * idleFor(0) runs only the tasks already due, without moving the clock.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The idle after the call lets queued window updates land before an assertion reads them.
     */
    private static void setBrightness(int percent) {
        UnityPlugin.setBrightness(percent);
        idleFor(0);
    }

    private static Activity launchGame() {
        return Robolectric.buildActivity(UnityPlugin.class).setup().get();
    }

    private static float windowBrightness(Activity activity) {
        // -1.0f is Android's value for following the system brightness.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void appDimsRestoresAndReportsPowerSaveAndBattery() {
        setPowerSave(true);
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken right after setup, so the later check compares against the starting value.
        float before = windowBrightness(activity);
        idleFor(3);
        // At 3 s the window is fully dark.
        assertEquals(0f, windowBrightness(activity), 0f);
        idleFor(3);
        // At 6 s the window is back to the value it had at launch.
        assertEquals(before, windowBrightness(activity), 0f);
        assertEquals("Device is in power save mode!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("PowerUtility").stream()
                .anyMatch(log -> log.msg.equals("Battery level: 42%")));
    }

    @Test
    public void appShowsNoToastWithoutPowerSave() {
        setPowerSave(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Six seconds covers both timed steps.
        idleFor(6);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void setBrightnessScalesAndClamps() {
        Activity game = launchGame();
        setBrightness(75);
        // 75 percent becomes 0.75.
        assertEquals(0.75f, windowBrightness(game), 0f);
        setBrightness(150);
        // 150 is clamped to 1.0.
        assertEquals(1.0f, windowBrightness(game), 0f);
        setBrightness(-5);
        // A negative percent gives -1.0, which follows the system brightness instead of going
        // dark.
        assertEquals(-1.0f, windowBrightness(game), 0f);
    }

    @Test
    public void getBrightnessReadsTheWindow() {
        launchGame();
        // A fresh window's -1.0 reads as -100, which is the raw value times 100.
        assertEquals(-100, UnityPlugin.getBrightness());
        setBrightness(75);
        assertEquals(75, UnityPlugin.getBrightness());
    }

    @Test
    public void getSystemBrightnessIsAPercentageOrMinusOne() {
        launchGame();
        // With no SCREEN_BRIGHTNESS stored, the result is -1.
        assertEquals(-1, UnityPlugin.getSystemBrightness());
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // 128 on Android's 0–255 scale is about 50.2 percent, reported as 50.
        assertEquals(50, UnityPlugin.getSystemBrightness());
    }

    @Test
    public void resetBrightnessFollowsTheSystemAgain() {
        Activity game = launchGame();
        setBrightness(75);
        UnityPlugin.resetBrightness();
        idleFor(0);
        // After a reset, the window is back to -1.0 even though 75 was set before.
        assertEquals(-1.0f, windowBrightness(game), 0f);
    }

    @Test
    public void isPowerSaveModeFollowsTheDevice() {
        launchGame();
        setPowerSave(true);
        assertTrue(UnityPlugin.isPowerSaveMode());
        setPowerSave(false);
        assertFalse(UnityPlugin.isPowerSaveMode());
    }

    @Test
    public void getBatteryPercentageIsTheDevicesLevel() {
        launchGame();
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, UnityPlugin.getBatteryPercentage());
    }
}
