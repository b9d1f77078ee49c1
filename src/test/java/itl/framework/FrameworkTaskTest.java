/*
 * Exercises three request tasks against the portal server. Each test builds a task on an endpoint
 * under Settings.HTTP_PREFIX and sets its form pairs. It executes the task with a callback or
 * runnable and waits until something is added to told. It then reads the methodCode and the parsed
 * JSON the task keeps. Because callbacks only append, told records the order and number of
 * outcomes across the calls in one test.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;

import itl.framework.interfaces.TaskCallback;
import itl.framework.task.GeneralListTask;
import itl.framework.task.GeneralTask;
import itl.framework.task.GlobalTask;
import itl.framework.utils.Jiami;
import itl.framework.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the framework's tasks for other code post a form and tell their callback. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTaskTest extends AppTest {
	/**
	 * JUnit creates a new instance for each test, so this starts empty every time.
	 */
	private final List<String> told = new ArrayList<String>();

	private TaskCallback callback() {
		return new TaskCallback() {
			public void onSucceed() {
				told.add("succeed");
			}

			public void onFailed() {
				told.add("failed");
			}
		};
	}

	private String activate(String password) {
		GlobalTask task = new GlobalTask(null, host.app, Settings.HTTP_PREFIX + "activateFromFront.do");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("batchId", "b1"));
		pairs.add(new BasicNameValuePair("sysbId", "s1"));
		pairs.add(new BasicNameValuePair("mac", "m1"));
		pairs.add(new BasicNameValuePair("activatePwd", password));
		task.setNameValuePairs(pairs);
		// Taking the size first lets the wait end on this call's own outcome, even after earlier
		// calls have added entries.
		int before = told.size();
		task.execute(callback());
		await(() -> told.size() > before);
		return task.methodCode;
	}

	@Test
	public void globalTaskReadsMethodCode() throws Exception {
		startServer();
		// A password built by Jiami.jiami from the same batch, MAC and system values gives code 0;
		// any other password gives 1. Both reach onSucceed, so a wrong password is an answer, not
		// a failure.
		assertEquals("0", activate(Jiami.jiami("b1", "m1", "s1")));
		assertEquals("1", activate("wrong"));
		assertEquals("[succeed, succeed]", told.toString());
	}

	@Test
	public void generalTaskRunsItsRunnableWithTheAnswer() throws Exception {
		startServer();
		GeneralTask task = new GeneralTask(null, host.app, Settings.HTTP_PREFIX + "getInterByProNames.do");
		task.setNameValuePairs(new ArrayList<NameValuePair>(List.of(new BasicNameValuePair("proNames", "activate_effective_count"))));
		task.execute(() -> told.add("run"));
		await(() -> !told.isEmpty());
		assertEquals("0", task.methodCode);
		assertEquals("5", task.jsonObject.getJSONArray("jsonArray").getJSONObject(0).getString("proValue"));

		GeneralTask failing = new GeneralTask(null, host.app, Settings.HTTP_PREFIX + "noSuch.do");
		failing.execute(() -> told.add("run again"));
		// An unknown endpoint shows the expected toast and never runs its runnable, so told keeps
		// the single entry from the first task.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未知异常。请稍后尝试", ShadowToast.getTextOfLatestToast());
		assertEquals("[run]", told.toString());
	}

	@Test
	public void generalListTaskTellsItsCallback() throws Exception {
		startServer();
		GeneralListTask task = new GeneralListTask(null, host.app, Settings.HTTP_PREFIX + "getAllSystem.do");
		task.execute(callback());
		await(() -> !told.isEmpty());
		assertEquals("[succeed]", told.toString());
		assertEquals("0", task.methodCode);
		assertEquals(18, task.jsonArray.length());

		// With a null address the task must call onFailed, which becomes told's second entry.
		GeneralListTask failing = new GeneralListTask(null, host.app, null);
		failing.execute(callback());
		await(() -> told.size() == 2);
		assertEquals("failed", told.get(1));
	}
}
