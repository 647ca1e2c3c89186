/*
 * ViewPager that advances one page per interval once startAutoScroll is called. It does this with
 * a task that reposts itself on the main-thread handler. On the last page it wraps to the first
 * when cycling is on, and otherwise stays where it is. When touch stopping is on, a down event
 * pauses the timer and an up or cancel restarts a full interval. setInterval restarts the timer
 * unless a touch has paused it.
 */
package com.torronor.ui.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的ViewPager
 * 
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * This is the delay in milliseconds between page turns, and also before the first turn.
	 */
	private long interval = 1500;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * After each page turn the task reposts itself, so it repeats until it is removed from the
	 * handler.
	 */
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first means a second start does not queue a second chain, which would double
		// the scroll rate.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/**
	 * 翻到下一页，最后一页时循环回到第一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Example with 3 pages: from item 2, next is 3, which is not below 3, so the pager goes to
		// item 0 when cycling is on. It animates only if isBorderAnimation is true.
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (isCycle) {
			setCurrentItem(0, isBorderAnimation);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// Only a running scroll is paused. isStopByTouch records that a touch paused it, so a
			// later up event restarts scrolling only in that case.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				handler.removeCallbacks(scrollTask);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		// The event always goes on to the pager, so finger paging keeps working while the timer is
		// paused.
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		this.interval = interval;
		// 已开始时按新的间隔重新计时
		if (isAutoScroll && !isStopByTouch) {
			startAutoScroll();
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}
}
