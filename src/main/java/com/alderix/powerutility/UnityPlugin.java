/*
 * Static helpers called from Unity that read and change the current activity's window brightness,
 * read the system brightness setting, and report power-save mode and battery level. Brightness is
 * handled as a percentage. Writes run on the UI thread and scale 0–100 to the window's 0.0–1.0
 * field, where -1 means the system default. Reads scale back, and the getters return -1 where a
 * value is unavailable.
 */
package com.alderix.powerutility;

import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlugin extends UnityPlayerActivity 
{
    /*
     * STATIC METHODS CALLED FROM UNITY
     */
    
    public static void setBrightness(final int screenBrightness){
		// Window attributes must be changed on the UI thread; the zero-delay post queues the
		// change behind work already waiting on that thread's looper.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		  public void run() {
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		            float setVal = screenBrightness / 100.0f;
					WindowManager.LayoutParams WMLP = UnityPlayer.currentActivity.getWindow().getAttributes();
					// Out-of-range input is clamped: -5 gives -1.0 (system default), 150 gives
					// 1.0, and 40 passes through as 0.4.
					if (screenBrightness < 0)
						setVal = -1.0f;
					else if (screenBrightness > 100)
						setVal = 1.0f;
					WMLP.screenBrightness = setVal;

					Log.i("PowerUtility","Screen brightness set to: "+(int)(setVal*100)+"%");
					UnityPlayer.currentActivity.getWindow().setAttributes(WMLP);
		        }
		    }, 0);
		  }
		});
	}

	public static int getBrightness(){
		WindowManager.LayoutParams WMLP = UnityPlayer.currentActivity.getWindow().getAttributes();
		// A window with no override reports -1.0, so this returns -100 rather than a percentage.
		int currBrightness = (int)(WMLP.screenBrightness * 100);
		Log.i("PowerUtility","Current screen brightness: "+currBrightness);
		return  currBrightness;
	}

	public static int getSystemBrightness(){
        int systemBrightness = -1;
		try {
			// The setting ranges 0–255, so 128 gives 50.
			systemBrightness = (int)(((float) Settings.System.getInt(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)/255) * 100);
		} catch (Settings.SettingNotFoundException e) {
			// setting not available: keep -1
		}
		return systemBrightness;
	}

	public static void resetBrightness(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		  public void run() {
		    Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		            Log.i("PowerUtility","Screen brightness set to default value");
					WindowManager.LayoutParams WMLP = UnityPlayer.currentActivity.getWindow().getAttributes();
					WMLP.screenBrightness = -1.0f;
					UnityPlayer.currentActivity.getWindow().setAttributes(WMLP);
		        }
		    }, 0);
		  }
		});
	}

	public static boolean isPowerSaveMode(){
		PowerManager powerManager = (PowerManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(POWER_SERVICE);
		boolean powerSaverMode = false;
		// The SDK check runs first so isPowerSaveMode is only called on API 21 and later; older
		// devices report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()){
			Log.i("PowerUtility","Device is in power save mode");
			powerSaverMode = true;
		}
		return powerSaverMode;

	}

	public static int getBatteryPercentage() {
        int batLevel= -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(BATTERY_SERVICE);
            // Below API 21 the -1 default is logged and returned.
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        Log.i("PowerUtility","Battery level: "+batLevel+"%");
		return batLevel;
    }
}
