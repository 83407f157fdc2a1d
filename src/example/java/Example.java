/*
 * Runs the plug-ins in the order a game session would, all against one activity built by
 * Robolectric, then prints the log entries the game and the analytics tracker would have received.
 * The plug-ins only write to the shared Robolectric log, so nothing is printed until the loop at
 * the end reads it back.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.unity.FBUnityPlayerActivity;
import com.pritara.plugin.AdMobPlugin;
import com.pritara.plugin.GoogleAnalyticsPlugin;
import com.pritara.plugin.SystemPlugin;
import com.pritara.plugin.WebViewActivity;
import com.pritara.plugin.WebViewPlugin;

import ntp.NtpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: starts the game's activity, creates the plug-ins with it as the game's
 * scripts do, makes a few of their calls and prints what the game receives. Run with
 * mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void play() throws Exception {
		FBUnityPlayerActivity activity = Robolectric.buildActivity(FBUnityPlayerActivity.class)
				.setup().get();

		SystemPlugin system = new SystemPlugin(activity);
		system.getLocale("GameManager");
		system.getMemoryInfo("GameManager");
		system.isRooted("GameManager");
		// Offset 0 makes the served time the host's own clock, and the server lives only for this
		// one call.
		try (NtpServer server = new NtpServer(0)) {
			system.getNetworkTime("GameManager");
		}

		AdMobPlugin ads = new AdMobPlugin(activity);
		ads.showBanner("ca-app-pub-banner", "", "AdManager", "BANNER", "bc", true);
		ads.showFullAd("ca-app-pub-interstitial", "", "AdManager");
		// Runs the work the ad calls posted to the main looper, so their later messages reach the
		// log.
		shadowOf(Looper.getMainLooper()).idle();

		GoogleAnalyticsPlugin analytics = new GoogleAnalyticsPlugin(activity);
		analytics.init();
		analytics.start();
		analytics.sendEvent("game", "start", "level 1", 1);

		new WebViewPlugin(activity).openUrl("WebManager", "http://localhost/news.html");
		// openUrl only starts an activity; the page is built on the next line from the intent that
		// call recorded.
		Intent page = shadowOf(activity).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		web.onOptionsItemSelected(null);

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("GAV2")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
