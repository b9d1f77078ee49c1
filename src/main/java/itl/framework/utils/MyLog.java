package itl.framework.utils;

import android.util.Log;

/**
 * 日志输出，允许空消息
 */
public class MyLog {
	public static void e(String tag, String msg) {
		// String.valueOf writes a null message as the text "null".
		Log.e(tag, String.valueOf(msg));
	}
}
