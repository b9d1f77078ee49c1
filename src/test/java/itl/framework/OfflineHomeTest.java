/*
 * Opens NoNetworkActivity from the intent that WelcomeActivity.toNoNetworkActivity starts, which
 * carries icon 32. It checks the bundled grid of twelve apps per page, and the page dots drawn as
 * backgrounds rather than radio buttons. It also checks the timed ads, what tapping an app opens,
 * and the offline share text.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import itl.framework.models.AppModel;
import itl.framework.utils.AdGallery;
import itl.framework.utils.ScrollLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the offline home screen, opened as WelcomeActivity.toNoNetworkActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHomeTest extends AppTest {

	/**
	 * Launching with the captured intent keeps its extras, as the real hand-off would.
	 */
	private NoNetworkActivity open() {
		WelcomeActivity welcome = host.launch(WelcomeActivity.class, null);
		welcome.toNoNetworkActivity();
		Intent intent = nextStarted(welcome);
		assertEquals("32", intent.getStringExtra("icon"));
		return host.launch(NoNetworkActivity.class, intent);
	}

	@Test
	public void bundledAppsTwelveAPageWithPageDots() {
		NoNetworkActivity offline = open();
		List<List<String>> pages = Host.pages(offline);
		assertEquals(12, pages.get(0).size());
		// The 21 bundled apps at 12 per page split into 12 and 9.
		assertEquals(9, pages.get(1).size());
		LinearLayout dots = offline.findViewById(R.id.layout_scr_bottom);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, dots.getChildCount());
		// The current page's dot uses select_frame and the others frame_select; setToScreen(1)
		// must move select_frame to the second dot.
		assertEquals(R.drawable.select_frame, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.frame_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		((ScrollLayout) offline.findViewById(R.id.scr)).setToScreen(1);
		assertEquals(R.drawable.select_frame, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		assertEquals(5, Host.ads(offline).size());
		AdGallery gallery = offline.findViewById(R.id.gallery_ad);
		host.run(Duration.ofMillis(5500));
		assertEquals(1, gallery.getSelectedItemPosition());
		offline.finish();
		host.run(Duration.ofMillis(5500));
		// As on the home screen, the ad runnable must not stay queued once the activity has
		// finished.
		assertFalse(queued().contains(NoNetworkActivity.ChangePointRunnable.class));
	}

	@Test
	public void tapOpensDownloadOrPage() {
		NoNetworkActivity offline = open();
		GridView grid = (GridView) ((ScrollLayout) offline.findViewById(R.id.scr)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AppModel app = (AppModel) grid.getAdapter().getItem(i);
			grid.performItemClick(null, i, i);
			Intent intent = nextStarted(offline);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			// An app of type 0 opens its download URL and any other type opens its page URL, both
			// with ACTION_VIEW.
			assertEquals(Uri.parse(app.getType() == 0 ? app.getDownloadUrl() : app.getUrl()), intent.getData());
		}
	}

	@Test
	public void shareOffersTheShareText() {
		NoNetworkActivity offline = open();
		offline.findViewById(R.id.share_btn).performClick();
		Intent share = nextStarted(offline).getParcelableExtra(Intent.EXTRA_INTENT);
		// Offline, the share text is the SMS content followed by the download link.
		assertEquals(offline.getString(R.string.software_share_sms_content)
				+ offline.getString(R.string.software_share_download_link), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
