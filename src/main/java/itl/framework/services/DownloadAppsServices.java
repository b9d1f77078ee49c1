/*
 * Started service that, on each start, launches two loads: the app list through FrameListTask and
 * the ad list through FrameAdsTask. On success, each load rewrites its own cached table through
 * DatabaseService. It then broadcasts android.data.state with its own DATA_STATE_MSG code,
 * DOWN_APP_SUCCESS or DOWN_AD_SUCCESS, so listeners can tell which list changed. The app request
 * carries the update time saved from the previous successful app load, kept in the app_update_time
 * preferences. Failures of either load are ignored.
 */
package itl.framework.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import itl.framework.GlobalApplication;
import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AdvertisingModel;
import itl.framework.models.AppModel;
import itl.framework.task.FrameAdsTask;
import itl.framework.task.FrameListTask;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DownloadAppsServices extends Service {

    public static final String TAG = "DownloadAppsServices";
    
    private DatabaseService ds;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        ds = new DatabaseService(getApplicationContext());
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "下载数据的服务启动了=======>>>>>>>>");
        
        //开始从网络下载数据
        loadAppsNetwokorkData();
        loadAdsNetwokorkData();
    }
    
    /**
     * 发送通知通知界面更新数据
     * @param tag
     */
    private void sendBroadcastToFrameActivityForUpdateData(int tag) {
        Log.i(TAG, "发送广播====>>>>>tag==" + tag);
        Intent intent = new Intent();// 创建Intent对象
        intent.setAction("android.data.state");
        intent.putExtra("DATA_STATE_MSG", tag);
        sendBroadcast(intent);// 发送广播
    }
    
    /*********************************************************************************************************
     * 公共方法
     **********************************************************************************************************/
    /**
     * 加载应用的网络数据，并存数据库
     */
    public void loadAppsNetwokorkData() {
        Log.i(TAG, "loadAppsNetwokorkData()========>>>>>");
        // Start time for the delay rule below: the broadcast is sent at once if more than 5 s have
        // passed, and otherwise posted 5 s later.
        final long startTime = System.currentTimeMillis();
        //获取上次更新的时间
        String lastUpdateTime = getLastUpdateTime();
        // Declared final so the callback can read the update time the task reports after the
        // response. On the first run, lastUpdateTime is an empty string because no time has been
        // saved yet.
        final FrameListTask generalListTask = new FrameListTask(null, getApplicationContext(), lastUpdateTime);
        generalListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                ArrayList<AppModel> apps = GlobalApplication.getInstance().getAppList();
                if (apps == null) {
                    Log.i(TAG, "null==apps");
                }
                
                // A null or empty list leaves the table, the saved time and the listeners
                // untouched. Otherwise the new update time is saved before the table is rewritten,
                // so it is stored even if the delete or insert below fails.
                if (apps != null && apps.size() > 0) {
                    Log.i(TAG, "null!=apps&&apps.size()>0");
                    //设置更新的时间到sp中
                    setUpadteTimeToSp(generalListTask.getUpdateTime());
                    
                    //将解析的数据插入数据库
                    int num = ds.deleteAllApps();
                    //是否删除成功
                    if (num > 0) {
                        Log.i(TAG, "删除应用成功");
                        // Reached only when deleteAllApps returned a positive count: the deleted
                        // rows, or 1 when the table was already empty. A count of 0 means the
                        // delete failed, and the new list is dropped.
                        boolean successful = ds.addAppBatch(apps);
                        //是否添加成功
                        if (successful) {
                            Log.i(TAG, "添加应用成功");
                            long endTime = System.currentTimeMillis();
                            long intervalTime = endTime - startTime;
                            Log.i(TAG, "intervalTime====" + intervalTime);
                            //超过5s直接发送广播，否则5s后发送广播。
                            if (intervalTime > (1000 * 5)) {
                                // Example: a load that finishes 6 s after startTime broadcasts at
                                // once. One that finishes at 1.5 s broadcasts about 5 s later, at
                                // 6.5 s.
                                sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_APP_SUCCESS);
                                
                            } else {
                                // The Handler uses the calling thread's Looper, so onSucceed must
                                // run on a thread that has one, such as the main thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_APP_SUCCESS);
                                    }
                                }, (1000 * 5));// 5s后发送广播
                            }
                            
                        }
                    }
                    
                }
            }
            
            @Override
            public void onFailed() {
            }
        });
        
    }
    
    /**
     * 加载广告的网络数据，并存数据库
     */
    public void loadAdsNetwokorkData() {
        // Same flow as DownloadAdsServices: clear the ads table, insert the list held by
        // GlobalApplication, then broadcast DOWN_AD_SUCCESS no sooner than 5 s after the start. No
        // update time is sent or saved for ads.
        Log.i(TAG, "loadAds========>>>>>");
        final long startTime = System.currentTimeMillis();
        FrameAdsTask generalListTask = new FrameAdsTask(null, getApplicationContext());
        
        generalListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                List<AdvertisingModel> ads = GlobalApplication.getInstance().getAds();
                // Example counts: 4 old ads give 4, an empty table gives 1, and a failed delete
                // gives 0, which stops the flow here.
                int num = ds.deleteAllAds();
                if (num > 0) {
                    Log.i(TAG, "删除广告成功");
                    boolean successful = ds.addAdsBatch(ads);
                    if (successful) {
                        Log.i(TAG, "添加广告成功");
                        long endTime = System.currentTimeMillis();
                        long intervalTime = endTime - startTime;
                        Log.i(TAG, "intervalTime====" + intervalTime);
                        //超过5s直接发送广播，否则5s后发送广播。
                        if (intervalTime > (1000 * 5)) {
                            sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_AD_SUCCESS);
                            
                        } else {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_AD_SUCCESS);
                                }
                            }, (1000 * 5));// 5s后发送广播
                        }
                    }
                }
            }
            
            @Override
            public void onFailed() {
                
            }
        });
        
    }
    
    /**
     * 获取上次更新的时间
     */
    private String getLastUpdateTime() {
        // Both helpers use the same private preferences file and key, so the value
        // setUpadteTimeToSp writes is the one the next start reads.
        SharedPreferences mSharedPreferences = this.getSharedPreferences("app_update_time", MODE_PRIVATE);
        return mSharedPreferences.getString("updateTime", "");
    }
    
    /**
     * 设置上次更新的时间
     * @param updateTime
     */
    private void setUpadteTimeToSp(String updateTime) {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("app_update_time", MODE_PRIVATE);
        // commit writes synchronously on the calling thread, so the time is stored before the
        // table update begins.
        mSharedPreferences.edit().putString("updateTime", updateTime).commit();
    }
    
}
