/*
 * Asks the server where to download a file for a given version code and returns its address, size
 * and MD5 as strings in a map. setVersionCode must be called before the task runs, or 0 is sent. A
 * non-200 status raises an exception carrying the code, and any failure is logged through Log and
 * MyLog before being rethrown, with the connection closed. onStateFinish runs the given Runnable
 * when it is non-null; onStateError does nothing.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;

import itl.framework.http.HttpManager;
import itl.framework.http.MsgResult;
import itl.framework.utils.MyLog;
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

public class GetFileUrlTask extends BaseTask {
	private final static String TAG = "GetFileUrlTask";
	
	private static String URL = Settings.HTTP_PREFIX + "getFileUrl.do";
	
	private int versionCode = 0;
	
	private HashMap<String, Object> map;
	
	public GetFileUrlTask(String preDialogMessage, Context _con){
		super(preDialogMessage, _con);
	}

	//设置请求参数
	public void setVersionCode(int value){
		this.versionCode = value;
	}
	
	//返回数据
	public HashMap<String, Object> getResult(){
		return this.map;
	}
	
	@Override
	public void getData() throws Exception {
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("mcId","ANDROID"));
		pair.add(new BasicNameValuePair("version","1.0.0"));
		pair.add(new BasicNameValuePair("versionCode", String.valueOf(this.versionCode)));
		
		UrlEncodedFormEntity uee = new UrlEncodedFormEntity(pair, "utf-8");
		httpPost.setEntity(uee);

		try {
			HttpResponse response = HttpManager.executePost(httpPost);
			//如果响应失败，就抛出异常
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception("The server response with error code: "+response.getStatusLine().getStatusCode());
			}
			String result = EntityUtils.toString(response.getEntity());
			Log.v(TAG, result);
			JSONObject jsonObject = new JSONObject(result);
			// The map is assigned before its keys are read, so if fileSize or md5 is missing, the
			// JSONException leaves a map holding only the entries read before it.
			map = new HashMap<String, Object>();
			map.put("fileUrl", jsonObject.getString("fileUrl"));
			map.put("fileSize", jsonObject.getString("fileSize"));
			map.put("md5", jsonObject.getString("md5"));
			
		} catch (Exception e) {
			// String.valueOf turns a null message into "null" for Log.e; MyLog receives the
			// message as it is.
			Log.e(TAG, String.valueOf(e.getMessage()));
			MyLog.e(TAG, e.getMessage());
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
		if(runable != null) runable.run();
	}

	@Override
	public void onStateError(MsgResult msgResult) {
		
	}


}
