/*
 * Fetches the operation instruction list from the server in the background and exposes it through
 * getters once the task succeeds. getData posts a form made of the caller's extra pairs plus
 * client id, version and the last update time, then reads methodCode from the JSON reply. On "0"
 * it stores updateTime and parses jsonArray into Instruct objects with Gson. Every failure is
 * thrown, so UtilityTask records it and routes to onStateError, which calls onFailed; otherwise
 * onStateFinish calls onSucceed, and the callback should read the getters only after that.
 */
package itl.framework.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import itl.framework.http.HttpManager;
import itl.framework.interfaces.TaskCallback;
import itl.framework.models.Instruct;
import itl.framework.utils.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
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

/**
 * 获取操作指令
 */
public class GetIntructsTask extends UtilityTask{
	public static final String TAG = "GetIntructsTask";
	
	public static final String RESULT_SUCCESS = "0";    //作业成功状态编码  
	public static final String RESULT_FAIL = "1";//执行失败状态编码

	public static final String RESULT_EXCEPTION = "3";//执行异常编码   
	public static final String RESULT_NOT_UPDATE="4"; //不需要更新
	
	/**
	 * Shared by all instances and overwritten by each request; it holds 404 until a response
	 * arrives.
	 */
	public  static int networkStatus = HttpStatus.SC_NOT_FOUND ;

	public static boolean isEntity=false;

	/** 请求URL*/
	public  String URL =Settings.HTTP_PREFIX + "getInstructs.do";  //获取指令
	
	/**
	 * Starts empty and is replaced only when methodCode is "0", so for any other accepted code
	 * getInstructs returns whatever list was held before.
	 */
	private ArrayList<Instruct> instructs = new ArrayList<Instruct>();
    
	private String  methodCode = "";

	public JSONObject jsonObject = null;

	public List<NameValuePair> nameValuePairs = null;
	
	public boolean isTipErrorMeg = true;
	//最后一次更新时间
	private String lastUpdateTime;
	//更新时间
	private String updateTime;
	
	public GetIntructsTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetIntructsTask(String preDialogMessage,Context context,String lastUpdateTime) {
		super(preDialogMessage, context);
		this.lastUpdateTime=lastUpdateTime;
	}
	
	public ArrayList<Instruct> getInstructs(){
		return this.instructs;
	}
	
	public String getMethodCode() {
		return methodCode;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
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
		// Pairs set by the caller are kept, and the fixed fields are appended after them.
		if(nameValuePairs==null){
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		
		nameValuePairs.add(new BasicNameValuePair("mcId","ANDROID"));
		nameValuePairs.add(new BasicNameValuePair("version","1"));
		nameValuePairs.add(new BasicNameValuePair("lastUpdateTime",lastUpdateTime));
		
		UrlEncodedFormEntity strentity = new UrlEncodedFormEntity(
				nameValuePairs, "UTF-8");
		
		httpPost.setEntity(strentity);
		try {
			HttpResponse httpResponse = HttpManager.executePost(httpPost);
			networkStatus = httpResponse.getStatusLine().getStatusCode();
			Log.i(TAG, "networkStatus====" + networkStatus);

			if (networkStatus == HttpStatus.SC_OK) {
				
				String resultString = EntityUtils.toString(httpResponse.getEntity());
				
				Log.i(TAG, "resultString==" +resultString);
				
				JSONObject jso = new JSONObject(resultString);
								
				// If the reply lacks methodCode, the field keeps its earlier value; on a fresh
				// task that is the empty string, which the next check rejects.
				if(!jso.isNull("methodCode"))
				{
					methodCode = jso.getString("methodCode");
				}
				// An empty code, "1" or "3" throws; any other code is accepted. For example "4"
				// passes this test but not the next one, so the task succeeds with instructs and
				// updateTime unchanged.
				if(!TextUtils.isEmpty(methodCode)&&!RESULT_FAIL.equals(methodCode)&&!RESULT_EXCEPTION.equals(methodCode)){  ///不等于空并且不异常,不失败
					if(RESULT_SUCCESS.equals(methodCode)){
						// A missing updateTime or jsonArray key makes getString or getJSONArray
						// throw, which fails the whole task.
						updateTime = jso.getString("updateTime");
						Type listType = new TypeToken<ArrayList<Instruct>>(){}.getType();
						JSONArray jsonArray = jso.getJSONArray("jsonArray");
						instructs = new Gson().fromJson(jsonArray.toString(), listType);
					}
				}
				else{
					throw new RuntimeException("获得指令不成功！methodCode!=0");
				}
			} else {
				throw new RuntimeException("访问后台有问题！！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "未知异常");
			throw e;
		} finally {
			// Runs after success and after every thrown exception alike.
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
