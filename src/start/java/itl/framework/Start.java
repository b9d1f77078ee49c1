package itl.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import itl.framework.models.AppModel;
import itl.framework.utils.ScrollLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

/**
 * The start: launches the app (WelcomeActivity) under Robolectric, its host here, with the
 * stand-in portal server (started in-process unless one already listens, or -Dserver=off), lets
 * the clock run (-Dseconds, 15 by default) and prints what the screen shows. Then it does what
 * -Dactions asks, in order, comma-separated, printing the screen after each:
 * app:NAME taps that app of the home grid, ad:N taps the N-th ad (from 0), button:TEXT presses
 * that button of the dialog, notification taps the latest notification, back presses back.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// With -Dserver=off no server is started and server stays null, which the check after the
		// actions relies on.
		PortalServer server = "off".equals(System.getProperty("server")) ? null : Host.startServer(new File("stubs/data"));
		Host host = new Host();
		host.launch(WelcomeActivity.class, null);
		System.out.println("== splash\n" + host.describe());
		// Long.getLong falls back to 15 when the property is unset or not a number. The property
		// is read again below, so the heading matches the time actually run.
		host.run(Duration.ofSeconds(Long.getLong("seconds", 15)));
		System.out.println("== after " + Long.getLong("seconds", 15) + " s\n" + String.join("\n", host.log) + "\n" + host.describe());
		// An unset -Dactions splits into one empty string, and ",," gives empty entries; the
		// isEmpty check skips both. Entries are trimmed only after that check.
		for (String action : System.getProperty("actions", "").split(",")) {
			if (!action.isEmpty()) {
				act(host, action.trim());
				// Five seconds after each action let posted work and server replies land before
				// the screen is printed.
				host.run(Duration.ofSeconds(5));
				System.out.println("== " + action + "\n" + host.describe());
			}
		}
		if (server != null) {
			System.out.println("server: MACs " + server.macs() + ", activations " + server.activations());
			server.stop();
		}
	}

	private static void act(Host host, String action) throws Exception {
		Activity top = host.top();
		// Without a colon, indexOf gives -1, so arg is the whole action; "back" and "notification"
		// ignore it.
		String arg = action.substring(action.indexOf(':') + 1);
		// Each branch needs its view on the top activity. Otherwise it falls through to the
		// "nothing to do" line.
		if (action.startsWith("app:") && top.findViewById(R.id.scr) != null) {
			ScrollLayout scr = top.findViewById(R.id.scr);
			for (int p = 0; p < scr.getChildCount(); p++) {
				// Every child of the ScrollLayout is cast to GridView, one grid per page.
				GridView grid = (GridView) scr.getChildAt(p);
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					if (arg.equals(((AppModel) grid.getAdapter().getItem(i)).getName())) {
						// The position is passed as both position and id, with no view.
						grid.performItemClick(null, i, i);
						return;
					}
				}
			}
		} else if (action.startsWith("ad:") && top.findViewById(R.id.gallery_ad) != null) {
			AdapterView<?> gallery = top.findViewById(R.id.gallery_ad);
			int i = Integer.parseInt(arg);
			// The item view is built from the adapter so click listeners get a real view. A
			// non-numeric N throws NumberFormatException.
			gallery.performItemClick(gallery.getAdapter().getView(i, null, gallery), i, i);
			return;
		} else if (action.startsWith("button:")) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only the positive and negative buttons are searched, and their text must match
			// exactly.
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && arg.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
		} else if (action.equals("notification")) {
			Notification[] all = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications().toArray(new Notification[0]);
			// The last notification in the list counts as the latest. One without a contentIntent
			// falls through to "nothing to do".
			if (all.length > 0 && all[all.length - 1].contentIntent != null) {
				all[all.length - 1].contentIntent.send();
				return;
			}
		} else if (action.equals("back")) {
			top.onBackPressed();
			return;
		}
		// Reached by every branch whose target was not found.
		System.out.println("(nothing to do for " + action + ")");
	}
}
