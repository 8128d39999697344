/*
 * Drives SplashActivity under Robolectric. launch builds it from a launcher-style intent and polls
 * until the version check has answered. started then moves the paused main looper forward and
 * takes the next activity the splash started. The start test prints either the update dialog's
 * title or the MainActivity that came up, with its target extra.
 */
package kr.co.privilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The start: runs the app as the launcher does and prints the screen that comes up
@RunWith(RobolectricTestRunner.class)
public class Start {
	// waits for the version check's answer
	static SplashActivity launch(String target) throws InterruptedException {
		// makeMainActivity sets ACTION_MAIN and CATEGORY_LAUNCHER, as a launcher tap does.
		Intent intent = Intent.makeMainActivity(new ComponentName("kr.co.privilia", "kr.co.privilia.SplashActivity"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent.putExtra("target", target)).setup().get();
		// Polls at most 500 times 20 ms, about 10 s. It stops once a dialog is shown or a delayed
		// task is queued, since getNextScheduledTaskTime is zero when nothing is queued.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return splash;
	}

	static Intent started(SplashActivity splash, long ms) {
		// idleFor moves the clock forward by ms and runs each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// Gives null if no activity was started.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void start() throws InterruptedException {
		SplashActivity splash = launch(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("Update dialog: " + shadowOf(dialog).getTitle());
			return;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash, 3000)).setup().get();
		System.out.println("MainActivity, target=" + main.getIntent().getStringExtra("target"));
	}
}
