/*
 * A Gallery that replaces fling scrolling with a one-item step, sent as a simulated D-pad key
 * press, and reports touches and swipes to a Handler set through setmHandler. Without a handler,
 * it still steps one item per fling.
 */
package itl.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播：一次滑动只翻一条；触摸时通知 Handler 停止自动轮播（11），
 * 滑动后通知下一条（9）或上一条（10）
 */
public class AdGallery extends Gallery {
	private Handler mHandler;

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger that ends to the left of where it started means the next item; the fling speeds
		// are ignored.
		boolean next = e2.getX() < e1.getX();
		onKeyDown(next ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(next ? 9 : 10);
		}
		// Returning true consumes the fling, so the Gallery's own momentum scroll never starts.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mHandler != null) {
			mHandler.sendEmptyMessage(11);
		}
		// The touch still goes to Gallery's own handling after the handler is told.
		return super.onTouchEvent(event);
	}
}
