/*
 * Posts fixed client parameters plus a MAC value as a UTF-8 form to systemStart.do. The call
 * counts as successful only when the HTTP status is 200 and the JSON reply has methodCode "0";
 * getData throws for every other outcome and always closes the HttpManager connection afterwards.
 * onStateFinish and onStateError just forward to the callback's onSucceed or onFailed.
 */
package itl.framework.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CommitMacTask extends UtilityTask {
	// 日志标记
	public static final String TAG = "CommitMacTask";
	// 最近一次请求的HTTP状态码
	public static int networkStatus = HttpStatus.SC_NOT_FOUND;
	public static boolean isEntity = false;

	public int totalPage;
	public String URL = Settings.HTTP_PREFIX + "systemStart.do";
	public String methodCode = "";
	public String methodMessage = "";
	public JSONObject jsonObject = null;
	/**
	 * Caller-supplied list is reused as is: each getData call appends the fixed fields and mac to
	 * it, so running twice on the same list sends them twice.
	 */
	public List<NameValuePair> nameValuePairs = null;
	public boolean isTipErrorMeg = true;
	/**
	 * Stays null unless the three-argument constructor or setMac sets it.
	 */
	private String mac;

	public CommitMacTask(String preDialogMessage,
			Context context) {
		super(preDialogMessage, context);
	}
	
	public CommitMacTask(String preDialogMessage,
			Context context, String mac) {
		super(preDialogMessage, context);
		this.mac = mac;
	}

	/**
	 * 设置mac号
	 * @param mac
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public List<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	@Override
	public void getData() throws Exception {

		HttpPost request = new HttpPost(URL);

		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		/** 固定参数 */
		nameValuePairs.add(new BasicNameValuePair("mcId", "ANDROID"));
		nameValuePairs.add(new BasicNameValuePair("version", "1.0.0"));
		nameValuePairs.add(new BasicNameValuePair("ownerSystem", "0"));

		nameValuePairs.add(new BasicNameValuePair("mac", mac));

		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

		try {
			// 执行请求
			HttpResponse response = HttpManager.executePost(request);
			// Static, so every instance overwrites the same status, and the last request wins.
			networkStatus = response.getStatusLine().getStatusCode();

			if (networkStatus == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(response
						.getEntity());
				Log.i(TAG, "resultString==" + resultString);

				// 请求返回错误代码
				JSONObject jsonObject = new JSONObject(resultString);
				// These locals shadow the fields, so the public jsonObject and methodCode fields
				// stay null and "" after a request.
				String methodCode = "";
				if (!jsonObject.isNull("methodCode"))
					methodCode = jsonObject.getString("methodCode");
				// A missing, null or empty methodCode counts as failure just like any value other
				// than "0"; the success branch does nothing more.
				if (!TextUtils.isEmpty(methodCode)
						&& "0".equals(methodCode)) {

				} else {
					throw new RuntimeException("提交不成功！methodCode!=0");
				}
			} else {
				throw new RuntimeException("访问后台有问题！！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "未知异常");
			// Logged, then rethrown so the task's error path runs; finally still closes the
			// connection.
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
