// Stand-in for the Unity engine's UnityPlayer: not the engine, only what UnityPlugin uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's running activity; set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;
}
