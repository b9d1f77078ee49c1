package itl.framework;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * The start: launches the app (WelcomeActivity) under Robolectric, its host here, with the
 * stand-in portal server (started in-process unless one already listens, or -Dserver=off), lets
 * the clock run (-Dseconds, 15 by default) and prints what the screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PortalServer server = "off".equals(System.getProperty("server")) ? null : Host.startServer(new File("stubs/data"));
		Host host = new Host();
		host.launch(WelcomeActivity.class, null);
		System.out.println("== splash\n" + host.describe());
		host.run(Duration.ofSeconds(Long.getLong("seconds", 15)));
		System.out.println("== after " + Long.getLong("seconds", 15) + " s");
		for (String line : host.log) {
			System.out.println(line);
		}
		System.out.println(host.describe());
		if (server != null) {
			System.out.println("server: MACs " + server.macs() + ", activations " + server.activations());
			server.stop();
		}
	}
}
