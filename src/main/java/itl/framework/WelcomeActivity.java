/*
 * Drives a full-screen splash screen that leads to FrameActivity. On creation it starts
 * WelcomeServices and checks connectivity. Without a network, or when no activation data is
 * wanted, a timer calls serverChange after 1200 ms. Otherwise it fetches activation count and time
 * into GlobalApplication while still keeping the splash up for at least 1200 ms in total.
 * serverChange opens FrameActivity, finishes this screen and starts UpdateUrlService, while an
 * "Exit" broadcast or getFileUrl can end the splash instead.
 */
package itl.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;

import itl.framework.interfaces.TaskCallback;
import itl.framework.services.UpdateService;
import itl.framework.services.UpdateUrlService;
import itl.framework.services.WelcomeServices;
import itl.framework.task.FrameListTask;
import itl.framework.task.GetActiveTimeAndClickNumTask;
import itl.framework.task.GetFileUrlTask;
import itl.framework.utils.ActivityUtils;
import itl.framework.utils.Settings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	private String TAG = "WelcomeActivity";
	private ImageView image;
	public final static String NEWS_DATA = "com.xrl.creditcard.news";
	Bundle bundle;
	public static final int NET_OK_MSG = 3;
	public static final int NET_ERROR_MSG = -1;
	FrameListTask generalListTask;
	private int mNetWorkState;
	private Toast toast;
	
	/**
	 * Reuses one Toast so that repeated calls replace the shown message instead of queuing
	 * several.
	 */
	public void toastShow(int resId) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), resId,
					Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast.setText(resId);
		}
		toast.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate======>>>>");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guanyu);
		IntentFilter filter = new IntentFilter();
		filter.addAction("Exit");
		this.registerReceiver(broadcastReceiver, filter);
		isNetworkEnabled();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WelcomeActivity.this.finish(); // 接收到这个广播就结束本身
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns nothing; each branch ends in serverChange, either at once or after a delay.
	 */
	private void isNetworkEnabled() {
		Intent intent = new Intent(this, WelcomeServices.class);
		startService(intent);

		if (!ActivityUtils.isNetworkAvailable(this)) {
			Log.i(TAG,"网络不可用====>>>>>>>");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					serverChange();
					// A Timer's thread keeps running after a one-shot task, so it is cancelled
					// once the task has run.
					timer.cancel();
				}
			}, 1200);
		}else{
			Log.i(TAG,"网络可用====>>>>>>>");
			boolean isWantActive=GlobalApplication.getInstance().isWantActive();
			
			if(isWantActive){
				// Captured so that the 1200 ms minimum splash time counts the time the request
				// itself took.
				final long startTime=System.currentTimeMillis();
				final GetActiveTimeAndClickNumTask getActiveTask=new GetActiveTimeAndClickNumTask(null,this);
				getActiveTask.execute(new TaskCallback() {
					
					@Override
					public void onSucceed() {
						int activeCount= getActiveTask.getActivate_effective_count();
						
						GlobalApplication.getInstance().setActiveClickCount(activeCount);
						int activeTime= getActiveTask.getActivate_effective_time();
						GlobalApplication.getInstance().setActiveTime(activeTime);
						
						long endTime=System.currentTimeMillis();
						long interval=endTime-startTime;
						Log.i(TAG,"interval==="+interval);

						// Example: a reply after 500 ms posts serverChange with a 700 ms delay,
						// while a reply after 1500 ms switches at once.
						if(interval>1200){
							serverChange();
						}else{
							Handler handler=new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									serverChange();
								}
							}, 1200-interval);
						}

					}
					
					@Override
					public void onFailed() {
						// On failure the activation values in GlobalApplication are left
						// unchanged; only the minimum splash time is enforced.
						long endTime=System.currentTimeMillis();
						
						long interval=endTime-startTime;
						
						if(interval>1200){
							serverChange();
						}else{
							Handler handler=new Handler();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									serverChange();
								}
							}, 1200-interval);
						}
					}
				});
				
			}else{
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						serverChange();
						timer.cancel();
					}
				}, 1200);
			}
		}

	}

	public void toNoNetworkActivity() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int hight = display.getHeight();
		// The icon size follows display height: up to 480 px gives "32", 481 to 799 gives "48",
		// and 800 or more gives "64".
		String icon = "64";
		if (hight <= 480)
			icon = "32";
		else if (hight > 480 && hight < 800)
			icon = "48";
		else if (hight >= 800)
			icon = "64";
		// Extras from the launching intent are forwarded, so NoNetworkActivity receives them plus
		// the icon size; a launch with no extras gets a fresh Bundle.
		bundle = getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		bundle.putString("icon", icon);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, NoNetworkActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs GetFileUrlTask for versionCode and, on completion, needs fileUrl, fileSize and md5
	 * present in its result map.
	 */
	public void getFileUrl(int versionCode, final String versionType) {
		final GetFileUrlTask getFileUrlTask = new GetFileUrlTask(null, this);
		getFileUrlTask.setVersionCode(versionCode);
		getFileUrlTask.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = getFileUrlTask.getResult();
				String fileUrl = result.get("fileUrl").toString();
				int fileSize = Integer.valueOf(result.get("fileSize").toString());
				String md5 = result.get("md5").toString();
				String localPath = ActivityUtils.getStoragePath(WelcomeActivity.this) + "/" + Settings.IMAGE_CACHE_DIRECTORY + "/update/";
				File file = new File(localPath);
				// The file name is the text after the last '=' in the URL, so a URL ending in
				// name=app.apk gives app.apk; with no '=', lastIndexOf gives -1 and the whole URL
				// is used.
				int stringIndex = fileUrl.lastIndexOf('=');
				String fileName = fileUrl.substring(stringIndex + 1, fileUrl.length());
				// A name that resolves outside the update directory, for example through "../", is
				// refused, and the app simply moves on to FrameActivity.
				if (!isInsideDirectory(file, new File(localPath + fileName))) {
					serverChange();
					return;
				}
				localPath = localPath + fileName;
				// Here file is still the directory; only if it exists can the APK already be
				// cached inside it.
				if (file.exists()) {
					file = new File(localPath);
					if (file.exists()) {
						String md5_localPath = ActivityUtils.md5sum(localPath);
						// A cached APK is installed only when its uppercased checksum ends with
						// the server's md5; otherwise it is downloaded again.
						if (md5_localPath.toUpperCase().endsWith(md5)) {
							updateApk(localPath);
						} else {
							startUpdateService(fileUrl, fileSize, fileName, localPath, versionType);
							// With versionType "0" the splash stays open while UpdateService
							// downloads; any other value also continues to FrameActivity.
							if(!versionType.equals("0")){
								serverChange();
							} 
						} 
					} else {
						startUpdateService(fileUrl, fileSize, fileName, localPath, versionType);
						if(!versionType.equals("0")){
							serverChange();
						} 
					} 
				} else {
					file.mkdirs();
					startUpdateService(fileUrl, fileSize, fileName, localPath, versionType);
					if(!versionType.equals("0")){
						serverChange();
					} 
				}

			}
		});
	}
	
	private static boolean isInsideDirectory(File dir, File target) {
		try {
			// The trailing separator stops a sibling such as ".../update2" from passing the prefix
			// test for ".../update"; canonical paths resolve ".." first, and an I/O error counts
			// as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 开启一个服务，用于版本更新
	private void startUpdateService(String fileUrl, int fileSize, String fileName, String localPath, String versionType){
	    Intent intent = new Intent(this, UpdateService.class);
	    intent.putExtra("fileUrl", fileUrl);
	    intent.putExtra("fileSize", fileSize);
	    intent.putExtra("fileName", fileName);
	    intent.putExtra("localPath", localPath);
	    intent.putExtra("versionType", versionType);
	    startService(intent);
	}
	
	// 更新apk
	private void updateApk(String localPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	public void serverChange() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, FrameActivity.class);
		// SINGLE_TOP reuses a FrameActivity that is already on top of the task instead of stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing here keeps a back press in FrameActivity from returning to the splash.
		WelcomeActivity.this.finish();
		// 重新获取 地址列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, UpdateUrlService.class);
				startService(intent);
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobileProbe's onResume and onPause calls bracket the time this screen is visible.
		MobileProbe.onResume(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("Exit");
		this.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
}
