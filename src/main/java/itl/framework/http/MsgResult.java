/*
 * Holds the outcome of a task: whether it succeeded, a message, any exception, and a TaskCallback
 * and Runnable carried alongside.
 */
package itl.framework.http;

import itl.framework.interfaces.TaskCallback;

public class MsgResult {
	/**
	 * 结果成功或者失败
	 */
	public boolean successed;

	/**
	 * 错误提示消息
	 */
	public String message;

	/**
	 * 失败异常
	 */
	public Exception exception;

	public TaskCallback taskCallback;

	public Runnable finishRunnable;
}
