/*
 * Runs the launcher screen: a paged grid of app entries above a rotating ad gallery. Both are
 * filled first from the local database and, when it has nothing, from bundled raw JSON. They are
 * rebuilt when broadcasts from background services report new data. onCreate registers the
 * receivers and may arm an activation report. It then builds the views and handlers, loads the
 * cached data and starts the download and MAC-upload services, in that order. Clicks on grid
 * items, ads and side buttons all raise the shared mCount, and the activation call fires when it
 * reaches activeClickCount. Update notices arrive as broadcast extras and reach a dialog through
 * prompt_update; the dialog either installs a cached APK or starts UpdateService.
 */
package itl.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import itl.framework.adapter.AdAdapter;
import itl.framework.adapter.GridViewAdapter;
import itl.framework.adapter.NoNetworkAdapter;
import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;
import itl.framework.services.CommitMacServices;
import itl.framework.services.DownloadAppsServices;
import itl.framework.services.FrameIntentService;
import itl.framework.services.UpdateService;
import itl.framework.services.WelcomeServices;
import itl.framework.task.GetActiveTimeAndClickNumTask;
import itl.framework.task.GlobalTask;
import itl.framework.utils.ActivityUtils;
import itl.framework.utils.AdGallery;
import itl.framework.utils.Jiami;
import itl.framework.utils.ScrollLayout;
import itl.framework.utils.Settings;
import itl.framework.utils.TimeSubsection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FrameActivity extends Activity{
	/**
	 * When otherHandler receives this what value it shows the net_error toast; FrameReceiver reads
	 * an extra with the same name but only logs it.
	 */
	public final static int NET_ERROR_MESSAGE = -1;
	public final static int NO_DB_FIRST_TIME = -2;
	/**
	 * Picks the adapter type that clickListener casts to. It is true for the GridViewAdapter pages
	 * built by initComponet and false after noNetworkInitComponet fills the grid from bundled JSON
	 * with a NoNetworkAdapter. setCacheData sets it false when the database has no apps, and
	 * FrameReceiver sets it back to true on DOWN_APP_SUCCESS.
	 */
	public boolean isNetwork = true;
	private String TAG = FrameActivity.class.getSimpleName();
	private GridView gridView;
	private AdGallery adGallery;
	private RadioGroup layoutBottom;
	private ProgressDialog loadingDialog;
	/**
	 * Sorted app list behind the grid pages. It is saved under "appmodel" in onSaveInstanceState
	 * and restored in onCreate. FrameReceiver nulls it so that initComponet reloads it from
	 * GlobalApplication. Ad clicks pass its first entry to load_AD as the versionCode reference.
	 */
	private ArrayList<AppModel> lstDate;
	private View convertView;// 项目布局
	private ImageView imageView;
	private ScrollLayout curPage;
	ExitReceiver receiver;// 退出程序的广播 广播回收类实例
	private ThreadPoolExecutor executor; // 线程池
	/**
	 * With PAGE_COLUMN at 4, a full page shows four rows of four items.
	 */
	private int PAGE_SIZE = 16; // 每页显示的最大的数量
	private int PAGE_COLUMN = 4; // 每页显示的列数
	private ImageView imgCur;
	private Toast toast;
	protected Handler otherHandler;
	private Handler updateHandler;
	private DatabaseService mDs;
	private Comparator<AppModel> order;
	private RadioGroup home_advs_gallery_mark;
	private FrameReceiver frameReceiver;
	
	private Handler handle;
	
	public void setHandler(Handler handler){
		this.handle=handler;
	}
	
	/**
	 * 右侧Button布局
	 */
	private Button shareBtn,appBtn;
	
	/**设置计录活跃点击次数的变量*/
	private int mCount;
	/**
	 * 活跃机制
	 * */
	private int activeTime;
	/**
	 * activeTime is a delay in seconds (it is multiplied by 1000 for postDelayed) and
	 * activeClickCount is a click threshold; both come from GlobalApplication in onCreate.
	 * Activation fires when runable_Active runs after the delay, or when mCount reaches exactly
	 * this count while isOpenActive is true.
	 */
	private int activeClickCount;
	private Handler handler_Active = new Handler();
	/**
	 * Posted to handler_Active so the activation call runs on the main thread after the configured
	 * delay. It is removed again on any server outcome, on pause and on destroy.
	 */
	private Runnable runable_Active = new Runnable() {

		@Override
		public void run() {
			active_System();
		}
	};
	/**
	 * True while an activation report is pending. It is set in onCreate and cleared by each
	 * active_System callback and by onDestroy. Click paths and onRestart check it before counting
	 * toward or rescheduling activation.
	 */
	private boolean isOpenActive = false;
	
	
	AppModel appModel;
	GlobalApplication application;
	WelcomeActivity welcome;
	private boolean loadLstData = false;
	/**
	 * versionType values carried by the update broadcast. "0" prompts every time a newer version
	 * is offered. "1" lets the user postpone; the postponement is recorded in the TIP_INFO
	 * preferences under the keys below.
	 */
	private static final String VERSION_ENFORCE_UPDATE = "0"; //强制更新版本
	private static final String VERSION_NONENFORCE_UPDATE = "1"; //非强制更新版本
	private static final String TIP_INFO = "tip_info";  //存于SharPreferences中的文件名
	private static final String IS_TIP_LATER= "is_tip_later"; //存于SharPreferences 中的key
	private static final String WRITTEN_VERSION_CODE = "written_version_code";  //存于SharPreferences 中的key
	private static final String WRITTEN_DATE = "written_date"; //存于SharPreferences 中的key
	/**
	 * Minute-precision pattern used both to store the postponement time and to format the current
	 * time for comparison in isLaterTipAgain; kk is the 1–24 hour field.
	 */
	private static final String FORMAT_STR = "yyyy-MM-dd kk:mm";  //时间的显示格式
    public static int networkStatus;
	
	/**
	 * 调用活跃机制IF－ADC的API
	 * */
	private void active_System(){
		Log.i(TAG, "active_System()+++mCount==="+mCount);
		// The task gets this activity as its context; its URL field is assigned directly before
		// the parameters are set and the task is executed.
		final GlobalTask globalTask=new GlobalTask(null,FrameActivity.this);
		globalTask.URL=Settings.HTTP_PREFIX+"activateFromFront.do";
		List<NameValuePair> pair=new ArrayList<NameValuePair>();
		String batchId = GlobalApplication.getInstance().batchId;
		String sysbId =  GlobalApplication.getInstance().sysbId;
		String mac = GlobalApplication.getInstance().getLocalMacAddress(FrameActivity.this);
		// The four parameters are posted only when Jiami.validateJiamiParame returns "success";
		// activatePwd is produced by Jiami.jiami from the same three values. Otherwise nothing is
		// sent, no callback runs, and isOpenActive and any scheduled runnable are left unchanged.
		if(Jiami.validateJiamiParame(batchId,mac,sysbId).equals("success")){
			pair.add(new BasicNameValuePair("batchId",batchId));
			pair.add(new BasicNameValuePair("sysbId",sysbId));
			pair.add(new BasicNameValuePair("mac",mac));
			pair.add(new BasicNameValuePair("activatePwd",Jiami.jiami(batchId,mac,sysbId)));
			globalTask.setNameValuePairs(pair);
			globalTask.execute(new TaskCallback(){
				@Override
				public void onSucceed() {
					// A methodCode of "0" records activation in GlobalApplication, so a later
					// onCreate that sees isActived() true will not arm the timer. Every outcome
					// removes the pending runnable and clears isOpenActive, so neither the timer
					// nor further clicks in this activity trigger the call again.
					if(globalTask.methodCode.equals("0")){//成功
						handler_Active.removeCallbacks(runable_Active);
						GlobalApplication.getInstance().setActive(true);
						isOpenActive = false;
					}else{//失败
						handler_Active.removeCallbacks(runable_Active);
						isOpenActive = false;
					}
				}
	
				@Override
				public void onFailed() {
					handler_Active.removeCallbacks(runable_Active);
					isOpenActive = false;
				}
				
			});
		}
	}
	/**
	 * Number of grid pages, computed in initComponet as the ceiling of lstDate.size() / PAGE_SIZE.
	 * It decides how many pages and dots are built, which page takes getSubList's last-page
	 * branch, and whether setCurPage shows the dots.
	 */
	private int PageCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()=========>>>+time"+System.currentTimeMillis());
		// The restored list exists before the views do; setCacheData later replaces it when the
		// database holds apps.
		if(savedInstanceState != null){
			lstDate = savedInstanceState.getParcelableArrayList("appmodel");
		}
		// requestWindowFeature must run before setContentView, so it stays ahead of the layout
		// inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registering here, before setCacheData starts DownloadAppsServices, means the receivers
		// are in place before that service can broadcast results.
		registerIntentReceivers();
        //获取活跃机制Tag
        activeTime = GlobalApplication.getInstance().getActiveTime();
        activeClickCount = GlobalApplication.getInstance().getActiveClickCount();
        Log.i(TAG, "activeTime==="+activeTime+";activeClickCount==="+activeClickCount);
        // The timer is armed only when activation is wanted, not yet recorded as done, and the
        // launch intent lacks the "android.itl.framework.src" extra, the same extra load() adds to
        // apps it starts. Example: activeTime 30 posts runable_Active after 30000 ms.
        if(GlobalApplication.getInstance().wantActive){
	        try {
				String active_src=getIntent().getStringExtra("android.itl.framework.src");
				if(!GlobalApplication.getInstance().isActived()&&active_src==null){
					isOpenActive = true;
					handler_Active.postDelayed(runable_Active, activeTime*1000);
				}
			} catch (Exception e) {
				
			}
        }
		// Order matters here. findViews binds the gallery and starts the auto-scroll, and
		// setupValues creates updateHandler. setCacheData can post message 8 to updateHandler
		// right away, so it must come after setupValues.
		findViews();
		setupValues();
        setCacheData();

		commitMacToServer();

        // During onCreate the layout has not been measured yet, so these sizes are normally 0;
        // they are only logged.
        FrameLayout fl = (FrameLayout) findViewById(R.id.gallery_frame);
 		Log.i(TAG, "fl广告size:长=="+fl.getWidth()+";宽=="+fl.getHeight());
	}
	
	
	private void getActiveSequence(){
		final GetActiveTimeAndClickNumTask getActiveTask = new GetActiveTimeAndClickNumTask(null,FrameActivity.this);
		getActiveTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				activeTime = getActiveTask.getActivate_effective_count();
				activeClickCount = getActiveTask.getActivate_effective_time();
			}
			
			@Override
			public void onFailed() {
				
			}
		});
		
	}
    /**
     * Shows cached data immediately. Database apps are paged by initComponet; with none,
     * noNetworkInitComponet shows the bundled single grid and isNetwork becomes false. Database
     * ads go to updateHandler as message 8, otherwise bundled ads go through the handler field.
     * DownloadAppsServices is started in every case, and its results come back through
     * FrameReceiver.
     */
    private void setCacheData(){
    	/**从sqlite里拿数据*/
		ArrayList<AppModel> apps = getAppsFromDb();
		if(apps == null || apps.size() == 0){
			Log.i(TAG, "有网++数据库无数据");
			isNetwork = false;
			noNetworkInitComponet();
		}else{
			if(apps.size() >  0){
				Log.i(TAG, "有网++数据库有数据");
				lstDate = apps;
				initComponet();
			}
		}
		ArrayList<AdvertisingModel> ads = getAdsFromDb();
		if(ads != null && ads.size() != 0){
			 Message message = updateHandler.obtainMessage(8, ads);
			 updateHandler.sendMessage(message);
		}else{
			noNetworksetupValues();
		}
		
		Intent loadDataServiceIntent = new Intent(FrameActivity.this,DownloadAppsServices.class);
	    startService(loadDataServiceIntent);
    }
    
	/**
	 * @Description:跟后台交互macAddress
	 */
	private void commitMacToServer() {
	//开启服务把macAddress上传给服务层
		Intent commitMacIntent = new Intent(FrameActivity.this,CommitMacServices.class);
		startService(commitMacIntent);
	}
    
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads the same "appmodel" key to restore the list after recreation.
		outState.putParcelableArrayList("appmodel", lstDate);
	}

	/**
	 * Rebuilds the paged grid from lstDate, reloading the list from GlobalApplication when
	 * FrameReceiver has nulled it. Items are sorted by their order value and cut into PAGE_SIZE
	 * pages. Each page is a 4-column GridView in curPage with a matching RadioButton dot in
	 * layoutBottom. Old pages and dots are removed first, so repeated calls from message 11
	 * replace the grid rather than append to it. The method ends on page 0 with its dot checked.
	 */
	@SuppressLint("HandlerLeak")
	private void initComponet() {
		// Order strings are compared as BigDecimal, so "10" sorts after "9" and "2.5" falls
		// between "2" and "3". BigDecimal.compareTo yields only -1, 0 or 1, so the three branches
		// cover every case. A null or non-numeric order makes the BigDecimal constructor throw.
		order = new Comparator<AppModel>() {
			@Override
			public int compare(AppModel lhs, AppModel rhs) {
				BigDecimal d1 = new BigDecimal(lhs.getOrder());
				BigDecimal d2 = new BigDecimal(rhs.getOrder());
				if (d1.compareTo(d2) == 1) {
					return 1;
				} else if (d1.compareTo(d2) == -1) {
					return -1;
				} else {
					return 0;
				}
			}
		};
		if (lstDate == null) {
			lstDate = GlobalApplication.getInstance().getAppList();
		}
		// Sorting happens in place, so the list later saved in onSaveInstanceState and indexed by
		// ad clicks is in this order.
		Collections.sort(lstDate, order);
		// Ceiling division. 33 items: 33 % 16 = 1, so PageCount = 33 / 16 + 1 = 3. 32 items give
		// exactly 2. An empty list gives 0 pages and no dots.
		int page = lstDate.size()%PAGE_SIZE;
		if(page == 0){
			PageCount = lstDate.size()/PAGE_SIZE;
		}else{
			PageCount = (lstDate.size()/PAGE_SIZE) + 1;
		}
		
		// Scrolling to a new page moves the checked dot; page indexes at or past PageCount are
		// ignored.
		curPage.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				Log.i(TAG, "page===="+page+";;PageCount==="+PageCount);
				if (page < PageCount) {
					setCurPage(page);
				}
			}
		});
		LayoutInflater inflater = LayoutInflater.from(this);
		convertView = inflater.inflate(R.layout.griditem, null);
		imageView = (ImageView) convertView.findViewById(R.id.imageItem);
		String icon = getIntent().getStringExtra("icon");
		// gridView is non-null once any grid has been built, which means curPage already holds
		// pages that must be discarded.
		if(gridView != null){
			Log.i(TAG, "null!=gridView");
			curPage.removeAllViews();
		}
		if(layoutBottom != null){
			layoutBottom.removeAllViews();
		}
		for (int i = 0; i < PageCount; i++) {
			gridView = new GridView(this);
			GridViewAdapter gridAdapter = new GridViewAdapter(this,getSubList(lstDate, i),icon);
			gridView.setNumColumns(PAGE_COLUMN);
			gridView.setAdapter(gridAdapter);
			gridView.setHorizontalSpacing(8); // 水平隔
			gridView.setVerticalSpacing(0);//垂直间隔
			gridView.setOnItemClickListener(clickListener);
			curPage.addView(gridView);// 添加到ScrollLayout中
			//小页点
			int pdH = (int) ActivityUtils.getPX(this, 6);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, pdH);
			int pdW = (int) ActivityUtils.getPX(this, 1);
			params.setMargins(pdW, 0, pdW, 0);
			RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radiobutton, null);
			radioButton.setLayoutParams(params);
			radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.radiobutton2));
			layoutBottom.addView(radioButton);
		}
		// setPage and setToScreen return ScrollLayout to the first page after a rebuild.
		// setCurPage(0) then checks that page's dot, or hides the row when there is at most one
		// page.
		curPage.invalidate();
		curPage.setPage(0);
		curPage.setToScreen(0);
		setCurPage(0);
		Log.i(TAG, "curPage.getPage()====="+">>"+curPage.getPage());
	}
	/**
	 * @param parentlist 列表List<AppModel>
	 * @param pageNo  页码
	 * @return 对应pageNo页码下的List<AppModel>
	 */
	private List<AppModel> getSubList(List<AppModel> parentlist, int pageNo) {
		List<AppModel> subList = new ArrayList<AppModel>();
		// The last page takes whatever remains. With 33 items and PageCount 3, page 2 has 33 - 32
		// = 1 < 16 items, so it copies index 32 only. Other pages copy pageNo*16 through
		// pageNo*16+15. A last page that is exactly full also uses the second loop with those
		// bounds.
		if((pageNo == (PageCount-1)) && (parentlist.size()-(PAGE_SIZE*(PageCount-1)) < PAGE_SIZE)){
			for(int i = (pageNo*PAGE_SIZE); i < parentlist.size(); i++){
				subList.add(parentlist.get(i));
			}
			return subList;
		}
		for(int i = pageNo*PAGE_SIZE; i < (pageNo+1)*PAGE_SIZE; i++){
			subList.add(parentlist.get(i));
		}
		return subList;
	}
	
	/*
	 * 小页点
	 */
	// 选中当前页对应的小页点
	public void setCurPage(int page) {
		// One page or none needs no indicator, so the dot row is hidden. Otherwise the dot at the
		// page index is checked, and a missing child at that index is skipped.
		if(PageCount <= 1){
			layoutBottom.setVisibility(View.GONE);
		}else{
			layoutBottom.setVisibility(View.VISIBLE);
			RadioButton button = (RadioButton)layoutBottom.getChildAt(page);
			if (button != null) {
				button.setChecked(true);
			}
		}
	}
	/**
	 * 加载Activity
	 */
	private void load(AppModel appModel) {
		// Launches the app in appModel when an installed copy has at least the required
		// versionCode; otherwise it offers a download. A missing or non-numeric versionCode makes
		// Integer.valueOf throw NumberFormatException, which leaves code at 0, so any installed
		// version passes.
		Intent intent = new Intent();
		String icon = appModel.getIcon();
		int code = 0;
		try {
			code=Integer.valueOf(appModel.getVersionCode());
		} catch (NumberFormatException e1) {
		}
		PackageInfo pInfo;
		try {
			 pInfo = getPackageManager().getPackageInfo(appModel.getPkg(),0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
			e.printStackTrace();
		}
		// Example: installed 12 and required 10 starts the app; installed 8 shows the
		// gengxin_title dialog; not installed at all shows the title/message dialog. Both dialogs
		// lead to downLoad.
		if(pInfo != null){
			int cd= pInfo.versionCode;
			if(cd >= code){
				intent.setClassName(appModel.getPkg(), appModel.getCls());
				// This extra tells the started app that it was opened from here. The app is
				// started for a result with request code 6.
				intent.putExtra("android.itl.framework.src", "itl.framework");
				startActivityForResult(intent,6);
			}else{
				String title = getResources().getString(R.string.gengxin_title);
				String message = String.format(getResources().getString(R.string.gengxin_message), appModel.getName());
				String ok = getResources().getString(R.string.OK);
				String canler = getResources().getString(R.string.CANLER);
				downLoad(title, message, ok, canler, icon,appModel);
			}
		}else{
			String title = getResources().getString(R.string.title);
			String message = String.format(getResources().getString(R.string.message),appModel.getName());
			String ok = getResources().getString(R.string.OK);
			String canler = getResources().getString(R.string.CANLER);
			downLoad(title, message, ok, canler, icon,appModel);
		}
	}
	
	/**
	 * 加载Activity_AD
	 */
	private void load_AD(AppModel appModel,Intent intent) {
		// Opens an ad target in a separately installed package whose name is fixed below. The gate
		// is the versionCode of the AppModel passed in; ad clicks pass lstDate's first entry. An
		// absent or older package only produces a notice dialog with a single button that closes
		// it.
		int code = 0;
		try {
			code=Integer.valueOf(appModel.getVersionCode());
		} catch (NumberFormatException e1) {
		}
		String pckName = "til.mall.activity";
		Log.i(TAG, "pckName====>>>"+pckName);
		PackageInfo pInfo;
		try {
			 pInfo = getPackageManager().getPackageInfo(pckName,0);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
			e.printStackTrace();
		}
		if(pInfo != null){
			int cd= pInfo.versionCode;
			Log.i(TAG, "cd=="+cd+"code=="+code);
			if(cd >= code){
				intent.putExtra("android.itl.framework.src", "itl.framework");
				startActivity(intent);

			}else{
				new AlertDialog.Builder(FrameActivity.this)
				.setTitle("温馨提示")
				.setMessage("购物客户端有新版本请先安装,谢谢")
				.setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
			}
		}else{
			new AlertDialog.Builder(FrameActivity.this)
			.setTitle("温馨提示")
			.setMessage("请先安装购物客户端,谢谢")
			.setCancelable(false)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).create().show();
		}
	}
	
	/**
	 * 下载应用程序
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            提示
	 * @param ok
	 *            “确定”
	 * @param canler
	 *            “取消”
	 * @param icon
	 *            应用图标
	 * @param appModel
	 *            要下载的应用
	 */
	private void downLoad(String title, String message, String ok,
			String canler, final String icon,AppModel appModel) {
	    // Chooses between installing an already downloaded APK and starting a fresh download. The
	    // file name is the URL text after its last '/'. With external storage it goes to an update
	    // folder under Settings.IMAGE_CACHE_DIRECTORY, otherwise to the storage root. Example: a
	    // URL ending in /Test.apk maps to folderPath + "Test.apk".
	    final String DownloadUrl = appModel.getDownloadUrl();
		Log.i(TAG, "DownloadUrl==="+DownloadUrl);
	    final int FileSize = appModel.getFileSize();
	    final String Md5 = appModel.getMd5();
	    String folderPath = "";
	    if(ActivityUtils.isSDCardEabled()){
	    	folderPath = ActivityUtils.getStoragePath(FrameActivity.this)+"/"+Settings.IMAGE_CACHE_DIRECTORY+"/update"+"/";
	    }else{
	    	folderPath = ActivityUtils.getStoragePath(FrameActivity.this)+"/";
	    }
	    final File folder = new File(folderPath);
	    int stringIndex = DownloadUrl.lastIndexOf('/');
	    //取文件名称，如Test.apk
	    String fileName = DownloadUrl.substring(stringIndex + 1, DownloadUrl.length());
	    final String filePath = folderPath + fileName;
		// Three outcomes. If the file exists and its MD5 matches, the user is offered a direct
		// install. If the folder exists but the file is missing or mismatched, the download via
		// FrameIntentService is offered and overwrites the file. If there is no folder, it is
		// created only after the user accepts, and then the download starts.
		if (folder.exists()) {
			//如果文件夹存在，判断文件是否存在
			File file = new File(filePath);
			if (file.exists()) {
				String fileMd5 = ActivityUtils.md5sum(filePath);
				Log.i(TAG, "fileMd5==="+fileMd5+";;;Md5=="+Md5);
				//如果文件Md5不正确，覆盖下载
				if (fileMd5.toUpperCase().endsWith(Md5)) {
					//如果文件存在，提示安装
					new AlertDialog.Builder(FrameActivity.this)
							.setTitle("安装")
							.setMessage("安装包已存在，请安装")
							.setCancelable(false)
							.setPositiveButton("安装",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											installApk(filePath);
										}
									})
							.setNegativeButton(canler,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									}).create().show();
				} else {
					new AlertDialog.Builder(FrameActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											startInstallService(DownloadUrl,FileSize,Md5,filePath,icon);
										}
									}).setNegativeButton(canler,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
									}).create().show();
				}
			} else {
				new AlertDialog.Builder(FrameActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										startInstallService(DownloadUrl,FileSize,Md5,filePath,icon);
									}
								}).setNegativeButton(canler,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).create().show();
			}
		} else {
			new AlertDialog.Builder(FrameActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int id) {
									folder.mkdirs();
									startInstallService(DownloadUrl,FileSize,Md5,filePath,icon);
								}
							}).setNegativeButton(canler,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create().show();
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registerIntentReceivers() {
		// ExitReceiver finishes this activity on the custom exit action, and FrameReceiver handles
		// the three service actions below. Both receivers are unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		receiver = new ExitReceiver();// 退出程序的广播
		filter.addAction("itl.framework.FRAMEACTITY");
		this.registerReceiver(receiver, filter);
		Log.i(TAG, "注册了广播");
		/**服务完毕后发送广播*/
		IntentFilter filter2 = new IntentFilter();
		// An existing FrameReceiver instance is reused if one was already created.
		frameReceiver = frameReceiver == null ? new FrameReceiver() : frameReceiver;
		filter2.addAction("android.elcome.service.end");
		filter2.addAction("android.data.state");
		filter2.addAction("android.network.invalid");
		this.registerReceiver(frameReceiver, filter2);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing mRunnable stops ChangePointRunnable from reposting itself after the activity is
		// gone. The receivers and any pending activation timer are dropped too.
		mHandler.removeCallbacks(mRunnable);
			if (receiver != null) {
				this.unregisterReceiver(receiver);
			}
			if (frameReceiver != null) {
				this.unregisterReceiver(frameReceiver);
			}
			if(isOpenActive){
				handler_Active.removeCallbacks(runable_Active);
				isOpenActive = false;
			}
	}

	/**
	 * 退出程序的广播接收器
	 * */
	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			FrameActivity.this.finish();
		}
	}
	
	private void installApk(String filePath) {
		// Hands the file to the system installer through ACTION_VIEW with the APK MIME type;
		// NEW_TASK allows the start to run in its own task.
		Intent intentApk = new Intent(Intent.ACTION_VIEW);
		intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentApk.setDataAndType(
				Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intentApk);
	}
	
	private void startInstallService(String DownloadUrl, int fileSize, String Md5,
			String localPacth,String icon) {
		// Passes the download parameters to FrameIntentService under the keys Dowanload, FileSize,
		// localPacth, MD5 and ICON, spelled exactly as shown.
		Intent intent = new Intent(FrameActivity.this,FrameIntentService.class);
		intent.putExtra("Dowanload", DownloadUrl);
		intent.putExtra("FileSize", fileSize);
		intent.putExtra("localPacth", localPacth);
		intent.putExtra("MD5", Md5);
		intent.putExtra("ICON", icon);
		startService(intent);
	}

	/**
	 * Binds the layout views and starts the ad auto-scroll. The gallery receives mHandler through
	 * setmHandler. Messages 9 and 10 schedule the next advance 5000 ms later, and 11 cancels any
	 * pending one.
	 */
	private void findViews() {
		curPage = (ScrollLayout) findViewById(R.id.scr);
		layoutBottom = (RadioGroup) findViewById(R.id.layout_scr_bottom);
		adGallery = (AdGallery) findViewById(R.id.gallery_ad);
		home_advs_gallery_mark = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);
		/**
		 * 右侧Button布局
		 */
		shareBtn = (Button) this.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(onClickListener);
		appBtn = (Button) this.findViewById(R.id.app_btn);
		appBtn.setOnClickListener(onClickListener);
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 9:
					// 9 and 10 behave identically: each posts mRunnable again after 5000 ms
					// without first removing an earlier post.
					mHandler.postDelayed(mRunnable, 5000);
					break;
				case 10:
					mHandler.postDelayed(mRunnable, 5000);
					break;

				case 11:
					mHandler.removeCallbacks(mRunnable);
					break;
				default:
					break;
				}
				
			};
		};
		adGallery.setmHandler(mHandler);
		mRunnable = new ChangePointRunnable();
		// The first advance happens 5 seconds after creation. ChangePointRunnable then reposts
		// itself for as long as the gallery holds more than one ad.
		mHandler.postDelayed(mRunnable, 5000);
	}
	
	public void toastShow(int resId) {
		// One Toast is reused: an existing toast is cancelled and given the new text, so rapid
		// calls replace the message instead of queuing several. The application context is used to
		// create it.
		if(toast == null){
			toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		}else{
			toast.cancel();
			toast.setText(resId);
		}
		toast.show();
	}

	/**
	 * 初始化网络错误提示和数据更新的Handler
	 */
	@SuppressLint("HandlerLeak")
	private void setupValues() {
		// Creates the two main-thread handlers. otherHandler shows the network error toast for
		// NET_ERROR_MESSAGE. updateHandler rebuilds the ad gallery on message 8 and the app grid
		// on message 11. This must run before setCacheData and before FrameReceiver delivers
		// anything, because both send to updateHandler.
		otherHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				
				case NET_ERROR_MESSAGE:
					toastShow(R.string.net_error);
					break;
				
				
				}
			};
		};
		
		updateHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 8:
					// Message 8 carries the ad list as obj; a null or empty list returns early and
					// leaves the current gallery untouched.
					final List<AdvertisingModel> ads = (List<AdvertisingModel>) msg.obj;
					if(ads == null || ads.size() <= 0){
						return;
					}
					AdAdapter ada = new AdAdapter(FrameActivity.this,ads);
					adGallery.setAdapter(ada);
					Log.i(TAG, "广告size:长=="+adGallery.getWidth()+";宽=="+adGallery.getHeight());
					if(ads.size() == 1){
						adGallery.setSelection(0);
					}
					adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// Gallery positions can exceed the list size, and the modulo maps them
							// onto the dot ids 0 to n-1. Example: position 7 with 3 ads checks dot
							// 1.
							home_advs_gallery_mark.check(position%ads.size());
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					LayoutInflater inflater = LayoutInflater.from(FrameActivity.this); 
					//获取屏幕宽高
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					int width = display.getWidth();
					// Old dots are removed so that each rebuild leaves exactly one dot per ad.
					// Each dot is the screen width divided by the ad count (720 / 4 = 180 pixels).
					// Only the first dot starts checked, and the others are made non-clickable.
					if(home_advs_gallery_mark != null){
						home_advs_gallery_mark.removeAllViews();
					}
					int size = ads.size();
					for (int i=0; i <size; i++) {
						RadioButton rb = (RadioButton) inflater.inflate(R.layout.radiobutton, null);
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width / ads.size(), RadioGroup.LayoutParams.WRAP_CONTENT);
						rb.setLayoutParams(params);
						rb.setId(i);
						if (i == 0) {
							rb.setChecked(true);
						}else {
							rb.setClickable(false);
						}
						home_advs_gallery_mark.addView(rb);
					}
					adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Log.i(TAG, "view长==="+view.getWidth()+";宽==="+view.getHeight());
							MobileProbe.onEvent(FrameActivity.this, "TriggerEvent",1);
							// Ad clicks count toward the same activation threshold as grid and
							// button clicks; the call fires only when the count equals
							// activeClickCount exactly.
							mCount++;
							if(isOpenActive){//如果是活跃状态  就关闭之
								if(mCount == activeClickCount){
									active_System();
								}
							}
							// The clicked view's tag holds the link, and linkMenu picks the route.
							// A non-empty link with linkMenu "0", or a null linkMenu, opens
							// WebActivity. With the network up, "2" opens a news detail screen and
							// "1" a goods detail screen through load_AD; other values do nothing.
							// With the network down, a dialog offers exit or wireless settings,
							// and both choices finish this activity.
							String strRrl = (String) view.getTag();
							String linkMenu = ((AdAdapter)parent.getAdapter()).getmList().get(position%ads.size()).getLinkMenu();
        					Log.d("FrameActivity",String.valueOf(strRrl));
        					Log.d("FrameActivity2",String.valueOf(linkMenu));
							if ((strRrl !=null && !"".equals(strRrl) &&"0".equals(linkMenu)) || linkMenu == null || linkMenu == "0") {
									Intent intent = new Intent();
									intent.putExtra("web_url", strRrl);
									intent.setClass(FrameActivity.this, WebActivity.class);
									startActivity(intent);
									//总点击率
									MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
							} else if(ActivityUtils.isNetworkAvailable(FrameActivity.this)){
								if (strRrl !=null && !"".equals(strRrl) && linkMenu.equals("2")){
									Intent intent=new Intent("til.mall.activity.NewsItemDetailActivity");
									intent.putExtra("newsModelLink", strRrl);
									//总点击率
									MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
									load_AD(lstDate.get(0),intent);
								}else if(strRrl !=null && !"".equals(strRrl) && linkMenu.equals("1")){
									Intent intent=new Intent("til.mall.activity.MobileMallItemDetailActivity");
									intent.putExtra("isFromAD", "1");
									intent.putExtra("goodsModelLink", strRrl);
									//总点击率
									MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
									try {
										// Any exception from load_AD here, such as one from
										// lstDate.get(0) on an empty list, is turned into the same
										// notice dialog that load_AD shows when the package is
										// missing.
										load_AD(lstDate.get(0),intent);
									} catch (Exception e) {
										new AlertDialog.Builder(FrameActivity.this)
										.setTitle("温馨提示")
										.setMessage("请先安装购物客户端,谢谢")
										.setCancelable(false)
										.setNegativeButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										}).create().show();
									}
								}
							}else{
								
								
								AlertDialog dlg = new AlertDialog.Builder(FrameActivity.this)
									.setTitle("提示")
									.setMessage("当前网络不可用，请查检您的网络设置。")
									.setPositiveButton("退出", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											FrameActivity.this.finish();
										}
									})
									.setNegativeButton("网络设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
											startActivity(intent);
											FrameActivity.this.finish();
										}
									})
									.create(); 
									dlg.show();
							}
						}
					});
					break;
				case 11:
					// Message 11 comes from FrameReceiver after new apps are downloaded. lstDate
					// has already been nulled, so initComponet reloads it from GlobalApplication.
					initComponet();
					break;
				default:
					break;
				}
			};
		};
	}


	/***
	 * onClickListener
	*/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both side buttons count toward activation and log a TriggerEvent. The share button
			// sends plain text through a chooser; the other button opens a fixed web page in
			// WebActivity and shows a toast if starting it throws.
			switch (v.getId()) {
			case R.id.share_btn: //软件分享
				//记录点击次数
				mCount++;
				if(isOpenActive){//如果是活跃状态  就关闭之
					if(mCount == activeClickCount){
						active_System();
					}
				}
				MobileProbe.onEvent(FrameActivity.this, "TriggerEvent",1);
				String shareContentStr = getResources().getString(R.string.software_share_new_content);
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
				intent.setType("text/plain");  
				intent.putExtra(Intent.EXTRA_SUBJECT, "城市资讯分享");  
				intent.putExtra(Intent.EXTRA_TEXT, shareContentStr);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "软件分享"));
				break;
			case R.id.app_btn: //App推荐
				//记录点击次数
				mCount++;
				if(isOpenActive){//如果是活跃状态  就关闭之
					if(mCount == activeClickCount){
						active_System();
					}
				}

				MobileProbe.onEvent(FrameActivity.this, "TriggerEvent",1);
				try {
					Intent intentApp = new Intent();
					intentApp.putExtra("web_url", "http://m.apps-portal.example/shou-ji-ying-yong.html");
					intentApp.setClass(FrameActivity.this, WebActivity.class);
					startActivity(intentApp);
				} catch (Exception e) {
					Toast.makeText(FrameActivity.this, "服务器维护中！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * @Description:软件分享到短信
	 */
	private void software_Share_SMS(){
		// Opens the SMS composer prefilled with the share text followed by the download link,
		// using the sms_body extra and the mms-sms type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", getResources().getString(R.string.software_share_sms_content) + 
			getResources().getString(R.string.software_share_download_link));
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}
	/**
	 * @Description:软件分享到邮箱
	 */
	private void software_Share_Email(){
		// Offers the same text plus link to any ACTION_SEND handler through a chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.software_share_email_content) + 
			getResources().getString(R.string.software_share_download_link));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "请选择邮件软件"));
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()======>>>>");
		super.onPause();
		// Pausing cancels the pending activation timer but keeps isOpenActive, so onRestart can
		// arm it again.
		if(isOpenActive){
			handler_Active.removeCallbacks(runable_Active);
		}
		MobileProbe.onPause(FrameActivity.this);
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart()======>>>>");
		
		super.onRestart();
		// On return the full activeTime delay restarts and mCount resets to 0, so the click
		// threshold also starts over. Neither happens once activation is no longer pending.
		if(isOpenActive){
			handler_Active.postDelayed(runable_Active, activeTime*1000);
			mCount = 0;
		}
	}
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()======>>>>");
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()======>>>>");
		super.onStop();
	}
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()======>>>>");
		super.onResume();
		// Pairs with MobileProbe.onPause in onPause so the analytics session brackets the time
		// this screen is visible.
		MobileProbe.onResume(FrameActivity.this);
	}
	
