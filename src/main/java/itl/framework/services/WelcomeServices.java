/*
 * Checks at startup whether a newer app version exists and reports results to the front screen
 * through a main-thread Handler. onStart calls getLastVersion, which runs GetLastVersionTask. If
 * the installed version code is lower, the callback posts PROMPT_UPDATE with the version details
 * in a Bundle; if the task fails, it posts NET_ERROR_MESSAGE. The handler acts only when
 * FrameActivity is the top activity of the front task, and re-posts the message every 200 ms until
 * it is. getFileUrl either installs a cached APK whose MD5 matches or starts UpdateService to
 * download one; for updates that are not forced, it then starts the data-loading service and stops
 * this service.
 */
package itl.framework.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import itl.framework.FrameActivity;
import itl.framework.NoNetworkActivity;
import itl.framework.R;
import itl.framework.database.DatabaseService;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AppModel;
import itl.framework.task.GetLastVersionTask;
import itl.framework.utils.ActivityUtils;
import itl.framework.utils.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 启动时使用的服务，主要用于检查软件版本的更新
 */
@SuppressLint("HandlerLeak")
public class WelcomeServices extends Service {
    public static final String TAG = "WelcomeServices";

    /**
     * REQUEST_SUCCESS, NET_ERROR_MESSAGE and PROMPT_UPDATE are the msg.what codes the handler
     * switches on. DOWN_APP_SUCCESS is sent as a broadcast extra value, and any other what value
     * falls into the default branch, which opens NoNetworkActivity.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int NET_ERROR_MESSAGE = -1;
    public static final int PROMPT_UPDATE = 1;
    public static final int DOWN_APP_SUCCESS = 2;
    public static final int DOWN_AD_SUCCESS = 3;

    private Toast toast;
    /**
     * Created in onCreate, before onStart can trigger any message, so the REQUEST_SUCCESS runnable
     * can use it.
     */
    private DatabaseService ds;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which for a Service
     * is the main thread, so handleMessage and its delayed runnables run there.
     */
    private Handler handler = new Handler() {
        // Kept as a field so the runnable posted 200 ms later still sees the list taken from
        // msg.obj.
        ArrayList<AppModel> apps = null;

        @Override
        public void handleMessage(Message msg) {
            ActivityManager am = (ActivityManager) WelcomeServices.this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for up to two recent tasks; element 0 is the front task, and its topActivity is
            // compared with FrameActivity in every case.
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(2);
            ActivityManager.RunningTaskInfo cerruntTask = rti.get(0);
            ComponentName cn = cerruntTask.topActivity;
            switch (msg.what) {
                case NET_ERROR_MESSAGE:
                    if (cn.getClassName().equals(FrameActivity.class.getName())) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("android.network.invalid");
                        intent2.putExtra("NET_STATE_MSG", -1);
                        // The broadcast is posted 200 ms later on this same handler, not sent
                        // inline.
                        postDelayed(new Runnable() {
                            public void run() {
                                sendBroadcast(intent2);
                            }
                        }, 200);
                    } else {
                        // FrameActivity 不在前台时稍后重试
                        Message message = handler.obtainMessage(NET_ERROR_MESSAGE);
                        // A new Message is obtained because msg is recycled once handleMessage
                        // returns, so the Bundle is copied across to survive the retry.
                        message.setData(msg.getData());
                        handler.sendMessageDelayed(message, 200);
                    }
                    break;
                case PROMPT_UPDATE:
                    if (cn.getClassName().equals(FrameActivity.class.getName())) {
                        System.out.println("开始发送广播");
                        final Intent intent1 = new Intent();
                        intent1.setAction("android.elcome.service.end");
                        intent1.putExtra("UPDATE_STATE_MSG", 1);
                        // Copies every Bundle field (versionCode, versionName, versionType, url,
                        // fileSize, md5, introduce) into the broadcast so the receiver gets the
                        // whole update description.
                        intent1.putExtras(msg.getData());
                        postDelayed(new Runnable() {
                            public void run() {
                                sendBroadcast(intent1);
                            }
                        }, 200);
                    } else {
                        Message message = handler.obtainMessage(PROMPT_UPDATE);
                        message.setData(msg.getData());
                        handler.sendMessageDelayed(message, 200);
                    }
                    break;
                case REQUEST_SUCCESS:
                    if (cn.getClassName().equals(FrameActivity.class.getName())) {
                        apps = (ArrayList<AppModel>) msg.obj;
                        final Intent intent1 = new Intent();
                        intent1.setAction("android.data.state");
                        intent1.putExtra("DATA_STATE_MSG", DOWN_APP_SUCCESS);
                        postDelayed(new Runnable() {
                            public void run() {
                                // The stored apps are replaced only when the delete reports a
                                // non-zero count, and the broadcast goes out only if the batch
                                // insert succeeds; if zero rows were deleted, nothing is inserted
                                // or broadcast.
                                int result = ds.deleteAllApps();
                                Log.i(TAG, "result==" + result);
                                if (result != 0) {
                                    boolean sussessful = ds.addAppBatch(apps);
                                    if (sussessful) {
                                        sendBroadcast(intent1);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        // Re-posts the code after 200 ms until FrameActivity is on top.
                        Message message = handler.obtainMessage(REQUEST_SUCCESS);
                        handler.sendMessageDelayed(message, 200);
                    }
                    break;
                default:
                    Intent intent = new Intent(getApplicationContext(), NoNetworkActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Service context rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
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
        // onStart runs on every startService call, so each start runs a new version check.
        getLastVersion();
    }

    private void getLastVersion() {
        GetLastVersionTask getLastVersionTask = new GetLastVersionTask(null, getApplicationContext());
        getLastVersionTask.execute(new TaskCallback() {
            public void onSucceed() {
                // Each value is read through toString and, where numeric, parsed; a missing key
                // throws NullPointerException, and a non-numeric versionCode or fileSize throws
                // NumberFormatException out of onSucceed.
                HashMap<String, Object> map = getLastVersionTask.getResult();

                int lastVersionCode = Integer.valueOf(map.get("versionCode").toString());
                String lastVersionName = map.get("versionName").toString();
                String versionType = map.get("versionType").toString();
                String url = map.get("url").toString();
                int fileSize = Integer.valueOf(map.get("fileSize").toString());
                String md5 = map.get("md5").toString();
                String introduce = map.get("introduce").toString();

                PackageManager pmPackageManager = getApplicationContext().getPackageManager();
                PackageInfo pack;
                try {
                    // Reads this app's own package info (flags 0) to get the installed
                    // versionCode.
                    pack = pmPackageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);

                    int versionCode = pack.versionCode;
                    Log.i(TAG, "versionCode==" + versionCode + ";lastVersionCode==" + lastVersionCode);
                    // 判断需不需要更新
                    if (versionCode < lastVersionCode) {
                        // Reached only when the installed code is lower: installed 5 against
                        // server 7 posts PROMPT_UPDATE, while installed 7 or 8 posts nothing, so
                        // the handler is not told.
                        String name = "";
                        // versionType "0" picks the forced-update text and "1" the optional text;
                        // any other value leaves name empty.
                        if (versionType.equals("0")) {// 强制更新
                            name = getResources().getString(R.string.version_enforce_update_tip_content);
                            String.format(name, lastVersionName);
                        } else if (versionType.equals("1")) {// 非强制更新
                            name = getResources().getString(R.string.version_nonenforce_update_tip_content);
                            String.format(name, lastVersionName);
                        }

                        // The Bundle carries the fields that the PROMPT_UPDATE branch forwards
                        // unchanged into its broadcast.
                        Message message = handler.obtainMessage(PROMPT_UPDATE);
                        Bundle bundle = new Bundle();
                        bundle.putInt("versionCode", lastVersionCode);
                        bundle.putString("versionName", lastVersionName);
                        bundle.putString("versionType", versionType);
                        bundle.putString("url", url);
                        bundle.putInt("fileSize", fileSize);
                        bundle.putString("md5", md5);
                        bundle.putString("introduce", introduce);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // Any task failure becomes NET_ERROR_MESSAGE, which waits for FrameActivity before
                // broadcasting.
                Message message = handler.obtainMessage(NET_ERROR_MESSAGE);
                handler.sendMessage(message);
            }
        });
    }

    /*
     * 判断本地是否有存在, 如果有并且MD5相等则直接安装 如果不存在过在则启动服务下载更新
     */
    public void getFileUrl(String url, int fileSize, String md5, String versionType) {
        // Update directory under the app storage path and the image cache directory.
        String path = ActivityUtils.getStoragePath(getApplicationContext()) + "/" + Settings.IMAGE_CACHE_DIRECTORY + "/update";
        File file = new File(path);

        // The file name is everything after the last '=', so ".../get?file=app.apk" gives
        // "app.apk"; with no '=', n is -1 and the whole url is used.
        int n = url.lastIndexOf('=');
        String fileName = url.substring(n + 1, url.length());
        // No separator is inserted, so path ".../update" plus "app.apk" gives ".../updateapp.apk",
        // a file beside the update directory.
        String saveFileName = path + fileName;
        // The containment check uses the update directory's parent, where saveFileName actually
        // lands; names whose canonical path leaves it are logged and ignored.
        File baseDir = file.getParentFile() != null ? file.getParentFile() : file;
        if (!isInsideDirectory(baseDir, new File(saveFileName))) {
            Log.w(TAG, "invalid update file name: " + fileName);
            return;
        }
        // Three outcomes: a cached file with a matching digest is installed; a cached file that
        // does not match, or no file, means a download; a missing directory is created first and
        // then downloaded into.
        if (file.exists()) {
            File saveFile = new File(saveFileName);
            if (saveFile.exists()) {
                // 计算MD5检查文件的正确性
                String saveFileMD5 = ActivityUtils.md5sum(saveFileName);
                // The local digest is upper-cased and matched with endsWith, so the server md5
                // must be upper-case hex that forms a suffix of it.
                if (saveFileMD5.toUpperCase().endsWith(md5)) {
                    updateApk(saveFileName);
                } else {
                    // 文件完整性有问题，重新下载
                    startUpdateService(url, fileSize, fileName, saveFileName, versionType);
                    // For a forced update ("0") the service neither starts data loading nor stops
                    // itself here.
                    if (!versionType.equals("0")) {
                        // 不是强制更新，继续启动数据加载服务
                        serverChange();
                    }
                }
            } else {
                startUpdateService(url, fileSize, fileName, saveFileName, versionType);
                if (!versionType.equals("0")) {
                    // 不是强制更新，继续启动数据加载服务
                    serverChange();
                }
            }
        } else {
            // 文件夹不存在，明显没有，创建文件夹
            file.mkdirs();
            // The new directory is always empty, so a download is started without checking for a
            // file.
            startUpdateService(url, fileSize, fileName, saveFileName, versionType);
            if (!versionType.equals("0")) {
                // 不是强制更新，继续启动数据加载服务
                serverChange();
            }
        }
    }

    /**
     * Both paths are made canonical, resolving "..", ".", and symlinks. The trailing separator
     * stops a sibling from matching: base "/a/b" without it would accept "/a/bc/x". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void serverChange() {
        // Hands off to the data-loading service by its action string, then stops this service.
        Intent loginIntent = new Intent("com.xrl.creditcard.loadData");
        startService(loginIntent);
        this.stopSelf();
    }

    /** 安装apk */
    private void updateApk(String saveFileName) {
        Intent intentApk = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type opens the system installer; the service
        // stops right after launching it.
        intentApk.setDataAndType(Uri.fromFile(new File(saveFileName)), "application/vnd.android.package-archive");
        startActivity(intentApk);
        this.stopSelf();
    }

    /**
     * 启动UpdateService下载更新
     */
    private void startUpdateService(String url, int fileSize, String fileName, String saveFileName, String versionType) {
        // Passes the download description to UpdateService as extras, including localPath, which
        // is the target file computed in getFileUrl.
        Intent updateIntent = new Intent(getApplicationContext(), UpdateService.class);
        updateIntent.putExtra("fileUrl", url);
        updateIntent.putExtra("fileSize", fileSize);
        updateIntent.putExtra("fileName", fileName);
        updateIntent.putExtra("localPath", saveFileName);
        updateIntent.putExtra("versionType", versionType);
        getApplicationContext().startService(updateIntent);
    }
}
