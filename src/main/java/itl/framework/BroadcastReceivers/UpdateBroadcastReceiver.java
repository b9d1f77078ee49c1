/*
 * Reacts to a broadcast carrying an APK path: it dismisses the notification whose id came with the
 * intent, then opens the package installer view for that file.
 */
package itl.framework.BroadcastReceivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "UpdateBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	    String filePath = intent.getStringExtra("filePath");
	    // 2333 is only the fallback used when the intent carries no notice_id extra.
	    int notice_id = intent.getIntExtra("notice_id", 2333);
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    manager.cancel(notice_id);
		try {
			Log.d(TAG, "onReceive=====>>>>>");
			Intent setup = new Intent(Intent.ACTION_VIEW);  
			// The context given to a receiver is not an Activity, so starting an activity from it
			// needs a new task.
			setup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			setup.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive");  
			context.startActivity(setup);  
		} catch (Exception e) {
			// Any failure, such as a missing filePath making new File throw, is only logged.
			Log.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}

}