/******************* 应用更新********************************/
	Handler prompt_update = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if(bundle != null){
				promptUpdate(bundle);
			}
			
		}
	};
	
	/**
	 * Shows a dialog only when the installed versionCode is lower than the offered one. Example:
	 * installed 5 against an offered 6 qualifies; 6 against 6 does not. Forced ("0") updates
	 * always prompt, optional ("1") ones prompt only when isLaterTipAgain allows, and any other
	 * type never prompts.
	 */
	public void promptUpdate(Bundle bundle){ 
		String versionType = bundle.getString("versionType");
		int lastVersionCode = bundle.getInt("versionCode");
		String lastVersionName = bundle.getString("versionName");
		String fileUrl = bundle.getString("url");
		int fileSize = bundle.getInt("fileSize");
		String fileMd5 = bundle.getString("md5");
		String introduce = bundle.getString("introduce");
		PackageManager manager = getApplicationContext().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			//当前应用沙盒中的程序的versionCode
			int versionCode = info.versionCode;
			//lastVersionCode为广播传来的最新版本的versionCode
			Log.i(TAG, "versionCode=="+versionCode+";lastVersionCode=="+lastVersionCode);
			if (versionCode < lastVersionCode) {
				String notifiString;
				// A non-empty introduce text from the server replaces the formatted default
				// message. Forced updates use version_cencel for the negative button; optional
				// ones use later_tip_again.
				if (versionType.equals(VERSION_ENFORCE_UPDATE)) {
					//如果introduce存在则用introduce，否则用系统定义的字符串
					if(!TextUtils.isEmpty(introduce)){
						notifiString = introduce;
					}else{
						notifiString = String.format(getResources().getString(R.string.version_enforce_update_tip_content), lastVersionName);
					}
					String cancelString = getResources().getString(R.string.version_cencel);
					showUpdateDialog(notifiString, cancelString, 
							lastVersionName, fileUrl, fileSize, fileMd5,versionType,lastVersionCode);
				}else if(versionType.equals(VERSION_NONENFORCE_UPDATE)){
					if(TextUtils.isEmpty(introduce)){
						notifiString = String.format(getResources().getString(R.string.version_nonenforce_update_tip_content), lastVersionName);
					}else{
						notifiString = introduce;
					}
					String cancelString =getResources().getString(R.string.later_tip_again);
					//通过sharePreferneces判断是否需要显示提示对话框
					if(isLaterTipAgain(lastVersionCode)){
						showUpdateDialog(notifiString, cancelString, 
								lastVersionName, fileUrl, fileSize, fileMd5,versionType,lastVersionCode);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示对话框
	 * @param notifiString 显示对话框标题
	 * @param cancelString  对话框取消键的标题
	 * @param lastVersionName 最新版本名称
	 * @param fileUrl 更新文件的URL
	 * @param fileSize 需要下载文件的大小
	 * @param fileMd5	文件的MD5值
	 * @param versionType 版本更新方式（强制更新or非强制更新）
	 * @param updateVersionCode 最新版本的versonCode
	 */
	private void showUpdateDialog(String notifiString,String cancelString,
			final String lastVersionName, final String fileUrl, final int fileSize, 
			final String fileMd5, final String versionType,final int updateVersionCode){
		// The message goes through String.format again with the version name, so an introduce text
		// containing %s receives it. The install button calls getFileUrl. The negative button, for
		// optional updates only, stores the postponement flag, the current time and the offered
		// version code under TIP_INFO for isLaterTipAgain.
		AlertDialog.Builder dialog = new AlertDialog.Builder(FrameActivity.this)
		.setTitle(getResources().getString(R.string.version_label))
		.setMessage(String.format(notifiString, lastVersionName))
		.setPositiveButton(getResources().getString(R.string.version_install), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getFileUrl(fileUrl,fileSize,fileMd5,versionType);
				}
			})
	
		.setNegativeButton(cancelString, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//当点击取消时，如果为非强制更新，则需要把此时的时间存储到ShredPreference中
					if(!VERSION_ENFORCE_UPDATE.equals(versionType)){
						//如果非强制更新
						if(VERSION_NONENFORCE_UPDATE.equals(versionType)){
							SharedPreferences sp = getSharedPreferences(TIP_INFO,
								    Context.MODE_PRIVATE);
							SharedPreferences.Editor editor =sp.edit();
							editor.putBoolean(IS_TIP_LATER, true);
							//把当前时间存储起来
							editor.putString(WRITTEN_DATE, 
									new SimpleDateFormat(FORMAT_STR).format(new Date()));
							//把最新版本的code也存储到sharePreferences中
							editor.putInt(WRITTEN_VERSION_CODE, updateVersionCode);
							editor.commit();
						}
					}
				}
			}); 
		dialog.create().show();
	}
	
	/**
	 * 判断非强制更新软件在点击“以后提醒我”之后是否再次显示提示对话框
	 * @param updateVersionCode 最新应用版本的code
	 * @return 
	 * 		true 距离最后“稍后提醒时间”大于一天，或者已进入新的时间段，则弹出对话框.
	 * 		false 仍在同一时间段内，不提醒
	 */
	private boolean isLaterTipAgain(int updateVersionCode){
		// Decides whether a postponed optional update should prompt again. It prompts when nothing
		// is stored for this exact version or when ActivityUtils.dateDiff gives more than 1.
		// Otherwise TimeSubsection.doGetShift assigns the stored time and the current time to
		// periods. On the same day, only a later current period prompts. With a difference of 1,
		// it prompts unless the current period is exactly two below the stored one, which counts
		// as the same overnight span.
		boolean isPrompt = false;
		SharedPreferences sp = getSharedPreferences(TIP_INFO,
			Context.MODE_PRIVATE);
		boolean isTipLater = sp.getBoolean(IS_TIP_LATER, false);
		int writtenVersionCode = sp.getInt(WRITTEN_VERSION_CODE, -1);
		//上次点击的是稍后提醒，且写入的version和此次相同则继续判断
		if(isTipLater && writtenVersionCode == updateVersionCode){
			//取出写入SharePreferences 中的时间
			String writtenInSpDate = sp.getString(WRITTEN_DATE, "");
			//获取当前时间
			String currTime = new SimpleDateFormat(FORMAT_STR).format(new Date());
			//获取上次的取消与这次的时间差
			long day = ActivityUtils.dateDiff(writtenInSpDate, currTime, FORMAT_STR);
			Log.i(TAG, "day==="+day);
			// Example: day difference 1 with stored period 2 and current period 0 gives 2 - 0 = 2,
			// so no prompt; stored 1 and current 0 prompts. On the same day, an earlier current
			// period and a negative difference both leave isPrompt false.
			if(day > 1){
				isPrompt = true;
			}else{
				int lastFlag = TimeSubsection.doGetShift(writtenInSpDate, FORMAT_STR);
				int curFlag = TimeSubsection.doGetShift(currTime, FORMAT_STR);
				if(day == 0){
					if(lastFlag == curFlag){
						Log.i(TAG,"属于同一时间段就不再提醒");
					}else if(curFlag > lastFlag){
						Log.i(TAG,"不在同一时间段");
						isPrompt = true;
					}
				}else if(day == 1){
					if(curFlag < lastFlag && (lastFlag-curFlag) == 2){
						Log.i(TAG, "在跨天的时间段20:00~0:00和0:00~8:00同一时段");
					}else{
						Log.i(TAG, "!!!!!!!!在跨天的时间段20:00~0:00和0:00~8:00同一时段");
						isPrompt = true;
					}
				}

			}
		}else{
			//上一次点击的更新，或者不同的code
			isPrompt = true;
		}
		return isPrompt;
	}
	
	/**
	 * 检查本地更新包，存在且校验通过则安装，否则启动下载服务
	 * @param fileUrl 完整的文件URL
	 * @param fileSize 需要下载文件的大小
	 */
	public void getFileUrl(String fileUrl,int fileSize,String fileMd5,String versionType){
		// Builds the local APK path from the text after the last '=' in fileUrl. Example: a tail
		// of "/1/0.apk" gives directory "1" and name "/0.apk". With external storage the path is
		// the update folder plus "1/0.apk"; without it, the path is filesDir followed by
		// "//0.apk".
		String folderPath ="";
		if(ActivityUtils.isSDCardEabled()){
			
			folderPath = ActivityUtils.getStoragePath(getApplicationContext())+"/"+Settings.IMAGE_CACHE_DIRECTORY+"/update"+"/";
		}else{
			folderPath = getFilesDir().toString()+"/";
		}
		//计算子字符串开始和结束位置
		int stringIndex = fileUrl.lastIndexOf('=');
		//取文件的完整名称，例如  1/0.apk
		String fileNameWithDir = fileUrl.substring(stringIndex + 1, fileUrl.length());
		Log.d(TAG, "fileNameWithDir=="+fileNameWithDir);
		//取子目录的子串截取
		String fileDirName = fileNameWithDir.substring(1, fileNameWithDir.lastIndexOf('/'));
		//取文件的名称，例如：/0.apk
		String fileName = fileNameWithDir.substring(fileNameWithDir.lastIndexOf('/'), fileNameWithDir.length());
		//加上子文件名称，将结果赋值给filePath
		if(ActivityUtils.isSDCardEabled()){
			folderPath += fileDirName;
		}
		final String filePath = folderPath + fileName;
		File folder = new File(folderPath);
		Log.d(TAG, "fileDirName=="+fileDirName);
		Log.d(TAG, "folderPath=="+folderPath);
		// A cached file whose upper-cased MD5 ends with the expected value is installed directly.
		// A mismatch or a missing file starts UpdateService to download it again, and a missing
		// folder is created first.
		if(folder.exists()){
			File file = new File(filePath);
			if(file.exists()){
				String fileMD5 = ActivityUtils.md5sum(filePath);
				if(fileMD5.toUpperCase().endsWith(fileMd5)){
					Log.d("sin","更新包已经存在,直接进行更新包的安装");
					updateApk(filePath);
				}else{
					Log.d("sin","更新包验证不正确，重新下载更新包");
					//MD5验证不成功，重新下载
					startUpdateService(fileUrl,fileSize,fileName,filePath,versionType);
				}
				
			}else{
				Log.d("sin","如果文件不存在,启动Service进行文件下载");
				//如果文件不存在
				startUpdateService(fileUrl,fileSize,fileName,filePath,versionType);
			}
		}else{
			Log.d("sin","目录不存在，启动Service进行文件下载");
			//如果目录不存在
			folder.mkdirs();
			startUpdateService(fileUrl,fileSize,fileName,filePath,versionType);
		}
	}
	
	/**
	 * 进行更新包的安装
	 * @param filePath 本地apk缓存路径的全路径
	 */
	
	private void updateApk(String filePath){
		Intent intentApk = new Intent(Intent.ACTION_VIEW);
		intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentApk.setDataAndType(
				Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intentApk);
	}
	
	
	/**
	 * 启动服务
	 * @param fileUrl 远程服务中更新文件更新文件的URL
	 * @param fileSize 文件大小
	 * @param fileName 文件的名称
	 * @param localPath 更新文件在本地的路径
	 * @param versionType 更新类型
	 */
	private void startUpdateService(String fileUrl,int fileSize,String fileName,String localPath,String versionType){
		// Passes the download parameters to UpdateService under the keys fileUrl, fileSize,
		// fileName, localPath and versionType, and starts it through the application context.
		Intent intent = new Intent(getApplicationContext(),UpdateService.class);
		intent.putExtra("fileUrl", fileUrl);
		intent.putExtra("fileSize", fileSize);
		intent.putExtra("fileName", fileName);
		intent.putExtra("localPath", localPath);
		intent.putExtra("versionType", versionType);
		getApplicationContext().startService(intent);
	}
	
	/**
	 * 无数据时从本地raw资源加载应用列表
	 */
	private void noNetworkInitComponet(){
		// Fallback when the database has no apps. It reads the bundled json1 raw resource line by
		// line, parses it with Gson into lstDate, and shows every item in one unpaged 4-column
		// grid with a NoNetworkAdapter. PageCount is not recomputed; while it is still 0,
		// setCurPage hides the dot row.
		convertView = LayoutInflater.from(this).inflate(R.layout.griditem, null);
		imageView = (ImageView) convertView.findViewById(R.id.imageItem);
		String icon = getIntent().getStringExtra("icon");
		if(gridView != null){
			curPage.removeAllViews();
		}
			String ss = new String();
			try {
				InputStream inputStream = this.getResources().openRawResource(R.raw.json1); 
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String s;
				 // Line breaks are dropped as the lines are joined. If reading fails, the text
				 // collected so far is still handed to Gson.
				 while ((s = bufferedReader.readLine())!=null)
			        ss +=s;
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Type type = new TypeToken<List<AppModel>>() {}.getType();
		 	lstDate = new Gson().fromJson(ss.trim(), type);
			gridView = new GridView(this);
			NoNetworkAdapter gridAdapter = new NoNetworkAdapter(this,lstDate,icon);
			gridView.setAdapter(gridAdapter);
			gridView.setNumColumns(PAGE_COLUMN);
			gridView.setHorizontalSpacing(8); // 水平隔
			gridView.setVerticalSpacing(1);//垂直间隔
			gridView.setOnItemClickListener(clickListener);
			curPage.addView(gridView);// 添加到ScrollLayout中
			setCurPage(0);
	}

	/**
	 * 从本地raw资源加载广告信息，最多显示5条
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private void noNetworksetupValues() {
		// Fallback ads. It parses the bundled json2 resource and keeps at most the first 5
		// entries; for example, 8 entries are cut to indices 0 through 4. The list is handed to
		// the handler field to build the gallery. Parse, resource and IO errors are only printed,
		// and the gallery stays as it was.
		try {
			String ss = new String();
			InputStream inputStream = this.getResources().openRawResource(R.raw.json2); 
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String s;
			 while ((s = bufferedReader.readLine())!=null)
		        ss +=s;
			bufferedReader.close();
			Type type = new TypeToken<List<AdvertisingModel>>() {}.getType();
			List<AdvertisingModel> tempList = new Gson().fromJson(ss, type);
			 if(tempList != null && tempList.size() > 5){
				 tempList = tempList.subList(0, 5);
			 }
			 Message message = new Message();
			 message.obj = tempList;
			 handler.sendMessage(message);
			
			}catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}
	
	/**
	 * Builds the gallery from the bundled ads with the adapter flagged through setIsNetwork(1).
	 * Every dot is non-clickable and none starts checked. Selection and click routing match
	 * updateHandler's message 8, including the linkMenu rules and the exit-or-settings dialog when
	 * the network is down.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 final List<AdvertisingModel> ads = (List<AdvertisingModel>) msg.obj;
			AdAdapter ada = new AdAdapter(FrameActivity.this,ads);
			ada.setIsNetwork(1);
			adGallery.setAdapter(ada);
			Log.i(TAG, "广告size:长=="+adGallery.getWidth()+";宽=="+adGallery.getHeight());
			adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					home_advs_gallery_mark.check(position%ads.size());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			LayoutInflater inflater = LayoutInflater.from(FrameActivity.this); 
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			for (int i=0; i <ads.size(); i++) {
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.radiobutton, null);
				rb.setId(i);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width / ads.size(), RadioGroup.LayoutParams.WRAP_CONTENT);
				rb.setLayoutParams(params);
				rb.setClickable(false);
				home_advs_gallery_mark.addView(rb);
			}
			adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i(TAG, "view长==="+view.getWidth()+";宽==="+view.getHeight());
					MobileProbe.onEvent(FrameActivity.this, "TriggerEvent",1);
					mCount++;
					if(isOpenActive){//如果是活跃状态  就关闭之
						if(mCount == activeClickCount){
							active_System();
						}
					}
					String strRrl = (String) view.getTag();
					String linkMenu = ((AdAdapter)parent.getAdapter()).getmList().get(position%ads.size()).getLinkMenu();
					Log.d("FrameActivity",String.valueOf(strRrl));
					Log.d("FrameActivity2",String.valueOf(linkMenu));
					if ((strRrl !=null && !"".equals(strRrl) &&"0".equals(linkMenu)) || linkMenu == null || linkMenu == "0") {
							Intent intent = new Intent();
							intent.putExtra("web_url", strRrl);
							intent.setClass(FrameActivity.this, WebActivity.class);
							startActivity(intent);
							//总点击率
							MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
					} else if(ActivityUtils.isNetworkAvailable(FrameActivity.this)){
						if (strRrl !=null && !"".equals(strRrl) && linkMenu.equals("2")){
							Intent intent=new Intent("til.mall.activity.NewsItemDetailActivity");
							intent.putExtra("newsModelLink", strRrl);
							//总点击率
							MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
							load_AD(lstDate.get(0),intent);
						}else if(strRrl !=null && !"".equals(strRrl) && linkMenu.equals("1")){
							Intent intent=new Intent("til.mall.activity.MobileMallItemDetailActivity");
							intent.putExtra("isFromAD", "1");
							intent.putExtra("goodsModelLink", strRrl);
							//总点击率
							MobileProbe.onEvent(FrameActivity.this,strRrl, 1);
							try {
								load_AD(lstDate.get(0),intent);
							} catch (Exception e) {
								new AlertDialog.Builder(FrameActivity.this)
								.setTitle("温馨提示")
								.setMessage("请先安装购物客户端,谢谢")
								.setCancelable(false)
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).create().show();
							}
						}
					}else{
						
						
						AlertDialog dlg = new AlertDialog.Builder(FrameActivity.this)
							.setTitle("提示")
							.setMessage("当前网络不可用，请查检您的网络设置。")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									FrameActivity.this.finish();
								}
							})
							.setNegativeButton("网络设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
									startActivity(intent);
									FrameActivity.this.finish();
								}
							})
							.create(); 
							dlg.show();
					}
				}
			});
		}
	};
	/**
	 * Handles grid taps. Each tap counts toward activation, then the AppModel is taken from the
	 * adapter type isNetwork names. With the network up, type 0 goes to load() for launch or
	 * download, type 1 opens its url in WebActivity, and other types do nothing. Without the
	 * network, a dialog offers exit or settings, and both choices finish this activity.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i(TAG, "item被点击====>>>>");
			//记录点击次数
			mCount++;
			if(isOpenActive){//如果是活跃状态  就关闭之
				if(mCount == activeClickCount){
					active_System();
				}
			}
			if(isNetwork){
				appModel = ((GridViewAdapter)parent.getAdapter()).getAppList().get(position);
			}else{
				appModel = ((NoNetworkAdapter)parent.getAdapter()).getAppList().get(position);
			}
			if(ActivityUtils.isNetworkAvailable(FrameActivity.this)){
				if(appModel.getType()==0){ //软件下载
					MobileProbe.onEvent(FrameActivity.this,appModel.getName(), 1);
					load(appModel);
				}else if(appModel.getType()==1){ //WEB REST
					//应用软件元素点击数
					MobileProbe.onEvent(FrameActivity.this,appModel.getName(), 1);
					try {
						Intent intent=new Intent();
						intent.putExtra("web_url", appModel.getUrl());
						intent.setClass(FrameActivity.this, WebActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(FrameActivity.this, "服务器维护中！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}else{
				AlertDialog dlg = new AlertDialog.Builder(FrameActivity.this)
						.setTitle("提示")
						.setMessage("当前网络不可用，请查检您的网络设置。")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								FrameActivity.this.finish();
							}
						})
						.setNegativeButton("网络设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
								startActivity(intent);
								FrameActivity.this.finish();
							}
						})
						.create(); 
						dlg.show();
			}
		}
	};
	
	public ArrayList<AppModel> getAppsFromDb() {
		// Both getters create the DatabaseService lazily and share one instance in mDs.
		mDs = mDs != null ? mDs : new DatabaseService(this);
		return mDs.queryAllApps();
	}

	public ArrayList<AdvertisingModel> getAdsFromDb() {
		mDs = mDs != null ? mDs : new DatabaseService(this);
		return mDs.queryAllAds();
	}

	/**
	 * Handles the service broadcasts. On "android.data.state", DOWN_APP_SUCCESS rebuilds the grid
	 * and DOWN_AD_SUCCESS sends the application's ads as message 8. On
	 * "android.elcome.service.end", UPDATE_STATE_MSG 1 forwards all extras to prompt_update. On
	 * "android.network.invalid", a dialog appears whose confirm button opens wireless settings and
	 * finishes this activity. The NET_ERROR_MESSAGE extra is only logged.
	 */
	class FrameReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int isColse = 0;
			if(intent != null){
				isColse = intent.getIntExtra("NET_ERROR_MESSAGE", 0);
			}
			System.out.println("收到广播 isColse = " + isColse);
			String action = intent.getAction();
			Log.i(TAG, "action====="+action);
			if("android.data.state".equals(action)){
		
				int dataState = intent.getIntExtra("DATA_STATE_MSG", 0);
				if(dataState == WelcomeServices.DOWN_APP_SUCCESS){
					Log.i(TAG, "再次更新数据====>>>>");
					// isNetwork becomes true before the rebuild so that clickListener casts to
					// GridViewAdapter, the adapter initComponet creates.
					isNetwork = true;
					lstDate = null;
					updateHandler.sendEmptyMessage(11);
				}else if(dataState == WelcomeServices.DOWN_AD_SUCCESS){
					List<AdvertisingModel> ads = GlobalApplication.getInstance().getAds();
					Message message = updateHandler.obtainMessage(8, ads);
					 updateHandler.sendMessage(message);
				}
			}else if("android.elcome.service.end".equals(action)){
				Log.i(TAG, "有更新提示框=====>>>>>>");
				int isUpdate = intent.getIntExtra("UPDATE_STATE_MSG", 0);
				if(isUpdate == 1){
					Message msg = new Message();
					msg.setData(intent.getExtras());
					prompt_update.sendMessage(msg);
				}
			}else if("android.network.invalid".equals(action)){
				
				AlertDialog.Builder b = new AlertDialog.Builder(FrameActivity.this);
				b.setTitle("温馨提示").setMessage("当前网络不可用，请查检您的网络设置。");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
						startActivity(intent);
						FrameActivity.this.finish();
					}
				});
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog d = b.create();
				// The dialog has just been created, so isShowing is false and show always runs.
				if(!d.isShowing()){
					d.show();
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_HOME){
			Log.i(TAG, "home====>>>home====>>>home====>>>");
			Toast.makeText(this, "home====>>>", Toast.LENGTH_SHORT).show();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing at once: the positive button finishes
		// the activity and the negative one only dismisses the dialog.
		this.back();
	}
	public void back(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage(getResources().getString(R.string.exit));
        builder.setTitle(getResources().getString(R.string.warm_tip));
        AlertDialog dialog  = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Ensure), new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int thisButton) {  
            	FrameActivity.this.finish();
            } 
        }); 
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() { 
 
            @Override
            public void onClick(DialogInterface dialog, int i) { 
                dialog.dismiss();  
            } 
        }); 
        dialog.show(); 
	}
	/**
	 * Both are created in findViews; onDestroy removes mRunnable from mHandler.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
		/**
		 * Advances the ad gallery one item by sending it a DPAD_RIGHT key, then reposts itself
		 * 5000 ms later, but only while the adapter holds more than one ad. With no adapter, or
		 * with zero or one ad, the loop stops until a 9 or 10 message posts it again.
		 */
		class ChangePointRunnable implements Runnable {
			
		 @Override
		public void run() { 
			 			AdAdapter adAdapter = (AdAdapter) adGallery.getAdapter();
							if(adAdapter != null ){
								List<AdvertisingModel> list = adAdapter.getmList();
								if(adAdapter != null && list != null && list.size()>1){
									adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				                    mHandler.postDelayed(this, 5000);
								}	
							}	
					}
				}
	
	
}
