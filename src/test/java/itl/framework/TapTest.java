/*
 * Checks what tapping an app in the home grid or an ad in the gallery does: web apps open
 * WebActivity, installed apps are launched or offered an update, and missing apps are downloaded,
 * checked against their MD5 and handed to the installer. serverApp starts the server, opens the
 * home activity, lets the host run until the grid is filled, and returns the first app of a type;
 * tap, download and tapAd then act on the fields that serverApp sets. Ads open their page or, when
 * the shopping client is installed and new enough, its detail screens.
 */
package itl.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.GridView;

import itl.framework.adapter.AdAdapter;
import itl.framework.models.AppModel;
import itl.framework.utils.AdGallery;
import itl.framework.utils.ScrollLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 6: tapping an app of the grid, and an ad. */
@RunWith(RobolectricTestRunner.class)
public class TapTest extends AppTest {
	/**
	 * The home activity and the grid are set by serverApp or by the test itself, and are read by
	 * tap, download and tapAd.
	 */
	private FrameActivity home;
	private GridView grid;

	private AppModel serverApp(int type) throws Exception {
		startServer();
		home = home();
		// Seven seconds of host time let the app list arrive from the server before the grid is
		// read.
		host.run(Duration.ofSeconds(7));
		// The grid is the first child of the ScrollLayout, so only apps on the first page are
		// searched.
		grid = (GridView) ((ScrollLayout) home.findViewById(R.id.scr)).getChildAt(0);
		for (int i = 0;; i++) {
			AppModel app = (AppModel) grid.getAdapter().getItem(i);
			if (app.getType() == type) {
				return app;
			}
		}
	}

	private void tap(AppModel app) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are compared by identity, so the app must be the object the adapter holds, as
			// serverApp returns it; the position is also passed as the id.
			if (grid.getAdapter().getItem(i) == app) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	private void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		// The test relies on a second call for the same package replacing the versionCode that the
		// app sees.
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	private Notification notification(String localPath) {
		// The notification is looked up under the id localPath.hashCode(), which is where the test
		// expects the download to be posted.
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(localPath.hashCode());
	}

