/*
 * Checks the time rules behind the update prompt and the MD5 comparison behind the downloads: the
 * periods of the day from TimeSubsection.doGetShift, calendar-day differences from
 * ActivityUtils.dateDiff, how a stored "later" choice in the "tip_info" preferences holds back
 * promptUpdate, and how md5sum results are matched.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import itl.framework.utils.ActivityUtils;
import itl.framework.utils.TimeSubsection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules that the update prompt and the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimeAndMd5RulesTest extends AppTest {
	/**
	 * "kk" is the 1–24 hour field, so an hour of 24 reads as midnight of the same day.
	 */
	private static final String FORMAT = "yyyy-MM-dd kk:mm";
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void periodsOfTheDayAndCalendarDays() {
		// Period 0 runs until 07:59, period 1 from 08:00 to 19:59, and period 2 from 20:00 on;
		// "24:30" reads as 00:30 and so falls in period 0.
		assertEquals(0, TimeSubsection.doGetShift("2026-12-12 07:59", FORMAT));
		assertEquals(1, TimeSubsection.doGetShift("2026-12-12 08:00", FORMAT));
		assertEquals(1, TimeSubsection.doGetShift("2026-12-12 19:59", FORMAT));
		assertEquals(2, TimeSubsection.doGetShift("2026-12-12 20:00", FORMAT));
		assertEquals(0, TimeSubsection.doGetShift("2026-12-12 24:30", FORMAT));
		// Calendar days are counted, not 24-hour spans: 23:00 to 01:00 the next day gives 1, two
		// times on the same day give 0, and 12:00 to 11:00 three days later gives 3 even though it
		// is under 72 hours.
		assertEquals(1, ActivityUtils.dateDiff("2026-12-11 23:00", "2026-12-12 01:00", FORMAT));
		assertEquals(0, ActivityUtils.dateDiff("2026-12-12 00:10", "2026-12-12 23:50", FORMAT));
		assertEquals(3, ActivityUtils.dateDiff("2026-12-09 12:00", "2026-12-12 11:00", FORMAT));
	}

	/** Whether the not-forced prompt for version 2 shows, "later" having been chosen at that time. */
	private boolean promptsAfterLaterAt(Date writtenAt, int writtenVersion) {
		// The preferences are written as the "later" choice leaves them; commit makes them stored
		// before promptUpdate reads them.
		host.app.getSharedPreferences("tip_info", Context.MODE_PRIVATE).edit().putBoolean("is_tip_later", true)
				.putInt("written_version_code", writtenVersion)
				.putString("written_date", new SimpleDateFormat(FORMAT).format(writtenAt)).commit();
		Bundle bundle = new Bundle();
		bundle.putString("versionType", "1");
		bundle.putInt("versionCode", 2);
		bundle.putString("versionName", "2.0");
		home().promptUpdate(bundle);
		return Host.dialog() != null;
	}

	@Test
	public void laterTipSameDayNextDayAndAfter() {
		long now = new Date().getTime();
		// On the same day with the same version no prompt shows; one day or three days earlier it
		// shows again, and a stored version of 1 makes it show even today; each shown prompt is
		// dismissed before the next case.
		assertFalse(promptsAfterLaterAt(new Date(now), 2));
		assertTrue(promptsAfterLaterAt(new Date(now - DAY), 2));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(promptsAfterLaterAt(new Date(now - 3 * DAY), 2));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(promptsAfterLaterAt(new Date(now), 1));
	}

	@Test
	public void md5ComparedAsTheCallersDo() throws Exception {
		File file = tmp.newFile("package.apk");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		// This is the uppercase MD5 of "abc"; callers compare with toUpperCase().endsWith, so case
		// and any leading characters don't matter, while "abd" and a missing file must not match.
		String md5 = "900150983CD24FB0D6963F7D28E17F72";
		assertTrue(ActivityUtils.md5sum(file.getPath()).toUpperCase().endsWith(md5));
		Files.write(file.toPath(), "abd".getBytes(StandardCharsets.US_ASCII));
		assertFalse(ActivityUtils.md5sum(file.getPath()).toUpperCase().endsWith(md5));
		assertFalse(ActivityUtils.md5sum(file.getPath() + ".missing").toUpperCase().endsWith(md5));
	}
}
