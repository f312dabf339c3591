/*
 * On creation, chains two 3-second delays on the main thread. The first saves the window
 * brightness and sets it to zero, and the second restores it, shows a toast if power save mode is
 * on, and logs the battery level. originalBrightness carries the saved value from the first
 * callback to the second.
 */
package com.alderix.powerutility;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public class MainActivity extends Activity {

    /**
     * Written by the first callback and read by the second, which the nesting always runs later.
     */
    float originalBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After 3 seconds dim the screen, restore it 3 seconds later and report power state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.i("PowerUtility", "Screen dim start");
                WindowManager.LayoutParams WMLP = getWindow().getAttributes();

                // The window default is -1, meaning no override, so restoring it gives control
                // back to the system brightness.
                originalBrightness = WMLP.screenBrightness;
                WMLP.screenBrightness = 0;
                // Changing the attributes object has no effect until it is passed back here.
                getWindow().setAttributes(WMLP);
                //1 is max brightness
                Handler handler = new Handler();
                // Posted from inside the first callback, so it fires about 6 seconds after
                // onCreate.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.i("PowerUtility", "Screen dim end");
                        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
                        WMLP.screenBrightness = originalBrightness;
                        getWindow().setAttributes(WMLP);
                        isPowerSaveMode();
                        getBatteryPercentage();
                    }
                }, 3 * 1000);

            }
        }, 3 * 1000);
    }

    void isPowerSaveMode() {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // PowerManager.isPowerSaveMode was added in API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(powerManager.isPowerSaveMode()){
                Log.i("PowerUtility", "Device is in power save mode!");
                Toast.makeText(getApplicationContext(), "Device is in power save mode!",Toast.LENGTH_LONG).show();
            }
        }
    }

    void getBatteryPercentage(){
        // The battery service and its capacity property exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager)getSystemService(Context.BATTERY_SERVICE);
            // Capacity is the remaining charge as a percentage from 0 to 100.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Log.i("PowerUtility", "Battery level: "+batLevel+"%");
        }
    }
}
