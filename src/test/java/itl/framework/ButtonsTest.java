/*
 * Checks the home screen's two buttons. Share must start a chooser that wraps a text intent
 * carrying the share string. The app button's intent, launched as WebActivity, must load its
 * web_url. The back key inside the page must go back in the WebView and keep the activity open.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the Share and App buttons. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest extends AppTest {

	@Test
	public void shareOffersTheShareText() {
		FrameActivity home = home();
		home.findViewById(R.id.share_btn).performClick();
		Intent chooser = nextStarted(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.software_share_new_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void appButtonOpensRecommendationPage() {
		FrameActivity home = home();
		home.findViewById(R.id.app_btn).performClick();
		Intent intent = nextStarted(home);
		WebActivity web = host.launch(WebActivity.class, intent);
		WebView webView = web.findViewById(R.id.webView);
		assertEquals(intent.getStringExtra("web_url"), shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://"));

		// Gives the WebView history, so the back key has a page to return to; the test then
		// expects exactly one goBack call.
		shadowOf(webView).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(!web.isFinishing());
	}
}
