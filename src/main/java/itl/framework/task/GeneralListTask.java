/*
 * Posts caller-supplied form parameters to a caller-supplied URL and leaves the raw pieces of the
 * JSON reply in public fields for the caller to read once the task completes. getData sends the
 * request through HttpManager, stores the status code in the shared static networkStatus, and
 * copies systemJonArray, methodCode and methodMessage when present. It does not judge methodCode
 * itself. Failures are logged, mostly announced with a short toast, and rethrown, and the
 * connection is closed in every case.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *通用的网络请求
 */
public class GeneralListTask extends UtilityTask {
	/**
	 * Only the three-argument constructor sets this; with the two-argument one it must be assigned
	 * before getData runs.
	 */
	public String URL;
	public int totalPage;
	public static final String TAG = "GeneralTask";
	public String methodCode = "";
	public String methodMessage = "";
	public JSONArray jsonArray = null;
	public List<NameValuePair> nameValuePairs = null;
	public boolean isTipErrorMeg = true;
	public static boolean isEntity = false;

	public GeneralListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GeneralListTask(String preDialogMessage, Context _con, String URL) {
		super(preDialogMessage, _con);
		this.URL = URL;
	}

	public List<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}
	
	/**
	 * Static, so it holds the last status seen by any instance, not just this one.
	 */
	public static int networkStatus = HttpURLConnection.HTTP_NOT_FOUND;

	@Override
	public void getData() throws Exception {
		HttpPost httpPost = new HttpPost(URL);

		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}

		// 将POST数据放入HTTP请求
		HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(httpentity);

		try {
			HttpResponse httpResponse = HttpManager.executePost(httpPost);

			// The status is stored but not checked, so a non-200 reply whose body is JSON is still
			// parsed.
			networkStatus = httpResponse.getStatusLine().getStatusCode();
			String resultString = EntityUtils.toString(httpResponse
					.getEntity());
			// 返回为空时不处理
			if (resultString == null || resultString.equals("")) {
				return;
			}
			Log.d(TAG, resultString);
			JSONObject jsonObject = new JSONObject(resultString);
			// Each field changes only when its key is present and non-null; otherwise it keeps its
			// value from construction or from an earlier run.
			if (!jsonObject.isNull("systemJonArray")) {
				jsonArray = jsonObject.getJSONArray("systemJonArray");
			}

			if (!jsonObject.isNull("methodCode")) {
				methodCode = jsonObject.getString("methodCode");
			}
			if (!jsonObject.isNull("methodMessage")) {
				methodMessage = jsonObject.getString("methodMessage");
			}

			Log.d(TAG, "methodCode==" + methodCode + "  methodMessage=="
					+ methodMessage + " methodMessage==" + methodMessage);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Log.d(TAG, "请求超时了");
			Toast.makeText(context, "网络繁忙。请稍后尝试", Toast.LENGTH_SHORT).show();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IO流异常");
			Toast.makeText(context, "网络繁忙。请稍后尝试", Toast.LENGTH_SHORT).show();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "json转换异常");
			Toast.makeText(context, "网络繁忙。请稍后尝试", Toast.LENGTH_SHORT).show();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "未知异常");
			Toast.makeText(context, "网络繁忙。请稍后尝试", Toast.LENGTH_SHORT).show();
			throw e;
		} finally {
			HttpManager.closeConnection();
		}

	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
