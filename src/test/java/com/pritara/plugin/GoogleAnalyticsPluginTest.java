/*
 * Checks GoogleAnalyticsPlugin through the "GAV2" log: init reports the context and sendEvent
 * passes its four values, while start and stop report the activity.
 */
package com.pritara.plugin;

import static org.junit.Assert.assertEquals;

import com.facebook.unity.FBUnityPlayerActivity;
import com.pritara.Logged;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsPluginTest {

	/**
	 * JUnit creates the test class once per test method, so each test gets a new activity and
	 * plugin.
	 */
	GoogleAnalyticsPlugin plugin = new GoogleAnalyticsPlugin(
			Robolectric.buildActivity(FBUnityPlayerActivity.class).setup().get());

	@Test
	public void eventHitCarriesItsFourValues() {
		plugin.init();
		plugin.sendEvent("shop", "buy", "dice", 30);

		assertEquals(Arrays.asList("setContext com.ixsafen.NAME",
				"event category=shop, action=buy, label=dice, value=30"), Logged.under("GAV2"));
	}

	@Test
	public void startAndStopReportTheActivity() {
		plugin.start();
		plugin.stop();

		String activity = FBUnityPlayerActivity.class.getName();
		// setDebug true is expected between start and stop, after the start report.
		assertEquals(Arrays.asList("activityStart " + activity, "setDebug true", "activityStop " + activity),
				Logged.under("GAV2"));
	}
}
