/*
 * Checks the version check that starting WelcomeServices runs, the prompt it shows over the home
 * activity, and UpdateService's download under notification id 2333. prompt starts the check and
 * waits for the version dialog; tapToInstall sends a notification's intent and returns the
 * installer intent that follows, and TapTest uses it too. A forced version changes the prompt's
 * text and its negative button, and a package already stored with the right MD5 is installed
 * without a new download.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import itl.framework.services.UpdateService;
import itl.framework.services.WelcomeServices;
import itl.framework.utils.ActivityUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: the version check, its prompt, and the update's download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {
	/**
	 * This MIME type must be on every installer intent.
	 */
	static final String APK = "application/vnd.android.package-archive";

	private AlertDialog prompt(FrameActivity home) {
		host.app.startService(new Intent(host.app, WelcomeServices.class));
		await(() -> Host.dialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.version_label), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Taps the finished download's notification and returns the installer intent it leads to. */
	static Intent tapToInstall(AppTest test, Notification notification) throws Exception {
		// The size of host.outside is taken before the send, so the first intent added afterwards
		// is the one that gets checked.
		int before = test.host.outside.size();
		notification.contentIntent.send();
		test.await(() -> test.host.outside.size() > before);
		Intent installer = test.host.outside.get(before);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(APK, installer.getType());
		return installer;
	}

	@Test
	public void laterIsRememberedForThisPeriod() throws Exception {
		startServer();
		FrameActivity home = home();
		// With the default data the prompt is the non-forced one for version 2.0; after "later" is
		// chosen, a second check within two seconds shows no prompt.
		AlertDialog dialog = prompt(home);
		assertEquals(String.format(home.getString(R.string.version_nonenforce_update_tip_content), "2.0"),
				shadowOf(dialog).getMessage().toString());
		assertEquals(home.getString(R.string.later_tip_again), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(Host.dialog());

		host.app.startService(new Intent(host.app, WelcomeServices.class));
		host.run(Duration.ofSeconds(2));
		assertNull(Host.dialog());
	}

	@Test
	public void forcedUpdateCanOnlyBeInstalledOrLeft() throws Exception {
		startServer();
		// A versions.tsv row with versionType 0 makes the prompt the forced one, whose negative
		// button is version_cencel instead of later.
		Files.write(new File(data, "versions.tsv").toPath(),
				"ownerSystem\tversionCode\tversionName\tversionType\tintroduce\tfile\n0\t2\t2.0\t0\t\tupdate/itl_framework_2.apk\n"
						.getBytes(StandardCharsets.UTF_8));
		FrameActivity home = home();
		AlertDialog dialog = prompt(home);
		assertEquals(String.format(home.getString(R.string.version_enforce_update_tip_content), "2.0"),
				shadowOf(dialog).getMessage().toString());
		assertEquals(home.getString(R.string.version_cencel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void installDownloadsThenOpensTheInstaller() throws Exception {
		startServer();
		FrameActivity home = home();
		prompt(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download is treated as finished once notification 2333 has a contentIntent; the
		// stored file must match the served file by MD5.
		await(() -> notification(2333) != null && notification(2333).contentIntent != null);
		String localPath = host.services.get(UpdateService.class).getIntent().getStringExtra("localPath");
		assertTrue(localPath.endsWith("/itl_framework_2.apk"));
		assertEquals(ActivityUtils.md5sum(new File(data, "files/update/itl_framework_2.apk").getPath()), ActivityUtils.md5sum(localPath));

		Intent installer = tapToInstall(this, notification(2333));
		assertEquals(new File(localPath).getPath(), installer.getData().getPath());
		// Once the installer has been opened, notification 2333 must be gone.
		assertNull(notification(2333));

		// The stored package, its MD5 right, is installed at once.
		prompt(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent again = nextStarted(home);
		assertEquals(APK, again.getType());
		assertEquals(new File(localPath).getPath(), again.getData().getPath());
		// No service is started, so the stored file is not downloaded again.
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void failedCheckShowsTheNetworkDialog() {
		FrameActivity home = home();
		host.app.startService(new Intent(host.app, WelcomeServices.class));
		await(() -> Host.dialog() != null);
		// The title expected here differs from the one that TapTest expects when a tap has no
		// network.
		assertEquals("温馨提示 / 当前网络不可用，请查检您的网络设置。", Host.dialog());
		assertNotNull(home);
	}

	@Test
	public void welcomeGetFileUrlDownloadsThatVersion() throws Exception {
		startServer();
		WelcomeActivity welcome = host.launch(WelcomeActivity.class, null);
		// getFileUrl fetches version 2's file directly; after install the top activity must be
		// FrameActivity.
		welcome.getFileUrl(2, "1");
		await(() -> notification(2333) != null && notification(2333).contentIntent != null);
		Intent installer = tapToInstall(this, notification(2333));
		assertTrue(installer.getData().getPath().endsWith("/update/itl_framework_2.apk"));
		assertTrue(host.top() instanceof FrameActivity);
	}
}
