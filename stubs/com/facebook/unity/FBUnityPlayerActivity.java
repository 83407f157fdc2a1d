// Stand-in for the Facebook SDK's Unity player activity: the game's main activity, which the
// plug-ins are created with, and the target of the shortcut. A plain Activity.
package com.facebook.unity;

import android.app.Activity;

public class FBUnityPlayerActivity extends Activity {
}
