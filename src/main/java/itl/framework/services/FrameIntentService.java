/*
 * Handles each request on the IntentService worker thread: it downloads the file named by the
 * extras through UpdateService.download, checks the file's hash, and posts either a finished or a
 * failed notification. The notification id is the hash of the local path, so each target file has
 * its own notification and a retry for the same path replaces the earlier one.
 */
package itl.framework.services;

import android.app.IntentService;
import android.content.Intent;

import itl.framework.utils.ActivityUtils;

import java.io.File;

/**
 * 下载应用安装包并校验 MD5：校验不符时删除文件并通知下载失败
 */
public class FrameIntentService extends IntentService {

	public FrameIntentService() {
		super("FrameIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String downloadUrl = intent.getStringExtra("Dowanload");
		int fileSize = intent.getIntExtra("FileSize", 0);
		String localPath = intent.getStringExtra("localPacth");
		String md5 = intent.getStringExtra("MD5");
		String name = new File(localPath).getName();
		int noticeId = localPath.hashCode();
		// && stops at the first false, so the hash is computed only after a successful download;
		// if either step fails, the partly written file is deleted.
		if (UpdateService.download(this, downloadUrl, fileSize, localPath, noticeId, name)
				&& ActivityUtils.md5sum(localPath).toUpperCase().endsWith(md5)) {
			UpdateService.notifyFinished(this, noticeId, name, localPath);
		} else {
			new File(localPath).delete();
			UpdateService.notifyFailed(this, noticeId, name);
		}
	}
}
