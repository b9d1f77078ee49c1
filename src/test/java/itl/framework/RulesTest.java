/*
 * Checks three rules under Robolectric: how FrameListTask reports a server answer by its
 * methodCode, how DatabaseService behaves on empty tables and when rows are replaced, and which
 * message Jiami.validateJiamiParame gives for each missing argument. The first test answers the
 * task from a local HttpServer whose reply body the loop changes before each round, so four
 * answers are tried against one server.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;
import itl.framework.task.FrameListTask;
import itl.framework.utils.Jiami;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the refreshes and the activation rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	@Test
	public void frameListTaskMethodCodes() throws Exception {
		// An AtomicReference lets the server's handler thread see the body that the test thread
		// set for the current round.
		AtomicReference<String> body = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// task URL is built.
		HttpServer answer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		answer.createContext("/", exchange -> {
			// The body is read when the request arrives, so each round is answered with that
			// round's JSON.
			byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		answer.start();
		try {
			ArrayList<AppModel> kept = new ArrayList<AppModel>();
			// A known list is installed so that the final assertSame can show that none of the
			// four answers replaced the application's app list.
			GlobalApplication.getInstance().setAppList(kept);
			// Only the body containing "4" must end in onSucceed; the empty object and methodCodes
			// 1 and 3 must all end in onFailed.
			for (String code : Arrays.asList("{}", "{\"methodCode\":\"1\"}", "{\"methodCode\":\"3\"}", "{\"methodCode\":\"4\"}")) {
				body.set(code);
				FrameListTask task = new FrameListTask(null, host.app, "");
				// The URL is overwritten after construction so that the task calls this local
				// server.
				task.URL = "http://localhost:" + answer.getAddress().getPort() + "/getAllSystem.do";
				AtomicReference<String> told = new AtomicReference<String>();
				task.execute(new TaskCallback() {
					public void onSucceed() {
						told.set("succeed");
					}

					public void onFailed() {
						told.set("failed");
					}
				});
				// The callback may run on another thread, so the test polls until either callback
				// has set told.
				await(() -> told.get() != null);
				// The body is passed as the assertion message, so a failure names the answer that
				// gave the wrong outcome.
				assertEquals(code, code.contains("4") ? "succeed" : "failed", told.get());
			}
			assertSame(kept, GlobalApplication.getInstance().getAppList());
		} finally {
			// The server is stopped in finally so that its port is freed even when an assertion
			// fails.
			answer.stop(0);
		}
	}

	@Test
	public void databaseNullWhenEmptyAndReplace() {
		DatabaseService ds = new DatabaseService(host.app);
		// On a fresh database both queries must give null, not an empty list.
		assertNull(ds.queryAllApps());
		assertNull(ds.queryAllAds());
		// On empty tables each delete is expected to return 1, while after two app rows and three
		// ad rows it returns 2 and 3.
		assertEquals(1, ds.deleteAllApps());
		assertEquals(1, ds.deleteAllAds());

		ArrayList<AppModel> apps = new ArrayList<AppModel>();
		for (String name : Arrays.asList("a", "b")) {
			AppModel app = new AppModel();
			app.setName(name);
			app.setType(1);
			app.setOrder(7);
			apps.add(app);
		}
		ds.addAppBatch(apps);
		AdvertisingModel ad = new AdvertisingModel();
		ad.setLink("l");
		ad.setLinkMenu("0");
		ad.setPicAddr("p01");
		// Adding the same ad object three times must give three rows, as the later delete count of
		// 3 shows.
		ds.addAdsBatch(Arrays.asList(ad, ad, ad));
		assertEquals(2, ds.deleteAllApps());
		assertEquals(3, ds.deleteAllAds());
		// Once both tables are emptied, a batch holding only "b" must come back as the single row
		// with its order of 7 kept.
		ds.addAppBatch(new ArrayList<AppModel>(apps.subList(1, 2)));
		assertEquals(1, ds.queryAllApps().size());
		assertEquals("b", ds.queryAllApps().get(0).getName());
		assertEquals(7, ds.queryAllApps().get(0).getOrder());
	}

	@Test
	public void jiamiValidationNamesWhatIsMissing() {
		// Each empty argument gives a message naming that argument; the mac case checks null
		// instead of the empty string.
		assertEquals("success", Jiami.validateJiamiParame("b", "m", "s"));
		assertEquals("batchId is empty", Jiami.validateJiamiParame("", "m", "s"));
		assertEquals("mac is empty", Jiami.validateJiamiParame("b", null, "s"));
		assertEquals("sysbId is empty", Jiami.validateJiamiParame("b", "m", ""));
	}
}