	private String download(AppModel app) {
		tap(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(home.getString(R.string.message), app.getName()), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The "localPacth" extra is read by the spelling that the service uses; peek leaves the
		// started service in the queue.
		String localPath = shadowOf(host.app).peekNextStartedService().getStringExtra("localPacth");
		// Progress texts end in "%", so waiting until the text no longer does catches both the
		// finished text and the failed text, which the callers then tell apart.
		await(() -> notification(localPath) != null && !shadowOf(notification(localPath)).getContentText().toString().endsWith("%"));
		return localPath;
	}

	@Test
	public void webAppOpensInWebActivity() throws Exception {
		AppModel app = serverApp(1);
		tap(app);
		Intent intent = nextStarted(home);
		// A type 1 app opens WebActivity, with its url passed as "web_url".
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(app.getUrl(), intent.getStringExtra("web_url"));
	}

	@Test
	public void tapWhileTheCarouselTurnsOpensThePage() throws Exception {
		AppModel app = serverApp(1);
		((AdGallery) home.findViewById(R.id.gallery_ad)).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		tap(app);
		host.run(Duration.ofSeconds(2));
		assertEquals(WebActivity.class, host.top().getClass());
	}

	@Test
	public void installedAppIsLaunchedWhenNewEnough() throws Exception {
		AppModel app = serverApp(0);
		// With versionCode 3 installed, the tap launches the app's cls with the source extra
		// "itl.framework"; after lowering the version to 2, the same tap shows the dialog titled
		// gengxin_title instead.
		install(app.getPkg(), 3);
		tap(app);
		Intent intent = nextStarted(home);
		assertEquals(app.getCls(), intent.getComponent().getClassName());
		assertEquals("itl.framework", intent.getStringExtra("android.itl.framework.src"));

		install(app.getPkg(), 2);
		tap(app);
		assertEquals(home.getString(R.string.gengxin_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void missingAppIsDownloadedCheckedAndInstalled() throws Exception {
		AppModel app = serverApp(0);
		String localPath = download(app);
		assertEquals("下载完成，点击安装", shadowOf(notification(localPath)).getContentText().toString());
		// The downloaded file's MD5 must equal the md5 that the server listed for the app.
		assertEquals(app.getMd5(), itl.framework.utils.ActivityUtils.md5sum(localPath));
		Intent installer = UpdateTest.tapToInstall(this, notification(localPath));
		assertEquals(new File(localPath).getPath(), installer.getData().getPath());
	}

	@Test
	public void wrongMd5DeletesTheDownload() throws Exception {
		AppModel app = serverApp(0);
		// A listed MD5 that cannot match the file must make the download fail and its file be
		// deleted.
		app.setMd5("00000000000000000000000000000000");
		String localPath = download(app);
		assertEquals("下载失败", shadowOf(notification(localPath)).getContentText().toString());
		assertFalse(new File(localPath).exists());
	}

	@Test
	public void withoutNetworkADialog() throws Exception {
		AppModel app = serverApp(0);
		// With no active network, the tap must show the network dialog instead of starting a
		// download.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(app);
		assertEquals("提示 / 当前网络不可用，请查检您的网络设置。", Host.dialog());
	}

	private Intent tapAd(int index) {
		AdGallery gallery = home.findViewById(R.id.gallery_ad);
		Adapter adapter = gallery.getAdapter();
		// A new item view is made for the click; the returned intent is null when nothing was
		// started, as the first tap on ad 2 shows.
		gallery.performItemClick(adapter.getView(index, null, gallery), index, index);
		return nextStarted(home);
	}

	@Test
	public void adWithoutLinkTypeOpensItsPage() throws Exception {
		startServer();
		// This ads.tsv has no linkMenu column, so the ad has no link type and must still open its
		// link in WebActivity.
		Files.writeString(new File(data, "ads.tsv").toPath(), "area\tlink\tpic\n0\thttp://m.portal.example/ad1.html\tad1\n");
		home = home();
		host.run(Duration.ofSeconds(7));
		assertEquals("http://m.portal.example/ad1.html", tapAd(0).getStringExtra("web_url"));
	}

	@Test
	public void adsOpenTheirPageOrTheShoppingClient() {
		home = home();
		Intent web = tapAd(0);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.apps-portal.example/ad1.html", web.getStringExtra("web_url"));
		((AdAdapter) ((AdGallery) home.findViewById(R.id.gallery_ad)).getAdapter()).getmList().get(1).setLinkMenu(null);
		assertEquals(WebActivity.class.getName(), tapAd(1).getComponent().getClassName());

		// While the package til.mall.activity is missing, ad 2 starts nothing and only shows a
		// dialog; with versionCode 0 it is reported as too old, and with versionCode 1 it opens
		// the goods detail by action, passing the link as "goodsModelLink".
		assertEquals(null, tapAd(2));
		assertEquals("温馨提示 / 请先安装购物客户端,谢谢", Host.dialog());
		install("til.mall.activity", 0);
		tapAd(2);
		assertEquals("温馨提示 / 购物客户端有新版本请先安装,谢谢", Host.dialog());

		install("til.mall.activity", 1);
		Intent goods = tapAd(2);
		assertEquals("til.mall.activity.MobileMallItemDetailActivity", goods.getAction());
		assertEquals("http://m.mall.example/goods/1", goods.getStringExtra("goodsModelLink"));
		// Ad 4 opens the news detail with "newsModelLink" and also carries the source extra.
		Intent news = tapAd(4);
		assertEquals("til.mall.activity.NewsItemDetailActivity", news.getAction());
		assertEquals("http://m.mall.example/news/1", news.getStringExtra("newsModelLink"));
		assertTrue(news.hasExtra("android.itl.framework.src"));
	}
}
