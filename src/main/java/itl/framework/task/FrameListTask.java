/*
 * Requests the server's list of systems with a form POST and turns a successful reply into
 * AppModel objects held by GlobalApplication. getData picks an icon size from the screen height,
 * appends fixed parameters plus the caller's last update time, sends the request with its own
 * DefaultHttpClient, and parses the JSON reply. A methodCode of "0" records the reply's updateTime
 * for getUpdateTime and replaces the global app list. An empty reply, a missing or empty code, "1"
 * or "3" ends in an exception. The task's error and finish states forward to the TaskCallback's
 * onFailed and onSucceed.
 */
package itl.framework.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import itl.framework.GlobalApplication;
import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.AppModel;
import itl.framework.utils.Settings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FrameListTask extends UtilityTask {

	public String URL = Settings.HTTP_PREFIX + "getAllSystem.do";

	private String updateTime;

	public static final String TAG = "FrameListTask";

	public static final String RESULT_SUCCESS = "0";

	public static final String RESULT_FAIL = "1";

	public static final String RESULT_EXCEPTION = "3";

	public static final String RESULT_NOT_UPDATE = "4";

	private String lastUpdateTime;

	public FrameListTask(String preDialogMessage, Context _con,
			String lastUpdateTime) {
		super(preDialogMessage, _con);
		context = _con;
		this.lastUpdateTime = lastUpdateTime;

	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * methodCode is only overwritten when the reply carries one, so a reused task keeps its
	 * previous value if a later reply omits it.
	 */
	public String methodCode = "";
	public String methodMessage = "";
	public JSONObject jsonObject = null;
	public JSONArray jsonArray = null;
	public List<NameValuePair> nameValuePairs = null;
	public static int networkStatus = HttpURLConnection.HTTP_NOT_FOUND;

	public List<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	public Context context;

	public String icon = null;

	@Override
	public void getData() throws Exception {

		Log.d("URL", URL);
		HttpPost httpPost = new HttpPost(URL);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		// The branches cover every height, so icon is always set; for example 320 px gives "32",
		// 480 gives "48" and 1280 gives "64".
		if (height < 480) {
			icon = "32";
		} else if (height >= 480 && height < 800) {
			icon = "48";
		} else if (height >= 800) {
			icon = "64";
		}

		// A list passed in through setNameValuePairs is appended to rather than replaced, and each
		// getData call on the same instance adds the five parameters again.
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		// 将这些信息封装进NameValuePair集合中
		BasicNameValuePair bnvp = new BasicNameValuePair("mcId", "ANDROID");
		nameValuePairs.add(bnvp);
		// 版本号
		BasicNameValuePair bnvpVer = new BasicNameValuePair("version", "1");
		nameValuePairs.add(bnvpVer);

		// 框架图标的尺寸(32/48/64)
		BasicNameValuePair iconTypeBnvp = new BasicNameValuePair("iconType", icon);
		nameValuePairs.add(iconTypeBnvp);

		// 获取数组规则
		BasicNameValuePair parentTypeBnvp = new BasicNameValuePair("parentType",
				"0");
		nameValuePairs.add(parentTypeBnvp);

		// 获取数据的最后更新时间值
		BasicNameValuePair lastUpdateTimeBnvp = new BasicNameValuePair(
				"lastUpdateTime",lastUpdateTime);
		nameValuePairs.add(lastUpdateTimeBnvp);

		// 将POST数据放入HTTP请求
		HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(httpentity);
		String resultString = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			// Only the socket read timeout is set here, at 10000 ms; no connect timeout is given.
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpClient.setParams(httpParams);
			// 请求HTTP
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();

			if (status == HttpURLConnection.HTTP_OK) {
				resultString = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// For a non-200 status the status line text, such as "HTTP/1.1 500 Internal Server
				// Error", stands in for the body, fails JSON parsing below and surfaces as a
				// JSONException.
				resultString = httpResponse.getStatusLine().toString();
			}

			Log.i(TAG, "resultString====" + resultString);

			// 返回为空的异常处理
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}

			JSONObject jsonResponse = new JSONObject(resultString);
			if (!jsonResponse.isNull("methodCode")) {
				methodCode = jsonResponse.getString("methodCode");
			}

			// Any other code, including RESULT_NOT_UPDATE "4", passes this check but skips the
			// block below, so the method returns without touching updateTime or the app list.
			if (TextUtils.isEmpty(methodCode) || RESULT_FAIL.equals(methodCode)
					|| RESULT_EXCEPTION.equals(methodCode)) {
				throw new RuntimeException("获得指令不成功！methodCode!=0");
			}

			if (RESULT_SUCCESS.equals(methodCode)) {
				// getString throws when updateTime is absent, so a success reply must include it;
				// it is stored before the array check, so a reply without systemJonArray still
				// updates it.
				updateTime = jsonResponse.getString("updateTime");
				if (!jsonResponse.isNull("systemJonArray")) {
					jsonArray = jsonResponse.getJSONArray("systemJonArray");
				} else {
					return;

				}
				ArrayList<AppModel> listarray = new ArrayList<AppModel>();
				// Every key is required, so one element that lacks a field or holds a non-numeric
				// order, type or fileSize throws out of the whole loop; setAppList is then never
				// reached and the previous global list remains.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						AppModel entity = new AppModel();
						entity.setSysmId(jsonObject.getString("sysmId"));
						entity.setCls(jsonObject.getString("cls"));
						entity.setIcon(jsonObject.getString("icon"));
						entity.setName(jsonObject.getString("name"));
						entity.setOrder(jsonObject.getInt("order"));
						entity.setPkg(jsonObject.getString("pkg"));
						entity.setType(jsonObject.getInt("type"));
						entity.setUrl(jsonObject.getString("url"));
						entity.setDownloadUrl(jsonObject
								.getString("downloadUrl"));
						entity.setFileSize(jsonObject.getInt("fileSize"));
						entity.setVersionCode(jsonObject
								.getString("versionCode"));
						entity.setMd5(jsonObject.getString("md5"));
						listarray.add(entity);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "e==" + e);
						throw e;
					}

				}
				GlobalApplication.getInstance().setAppList(listarray);
			}

			return;

		} catch (Exception e) {
			if (e == null) {
				Log.i(TAG, "null==e");
			}

			throw e;

		} finally {
			// Runs after the normal return, the early return and the rethrow alike.
			HttpManager.closeConnection();
		}

	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

}
