/*
 * Fetches ads for area "0" from advertisingByArea.do, using a form POST over a new
 * DefaultHttpClient with a 10-second read timeout. On HTTP 200 it parses adJsonArray into
 * AdvertisingModel objects with Gson, keeps at most the first five, and stores them on
 * GlobalApplication. Non-200 replies and any parsing error are rethrown after logging, and
 * HttpManager's connection is closed in every case. The state callbacks forward to the
 * TaskCallback's onSucceed or onFailed.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import itl.framework.GlobalApplication;
import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AdvertisingModel;
import itl.framework.utils.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告获取
 *
 */
public class FrameAdsTask extends UtilityTask {
    // 日志标记
    public static final String TAG = "FrameAdsTask";

    public static int networkStatus = HttpStatus.SC_NOT_FOUND;
    public String URL = Settings.HTTP_PREFIX + "advertisingByArea.do";
    public String methodCode = "";
    public String methodMessage = "";
    public JSONObject jsonObject = null;
    public JSONArray jsonArray = null;
    /**
     * Reused if set by the caller; getData appends the fixed fields to it each call, so repeated
     * runs duplicate them.
     */
    public List<NameValuePair> nameValuePairs = null;
    public String icon = null;
    public Context context;

    public FrameAdsTask(String predialogmessage, Context context) {
        super(predialogmessage, context);
        this.context = context;
    }


    public List<NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    @Override
    public void getData() throws Exception {
        Log.d("URL", URL);
        HttpPost request = new HttpPost(URL);

        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<NameValuePair>();
        }
        /** 固定参数 */
        nameValuePairs.add(new BasicNameValuePair("mcId", "ANDROID"));
        // Fixed fields identify the client and ask for area "0".
        nameValuePairs.add(new BasicNameValuePair("version", "1"));
        nameValuePairs.add(new BasicNameValuePair("advertisingArea", "0"));

        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

        try {
            // 执行请求
            DefaultHttpClient mCloudHttpClient = new DefaultHttpClient();
            // Only the socket read timeout is set, to 10000 ms; setParams replaces the client's
            // params with this object.
            HttpParams params = new BasicHttpParams();
            // 设置读取超时10000毫秒
            HttpConnectionParams.setSoTimeout(params, 10000);
            mCloudHttpClient.setParams(params);
            // 创建httpResponse,用于获取返回的数据
            HttpResponse response = mCloudHttpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "response.getStatusLine().getStatusCode()===" + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response
                        .getEntity());
                Log.v(TAG, "resultString===" + resultString);

                // 请求返回错误代码
                JSONObject jsonObject = new JSONObject(resultString);
                // getJSONArray throws if adJsonArray is missing or not an array, so the request
                // fails before methodCode is read.
                JSONArray mAds = jsonObject.getJSONArray("adJsonArray");

                // Unlike CommitMacTask, these assign the public fields, so callers can read
                // methodCode and methodMessage afterwards.
                if (!jsonObject.isNull("methodCode"))
                    methodCode = jsonObject.getString("methodCode");
                if (!jsonObject.isNull("methodMessage"))
                    methodMessage = jsonObject.getString("methodMessage");

                // The anonymous TypeToken subclass keeps the generic element type so Gson builds
                // AdvertisingModel objects, not maps.
                Type type = new TypeToken<List<AdvertisingModel>>() {
                }.getType();

                List<AdvertisingModel> list = new Gson().fromJson(mAds.toString(), type);
                // 设置最多只显示5个广告
                if (list != null && list.size() >= 5) {
                    list = list.subList(0, 5);
                }
                GlobalApplication.getInstance().setAds(list);
            } else {
                throw new RuntimeException("服务后台访问有问题");
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            // e.getMessage() can be null, hence String.valueOf before logging; the exception is
            // rethrown so onStateError can report it.
            throw e;
        } finally {
            HttpManager.closeConnection();
        }
    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

    @Override
    public void onPreStart() {

    }
}
