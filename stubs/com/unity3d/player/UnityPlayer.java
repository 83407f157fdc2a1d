// Stand-in for the Unity engine's UnityPlayer: only the call the plug-ins make. The game's side is
// not here, so each message is written to the log under the tag "Unity" for a run or a test to read.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
  public static final String TAG = "Unity";

  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
  }
}
