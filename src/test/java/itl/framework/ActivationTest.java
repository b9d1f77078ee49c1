/*
 * Checks when the app activates: after activeTime seconds, or at the activeClickCount-th click,
 * and only once. Each test starts the portal server, waits for the home screen, then runs the
 * clock or clicks buttons. It then reads the MACs the server recorded as activations.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: activation after activeTime seconds or at the activeClickCount-th click, once. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTest {

	@Test
	public void activatesAfterActiveTimeAndOnlyOnce() throws Exception {
		startServer();
		String mac = GlobalApplication.getInstance().getLocalMacAddress(host.app);
		host.launch(WelcomeActivity.class, null);
		await(() -> host.top() instanceof FrameActivity);
		assertEquals(10, GlobalApplication.getInstance().getActiveTime());
		assertEquals(5, GlobalApplication.getInstance().getActiveClickCount());
		// 8 s is still under the active time of 10; 3 more seconds make 11, past it, so exactly
		// one activation appears.
		host.run(Duration.ofSeconds(8));
		assertEquals(Collections.emptyList(), server.activations());
		host.run(Duration.ofSeconds(3));
		assertEquals(Arrays.asList(mac), server.activations());
		assertTrue(GlobalApplication.getInstance().isActived());

		// Reopening home and running 12 s more passes the threshold again, yet the server must
		// still count one.
		home();
		host.run(Duration.ofSeconds(12));
		assertEquals(1, server.activations().size());
	}

	@Test
	public void activatesAtTheClickCount() throws Exception {
		startServer();
		// A 600 s time keeps the timer out of reach, so only the third click (two shares, then the
		// app button) can activate.
		Files.write(new File(data, "settings.properties").toPath(),
				"activate_effective_time=600\nactivate_effective_count=3\n".getBytes(StandardCharsets.UTF_8));
		host.launch(WelcomeActivity.class, null);
		await(() -> host.top() instanceof FrameActivity);
		FrameActivity home = (FrameActivity) host.top();
		home.findViewById(R.id.share_btn).performClick();
		home.findViewById(R.id.share_btn).performClick();
		host.run(Duration.ofSeconds(1));
		assertEquals(Collections.emptyList(), server.activations());
		home.findViewById(R.id.app_btn).performClick();
		await(() -> server.activations().size() == 1);
	}
}
