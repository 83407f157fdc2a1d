/*
 * Calls SystemPlugin methods with the object name "Game" and checks what the game receives, read
 * from the log under "Unity", or the dialog and launcher broadcast a call leaves behind.
 */
package com.pritara.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.unity.FBUnityPlayerActivity;
import com.pritara.Logged;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ntp.NtpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SystemPluginTest {

	FBUnityPlayerActivity activity;
	SystemPlugin plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FBUnityPlayerActivity.class).setup().get();
		plugin = new SystemPlugin(activity);
	}

	@Test
	public void networkTimeIsTheServersTime() throws Exception {
		// 400L makes the whole product long: 400 * 86,400,000 = 34,560,000,000 ms is past the int
		// range, and so large a shift can't be matched by the local clock.
		long offset = 400L * 24 * 3600 * 1000;
		try (NtpServer server = new NtpServer(offset)) {
			plugin.getNetworkTime("Game");
		}
		List<String> received = Logged.under("Unity");
		assertEquals(1, received.size());
		String sent = received.get(0);
		assertTrue(sent, sent.startsWith("Game.getNetworkTime("));
		long time = Long.parseLong(sent.substring("Game.getNetworkTime(".length(), sent.length() - 1));
		assertEquals(System.currentTimeMillis() + offset, time, 1000);
	}

	@Test
	public void noNtpAnswerSendsNothing() {
		// No NtpServer is running here, so no time can be fetched and the game is expected to hear
		// nothing.
		plugin.getNetworkTime("Game");

		assertEquals(Arrays.asList(), Logged.under("Unity"));
	}

	@Test
	public void localeIsLanguageAndCountry() {
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.TAIWAN);
			plugin.getLocale("Game");
		} finally {
			// The default locale is JVM-wide, so it is put back even if the call throws.
			Locale.setDefault(before);
		}
		assertEquals(Arrays.asList("Game.getLocale(zh_TW)"), Logged.under("Unity"));
	}

	static AlertDialog showDialog(SystemPlugin plugin, String no) {
		plugin.CallAlertDialog("Game", "Title", "Message", "Yes", no);
		// The dialog is read only after the main looper idles, so work the call posted there has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void dialogButtonsTellTheGameWhichWasClicked() {
		showDialog(plugin, "No").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each click is followed by idle() so its message reaches the log before the next dialog
		// opens.
		shadowOf(Looper.getMainLooper()).idle();
		showDialog(plugin, "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Game.ClickYES(1)", "Game.ClickNO(1)"), Logged.under("Unity"));
	}

	@Test
	public void emptyNoTextLeavesOnlyTheYesButton() {
		AlertDialog dialog = showDialog(plugin, "");

		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void rootCheck() {
		plugin.isRooted("Game");
		// Build tags containing "test-keys" are the first sign Root.isDeviceRooted looks for;
		// before this, with the default tags, 0 is expected.
		ShadowBuild.setTags("test-keys");
		plugin.isRooted("Game");

		assertEquals(Arrays.asList("Game.getRootResult(0)", "Game.getRootResult(1)"),
				Logged.under("Unity"));
	}

	@Test
	public void memoryInfoInMegabytes() {
		plugin.getMemoryInfo("Game");

		String sent = Logged.under("Unity").get(0);
		// The regex checks the format and that each of the three values is a whole number, not
		// their sizes.
		assertTrue(sent, sent.matches("Game\\.getMemoryInfo\\(max:\\d+,total:\\d+,free:\\d+\\)"));
	}

	@Test
	public void shortcutIsBroadcastToTheLauncher() {
		plugin.addShortcut("Game");

		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast is taken, as the shortcut is expected to be the newest one sent.
		Intent add = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("大富翁4Fun", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.ixsafen.NAME:drawable/app_icon", icon.resourceName);
		Intent open = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertEquals(FBUnityPlayerActivity.class.getName(), open.getComponent().getClassName());
	}
}
