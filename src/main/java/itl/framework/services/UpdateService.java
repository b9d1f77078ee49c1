/*
 * Downloads a file in the background and shows its progress in a notification. When done, that
 * notification is replaced by a finished one that broadcasts to UpdateBroadcastReceiver when
 * tapped, or by a failed one. onStartCommand runs the work on a new thread and stops the service
 * afterwards. The static download and notification helpers are package-visible, so
 * FrameIntentService reuses them with its own ids. All notices for one download share an id, so
 * each new one replaces the previous one.
 */
package itl.framework.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import itl.framework.BroadcastReceivers.UpdateBroadcastReceiver;
import itl.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示进度，完成后点击通知由 UpdateBroadcastReceiver 打开安装
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/** 与 UpdateBroadcastReceiver 的默认值相同 */
	private static final int NOTICE_ID = 2333;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras are copied into final locals so that the anonymous worker Runnable can use
		// them.
		final String fileUrl = intent.getStringExtra("fileUrl");
		final int fileSize = intent.getIntExtra("fileSize", 0);
		final String localPath = intent.getStringExtra("localPath");
		final String fileName = new File(localPath).getName();
		// onStartCommand runs on the main thread, where network I/O is not allowed, so the
		// download gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(UpdateService.this, fileUrl, fileSize, localPath, NOTICE_ID, fileName)) {
					notifyFinished(UpdateService.this, NOTICE_ID, fileName, localPath);
				} else {
					notifyFailed(UpdateService.this, NOTICE_ID, fileName);
				}
				// Runs after either outcome, so the service ends only once the final notification
				// has been posted.
				stopSelf();
			}
		}).start();
		// With START_NOT_STICKY, the system does not restart the service if the process is killed,
		// so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * 把 fileUrl 下载到 localPath（必要时建立目录），通知栏显示进度
	 * @return 是否下载完成
	 */
	static boolean download(Context context, String fileUrl, int fileSize, String localPath, int noticeId, String name) {
		HttpURLConnection connection = null;
		try {
			File file = new File(localPath);
			// mkdirs creates any missing parent directories. Its result is ignored; if the
			// directory still cannot be written, FileOutputStream throws an IOException, which the
			// catch below turns into false.
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(fileUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 returns false before the output file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The caller's size is used when it is positive; otherwise Content-Length is used,
			// which is -1 when unknown, and then progress stays at 0%.
			int total = fileSize > 0 ? fileSize : connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int done = 0, shown = -1, n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Example: total 2,000,000 and done 500,000 give 500,000 × 100 / 2,000,000 =
					// 25. Math.min keeps the value at 100 when more bytes arrive than expected.
					int percent = total > 0 ? Math.min(100, done * 100 / total) : 0;
					// A notice is posted only when the tens digit changes, so at most eleven are
					// posted (0% to 100%) instead of one per 8 KB read. For example, 25% and 29%
					// are both in step 2, so only the first is shown.
					if (percent / 10 != shown) {
						shown = percent / 10;
						notify(context, noticeId, builder(context, name, percent + "%").setProgress(100, percent, false));
					}
				}
			} finally {
				// Both streams are closed even if a read or write throws, and the exception still
				// reaches the outer catch.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			// Only IOException is caught; it is logged and reported to the caller as false.
			Log.e(TAG, "download failed: " + e);
			return false;
		} finally {
			if (connection != null) {
				// The connection is released on every path, including the early return for a
				// status other than 200.
				connection.disconnect();
			}
		}
	}

	/** 下载完成的通知，点击后由 UpdateBroadcastReceiver 取消通知并打开安装 */
	static void notifyFinished(Context context, int noticeId, String name, String filePath) {
		Intent intent = new Intent(context, UpdateBroadcastReceiver.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("notice_id", noticeId);
		// Using noticeId as the request code keeps the pending broadcasts of different downloads
		// apart, and FLAG_UPDATE_CURRENT puts the new extras into an earlier pending intent that
		// has the same id.
		PendingIntent pending = PendingIntent.getBroadcast(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify(context, noticeId, builder(context, name, "下载完成，点击安装").setContentIntent(pending));
	}

	static void notifyFailed(Context context, int noticeId, String name) {
		// Auto-cancel removes a failure notice when it is tapped, because it has no action of its
		// own.
		notify(context, noticeId, builder(context, name, "下载失败").setAutoCancel(true));
	}

	private static Notification.Builder builder(Context context, String name, String text) {
		return new Notification.Builder(context).setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(name).setContentText(text);
	}

	private static void notify(Context context, int noticeId, Notification.Builder builder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getNotification is the older name of Notification.Builder.build.
		manager.notify(noticeId, builder.getNotification());
	}
}
