/*
 * Opens FrameActivity with the single-top flag and inspects it through Host's page and ad helpers.
 * With an empty database the grid shows the 21 bundled apps on one page, with the dots hidden and
 * five ads. With apps stored it pages sixteen to a grid, sorted by order, and a drag moves to the
 * next page and its dot. Ads advance on a timer whose runnable must not be queued once the screen
 * has finished. Back asks through a dialog before it exits, and a broadcast closes the screen.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import itl.framework.database.DatabaseService;
import itl.framework.models.AppModel;
import itl.framework.utils.AdGallery;
import itl.framework.utils.ScrollLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the home screen from stored or bundled data, paging, the ads, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void bundledAppsAndAdsWhenNothingIsStored() {
		FrameActivity home = home();
		List<List<String>> pages = Host.pages(home);
		assertEquals(1, pages.size());
		assertEquals(21, pages.get(0).size());
		assertEquals(4, ((GridView) ((ScrollLayout) home.findViewById(R.id.scr)).getChildAt(0)).getNumColumns());
		assertEquals(View.GONE, home.findViewById(R.id.layout_scr_bottom).getVisibility());
		assertEquals(5, Host.ads(home).size());
		assertEquals(5, ((RadioGroup) home.findViewById(R.id.home_advs_gallery_mark)).getChildCount());
	}

	@Test
	public void storedAppsSixteenAPageWithADotEach() {
		ArrayList<AppModel> apps = new ArrayList<AppModel>();
		// Apps are inserted from 20 down to 1, so a first page starting with app1 shows the screen
		// sorts by order, not insertion.
		for (int i = 20; i >= 1; i--) {
			AppModel app = new AppModel();
			app.setName("app" + i);
			app.setOrder(i);
			app.setIcon("http://localhost:1/icon.png");
			apps.add(app);
		}
		new DatabaseService(host.app).addAppBatch(apps);
		FrameActivity home = home();

		List<List<String>> pages = Host.pages(home);
		assertEquals(16, pages.get(0).size());
		// 20 apps at 16 per page leave the last four, app17 to app20, for page two.
		assertEquals(Arrays.asList("app17", "app18", "app19", "app20"), pages.get(1));
		assertEquals("app1", pages.get(0).get(0));
		RadioGroup dots = home.findViewById(R.id.layout_scr_bottom);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());

		ScrollLayout scr = home.findViewById(R.id.scr);
		// A leftward drag from x 300 to 50 over 60 ms must land on page 1 and check the second
		// dot.
		long t = SystemClock.uptimeMillis();
		scr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		scr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		scr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
		scr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(1, scr.getPage());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
	}

	@Test
	public void adsAdvanceByThemselves() {
		FrameActivity home = home();
		AdGallery gallery = home.findViewById(R.id.gallery_ad);
		assertEquals(0, gallery.getSelectedItemPosition());
		// After 5.5 s the gallery is expected on the second ad, with its dot checked.
		host.run(Duration.ofMillis(5500));
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(((RadioButton) ((RadioGroup) home.findViewById(R.id.home_advs_gallery_mark)).getChildAt(1)).isChecked());
		// After finish, another 5.5 s must leave no ChangePointRunnable waiting in the looper
		// queue.
		home.finish();
		host.run(Duration.ofMillis(5500));
		assertFalse(queued().contains(FrameActivity.ChangePointRunnable.class));
	}

	@Test
	public void backAsksBeforeItExits() {
		FrameActivity home = home();
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit), shadowOf(dialog).getMessage().toString());
		// Negative dismisses the dialog and keeps home open; idle runs the work the click queued
		// before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitBroadcastFinishesHome() {
		FrameActivity home = home();
		// The action is matched exactly as written, and 100 ms of clock delivers it.
		home.sendBroadcast(new Intent("itl.framework.FRAMEACTITY"));
		host.run(Duration.ofMillis(100));
		assertTrue(home.isFinishing());
	}
}
