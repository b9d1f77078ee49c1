/*
 * Follows the splash. WelcomeActivity shows an image and starts WelcomeServices. After a delay it
 * hands over to FrameActivity, finishes itself and starts UpdateUrlService. It also closes on the
 * Exit broadcast.
 */
package itl.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import itl.framework.services.UpdateUrlService;
import itl.framework.services.WelcomeServices;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

	@Test
	public void splashOpensHomeAndRefreshesAddresses() {
		WelcomeActivity welcome = host.launch(WelcomeActivity.class, null);
		ViewGroup content = welcome.findViewById(android.R.id.content);
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		// At 300 ms the splash must still be on top; the next 3 s are enough for the handover.
		host.run(Duration.ofMillis(300));
		assertSame(welcome, host.top());
		assertTrue(host.services.containsKey(WelcomeServices.class));

		host.run(Duration.ofSeconds(3));
		assertTrue(host.top() instanceof FrameActivity);
		assertTrue(welcome.isFinishing());
		assertTrue(host.services.containsKey(UpdateUrlService.class));
	}

	@Test
	public void exitBroadcastFinishesSplash() {
		WelcomeActivity welcome = host.launch(WelcomeActivity.class, null);
		welcome.sendBroadcast(new Intent("Exit"));
		// Idle delivers the broadcast before the finishing check.
		idle();
		assertTrue(welcome.isFinishing());
	}
}
