package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player: the activity the game runs in.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
