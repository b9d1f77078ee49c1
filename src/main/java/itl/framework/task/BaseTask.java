package itl.framework.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import itl.framework.http.MsgResult;

/**
 * 与 UtilityTask 相同的后台请求模板，完成后执行传给 execute 的 Runnable。
 * 不直接继承 AsyncTask：AsyncTask 的静态 execute(Runnable) 会跳过 getData。
 */
public abstract class BaseTask {

	private static ProgressDialog progressDialog = null;
	protected Context context = null;
	private String preDialogMessage = null;

	public BaseTask(String preDialogMessage, Context context) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
	}

	/**
	 * 执行获取数据的方式
	 */
	public abstract void getData() throws Exception;

	/**
	 * 执行前的启动数据
	 */
	public abstract void onPreStart();

	/**
	 * 执行完成后的动作
	 */
	public abstract void onStateFinish(Runnable runnable);

	/**
	 * 执行发生异常后的动作
	 */
	public abstract void onStateError(MsgResult msgResult);

	/**
	 * getData 在后台执行，成功后在 UI 线程执行 onStateFinish(runnable)，否则 onStateError
	 */
	public void execute(final Runnable runnable) {
		new AsyncTask<Void, Void, MsgResult>() {
			@Override
			protected void onPreExecute() {
				if (preDialogMessage != null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(preDialogMessage);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
				onPreStart();
			}

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult result = new MsgResult();
				result.finishRunnable = runnable;
				try {
					getData();
					result.successed = true;
				} catch (Exception e) {
					e.printStackTrace();
					result.successed = false;
					result.exception = e;
					result.message = e.getMessage();
				}
				return result;
			}

			@Override
			protected void onPostExecute(MsgResult result) {
				if (preDialogMessage != null)
					progressDialog.dismiss();
				if (result.successed) {
					onStateFinish(result.finishRunnable);
				} else {
					onStateError(result);
				}
			}
		}.execute();
	}
}
