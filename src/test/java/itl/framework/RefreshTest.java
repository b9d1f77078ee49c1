/*
 * Opens the home screen with the portal server running and lets 7 s pass, so its refresh tasks
 * fetch, store and redisplay data. The grid must change from the 21 bundled apps to the 18 served
 * ones, 16 and 2 per page. The database and the saved update time must change too. A second
 * FrameListTask sent with that time must report RESULT_NOT_UPDATE and leave the application's list
 * alone. The bundled ads must likewise give way to the four served ones.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AppModel;
import itl.framework.task.FrameListTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: the app list and the ads, refreshed from the portal server. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends AppTest {

	@Test
	public void appListIsStoredAndTheGridRebuilt() throws Exception {
		startServer();
		FrameActivity home = home();
		assertEquals(21, Host.pages(home).get(0).size());
		host.run(Duration.ofSeconds(7));

		List<List<String>> pages = Host.pages(home);
		assertEquals(16, pages.get(0).size());
		assertEquals(2, pages.get(1).size());
		assertEquals("News", pages.get(0).get(0));
		assertEquals(18, new DatabaseService(host.app).queryAllApps().size());
		String updateTime = host.app.getSharedPreferences("app_update_time", Context.MODE_PRIVATE).getString("updateTime", "");
		assertEquals("2026-11-18 15:59:00", updateTime);

		ArrayList<AppModel> stored = GlobalApplication.getInstance().getAppList();
		// Sending the stored update time asks only for data newer than that.
		final FrameListTask again = new FrameListTask(null, host.app, updateTime);
		final AtomicBoolean done = new AtomicBoolean();
		again.execute(new TaskCallback() {
			public void onSucceed() {
				done.set(true);
			}

			public void onFailed() {
			}
		});
		await(done::get);
		assertEquals(FrameListTask.RESULT_NOT_UPDATE, again.methodCode);
		// assertSame demands the very same list object, so the task must not have replaced it.
		assertSame(stored, GlobalApplication.getInstance().getAppList());
	}

	@Test
	public void adsAreStoredAndShown() throws Exception {
		startServer();
		FrameActivity home = home();
		// Before the refresh the bundled ads show, the first one starting with p01.
		assertTrue(Host.ads(home).get(0).startsWith("p01"));
		host.run(Duration.ofSeconds(7));

		List<String> ads = Host.ads(home);
		assertEquals(4, ads.size());
		// Host describes each ad as its image URL, an arrow, then its target URL.
		assertEquals("http://localhost:18089/portal/files/ads/ad1.png -> http://m.portal.example/ad1.html", ads.get(0));
		assertNotNull(new DatabaseService(host.app).queryAllAds());
		assertEquals(4, new DatabaseService(host.app).queryAllAds().size());
	}
}
