/*
 * Started service that, on each start, fetches the advertisement list with FrameAdsTask. On
 * success, it replaces the cached ads table with the list held by GlobalApplication. After a
 * successful rewrite, it broadcasts action android.data.state with DATA_STATE_MSG set to
 * WelcomeServices.DOWN_AD_SUCCESS. The broadcast is never sent earlier than five seconds after the
 * load started.
 */
package itl.framework.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import itl.framework.GlobalApplication;
import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AdvertisingModel;
import itl.framework.task.FrameAdsTask;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DownloadAdsServices extends Service {

	public static final String TAG ="DownloadAdsServices";

	private DatabaseService ds;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		ds = new DatabaseService(getApplicationContext());

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "下载数据的服务启动了=======>>>>>>>>");

		//开始从网络下载数据
		loadAdsNetwokorkData();
	}

	/**
	 * 发送通知通知界面更新数据
	 * @param tag
	 */
	private void sendBroadcastToFrameActivityForUpdateData(int tag){
		Log.i(TAG, "发送广播====>>>>>tag=="+tag);
		Intent intent = new Intent();// 创建Intent对象
		// Listeners filter on this action string and read the state code from the int extra
		// DATA_STATE_MSG.
		intent.setAction("android.data.state");
		intent.putExtra("DATA_STATE_MSG", tag);
		sendBroadcast(intent);// 发送广播
	}


	/*********************************************************************************************************
	 * 公共方法
	 **********************************************************************************************************/

	/**
	 * 加载广告的网络数据，并存数据库
	 */
	public void loadAdsNetwokorkData(){
		Log.i(TAG, "loadAds========>>>>>");

		// Captured before the task starts, so onSucceed can measure the whole fetch-and-save time.
		final long startTime = System.currentTimeMillis();
		FrameAdsTask generalListTask = new FrameAdsTask(null,getApplicationContext());

		generalListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				Log.i(TAG, "onSucceed()====>>>>" );
				List<AdvertisingModel> ads = GlobalApplication.getInstance().getAds();
				// A positive count means the table is ready for inserts. deleteAllAds reports 1
				// for an already empty table and 0 only when the delete failed; in that case
				// nothing is saved or broadcast.
				int num = ds.deleteAllAds();
				Log.i(TAG, "num=="+num);
				if(num>0){
					Log.i(TAG, "删除广告成功");
					boolean successful = ds.addAdsBatch(ads);
					if(successful){
						Log.i(TAG, "添加广告成功");
						long endTime = System.currentTimeMillis();
						long intervalTime = endTime-startTime;
						Log.i(TAG, "intervalTime===="+ intervalTime);
						//超过5s直接发送广播，否则5s后发送广播。
						if(intervalTime>(1000*5)){
							// Example: if saving finished 7 s after startTime, the broadcast is
							// sent at once. If it finished after 2 s, it is posted 5 s later, at
							// about 7 s, so the delay is a fixed 5 s rather than the time left.
							sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_AD_SUCCESS);

						}else{
							// new Handler() binds to the calling thread's Looper, so this callback
							// has to run on a thread that has one, such as the main thread.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									sendBroadcastToFrameActivityForUpdateData(WelcomeServices.DOWN_AD_SUCCESS);
								}
							}, (1000*5));// 5s后发送广播
						}



					}
				}
			}
			@Override
			public void onFailed() {
				Log.i(TAG, "onSucceed()====>>>>" );

			}
		});

	}



}
