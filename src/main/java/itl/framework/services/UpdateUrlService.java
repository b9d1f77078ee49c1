/*
 * Each time it starts, sends the last saved update time through GetIntructsTask. When the task's
 * method code equals RESULT_SUCCESS, it stores the new update time and the instructions, as JSON,
 * in the "instruct_info" preferences. The service stops itself after success or failure.
 */
package itl.framework.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.Gson;

import itl.framework.interfaces.TaskCallback;
import itl.framework.task.GetIntructsTask;

/**
 * 重新获取地址列表（指令），保存更新时间与指令
 */
public class UpdateUrlService extends Service {
	public static final String INSTRUCT_INFO = "instruct_info";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		final SharedPreferences sp = getSharedPreferences(INSTRUCT_INFO, MODE_PRIVATE);
		// On the first run nothing is saved yet, so an empty update time is sent.
		final GetIntructsTask task = new GetIntructsTask(null, getApplicationContext(), sp.getString("updateTime", ""));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// onSucceed only means the request finished; the stored values change only when
				// the returned method code equals RESULT_SUCCESS.
				if (GetIntructsTask.RESULT_SUCCESS.equals(task.getMethodCode())) {
					sp.edit().putString("updateTime", task.getUpdateTime())
							.putString("instructs", new Gson().toJson(task.getInstructs())).commit();
				}
				// Runs on both branches, so the service ends even when the server reports no
				// success.
				stopSelf();
			}

			@Override
			public void onFailed() {
				stopSelf();
			}
		});
	}
}
