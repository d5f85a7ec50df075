/*
 * Starts a PortalServer that serves the target folder, points ConstantValue.serverUrl at it,
 * launches WebviewActivity through the launcher intent, then prints the loaded url and the device
 * ids the server received before stopping it.
 */
package com.galdario.logistics;

import static org.robolectric.Shadows.shadowOf;

import com.galdario.logistics.server.PortalServer;
import com.galdario.logistics.utils.ConstantValue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: plays the host's part under Robolectric, with the server stand-in on 127.0.0.1 (README: start command).
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test public void start() throws Exception {
		PortalServer server = new PortalServer(new File("target"));
		// Must come before start, whose startup already calls the server.
		ConstantValue.serverUrl = server.url();
		WebviewActivity activity = WebviewActivityTest.start(WebviewActivityTest.launchIntent());
		System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
		System.out.println("Server received device id: " + server.deviceTokens);
		server.stop();
	}
}
