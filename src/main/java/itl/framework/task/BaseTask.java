/*
 * A subclass supplies getData, onPreStart and the finish and error steps. execute runs them by
 * wrapping this object in a new anonymous UtilityTask that forwards each hook. The Runnable given
 * to execute is passed on in one of two ways: directly to onStateFinish, or inside a MsgResult's
 * finishRunnable to onStateError. Either way, the caller's follow-up can still run.
 */
package itl.framework.task;

import android.content.Context;

import itl.framework.http.MsgResult;
import itl.framework.interfaces.TaskCallback;

/**
 * 与 UtilityTask 相同的后台请求，完成后执行传给 execute 的 Runnable。
 * 由一个 UtilityTask 执行：AsyncTask 的静态 execute(Runnable) 会跳过 getData，故不直接继承 AsyncTask。
 */
public abstract class BaseTask {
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
		new UtilityTask(preDialogMessage, context) {
			@Override
			public void getData() throws Exception {
				BaseTask.this.getData();
			}

			@Override
			public void onPreStart() {
				BaseTask.this.onPreStart();
			}

			@Override
			public void onStateFinish(TaskCallback taskCallBack) {
				BaseTask.this.onStateFinish(runnable);
			}

			@Override
			public void onStateError(TaskCallback taskCallBack) {
				// Each error gets a fresh MsgResult, whose only filled field here is
				// finishRunnable.
				MsgResult result = new MsgResult();
				result.finishRunnable = runnable;
				BaseTask.this.onStateError(result);
			}
		}.execute(new TaskCallback[] { null });
	}
}
