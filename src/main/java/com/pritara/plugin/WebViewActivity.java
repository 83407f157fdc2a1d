/*
 * Shows a full-screen WebView for a URL given in the intent and reports back to a Unity object
 * through UnitySendMessage. The host of the first URL becomes the trusted host. Links to that host
 * load in place, mailto links open a mail app, and any other host is sent to the system browser.
 * Page scripts reach pushMessage through the "UnityInterface" object to close the view or open a
 * URL. Closing through the back key or the action bar also notifies Unity with "/close".
 */
package com.pritara.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity {

	WebView webview;
	Button button;

	String unityClassName = "";
	/**
	 * Set once in onCreate from the first URL and used to decide which links stay in this view.
	 */
	String trustedHost;

	/**
	 * Sets no unityClassName, so Unity callbacks are addressed to the empty name.
	 */
	public static void openUrl(Activity context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("URL", url);
		context.startActivityForResult(intent, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which setupWebView calls.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			// Turns on the up button; selecting it reaches onOptionsItemSelected.
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setupWebView();

		Intent intent = getIntent();
		String url = intent.getStringExtra("URL");
		trustedHost = Uri.parse(url).getHost();
		if (intent.hasExtra("unityClassName")) {
			unityClassName = intent.getStringExtra("unityClassName");
		}
		// Loads only after setupWebView, so mJSInterface already exists when the first navigation
		// is checked.
		webview.loadUrl(url);

	}

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	private void setupWebView() {
		// WebView の呼び出し
		webview = new WebView(this);
		// JavaScriptを有効に
		webview.getSettings().setJavaScriptEnabled(true);
		// 読み込みの進捗を表示
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Page progress runs 0–100, and the window progress bar uses 0–10000, so 50
				// becomes 5000.
				setProgress(progress * 100);
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from loading the URL itself.
				boolean result = false;

				if (url.startsWith("mailto:")) {
					result = true;

					MailTo mailTo = MailTo.parse(url);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
						mailTo.getTo()
					}); // TO
					intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody()); // Body
					intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject()); // Subject
					// CC is only put as an array when the address is present.
					intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[] {
						mailTo.getCc()
					}); // CC
					intent.setType("message/rfc822");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no mail app: the page stays
					}
					// Reloads the current page after handing off the mail.
					view.reload();

				} else if (!TextUtils.equals(Uri.parse(url).getHost(), trustedHost)) {
					// other sites open outside, never here where they could reach UnityInterface
					result = true;
					// Goes through the same path as page script messages, so only http and https
					// links leave for a browser.
					mJSInterface.pushMessage("/openurl:" + url);
				} else {
					// The default handling lets the trusted host load inside this WebView.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});

		mJSInterface = new JSInterface();
		// Page JavaScript reaches pushMessage as UnityInterface.pushMessage(…).
		webview.addJavascriptInterface(mJSInterface, "UnityInterface");
		setContentView(webview);
	}

	/**
	 * Overlays an "x" button in the top-right corner that finishes the activity.
	 */
	private void addButtonInWebView() {
		/** Button For WebViews ... **/
		button = new Button(this);
		button.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		button.setText("x");
		((FrameLayout.LayoutParams)button.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/** Adding closing Button into webview **/
		webview.addView(button);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps through the page history first; with no history left, Unity is told "/close"
		// and the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key pressed
			if (webview.canGoBack() == false) { // Can not goBack return to
												// Main.
				UnityPlayer.UnitySendMessage(unityClassName, "WebViewCallBack", "/close");
			} else {
				webview.goBack();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item, including the up button, notifies Unity and closes.
		UnityPlayer.UnitySendMessage(unityClassName, "WebViewCallBack", "/close");
		finish();
		return true;
	}

	JSInterface mJSInterface;

	private class JSInterface {

		@JavascriptInterface
		public void pushMessage(String nativeMessage) {
			Log.d("JSInterface", nativeMessage);

			if (nativeMessage.startsWith("/close")) {
				Log.d("JSInterface", nativeMessage);
				UnityPlayer.UnitySendMessage(unityClassName, "WebViewCallBack", nativeMessage);
				finish();
			} else if (nativeMessage.startsWith("/login_close")) {
				Log.d("JSInterface", nativeMessage);

				UnityPlayer.UnitySendMessage(unityClassName, "WebViewCallBack", nativeMessage);
				finish();
			} else if (nativeMessage.startsWith("/openurl:")) {
				// The text after the prefix is the URL to open.
				String url = nativeMessage.substring("/openurl:".length());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// web pages only, so that no other app or intent target is started
				if ("http".equalsIgnoreCase(intent.getScheme())
						|| "https".equalsIgnoreCase(intent.getScheme())) {
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no browser: nothing opens
					}
				}
			}
		}
	}
}
