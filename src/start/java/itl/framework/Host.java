/*
 * Drives the app under Robolectric. launch puts activity controllers on a stack; run moves the
 * paused main-looper clock forward and calls serve after each step. serve turns each service and
 * activity start the app requested into a controller, records intents for other packages in
 * outside, and tears down finishing activities, resuming the one below. After each change to the
 * stack, updateTasks reports the top activity as the only running task. pages, ads, dialog and
 * describe read the screen back as text, and log keeps the starts and finishes in order.
 */
package itl.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import itl.framework.adapter.AdAdapter;
import itl.framework.adapter.GridViewAdapter;
import itl.framework.adapter.NoNetworkAdAdapter;
import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;
import itl.framework.utils.AdGallery;
import itl.framework.utils.ScrollLayout;
import itl.framework.utils.Settings;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import portal.PortalServer;

/**
 * Plays the system's part for the app under Robolectric: creates the activities and services
 * that the app starts, keeps WelcomeServices' running-task list on the top activity, lets the
 * clock run, and tells what the screen shows. Used by the start and by the tests.
 */
public class Host {
	/**
	 * Robolectric's application for the current test; service and activity start requests are read
	 * from its shadow.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ordered from bottom to top; the last controller holds the top activity.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * One controller per service class, reused for later start commands until that service stops
	 * itself.
	 */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** Intents for activities outside this app (installer, browser, chooser, settings). */
	public final List<Intent> outside = new ArrayList<>();
	public final List<String> log = new ArrayList<>();

