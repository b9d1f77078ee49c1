/*
 * Holds app-wide state for one process: onCreate stores the instance that getInstance returns and
 * sets up the shared ImageLoader with default settings, which the grid adapters need before they
 * display icons. The app list, ad list, active time and click count live only in memory and are
 * lost when the process ends. The activation flag is kept in the "active_info" preferences file,
 * so it survives restarts.
 */
package itl.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局：任务取得的应用与广告、活跃机制的设置与激活状态
 */
public class GlobalApplication extends Application {
	private static final String ACTIVE_INFO = "active_info";
	private static final String IS_ACTIVED = "is_actived";
	/**
	 * Set in onCreate, so getInstance returns null if it is called before the Application has been
	 * created.
	 */
	private static GlobalApplication instance;

	/** 是否开启活跃机制 */
	public boolean wantActive = true;
	/** 本版本的激活批次号与系统编号 */
	public String batchId = "20130601";
	public String sysbId = "1";

	private ArrayList<AppModel> appList;
	private List<AdvertisingModel> ads;
	private int activeTime;
	private int activeClickCount;

	public static GlobalApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader must be initialised before any displayImage call; doing it here has it ready
		// before any activity or adapter asks for an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public ArrayList<AppModel> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<AppModel> appList) {
		this.appList = appList;
	}

	public List<AdvertisingModel> getAds() {
		return ads;
	}

	public void setAds(List<AdvertisingModel> ads) {
		this.ads = ads;
	}

	public boolean isWantActive() {
		return wantActive;
	}

	public int getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	public int getActiveClickCount() {
		return activeClickCount;
	}

	public void setActiveClickCount(int activeClickCount) {
		this.activeClickCount = activeClickCount;
	}

	/** 设备是否已激活，激活一次后一直保存 */
	public boolean isActived() {
		// The default is false, so a fresh install or cleared app data reads as not activated.
		return getSharedPreferences(ACTIVE_INFO, MODE_PRIVATE).getBoolean(IS_ACTIVED, false);
	}

	public void setActive(boolean actived) {
		SharedPreferences.Editor editor = getSharedPreferences(ACTIVE_INFO, MODE_PRIVATE).edit();
		editor.putBoolean(IS_ACTIVED, actived);
		// commit writes synchronously, so the flag is on disk by the time this method returns.
		editor.commit();
	}

	/** Wi-Fi 的 MAC 地址，取不到时为 null */
	public String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The manager or the connection info may be missing, and either one gives a null address
		// instead of an exception.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
