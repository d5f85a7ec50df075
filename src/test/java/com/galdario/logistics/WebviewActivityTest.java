/*
 * Drives WebviewActivity under Robolectric against a PortalServer built for each test on a fresh
 * temporary folder, with ConstantValue.serverUrl pointed at it before any activity exists. The
 * start helper builds the activity and then drains, so background tasks and the main-thread work
 * they post back have finished before any check. Tests play the WebView's part by calling its
 * clients and download listener directly, and read results from Robolectric shadows: loaded urls,
 * started activities, notifications and visibility.
 */
package com.galdario.logistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.galdario.logistics.server.PortalServer;
import com.galdario.logistics.utils.ConstantValue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	/**
	 * The tests expect the WebView to show this address even though startServer points serverUrl
	 * at the local server, so the page shown does not follow serverUrl.
	 */
	static final String PORTAL = "https://portal.example/";
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	@Rule public TemporaryFolder served = new TemporaryFolder();
	PortalServer server;

	@Before public void startServer() throws Exception {
		server = new PortalServer(served.getRoot());
		// serverUrl is static, so each test resets it to its own server, whose port the system
		// picks anew.
		ConstantValue.serverUrl = server.url();
	}

	@After public void stopServer() {
		server.stop();
	}

	// waits for the app's AsyncTasks, then runs what they posted back
	static void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
		// only after every task queued before it has finished; tasks sent to another executor are
		// not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Runs what those tasks posted to the main thread, such as their onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	static WebviewActivity start(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start, resume and becoming visible; drain
		// then lets its startup calls to the server finish.
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		drain();
		return activity;
	}

	/**
	 * Carries the same extras GcmBroadcastReceiver puts into its notification intent, so tests can
	 * start as if from a notification without posting one.
	 */
	static Intent notificationIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("flag", true)
				.putExtra("url", "https://portal.example/orders/7").putExtra("message", "Order 7 shipped");
	}

	@Test public void launcherIntentOpensThePortal() throws Exception {
		Intent launch = launchIntent();
		assertEquals(WebviewActivity.class.getName(), launch.getComponent().getClassName());
		WebviewActivity activity = start(launch);
		assertEquals(PORTAL, shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		assertTrue(activity.webView.getSettings().supportMultipleWindows());
		assertEquals(100, activity.myProgressbar1.getMax());
		assertEquals(View.GONE, activity.findViewById(R.id.top_layout).getVisibility());
	}

	@Test public void startRegistersOnceThenSendsTheStoredId() throws Exception {
		start(launchIntent());
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user_credentials", Context.MODE_PRIVATE);
		String regId = prefs.getString("reg_id", "");
		assertFalse(regId.isEmpty());
		// The second start must reuse the stored id: the GCM stub hands out a new UUID on every
		// register, so two equal tokens on the server prove registration ran once.
		start(launchIntent());
		assertEquals(Arrays.asList(regId, regId), server.deviceTokens);
		assertEquals(regId, prefs.getString("reg_id", ""));
	}

	@Test public void notificationStartLoadsTheLinkFromTheServer() throws Exception {
		WebviewActivity activity = start(notificationIntent());
		// PortalServer answers this call with url_link "portal.example/orders/7", the url's host
		// and path, while the WebView must end on the full https link.
		assertEquals("Order 7 shipped", server.urlCalls.get(0).get("message"));
		assertEquals("https://portal.example/orders/7", server.urlCalls.get(0).get("url"));
		assertEquals("https://portal.example/orders/7", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test public void notificationStartStaysOnThePortalWhenTheServerIsUnreachable() throws Exception {
		// With the server gone, Api_Calls returns null for the url call and the activity must keep
		// the portal page.
		server.stop();
		assertEquals(PORTAL, shadowOf(start(notificationIntent()).webView).getLastLoadedUrl());
	}

	@Test public void gcmMessagePostsANotificationThatOpensItsLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Order 7 shipped").putExtra("url", "https://portal.example/orders/7"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Order 7 shipped", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent records the activity start on the application's shadow, which
		// start then builds as a tap would.
		notification.contentIntent.send();
		WebviewActivity activity = start(shadowOf(app).getNextStartedActivity());
		assertEquals("https://portal.example/orders/7", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test public void linksLoadInsideAndStartedPagesBecomeTheReloadUrl() throws Exception {
		WebviewActivity activity = start(launchIntent());
		ShadowWebView webView = shadowOf(activity.webView);
		// Links stay inside: the client returns true and loads the url in the same WebView.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, PORTAL + "orders"));
		assertEquals(PORTAL + "orders", webView.getLastLoadedUrl());
		webView.getWebChromeClient().onProgressChanged(activity.webView, 40);
		assertEquals(40, activity.myProgressbar1.getProgress());
		// A page start resets the progress bar to 0 and becomes the url the refresh button
		// reloads.
		webView.getWebViewClient().onPageStarted(activity.webView, PORTAL + "track", null);
		assertEquals(0, activity.myProgressbar1.getProgress());
		// A .pdf page start does not replace that url: the refresh below loads PORTAL + "track",
		// not the waybill.
		webView.getWebViewClient().onPageStarted(activity.webView, PORTAL + "waybill.pdf", null);
		activity.findViewById(R.id.refresh_page).performClick();
		assertEquals(PORTAL + "track", webView.getLastLoadedUrl());
	}

	@Test public void loadErrorShowsThePanelUntilTheRefreshedPageFinishes() throws Exception {
		WebviewActivity activity = start(launchIntent());
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		View panel = activity.findViewById(R.id.lLayoutRequestError);
		client.onPageStarted(activity.webView, PORTAL + "track", null);
		client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PORTAL + "track");
		client.onPageFinished(activity.webView, PORTAL + "track");
		// idleFor advances the main looper's clock by 200 ms, so any work the activity posts with
		// a delay up to that runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Refresh reloads the failed page; its finish without a new error must hide the panel
		// again.
		activity.findViewById(R.id.refresh_page).performClick();
		assertEquals(PORTAL + "track", shadowOf(activity.webView).getLastLoadedUrl());
		client.onPageFinished(activity.webView, PORTAL + "track");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test public void backGoesBackAndClosesOnAQuitPage() throws Exception {
		WebviewActivity activity = start(launchIntent());
		ShadowWebView webView = shadowOf(activity.webView);
		webView.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// After logout?quit=1 starts, back must finish the activity without a further goBack,
		// though canGoBack is still true.
		webView.getWebViewClient().onPageStarted(activity.webView, PORTAL + "logout?quit=1", null);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, webView.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test public void newWindowSendsItsNavigationToTheBrowser() throws Exception {
		WebviewActivity activity = start(launchIntent());
		// The transport has to be an inner instance of this WebView; onCreateWindow is expected to
		// put the new window into it.
		WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
		Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		assertTrue(shadowOf(activity.webView).getWebChromeClient()
				.onCreateWindow(activity.webView, false, true, resultMsg));
		WebView window = transport.getWebView();
		// Any navigation in the new window must leave the app as an ACTION_VIEW intent started
		// from the activity.
		assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://carrier.example/t"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://carrier.example/t", browser.getDataString());
	}

	@Test public void downloadSavesThePdfAndOpensItAtOnceOnceSaved() throws Exception {
		byte[] pdf = new byte[5000];
		// Seeded random bytes give a file that is the same on every run yet varied enough for the
		// byte-for-byte check below.
		new Random(9).nextBytes(pdf);
		Files.write(served.newFile("waybill-9.pdf").toPath(), pdf);
		WebviewActivity activity = start(launchIntent());
		DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
		String link = server.url() + "files/waybill-9.pdf";
		View panel = activity.findViewById(R.id.progress_layout);
		// Right after the call the progress panel replaces the page, before drain lets the
		// download task run.
		listener.onDownloadStart(link, "agent", "attachment", "application/pdf", pdf.length);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, activity.webView.getVisibility());
		drain();
		File saved = new File(ConstantValue.dirPath, "waybill-9.pdf");
		assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
		assertEquals("Downloading.. 100%", ((TextView) activity.findViewById(R.id.text_of_loading)).getText());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		// Each round first checks the viewer opened by the previous download, then repeats it:
		// with the file already saved, the panel must stay hidden and the viewer open at once,
		// which the next round checks.
		for (int open = 0; open < 2; open++) {
			Intent viewer = shadowOf(activity).getNextStartedActivity();
			assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
			assertEquals(saved.getPath(), viewer.getData().getPath());
			listener.onDownloadStart(link, "agent", "attachment", "application/pdf", pdf.length);
			assertEquals(View.GONE, panel.getVisibility());
		}
	}

	@Test public void chunkedDownloadIsKeptAndOpened() throws Exception {
		Files.write(served.newFile("waybill-11.pdf").toPath(), new byte[3000]);
		WebviewActivity activity = start(launchIntent());
		// Length -1 and the chunked /stream/ reply give no size, so no percentage is known; all
		// 3000 bytes must still be saved and opened.
		shadowOf(activity.webView).getDownloadListener()
				.onDownloadStart(server.url() + "stream/waybill-11.pdf", "agent", "attachment", "application/pdf", -1);
		drain();
		File saved = new File(ConstantValue.dirPath, "waybill-11.pdf");
		assertEquals(3000, saved.length());
		assertEquals(saved.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test public void failedDownloadShowsThePageAgainAndFreesTheBackKey() throws Exception {
		WebviewActivity activity = start(launchIntent());
		// Stopped only after start, which needed the server for registration, so just the download
		// fails.
		server.stop();
		ShadowWebView webView = shadowOf(activity.webView);
		webView.getDownloadListener()
				.onDownloadStart(server.url() + "files/waybill-12.pdf", "agent", "attachment", "application/pdf", 100);
		drain();
		assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		// A failed download opens no viewer and must release the back key, which then reaches
		// goBack again.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		webView.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, webView.getGoBackInvocations());
	}

	@Test public void backWaitsForTheDownloadAndCancelDropsIt() throws Exception {
		// 8 << 20 is 8,388,608 bytes, meant to keep the download running while back and cancel
		// arrive.
		Files.write(served.newFile("manifest-10.pdf").toPath(), new byte[8 << 20]);
		WebviewActivity activity = start(launchIntent());
		ShadowWebView webView = shadowOf(activity.webView);
		webView.getWebViewClient().onPageStarted(activity.webView, PORTAL + "track", null);
		webView.getDownloadListener()
				.onDownloadStart(server.url() + "files/manifest-10.pdf", "agent", "attachment", "application/pdf", 8 << 20);
		webView.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(0, webView.getGoBackInvocations());
		// Cancel drops the download: after drain the partial file must be gone, the page visible
		// again and the page started before the download, track, loaded again.
		activity.findViewById(R.id.cancel_of_loading).performClick();
		drain();
		assertFalse(new File(ConstantValue.dirPath, "manifest-10.pdf").exists());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertEquals(PORTAL + "track", webView.getLastLoadedUrl());
	}

	@Test public void menuHoldsSettingsAndSelectingItIsConsumed() throws Exception {
		WebviewActivity activity = start(launchIntent());
		Menu menu = new PopupMenu(activity, activity.webView).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem settings = menu.findItem(R.id.action_settings);
		assertEquals("Settings", settings.getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(settings));
	}

	@Test public void customProgressDialogShows() throws Exception {
		WebviewActivity activity = start(launchIntent());
		// showDialog with this id must get a ProgressDialog from the activity and show it.
		activity.showDialog(WebviewActivity.CUSTOM_PROGRESS_DIALOG);
		assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
	}
}
