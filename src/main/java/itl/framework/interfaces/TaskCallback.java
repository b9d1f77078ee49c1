package itl.framework.interfaces;

/**
 * 异步任务接口
 * 
 */
public interface TaskCallback {
	
	/**
	 * 任务成功
	 */
	public void onSucceed();
	
	/**
	 * 任务失败
	 */
	public void onFailed();

}
