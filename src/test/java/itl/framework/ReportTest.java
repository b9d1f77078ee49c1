/*
 * Covers two services started directly on the application. CommitMacServices posts the device MAC
 * to the server, and stops itself without posting when Wi-Fi reports no MAC. UpdateUrlService
 * fetches the instruct list and saves it as JSON, with its update time, in the INSTRUCT_INFO
 * preferences. A second run against unchanged server data leaves the saved list as it is.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;

import itl.framework.models.Instruct;
import itl.framework.services.CommitMacServices;
import itl.framework.services.UpdateUrlService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 9 and 11: the MAC report and the address list refresh. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {

	@Test
	public void macReachesTheServer() throws Exception {
		startServer();
		// The MAC the application reads must be the very value the server receives.
		String mac = GlobalApplication.getInstance().getLocalMacAddress(host.app);
		host.app.startService(new Intent(host.app, CommitMacServices.class));
		await(() -> !server.macs().isEmpty());
		assertEquals(Arrays.asList(mac), server.macs());
	}

	@Test
	public void noMacNoRequest() throws Exception {
		startServer();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Connection info with a null MAC must make the service stop itself; the server then
		// records nothing.
		shadowOf(info).setMacAddress(null);
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		host.app.startService(new Intent(host.app, CommitMacServices.class));
		host.run(Duration.ofSeconds(1));
		assertTrue(shadowOf(host.services.get(CommitMacServices.class).get()).isStoppedBySelf());
		assertEquals(Collections.emptyList(), server.macs());
	}

	@Test
	public void instructsAreKept() throws Exception {
		startServer();
		SharedPreferences sp = host.app.getSharedPreferences(UpdateUrlService.INSTRUCT_INFO, Context.MODE_PRIVATE);
		host.app.startService(new Intent(host.app, UpdateUrlService.class));
		await(() -> sp.contains("updateTime"));
		assertEquals("2026-11-20 18:45:00", sp.getString("updateTime", ""));
		// The stored instructs are Gson JSON, read back here as an array of three with a non-empty
		// address.
		Instruct[] instructs = new Gson().fromJson(sp.getString("instructs", ""), Instruct[].class);
		assertEquals(3, instructs.length);
		assertFalse(instructs[0].getAddrUrl().isEmpty());

		// Overwrites the list with a marker and runs the service again against the same server
		// data. The wait ends when the service stops itself, and the marker must still be there.
		sp.edit().putString("instructs", "kept").commit();
		host.app.startService(new Intent(host.app, UpdateUrlService.class));
		await(() -> shadowOf(host.services.get(UpdateUrlService.class).get()).isStoppedBySelf());
		assertEquals("kept", sp.getString("instructs", ""));
	}
}
