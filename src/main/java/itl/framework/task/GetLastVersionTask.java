/*
 * Asks the server for the latest published client version and stores the reply as a key-value map.
 * getData posts a fixed client id, version and owner system; on HTTP 200 it copies seven fields
 * from the JSON reply. Any other status, I/O error or parse error is rethrown, so UtilityTask
 * reports failure through onStateError and onFailed.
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
import org.json.JSONObject;

public class GetLastVersionTask extends UtilityTask {
	private static final String TAG = "GetLastVersionTask";
	


	public static String URL = Settings.HTTP_PREFIX + "getVersonByOwnerSystem.do";
	
	private HashMap<String, Object> map;
			
	private boolean isRunnable = false;
	
	public GetLastVersionTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
    /**
     * Returns null until a request has succeeded, so read it only from the onSucceed callback.
     */
    public HashMap<String, Object> getResult(){
    	return map;
    }
    
    @Override
	public void getData() throws Exception {
    	HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("mcId","ANDROID"));
		pair.add(new BasicNameValuePair("version","1.0.0"));
		pair.add(new BasicNameValuePair("ownerSystem","0"));
		
		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pair, "utf-8");
		httpPost.setEntity(ue);
		
		try {
			HttpResponse execute = HttpManager.executePost(httpPost);
			int statusCode = execute.getStatusLine().getStatusCode();
			
			Log.d(TAG, "status==" + statusCode);
			
			if (statusCode == HttpStatus.SC_OK) {
				isRunnable = true;
				String result = EntityUtils.toString(execute.getEntity());
				Log.d(TAG, result);
				JSONObject json = new JSONObject(result);
				// The map is assigned before the seven lookups, so a missing key throws a
				// JSONException partway and leaves a partly filled map behind a failed task.
				// fileSize is stored as an Integer and the rest as Strings.
				map = new HashMap<String, Object>();
				map.put("versionCode", json.getString("versionCode"));
				map.put("versionName", json.getString("versionName"));
				map.put("versionType", json.getString("versionType"));
				map.put("introduce", json.getString("introduce"));
				map.put("url", json.getString("url"));
				map.put("fileSize", json.getInt("fileSize"));
				map.put("md5", json.getString("md5"));
			}else{
				throw new RuntimeException("服务后台访问有问题");
			}
		}catch(Exception e){
			throw e;
		}
		finally {
			// Closes the connection through HttpManager whether the request succeeded or threw.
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
