package com.pritara.gcm;

/**
 * The game sets gameObjectName to the name of its receiving object (from C#,
 * AndroidJavaClass.SetStatic); GCMIntentService sends the registration results there.
 */
public class GCMPlugin {
	/**
	 * Null until the game sets it; the field is shared by every caller.
	 */
	public static String gameObjectName;
}
