/*
 * Posts a form to a caller-supplied URL and keeps the parsed JSON reply for the caller to inspect.
 * The caller sets any extra pairs and then runs the task; getData appends client id, app version
 * and a timestamp pair, and stores methodCode, methodMessage and the whole reply object. Success
 * here means only that a non-empty body parsed as JSON. The HTTP status and methodCode are not
 * checked, so callbacks must examine methodCode themselves.
 */
package itl.framework.task;

import android.content.Context;
import android.util.Log;

import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GlobalTask extends UtilityTask{
	public static final String TAG = "GlobalTask";
	
	/**
	 * Shared by all instances and overwritten by each request, but not used to decide success.
	 */
	public  static int networkStatus = HttpStatus.SC_NOT_FOUND ;

	public String URL;

	/** 作业状态编码*/
	public String methodCode = "";
	/** 执行的响应消息*/
	public String methodMessage = "";

	public JSONObject jsonObject = null;

	public List<NameValuePair> nameValuePairs = null;

	
	
	/**
	 * Leaves URL null; the three-argument constructor or a direct assignment must set it before
	 * the task runs.
	 */
	public GlobalTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GlobalTask(String preDialogMessage, Context context,String URL) {
		this(preDialogMessage, context);
		this.URL = URL;
	}
	

	public List<NameValuePair> getNameValuePairs() {
		return nameValuePairs;
	}

	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		this.nameValuePairs = nameValuePairs;
	}

	

	@Override
	public void getData() throws Exception {
		
		HttpPost httpPost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		if(nameValuePairs==null){
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		
		nameValuePairs.add(new BasicNameValuePair("mcId","ANDROID"));
		
		//客户端版本号
		String versionCode = ActivityUtils.getVersionCode(context);
		nameValuePairs.add(new BasicNameValuePair("version",versionCode));
		//当前毫秒数
		nameValuePairs.add(new BasicNameValuePair(String.valueOf(System.currentTimeMillis()),String.valueOf(System.currentTimeMillis())));
		UrlEncodedFormEntity strentity = new UrlEncodedFormEntity(
				nameValuePairs, "UTF-8");
		
		httpPost.setEntity(strentity);
		try {
			HttpResponse httpResponse = HttpManager.executePost(httpPost);
			networkStatus = httpResponse.getStatusLine().getStatusCode();
				String resultString = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, "resultString == " + resultString);
				// An empty or missing body throws, so the task fails; a body that is not JSON also
				// throws, from the JSONObject constructor.
				if (resultString != null && !resultString.equals("")) {
					JSONObject jso = new JSONObject(resultString);
								
					// Absent keys leave methodCode and methodMessage at their previous values,
					// which are empty strings on a new task.
					if(!jso.isNull("methodCode"))
					{
						methodCode = jso.getString("methodCode");
					}
					if(!jso.isNull("methodMessage"))
					{
						methodMessage = jso.getString("methodMessage");
					}
					jsonObject = jso;
				} else {
					
					throw new Exception("执行未能得到正常的结果");
				}			
		
		
		
		} catch (Exception e) {
			
			Log.d(TAG, "" + e.getMessage());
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
