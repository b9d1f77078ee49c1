/*
 * Started service that, on each start, reads the device MAC address from the application object
 * and sends it through CommitMacTask; the result of that task is only logged. When no MAC address
 * is available, the service stops itself instead. Binding is not supported, because onBind returns
 * null.
 */
package itl.framework.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import itl.framework.GlobalApplication;
import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.task.CommitMacTask;

@SuppressLint("HandlerLeak")
public class CommitMacServices extends Service {

	public static final String TAG ="CommitMacServices";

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
		Log.i(TAG, "提交用户统计信息的服务启动了=======>>>>>>>>");

		if (intent == null) {
			Log.i(TAG, "null==intent");
		} else {
			Log.i(TAG, "null!=intent++=" + intent);
		}

		// Read again on every start; a null or empty result takes the stop branch.
		String mac =GlobalApplication.getInstance().getLocalMacAddress(this);

		if(TextUtils.isEmpty(mac)){
			//如果获取不到mac地址，那么停止服务
			this.stopSelf();
		}else{
			Log.i(TAG, "mac==" + mac);
			commitMac(mac);
		}
	}



	/**
	 * 提交mac地址用于用户统计
	 */
	private void commitMac(String mac) {
		CommitMacTask cmt = new CommitMacTask(null, this,mac);
		// Both outcomes only write to the log, so nothing is retried here.
		cmt.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				Log.i(TAG, "提交用户统计成功" );
			}

			@Override
			public void onFailed() {
				Log.i(TAG, "提交用户统计成功" );
			}
		});
	}

}
