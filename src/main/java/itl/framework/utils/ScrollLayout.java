/*
 * Lays its children side by side, each measured to exactly the container's size, and scrolls the
 * container instead of moving the children. Touches are intercepted once a sideways drag passes
 * the touch slop. While dragging, the content follows the finger. On release, a fast swipe moves
 * one page and a slow one snaps to the nearest page, animated by a Scroller that computeScroll
 * advances. changePage keeps mCurScreen as the current page and calls the PageListener only when
 * the page really changes.
 */
package itl.framework.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页容器：每页一个子视图，横向并排、各占一屏宽，横向滑动时逐页对齐
 */
public class ScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int page);
	}

	/**
	 * Pixels per second, compared with the VelocityTracker speed computed per 1000 ms; not scaled
	 * for screen density.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;
	private PageListener pageListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// The current page's offset is re-applied after each measure, so a width change, such as a
		// rotation, keeps the same page in view.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed at x = 0, w, 2w and so on, so page n starts at scroll x = n ×
			// width.
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	private int bound(int page) {
		// Clamps the page to the range of existing pages; with no children the result is 0,
		// because max is applied last.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	/** 滑动到指定页 */
	public void setPage(int page) {
		page = bound(page);
		// Example: width 480, scrollX 600, target page 2 gives delta 960 − 600 = 360, animated
		// over 360 ms, one millisecond per pixel.
		int delta = page * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		// The new page is recorded, and the listener told, when the animation starts, not when it
		// ends.
		changePage(page);
		invalidate();
	}

	public int getPage() {
		return mCurScreen;
	}

	/** 立即跳到指定页 */
	public void setToScreen(int page) {
		// Any running animation is stopped so that computeScroll cannot move the view away from
		// the new page.
		mScroller.forceFinished(true);
		changePage(bound(page));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	private void changePage(int page) {
		boolean changed = page != mCurScreen;
		mCurScreen = page;
		if (changed && pageListener != null) {
			pageListener.page(page);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps asking for frames until computeScrollOffset reports that the Scroller has
			// finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap animation is still running is taken over at once, so
			// the user can catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
		// child under the finger.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger: moving the finger 30 pixels to the right scrolls 30
			// pixels toward the previous page.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive x velocity is a swipe to the right, which shows the previous page;
			// setPage clamps the value, so the first page stays put.
			if (velocityX > SNAP_VELOCITY) {
				setPage(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				setPage(mCurScreen + 1);
			} else {
				int width = getWidth();
				// Rounds to the nearest page: with width 480 and scrollX 250, (250 + 240) / 480 =
				// 1. A zero width keeps the current page, which avoids dividing by zero.
				setPage(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
			}
			// The tracker is released after each gesture and a new one is obtained on the next
			// touch.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
