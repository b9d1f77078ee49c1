/*
 * Posts form parameters to a caller-supplied URL and keeps the whole parsed JSON reply in
 * jsonObject, with methodCode and methodMessage copied out when present. Before sending, getData
 * appends a client id, the app's version from ActivityUtils and a timestamp pair to the caller's
 * list. The status code goes to the static networkStatus without being checked. Every failure is
 * logged and rethrown, with the connection closed in finally. onStateFinish runs the given
 * Runnable when it is non-null, and onStateError shows a fixed toast whatever msgResult holds.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import itl.framework.http.HttpManager;
import itl.framework.http.MsgResult;
import itl.framework.utils.ActivityUtils;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *通用的网络请求
 */
public class GeneralTask extends BaseTask {
	public String URL;
	public int totalPage;
	public static final String TAG = "GeneralTask";
	public String methodCode = "";
	public String methodMessage = "";
	public JSONObject jsonObject = null;
	public List<NameValuePair> nameValuePairs = null;
	public boolean isTipErrorMeg = true;
	public static boolean isEntity = false;

	public GeneralTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GeneralTask(String preDialogMessage, Context _con, String URL) {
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
	 * Shared by all GeneralTask instances; it reflects whichever request finished last.
	 */
	public static int networkStatus = HttpURLConnection.HTTP_NOT_FOUND;

	@Override
	public void getData() throws Exception {
		HttpPost httpPost = new HttpPost(URL);

		// The caller's list itself receives the three extra pairs, so running the task twice with
		// one list sends each of them twice.
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}

		// 将这些信息封装进NameValuePair集合中
		BasicNameValuePair bnvp = new BasicNameValuePair("mcId", "ANDROID");
		nameValuePairs.add(bnvp);
		// 版本号
		String version = ActivityUtils.getVersionCode(context);
		BasicNameValuePair bnvpVer = new BasicNameValuePair("version", version);
		nameValuePairs.add(bnvpVer);
		// 时间戳参数，键和值都是当前时间
		nameValuePairs.add(new BasicNameValuePair(String.valueOf(System.currentTimeMillis()),
				String.valueOf(System.currentTimeMillis())));

		// 将POST数据放入HTTP请求
		HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(httpentity);

		try {
			HttpResponse httpResponse = HttpManager.executePost(httpPost);
			networkStatus = httpResponse.getStatusLine().getStatusCode();
			String resultString = EntityUtils.toString(httpResponse
					.getEntity());
			// 返回为空时不处理
			if (resultString == null || resultString.equals("")) {
				// An empty body returns normally, leaving jsonObject, methodCode and methodMessage
				// as they were before the call.
				return;
			}
			Log.d(TAG, resultString);
			jsonObject = new JSONObject(resultString);

			if (!jsonObject.isNull("methodCode")) {
				methodCode = jsonObject.getString("methodCode");
			}
			if (!jsonObject.isNull("methodMessage")) {
				methodMessage = jsonObject.getString("methodMessage");
			}

			Log.d(TAG, "methodCode==" + methodCode + "  methodMessage=="
					+ methodMessage);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Log.d(TAG, "请求超时了");
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IO流异常");
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "json转换异常");
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "未知异常");
			throw e;
		} finally {
			HttpManager.closeConnection();
		}

	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(Runnable runable) {
		if (runable != null) {
			runable.run();
		}
	}

	@Override
	public void onStateError(MsgResult msgResult) {
		Toast.makeText(context, "未知异常。请稍后尝试",
				Toast.LENGTH_SHORT).show();
	}

}
