/*
 * Shows an offline launcher screen built from two JSON lists bundled as raw resources: a list of
 * apps and a list of ads. onCreate parses and sorts the app list, splits it into pages of 12 that
 * appear as 4-column grids inside a ScrollLayout, and keeps a row of page dots in step through the
 * page listener and setCurPage. setupValues parses up to five ads, then posts a message to
 * updateHandler, which fills the ad gallery and starts ChangePointRunnable to advance it every 5
 * seconds through mHandler. load, load_AD and downLoad compare an app's installed version code
 * with the expected one, then launch the app, reuse a cached APK whose MD5 matches, or start
 * FrameIntentService to download it.
 */
package itl.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import itl.framework.adapter.NoNetworkAdAdapter;
import itl.framework.adapter.NoNetworkAdapter;
import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;
import itl.framework.services.FrameIntentService;
import itl.framework.utils.ActivityUtils;
import itl.framework.utils.AdGallery;
import itl.framework.utils.ScrollLayout;
import itl.framework.utils.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class NoNetworkActivity extends Activity {
	private String TAG = "NoNetworkActivity";
	private Button shareBtn;
	private GridView gridView;
	private Toast toast;
	private View convertView;
	private ImageView imageView;
	private ScrollLayout curPage;
    private LinearLayout layoutBottom;
    private ImageView imgCur;
    WelcomeActivity welcome;
    /**
     * Number of grid pages, derived in onCreate from the list size; initComponet, setCurPage and
     * getSubList all depend on it.
     */
    private int PageCount;
    /**
     * getSubList assumes 12 items per page, since its full-page loop hardcodes an offset of 11.
     */
    private int PAGE_SIZE=12;
    private int PAGE_COLUMN=4;
    private Comparator<AppModel> order;
    private ArrayList<AppModel>  lstDate;
    AppModel appModel;
    GlobalApplication application;
    NoNetworkAdapter gridAdapter ;
    private AdGallery adGallery;
	private RadioGroup home_advs_gallery_mark;
	private Handler mHandler;
	/**
	 * Counter that mHandler and ChangePointRunnable advance as the ad gallery moves; message 10
	 * floors it at zero.
	 */
	private int currentPosition = 0;			 
	private Runnable mRunnable;
	private Handler handle;
	private ThreadPoolExecutor executor;
	private Handler handler_Active = new Handler();
	private boolean isOpenActive = false;
	public static int networkStatus;
	public void setHandler(Handler handler) {
		this.handle = handler;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "NoNetworkActivity+onCreate=======>>>");
    	// A restored list is only kept if the JSON parse below yields null, because the parse
    	// result overwrites lstDate.
    	if(savedInstanceState != null) {
    		 lstDate =  savedInstanceState.getParcelableArrayList("appmodel");
   		}
    	/* 无网络状态下直接加载自带的数据 */
    	String ss = new String();
		// Reads the whole raw resource into one string, joining lines without separators, which
		// JSON parsing tolerates. On an IOException the string stays as read so far.
		try {
			InputStream inputStream = getResources().openRawResource(
					R.raw.json1);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				ss += line;
			}
			bufferedReader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		Type type = new TypeToken<List<AppModel>>() {
		}.getType();
		// If the parse yields null, the check below falls back to the application-wide app list.
		lstDate= new Gson().fromJson(ss.trim(), type);
    	
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViews();
		// Sorts apps in ascending order of their order value, compared as BigDecimal, so values
		// such as 2 and 10 sort numerically rather than as text.
		order = new Comparator<AppModel>() {
			public int compare(AppModel lhs, AppModel rhs) {
				BigDecimal oneIntVaule = new BigDecimal(lhs.getOrder());
				BigDecimal anotherIntVaule = new BigDecimal(rhs.getOrder());
				return (oneIntVaule.compareTo(anotherIntVaule) ==1)? 1 : ((oneIntVaule.compareTo(anotherIntVaule) ==-1)?-1:0);
			}
		};
		if (lstDate == null) {
			lstDate = GlobalApplication.getInstance().getAppList();
		}
		Collections.sort(lstDate, order);
		// Rounds up to whole pages: 25 apps give 25/12 + 1 = 3 pages, 24 apps give exactly 2, and
		// an empty list gives 0 pages, so no grid is built.
		PageCount = (lstDate.size() % PAGE_SIZE) == 0 ? (lstDate.size() / PAGE_SIZE) : (lstDate.size()/PAGE_SIZE)+1; 
		// 每页显示12个（4列3行）
		curPage.setPageListener(new ScrollLayout.PageListener() {
			public void page(final int page) {
				setCurPage(page);
			}
		});
		// initComponet needs both PageCount and the views from findViews, so it must run after
		// them.
		initComponet();
		setupValues();
    }
    @Override
	protected void onSaveInstanceState(Bundle outState) {
  		super.onSaveInstanceState(outState);
  		// Stores the sorted list so that onCreate can restore it; this requires AppModel to be
  		// Parcelable.
  		outState.putParcelableArrayList("appmodel", lstDate);	
  	}
	private void initComponet() {
		convertView = LayoutInflater.from(this).inflate(R.layout.griditem,
				null);
		imageView = (ImageView) convertView.findViewById(R.id.imageItem);
		// The same icon extra from the launching intent goes to the adapter of every page.
		String icon = getIntent().getStringExtra("icon");
		// When grids were built before, clears the old pages so a rebuild does not add duplicates.
		if (gridView != null)
			curPage.removeAllViews();
		// Builds one GridView per page. Each one gets its own slice from getSubList and the shared
		// click listener, which reads the tapped item back from that page's adapter.
		for (int i = 0; i < PageCount; i++) {
			gridView = new GridView(this);
			gridAdapter = new NoNetworkAdapter(this,getSubList(lstDate, i), icon);
			// 设置适配器
			gridView.setAdapter(gridAdapter);
			// 每行显示几列
			gridView.setNumColumns(PAGE_COLUMN); 
			gridView.setHorizontalSpacing(8);// 横向
			gridView.setVerticalSpacing(1);
			// 点击
			gridView.setOnItemClickListener(clickListener);
			// 添加view进入ScrollLayout
			curPage.addView(gridView);
		}
		// Draws the dot row with the first page marked.
		setCurPage(0);
	}
	/**
	 * Rebuilds the whole dot row on every page change. It draws one ImageView per page and marks
	 * only the current page with select_frame. The row is hidden when there are zero or one pages.
	 */
	public void setCurPage(int page) {
		if (PageCount <= 1) {
			layoutBottom.setVisibility(View.GONE);
		} else {
			layoutBottom.setVisibility(View.VISIBLE);
		}
		layoutBottom.removeAllViews();
		// One LayoutParams object is shared by every dot, so all dots get the same 10-pixel side
		// margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
 				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < PageCount; i++) {
			imgCur = new ImageView(this);
			if (i == page){
 				imgCur.setBackgroundResource(R.drawable.select_frame);
			} else {
				imgCur.setBackgroundResource(R.drawable.frame_select);
			}
			params.setMargins(10, 0, 10, 0);
			imgCur.setLayoutParams(params);
			layoutBottom.addView(imgCur);
		}
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is relative to the tapped page's adapter, so the model is taken from
			// that adapter's own sublist, not from lstDate.
			appModel = ((NoNetworkAdapter) parent.getAdapter()).getAppList().get(position);
			// Type 0 opens the download URL and type 1 opens the plain URL in whatever handles
			// ACTION_VIEW. Any other type does nothing. If the launch throws, for example because
			// no activity handles the URI, a "server under maintenance" toast is shown.
			if (appModel.getType() == 0) {
				try {
					Uri uri = Uri.parse(appModel.getDownloadUrl());
					startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
				} catch (Exception e) {
					Toast.makeText(NoNetworkActivity.this, "服务器维护中！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (appModel.getType() == 1) {
				try {
					Uri uri = Uri.parse(appModel.getUrl());
					startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
				} catch (Exception e) {
					Toast.makeText(NoNetworkActivity.this, "服务器维护中！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	protected Handler otherHandler;
	private Handler updateHandler;

	/**
	 * Decides whether to launch, update or install an app. The expected version code falls back to
	 * 1 when it does not parse. A package that is not installed leaves pInfo null and leads to the
	 * install prompt. An installed package with a different version code leads to the update
	 * prompt.
	 */
	private void load(AppModel appModel) {
		Intent intent = new Intent();
		String icon = appModel.getIcon();
		int  code = 1 ;
		try {
			code=Integer.valueOf(appModel.getVersionCode());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(appModel.getPkg(),0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
			e.printStackTrace();
		}
		if (pInfo != null) {
			int cd = pInfo.versionCode;
			if (cd == code) {
				// Starts the app's named activity explicitly and tags the intent with the source
				// extra, expecting a result with request code 6.
				intent.setClassName(appModel.getPkg(), appModel.getCls());
				intent.putExtra("android.itl.framework.src", "itl.framework");
				startActivityForResult(intent, 6);
			} else {
				String title = getResources().getString(R.string.gengxin_title);
				String message = String.format(getResources().getString(R.string.gengxin_message), appModel.getName());
				String ok = getResources().getString(R.string.OK);
				String canler = getResources().getString(R.string.CANLER);
				downLoad(title, message, ok, canler, icon,appModel);
			}
		} else {
			String title = getResources().getString(R.string.title);
			String message = String.format(getResources().getString(R.string.message), appModel.getName());
			String ok = getResources().getString(R.string.OK);
			String canler = getResources().getString(R.string.CANLER);
			downLoad(title, message, ok, canler, icon,appModel);
		}
	}
	
	/**
	 * Works like load but launches the caller-built intent with startActivity and uses the
	 * ad-specific messages. Here a non-numeric version code throws NumberFormatException instead
	 * of falling back.
	 */
	private void load_AD(AppModel appModel, Intent intent) {
		String icon = appModel.getIcon();
		int  code = Integer.valueOf(appModel.getVersionCode());
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(appModel.getPkg(),0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
			e.printStackTrace();
		}
		if (pInfo != null) {
			int cd = pInfo.versionCode;
			if (cd == code) {
				intent.putExtra("android.itl.framework.src", "itl.framework");
				startActivity(intent);
			} else {
				String title = getResources().getString(R.string.gengxin_title);
				String message = String.format(getResources().getString(R.string.gengxin_message_ad), appModel.getName());
				String ok = getResources().getString(R.string.OK);
				String canler = getResources().getString(R.string.CANLER);
				downLoad(title, message, ok, canler, icon,appModel);
			}
		} else {
			String title = getResources().getString(R.string.title);
			String message = String.format(getResources().getString(R.string.message_ad), appModel.getName());
			String ok = getResources().getString(R.string.OK);
			String canler = getResources().getString(R.string.CANLER);
			downLoad(title, message, ok, canler, icon,appModel);
		}

	}
	/**
	 * 下载更新APK
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param ok
	 *            按钮
	 * @param canler
	 *            取消
	 * @param icon
	 *            图标
	 */
	private void downLoad(String title, String message, String ok, String canler, String icon,final AppModel appModel){
		// Decides between installing a cached APK and downloading a new one. The APK file name is
		// whatever follows the last '/' of the download URL; a URL without a slash uses the whole
		// string. A cached file counts as valid only when its upper-cased MD5 ends with the
		// expected value, so that value must be upper case.
		final String DownloadUrl = appModel.getDownloadUrl();
		final int FileSize = appModel.getFileSize();
		final String Md5 = appModel.getMd5();
		String folderPath;
		// With an SD card the APK goes in an update folder under the image cache directory;
		// otherwise it goes directly in the storage path.
		if (ActivityUtils.isSDCardEabled()) {
 			folderPath = ActivityUtils
					.getStoragePath(NoNetworkActivity.this)
					+ "/"
					+ Settings.IMAGE_CACHE_DIRECTORY + "/update/";
		} else {
			folderPath = ActivityUtils.getStoragePath(NoNetworkActivity.this)
					+ "/";
		}
		File folder = new File(folderPath);
		int stringIndex = DownloadUrl.lastIndexOf('/');
 		String fileName = DownloadUrl.substring(stringIndex + 1, DownloadUrl.length());
		final String filePath = folderPath + fileName;
		if (folder.exists()) {
			final File file = new File(filePath);
			if (file.exists()) {
				String fileMd5 = ActivityUtils.md5sum(filePath);
				if (fileMd5.toUpperCase().endsWith(Md5)) {
					// A valid cached package skips the download and goes straight to the system
					// installer.
					new AlertDialog.Builder(NoNetworkActivity.this).setTitle("安装").setMessage("安装包已存在，请安装").setCancelable(false).setPositiveButton("安装", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
 									installApk(filePath);
								}
							}).setNegativeButton(canler, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).create().show();
				} else {
					// A file that is present but fails the MD5 check is downloaded again to the
					// same path.
					new AlertDialog.Builder(NoNetworkActivity.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
 								public void onClick(DialogInterface dialog, int id) {
 									startInstallService(DownloadUrl, FileSize, Md5, filePath, icon);
								}
							}).setNegativeButton(canler, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).create().show();
				}
			} else {
				new AlertDialog.Builder(NoNetworkActivity.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startInstallService(DownloadUrl, FileSize, Md5, filePath, icon);
							}
						}).setNegativeButton(canler, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
			}
		} else {
			new AlertDialog.Builder(NoNetworkActivity.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The target folder is created only once the user confirms, just
							// before the service writes the file into it.
							folder.mkdirs();
							startInstallService(DownloadUrl, FileSize, Md5, filePath, icon);
						}
					}).setNegativeButton(canler, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending ad rotation so the runnable does not keep firing after the activity is
		// gone.
		mHandler.removeCallbacks(mRunnable);
 	};
	/**
	 * 安装APK
	 */
	private void installApk(String filePath) {
		final Intent intentApk = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the package installer start in its own task.
		intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentApk.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intentApk);
	}

	/**
	 * 启动下载安装服务
	 * 
	 * @param DownloadUrl
	 * @param fileSize
	 * @param Md5
	 * @param localPacth
	 * @param icon
	 */
	private void startInstallService(String DownloadUrl, int fileSize, String Md5, String localPacth, String icon) {
 		// Passes everything the download service needs through extras. It uses the service's own
 		// key names, including the "Dowanload" and "localPacth" spellings, which must match what
 		// FrameIntentService reads.
 		Intent intent = new Intent(NoNetworkActivity.this,FrameIntentService.class);
		intent.putExtra("Dowanload", DownloadUrl);
		intent.putExtra("FileSize", fileSize);
		intent.putExtra("localPacth", localPacth);
		intent.putExtra("MD5", Md5);
		intent.putExtra("ICON", icon);
		startService(intent);
	}
	
	

	/** 关联控件* */
	private void findViews() {
		curPage = (ScrollLayout) findViewById(R.id.scr);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
		adGallery = (AdGallery) findViewById(R.id.gallery_ad);
		shareBtn = (Button) findViewById(R.id.share_btn);
		// The share button and the ad gallery's handler are wired here, so findViews must run
		// before initComponet and setupValues.
		shareBtn.setOnClickListener(onClickListener);
		
		// 广告轮播点
		home_advs_gallery_mark = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);
		
		// Receives gallery navigation messages through setmHandler. 9 moves the position forward,
		// 10 moves it back but not below zero, and 11 cancels the pending rotation. Both 9 and 10
		// schedule the next rotation 5 seconds later.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9://下一个
					currentPosition ++;
					mHandler.postDelayed(mRunnable, 5000);
 					break;
				case 10://上一个
					currentPosition --;
					if (currentPosition < 0)
						currentPosition = 0;
					mHandler.postDelayed(mRunnable, 5000);
 					break;
				case 11://停止
					mHandler.removeCallbacks(mRunnable);
					break;
				}
			}
		};
	}
	/** 按钮事件* */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.share_btn:
				// Builds the share text from two string resources, the message and the download
				// link, and offers it through the system chooser.
				String shareContentStr = getResources().getString(R.string.software_share_sms_content) + getResources().getString(R.string.software_share_download_link);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "示例门户分享");
				intent.putExtra(Intent.EXTRA_TEXT, shareContentStr);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "软件分享"));
				break;	

			default:
				break;
			}	
		}
	};	
		public void toastShow(int resId) {
		// Reuses a single Toast and cancels it before changing its text, so quick repeated calls
		// replace the message instead of queuing several.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast.setText(resId);
		}
		toast.show();
	}
	@SuppressWarnings("deprecation")
	private void setupValues() {
		otherHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
 				}
			};
		};
		updateHandler = new Handler() {
			// 在这里可以进行UI操作
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 8:
					// Receives the ad list that setupValues sends as message 8. Because the
					// message goes through the looper, this runs after onCreate has returned.
					final List<AdvertisingModel> ads = (List<AdvertisingModel>) msg.obj;
					if (ads != null && ads.size() > 0) {
						NoNetworkAdAdapter adAdapter = new NoNetworkAdAdapter(NoNetworkActivity.this, ads);
						adGallery.setAdapter(adAdapter);
						adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Radio button ids equal ad indexes, so position modulo the ad
								// count checks the matching dot. For example, position 6 with 5
								// ads checks dot 1.
								home_advs_gallery_mark.check(position % ads.size());
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

						LayoutInflater inflater = LayoutInflater.from(NoNetworkActivity.this);
						WindowManager wm = getWindowManager();
						Display display = wm.getDefaultDisplay();
						int width = display.getWidth();
						for (int j = 0; j < ads.size(); j++) {
							RadioButton rb = (RadioButton) inflater.inflate(R.layout.radiobutton, null);
							rb.setId(j);
							// Splits the screen width evenly among the dots: a 720-pixel screen
							// with 4 ads gives each dot 180 pixels. Dots are not clickable, so
							// they only follow the gallery.
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width / ads.size(), RadioGroup.LayoutParams.WRAP_CONTENT);
							rb.setLayoutParams(params);
							rb.setClickable(false);
							home_advs_gallery_mark.addView(rb);
						}
						adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							}
						});
					}
					// Starts the rotation even when no ads arrived; the first advance comes after
					// 5000 ms.
					adGallery.setmHandler(mHandler);
					mRunnable = new ChangePointRunnable();
					mHandler.postDelayed(mRunnable, 5000);
					break;
				}
			}
		};
		String ss = new String();
		try {
			InputStream inputStream = getResources().openRawResource(
					R.raw.json2);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				ss += line;
			}
			bufferedReader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		Type type = new TypeToken<List<AdvertisingModel>>() {
		}.getType();
		// A null parse result is tolerated: the size log prints 0 and the handler skips building
		// the gallery.
		List<AdvertisingModel> ads = new Gson().fromJson(ss, type);
		System.out.println("大小是"+(ads == null ? 0 : ads.size()));
		// Keeps at most the first 5 ads as a view over the parsed list.
		if (ads != null && ads.size() > 5) {
			ads = ads.subList(0, 5);
		}
		Message msg = updateHandler.obtainMessage(8, ads);
		updateHandler.sendMessage(msg);
		
	}
	
	private List<AppModel> getSubList(List<AppModel> parentlist, int pageNo) {
		List<AppModel> subList = new ArrayList<AppModel>();
		// The last page takes only the remainder when it is short. With 25 apps and 3 pages, page
		// 2 has 25 - 24 = 1 item, index 24. Every other page, including a full last page, takes
		// exactly 12 items, from pageNo*12 through pageNo*12+11.
		if (pageNo == (PageCount- 1) && (parentlist.size() - PAGE_SIZE*(PageCount-1)) < PAGE_SIZE) {
			for (int i = pageNo * PAGE_SIZE; i < parentlist.size(); i++) {
				subList.add(parentlist.get(i));
			}
		} else {
			for (int i = pageNo * PAGE_SIZE; i <=  (PAGE_SIZE* pageNo) +11 ; i++) {
				subList.add(parentlist.get(i));
			}
		}
		return subList;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the MobileProbe analytics library in step with the activity
		// lifecycle.
		MobileProbe.onPause(this);			
	}
	@Override
	protected void onRestart() {
		super.onRestart();
 		}
	@Override
	public void onResume() {
		super.onResume();
		MobileProbe.onResume(this);	
	}
	
	// 广告信息轮播点
	class ChangePointRunnable implements Runnable {
		@Override
		public void run() {
 			currentPosition ++;
			adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			mHandler.postDelayed(this, 5000);
		}
	}

}