	/** Starts the stand-in portal server on HTTP_PREFIX's port unless something listens there. */
	public static PortalServer startServer(File dataDir) throws IOException {
		int port = URI.create(Settings.HTTP_PREFIX).getPort();
		// If the connection succeeds, something already listens on the port, so nothing is started
		// and null is returned; try-with-resources closes the probe socket at once.
		try (Socket ignored = new Socket("localhost", port)) {
			return null;
		} catch (IOException notListening) {
			// A refused connection means the port is free, so the portal server is started there
			// with the given data directory.
			return PortalServer.start(port, dataDir);
		}
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// Due tasks are run first, because the lifecycle calls below idle the looper with the
		// clock stopped.
		settle();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		Activity below = top();
		if (below != null) {
			// When an activity is already showing, the new one is created, then the one below is
			// paused, and only then does the new one start, resume and become visible. On an empty
			// stack, setup runs the whole sequence at once.
			controller.create();
			stack.get(stack.size() - 1).pause();
			controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		} else {
			controller.setup();
		}
		stack.add(controller);
		log.add("activity started: " + cls.getSimpleName());
		updateTasks();
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void updateTasks() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (top() != null) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = new ComponentName(app, top().getClass());
			tasks.add(info);
		}
		// The task list is replaced each time: one task naming the top activity, or an empty list
		// when no activity is left.
		shadowOf(am).setTasks(tasks);
	}

	/**
	 * Runs the main looper's clock for the given time, answering what the app asks of the system.
	 * The clock moves on a millisecond after each task, so animations that post themselves (the
	 * ad gallery's fling) come to an end.
	 */
	public void run(Duration time) {
		long end = SystemClock.uptimeMillis() + time.toMillis();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (SystemClock.uptimeMillis() < end) {
			long now = SystemClock.uptimeMillis();
			long next = looper.getNextScheduledTaskTime().toMillis();
			// A next time of 0 means nothing is queued; a task that is already due runs through
			// settle instead of moving the clock.
			if (next != 0 && next <= now) {
				settle();
			} else {
				try {
					// A real 10 ms sleep gives background threads, such as downloads and HTTP
					// requests, time to progress before the simulated clock moves on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				long to = next == 0 ? end : Math.min(end, next);
				// Moves the clock toward the next task or the end, in steps of 1 to 50 ms. For
				// example, at now 1000 a task at 1200 gives a 50 ms step, and a task at 1003 gives
				// a 3 ms step.
				ShadowPausedSystemClock.advanceBy(Duration.ofMillis(Math.max(1, Math.min(50, to - now))));
			}
			// After every step, serve picks up any starts and finishes requested by the tasks that
			// ran or by background threads.
			serve();
		}
	}

	/**
	 * Runs the tasks that are due, moving the clock on a millisecond after each. Done before each
	 * lifecycle call, which idles the looper with the clock stopped: a fling under way would
	 * post itself there for ever.
	 */
	private void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long next;
		// Stops when nothing is queued (time 0) or when the next task is still in the future.
		while ((next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= SystemClock.uptimeMillis()) {
			looper.runOneTask();
			ShadowPausedSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}

	@SuppressWarnings("unchecked")
	private void serve() {
		settle();
		boolean changed = true;
		// Repeats until a full pass changes nothing, because a started service or activity may
		// itself start others or finish.
		while (changed) {
			changed = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				changed = true;
				ComponentName cn = intent.getComponent();
				if (cn == null) {
					// An intent with no component is resolved through the package manager to find
					// the service class.
					ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
					cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
				}
				try {
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					ServiceController<? extends Service> controller = services.get(cls);
					// A new controller is built when the class has none or when its previous
					// instance called stopSelf, so a finished service goes through onCreate again.
					if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
						controller = Robolectric.buildService(cls, intent).create();
						services.put(cls, controller);
					}
					controller.withIntent(intent).startCommand(0, 1);
					log.add("service started: " + cls.getSimpleName());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				ComponentName cn = intent.getComponent();
				// Only intents naming a component in this package are launched here; every other
				// intent is recorded in outside.
				if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
					try {
						launch((Class<? extends Activity>) Class.forName(cn.getClassName()), intent);
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				} else {
					outside.add(intent);
					log.add("started outside the app: " + intent);
				}
			}
			// The scan runs from the top down, so removing entry i leaves the lower indices valid.
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					changed = true;
					stack.remove(i);
					// After the removal, i equals the new size only if the removed entry was the
					// top one.
					boolean wasTop = i == stack.size();
					c.pause().stop().destroy();
					log.add("activity finished: " + c.get().getClass().getSimpleName());
					if (wasTop && !stack.isEmpty()) {
						// Only when the top activity finishes is the new top brought back through
						// restart, start and resume.
						stack.get(stack.size() - 1).restart().start().resume();
					}
					updateTasks();
				}
			}
		}
	}

	/** The app names on each grid page of the home screen. */
	public static List<List<String>> pages(Activity activity) {
		List<List<String>> pages = new ArrayList<>();
		ScrollLayout scr = activity.findViewById(R.id.scr);
		for (int i = 0; i < scr.getChildCount(); i++) {
			List<String> names = new ArrayList<>();
			// Each child of the scroll layout is cast to a GridView with a GridViewAdapter, which
			// covers NoNetworkAdapter too; any other child or adapter throws ClassCastException.
			for (AppModel app : ((GridViewAdapter) ((GridView) scr.getChildAt(i)).getAdapter()).getAppList()) {
				names.add(app.getName());
			}
			pages.add(names);
		}
		return pages;
	}

	/** The ads of the carousel, each as its picture and link. */
	public static List<String> ads(Activity activity) {
		List<String> ads = new ArrayList<>();
		Adapter adapter = ((AdGallery) activity.findViewById(R.id.gallery_ad)).getAdapter();
		// Either carousel adapter type is read; any other adapter, or none, gives an empty list.
		List<AdvertisingModel> list = adapter instanceof AdAdapter ? ((AdAdapter) adapter).getmList()
				: adapter instanceof NoNetworkAdAdapter ? ((NoNetworkAdAdapter) adapter).getmList() : new ArrayList<>();
		for (AdvertisingModel ad : list) {
			ads.add(ad.getPicAddr() + " -> " + ad.getLink());
		}
		return ads;
	}

	/** The dialog on screen, as title and message, or null. */
	public static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that has been dismissed counts as no dialog.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		if (dialog instanceof AlertDialog) {
			return shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage();
		}
		// For other dialog types, the text of the standard message view is returned.
		return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
	}

	/**
	 * Builds a multi-line snapshot: the top activity, its pages and ads for the two home screens,
	 * a web page's address, the dialog, every notification, and each intent sent outside the app.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("top activity: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
		if (top instanceof WebActivity) {
			sb.append("  page: ").append(top.getIntent().getStringExtra("web_url")).append('\n');
		}
		// The grid pages and ads are listed only for these two activity types.
		if (top instanceof FrameActivity || top instanceof NoNetworkActivity) {
			List<List<String>> pages = pages(top);
			for (int i = 0; i < pages.size(); i++) {
				sb.append("  page ").append(i + 1).append(": ").append(String.join(", ", pages.get(i))).append('\n');
			}
			sb.append("  ads: ").append(String.join(" | ", ads(top))).append('\n');
		}
		// With no dialog showing, append writes the text "null".
		sb.append("dialog: ").append(dialog()).append('\n');
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append("notification: ").append(shadowOf(n).getContentTitle()).append(" - ")
					.append(shadowOf(n).getContentText()).append('\n');
		}
		for (Intent intent : outside) {
			// Action, data and MIME type are printed as they are, with "null" where the intent
			// does not set them.
			sb.append("started outside the app: ").append(intent.getAction()).append(' ').append(intent.getDataString())
					.append(' ').append(intent.getType()).append('\n');
		}
		return sb.toString();
	}
}
