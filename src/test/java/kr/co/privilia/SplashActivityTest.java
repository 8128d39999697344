/*
 * Robolectric tests of SplashActivity's startup. A local HttpServer, bound to the port taken from
 * the version_url resource, answers every request with a JSON appversion. Start.launch opens the
 * splash and waits for that answer, then Start.started advances the main looper's clock to see
 * which activity comes up. serveVersion builds a fresh server before each test and stop frees it
 * afterwards, so a test may change appversion or stop the server before launching.
 */
package kr.co.privilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * Read on every request, so setting it before Start.launch changes the reply, as
	 * newerVersionAsksForUpdate does with "3".
	 */
	String appversion = "2"; // the manifest's versionCode

	@Before
	public void serveVersion() throws Exception {
		// Only the port of version_url is used, so that URL must name an explicit port on this
		// host; with none, Uri.getPort gives -1 and InetSocketAddress throws.
		server = HttpServer.create(new InetSocketAddress(Uri.parse(app.getString(R.string.version_url)).getPort()), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("{\"appversion\":\"" + appversion + "\"}").getBytes();
			// The declared length must match the bytes written: with "2" the body
			// {"appversion":"2"} is 18 bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// A zero delay frees the port at once, so the next test's serveVersion can bind it again.
		server.stop(0);
	}

	@Test
	public void splashOpensMainActivityThreeSecondsAfterVersionCheck() throws Exception {
		SplashActivity splash = Start.launch("event");
		// Calls to started add up on the looper clock: nothing by 2900 ms, MainActivity by 3000
		// ms.
		assertNull(Start.started(splash, 2900));
		Intent main = Start.started(splash, 100);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("event", main.getStringExtra("target"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchRequestsOneShortcut() throws Exception {
		Start.launch(null);
		Start.launch(null);
		// Both launches share one application, so this list spans them, and a single entry means
		// only the first launch asked for a shortcut.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent request = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
		Intent opens = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void firstLaunchRegistersForPushOnce() throws Exception {
		Start.launch(null);
		// getNextStartedService removes the intent it returns, so the check at 81 sees only the
		// second launch.
		assertEquals(SplashActivity.PROJECTID, shadowOf(app).getNextStartedService().getStringExtra("sender"));
		Start.launch(null);
		assertNull(shadowOf(app).getNextStartedService());
		// a stored registration id is kept
		app.getSharedPreferences(SplashActivity.TAG, 0).edit().clear().commit();
		app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "stored").commit();
		Start.launch(null);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void newerVersionAsksForUpdate() throws Exception {
		appversion = "3";
		SplashActivity splash = Start.launch(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.not_version_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.parse(app.getString(R.string.market_url)), Start.started(splash, 0).getData());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void versionServerDownStillOpensMainActivity() throws Exception {
		// Stopping the server before launch makes the version request fail.
		server.stop(0);
		SplashActivity splash = Start.launch(null);
		assertEquals(MainActivity.class.getName(), Start.started(splash, 3000).getComponent().getClassName());
	}
}
