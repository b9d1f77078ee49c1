/*
 * Base for background HTTP tasks: subclasses supply getData and the finish and error hooks, and
 * this class runs them through the AsyncTask lifecycle. On the UI thread it may show a progress
 * dialog and then calls onPreStart. getData runs off the UI thread, and any exception it throws is
 * captured in a MsgResult. Back on the UI thread the dialog is dismissed, and either onStateFinish
 * or onStateError receives the callback.
 */
package itl.framework.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import itl.framework.http.MsgResult;
import itl.framework.interfaces.TaskCallback;

public abstract class UtilityTask extends AsyncTask<TaskCallback, Void, MsgResult> {

	protected static final String PROGRESS_DIALOG = null;
	/**
	 * Each task dismisses the dialog it showed.
	 */
	private ProgressDialog progressDialog = null;
	protected Context context = null;
	private String preDialogMessage = null;

	public static final byte NET_ERROR_MESSAGE = -1;

	public UtilityTask(String preDialogMessage, Context context) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (preDialogMessage != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(preDialogMessage);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		this.onPreStart();
	}

	/**
	 * 执行获取数据的方式
	 * @throws Exception 
	 */
	public abstract void getData() throws Exception;

	/**
	 * 执行前的启动数据
	 */
	public abstract void onPreStart();

	/**
	 * 
	 * 执行完成后的动作
	 */
	public abstract void onStateFinish(TaskCallback taskCallBack);

	/**
	 * 
	 * 执行发生异常后的动作
	 */
	public abstract void onStateError(TaskCallback taskCallBack);

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {
		MsgResult result = new MsgResult();
		
		try {
			this.getData();
			result.successed = true;
			result.taskCallback = params[0];
		} catch (Exception e) {
			result.successed = false;
			e.printStackTrace();
			result.exception = e;
			result.taskCallback = params[0];
		}
		return result;
	}

	@Override
	protected void onPostExecute(MsgResult result) {
		if (result.successed) {
			
			if (preDialogMessage != null)
				progressDialog.dismiss();
			
			this.onStateFinish(result.taskCallback);
		} else {
			
			if (preDialogMessage != null)
				progressDialog.dismiss();
			
			this.onStateError(result.taskCallback);
		}
	}
	/**
	 * 网络连接检测
	 * @param cxt
	 * @return
	 */
	public boolean checkNetAvabile(Context cxt) {
		
		// Falls back to the application context's service if the given context returns none.
		// Returns true as soon as any network is in the CONNECTED state; a missing manager or
		// network list gives false.
		ConnectivityManager conMan =  (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
	    if(conMan==null){
			conMan=(ConnectivityManager)cxt.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		if(conMan==null)
			return Boolean.FALSE ;
		NetworkInfo[] nets =conMan.getAllNetworkInfo();
		
		if(nets==null){ 
			return Boolean.FALSE ;
		} else {
			for (NetworkInfo net : nets) {
				switch (net.getState()) {
				case CONNECTED:
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE ;
		}
		
	}

}
