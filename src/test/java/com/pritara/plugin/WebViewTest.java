/*
 * Opens a news page the way the game does, through WebViewPlugin.openUrl, builds WebViewActivity
 * from the intent that call started, and checks what happens on the page: messages posted from
 * JavaScript, the back key and Up button, and which links stay in the WebView. What the game hears
 * is read from the log under "Unity".
 */
package com.pritara.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.unity.FBUnityPlayerActivity;
import com.pritara.Logged;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	static final String URL = "http://localhost/news.html";

	FBUnityPlayerActivity game;
	WebViewActivity page;

	/**
	 * Tests call setUp() again for a second fresh page; the log is not cleared in between, so both
	 * pages' messages are checked together.
	 */
	@Before
	public void setUp() {
		game = Robolectric.buildActivity(FBUnityPlayerActivity.class).setup().get();
		new WebViewPlugin(game).openUrl("Game", URL);
		Intent started = shadowOf(game).getNextStartedActivity();
		page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
	}

	void pushMessage(String message) throws Exception {
		// Calls the object registered under "UnityInterface" by reflection, the same method a
		// page's script would call.
		Object unityInterface = shadowOf(page.webview).getJavascriptInterface("UnityInterface");
		Method push = unityInterface.getClass().getMethod("pushMessage", String.class);
		push.setAccessible(true);
		push.invoke(unityInterface, message);
	}

	void pressBack() {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openShowsThePage() {
		assertEquals(URL, shadowOf(page.webview).getLastLoadedUrl());
		assertTrue(page.getActionBar().isShowing());

		WebViewActivity.openUrl(game, URL);
		// The static openUrl starts the page for a result, so its intent is read from the
		// for-result queue.
		ShadowActivity.IntentForResult forResult = shadowOf(game).getNextStartedActivityForResult();
		WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class, forResult.intent)
				.setup().get();
		assertEquals(URL, shadowOf(second.webview).getLastLoadedUrl());
	}

	@Test
	public void pageMessagesReachTheGameAndClose() throws Exception {
		// "/close?from=page" and "/login_close" are expected to reach the game unchanged and close
		// the page.
		pushMessage("/close?from=page");
		assertTrue(page.isFinishing());

		setUp();
		pushMessage("/login_close");
		assertTrue(page.isFinishing());

		assertEquals(Arrays.asList("Game.WebViewCallBack(/close?from=page)",
				"Game.WebViewCallBack(/login_close)"), Logged.under("Unity"));
	}

	@Test
	public void openUrlMessageOpensThePageOutside() throws Exception {
		// Text after "/openurl:" is opened outside with ACTION_VIEW while the page stays; a tel:
		// address is expected to start nothing.
		pushMessage("/openurl:http://localhost/shop");

		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/shop", view.getDataString());
		assertFalse(page.isFinishing());

		pushMessage("/openurl:tel:5550100");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void unknownMessageDoesNothing() throws Exception {
		pushMessage("/refresh");

		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
		assertEquals(Arrays.asList(), Logged.under("Unity"));
	}

	@Test
	public void backWithoutHistoryAndUpCloseThePage() {
		// Back with no history and Up both send "/close" to the game and close the page.
		pressBack();
		assertTrue(page.isFinishing());

		setUp();
		page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(page.isFinishing());

		assertEquals(Arrays.asList("Game.WebViewCallBack(/close)", "Game.WebViewCallBack(/close)"),
				Logged.under("Unity"));
	}

	@Test
	public void backWithHistoryGoesBack() {
		// With history, back is expected to call goBack once and tell the game nothing.
		shadowOf(page.webview).setCanGoBack(true);
		pressBack();

		assertEquals(1, shadowOf(page.webview).getGoBackInvocations());
		assertFalse(page.isFinishing());
		assertEquals(Arrays.asList(), Logged.under("Unity"));
	}

	@Test
	public void onlyTheGameSiteLoadsInThePage() {
		WebView webview = page.webview;
		WebViewClient client = shadowOf(webview).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webview, "http://localhost/more.html"));
		assertNull(shadowOf(page).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(webview, "http://127.0.0.2/other.html"));
		assertEquals("http://127.0.0.2/other.html", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void mailLinkOpensAnEmail() {
		WebView webview = page.webview;
		boolean handled = shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
				"mailto:support@localhost?cc=team@localhost&subject=Help&body=Hello");

		assertTrue(handled);
		Intent send = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"support@localhost"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"team@localhost"}, send.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Help", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, shadowOf(webview).getReloadInvocations());
	}
}
