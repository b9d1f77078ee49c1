/*
 * Fetches two numeric settings, activate_effective_time and activate_effective_count, from the
 * server and exposes them through getters. The property names go both in the URL query string and
 * in a form field, and any non-200 status raises a RuntimeException. Only a methodCode of "0" with
 * a jsonArray present updates the values. Any other reply returns quietly and leaves them at their
 * earlier values, which are 0 for a new task. Callback states forward to onSucceed and onFailed.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;

import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetActiveTimeAndClickNumTask extends UtilityTask {
	private static final String TAG = "GetActiveTimeAndClickNumTask";

	private final static String PRONAMES_VALUE = "activate_effective_time,activate_effective_count";

	/**
	 * 接口地址
	 */
	 public static String URL = Settings.HTTP_PREFIX +"getInterByProNames.do" + "?proNames="+PRONAMES_VALUE;

	private JSONArray jsonArray;
	private static final String PRONAMES = "proNames";
 
 
	private String methodCode;

	private HashMap<String, Object> map;
	
	private int activate_effective_time;
	private int activate_effective_count;

	private boolean isRunnable = false;
	
	public GetActiveTimeAndClickNumTask(String preDialogMessage, Context _con){
		super(preDialogMessage, _con);
	}
	
	
	public int getActivate_effective_count() {
		return activate_effective_count;
	}
	
	
	public int getActivate_effective_time() {
		return activate_effective_time;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public String getMethodCode() {
		return methodCode;
	}

	public HashMap<String, Object> getResult() {
		return map;
	}

	@Override
	public void getData() throws Exception {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("mcId","ANDROID"));
		pair.add(new BasicNameValuePair("version","1.0.0"));
		pair.add(new BasicNameValuePair(PRONAMES, PRONAMES_VALUE));
		UrlEncodedFormEntity uee = new UrlEncodedFormEntity(pair, "utf-8");
		httpPost.setEntity(uee);
		try {
			HttpResponse response = HttpManager.executePost(httpPost);
			Log.d(TAG, "status==" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RuntimeException("服务后台访问有问题");
			}

			isRunnable = true;

			String result = EntityUtils.toString(response.getEntity());
			Log.d(TAG, result);
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("methodCode")) {
				methodCode = jsonObject.getString("methodCode");

				if ("0".equals(methodCode)) {
					if (!jsonObject.isNull("jsonArray")) {
						jsonArray = jsonObject.getJSONArray("jsonArray");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Reset for each element; when proValue is absent or null it stays
							// empty, and Integer.valueOf("") then throws NumberFormatException for
							// the two known names, failing the task.
							String proValue = "";
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							if (!jsonObject1.isNull("proName")) {
								String proName = jsonObject1.getString("proName");
								if(!jsonObject1.isNull("proValue")){
									proValue = jsonObject1.getString("proValue");
								}
								
								// For {"proName":"activate_effective_count","proValue":"5"} the
								// count becomes 5. Unknown names are ignored, and if a name
								// repeats, the last entry wins.
								if("activate_effective_count".equals(proName)){//点击次数
									activate_effective_count = Integer.valueOf(proValue);
								}else if("activate_effective_time".equals(proName)){//时间
									activate_effective_time = Integer.valueOf(proValue);
								}
							}
						}
						return;
					}
				}

			}

		}
		catch (Exception e) {
			throw e;
		}
		finally {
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
