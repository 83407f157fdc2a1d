package com.pritara;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the stand-ins wrote to the log: the game's messages under "Unity", analytics under "GAV2". */
public final class Logged {
	/**
	 * Returns the messages in logged order. Robolectric clears ShadowLog between tests, so each
	 * test sees only its own.
	 */
	public static List<String> under(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
