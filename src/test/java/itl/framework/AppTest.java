/*
 * Base for the tests that drive the app through Host. Each test gets a fresh Host, and may start
 * the portal server on port 18089 over a temporary copy of stubs/data, so a test can edit the
 * files without touching the originals. startServer must run before a test uses data or server;
 * stopServer only stops a server that was started. The helpers advance the host clock, run or
 * inspect the main looper, and read the next activity a screen started.
 */
package itl.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/** Runs the app through Host, with the stand-in portal server on a copy of its data when asked. */
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Host host;
	protected PortalServer server;
	protected File data;

	@Before
	public void newHost() {
		host = new Host();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer() throws IOException {
		data = tmp.newFolder("data");
		Path from = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Relativizing against the source root and resolving under data keeps the tree
				// layout; the root itself maps onto data, which already exists.
				Path to = data.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					// Files.copy without options fails if the target exists, which cannot happen
					// because the folder is new for each test.
					Files.copy(p, to);
				}
			}
		}
		server = PortalServer.start(18089, data);
	}

	/** Opens the home screen as WelcomeActivity.serverChange does. */
	protected FrameActivity home() {
		return host.launch(FrameActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/** Lets the clock run until the condition holds, ten seconds at most. */
	protected void await(BooleanSupplier condition) {
		// At most 100 steps of 100 ms, so 10 s of clock. The condition is checked before each
		// step, so no time passes if it already holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			host.run(Duration.ofMillis(100));
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The classes of the runnables waiting in the main looper's queue. */
	protected static List<Class<?>> queued() {
		List<Class<?>> classes = new ArrayList<>();
		// Reads the queue's private linked list through reflection, from mMessages along each next
		// field, without running any message.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getCallback() != null) {
				classes.add(m.getCallback().getClass());
			}
		}
		return classes;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
