package com.pritara.plugin;

import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of root: a build signed with test keys, or an su binary in one of
 * Android's usual system paths. It runs no shell command.
 */
public class Root {

	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
			"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
	};

	public boolean isDeviceRooted() {
		// TAGS is checked for null before use; test-keys marks a build not signed with release
		// keys.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			// Only existence is checked: an su file that cannot be run still counts as root.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
