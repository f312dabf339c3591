// The example that plays the hosts' part: Android (its device through Robolectric's shadows) and
// the Unity game. Run only by the README's commands; its name keeps it out of `mvn test`.
package com.alderix.powerutility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Simulates a device from system properties and prints what the app and the Unity bridge produce
 * on it. setDevice runs before each test, so the battery level and power-save mode are already on
 * the shadow services when an activity is built. A property that is not set leaves Robolectric's
 * default. app steps MainActivity's main looper forward and prints the window brightness and any
 * toast. unity drives UnityPlugin's static calls and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerUtilityExample {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setDevice() {
        // Sends android.util.Log output to the console, so the activity's log lines appear among
        // the printed results.
        ShadowLog.stream = System.out;
        String battery = System.getProperty("battery"), powerSave = System.getProperty("powerSave");
        // parseInt throws NumberFormatException for a non-numeric value, and parseBoolean reads
        // anything but a case-insensitive "true" as false.
        if (battery != null) shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(battery));
        if (powerSave != null) shadowOf(context.getSystemService(PowerManager.class))
                .setIsPowerSaveMode(Boolean.parseBoolean(powerSave));
    }

    @Test
    public void app() {
        Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The paused main looper runs delayed work only as its clock advances, so two 3-second
        // steps show the brightness at 3 s and at 6 s.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("brightness: " + app.getWindow().getAttributes().screenBrightness);
        }
        System.out.println(ShadowToast.getLatestToast() == null ? "no toast"
                : "toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unity() {
        String system = System.getProperty("systemBrightness");
        // Written before launch; getSystemBrightness reads it from the settings store later.
        if (system != null) Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Integer.parseInt(system));
        Robolectric.buildActivity(UnityPlugin.class).setup();
        // With no property set, the default of 75 is used.
        int brightness = Integer.parseInt(System.getProperty("brightness", "75"));
        UnityPlugin.setBrightness(brightness);
        // Runs work queued on the main looper, so the window change is in place before
        // getBrightness reads it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("setBrightness(" + brightness + "); getBrightness() = " + UnityPlugin.getBrightness());
        System.out.println("getSystemBrightness() = " + UnityPlugin.getSystemBrightness());
        UnityPlugin.resetBrightness();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("resetBrightness(); getBrightness() = " + UnityPlugin.getBrightness());
        System.out.println("isPowerSaveMode() = " + UnityPlugin.isPowerSaveMode());
        System.out.println("getBatteryPercentage() = " + UnityPlugin.getBatteryPercentage());
    }
}
