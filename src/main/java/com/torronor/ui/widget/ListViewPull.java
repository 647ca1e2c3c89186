/*
 * Extends ListView with a pull-down header that starts a refresh and a footer that loads more,
 * either by pulling up or by a click. Touch events drive both. ACTION_DOWN records the finger's Y.
 * ACTION_MOVE grows the header by 0.7 of the finger's travel at the top of the list, or updates
 * the footer state at the bottom. ACTION_UP decides whether to start loading and calls
 * OnRefreshListener. A Scroller animates the header height, and computeScroll applies it each
 * frame. The header can only be pulled while the footer is in its normal state, and the footer
 * only while the header is.
 */
package com.torronor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.torronor.R;

/**
 * 自定义下拉刷新的ListView 下拉刷新和加载更多
 */
public class ListViewPull extends ListView implements AbsListView.OnScrollListener {
	// 头部布局
	private HeaderView mHeaderView = null;
	/**
	 * Child of the header with id header_content; its laid-out height becomes iHeaderHeight.
	 */
	private RelativeLayout mHeaderContent = null;
	/**
	 * Threshold in pixels, 0 until the first layout pass. Pulling past it arms a refresh, and the
	 * header is held at this height while refreshing.
	 */
	private int iHeaderHeight = 0;
	// 脚部布局
	private FooterView mFooterView = null;
	private RelativeLayout mFooterContent = null;

	// 属性
	private boolean isBack = false;
	/**
	 * Damping for header pulls: a 100 px finger move grows the header by 70 px.
	 */
	private final static float OFFSET_Y = 0.7f;
	/**
	 * Animates the header height, not the list's scroll position; getCurrY() is written into the
	 * header in computeScroll.
	 */
	private Scroller mScroller = null;
	/**
	 * Updated on every ACTION_MOVE, so each delta covers only the travel since the previous event.
	 */
	private float iLastY = 0;
	/**
	 * Comes from onScroll and counts header and footer rows, so a last visible position of
	 * mTotalNumber - 1 means the footer row is on screen.
	 */
	private int mTotalNumber = 0;

	private OnRefreshListener mOnRefreshListener = null;

	public ListViewPull(Context context) {
		this(context, null);
	}

	public ListViewPull(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListViewPull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initView(final Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this view to keep mTotalNumber current; a later setOnScrollListener call on
		// this list replaces it and stops those updates.
		super.setOnScrollListener(this);
		initHeaderView(context);
		initFooterView(context);
	}

	/**
	 * The footer is added before the adapter is set, so the list wraps the adapter with it. The
	 * count check keeps a second setAdapter call from adding it twice.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 至少有一个zero item
		if (getFooterViewsCount() == 0) {
			this.addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 测量
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 触摸事件
	 * 
	 * @param ev
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// On release at the top, only the header is considered; the footer branch runs only
			// when the first row is not visible.
			if (getFirstVisiblePosition() == 0) {
				// 头部状态: 0 普通, 1 松开刷新, 2 刷新中
				if (mHeaderView.getHeaderHeight() > iHeaderHeight && mHeaderView.getCurrentState() != HeaderView.STATE_REFRESHING) {
					mHeaderView.setHeaderState(HeaderView.STATE_REFRESHING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onHeaderRefresh();
					}
					// Once set, computeScroll calls stopRefresh whenever the scroller sits at 0,
					// which ends the refresh after headerFinishLoad animates the header away.
					isBack = true;
					// In click mode the footer is hidden for the length of the header refresh;
					// stopRefresh shows it again.
					if (mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK) {
						mFooterView.hide();

					}
				}
				// Runs on every release at the top, so a short pull that did not pass the
				// threshold also springs back to 0.
				resetHeader();
			} else if (getLastVisiblePosition() == mTotalNumber - 1) {
				// Nothing happens if the footer is hidden, in click mode or already loading;
				// otherwise the release starts one load.
				if (mFooterView.isHide() || mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK
						|| mFooterView.getCurrentState() == FooterView.STATE_LOADING) {

				} else {
					mFooterView.setFooterState(FooterView.STATE_LOADING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onFooterRefresh();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - iLastY;
			iLastY = ev.getY();
			// A positive delta pulls the header down. An existing header height also lets upward
			// moves (negative delta) shrink it again.
			if (canHeaderPull() == true && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || mHeaderView.getHeaderHeight() > 0)) {
				updateHeaderState(deltaY * OFFSET_Y);
			} else if (canFooterPull() == true
					&& getLastVisiblePosition() == mTotalNumber - 1
					&& (deltaY < 0 || !mFooterView.isHide())) {
				updateFooterState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 计算滚动
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset is false once the animation ends, so the header keeps its last
		// height.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setHeaderHeight(mScroller.getCurrY());
		}
		if (mScroller.getCurrY() == 0 && isBack) {
			stopRefresh();
		}
		// Fires on every computeScroll pass, whether or not the header animation is running.
		if (onListViewScrollingListener != null) {
			onListViewScrollingListener.listViewScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mTotalNumber = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 判断是否处于下拉刷新模式
	 * 
	 * @return
	 */
	private boolean canHeaderPull() {
		// A footer that is loading or armed blocks header pulls, so the two loads never overlap.
		return (mFooterView.getCurrentState() == FooterView.STATE_NORMAL);
	}

	/**
	 * 判断是否处于上拉加载模式
	 * 
	 * @return
	 */
	private boolean canFooterPull() {
		return (mHeaderView.getCurrentState() == HeaderView.STATE_NORMAL);
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// Does nothing unless a header refresh is in progress, so repeated calls from
		// computeScroll are harmless.
		if (mHeaderView.getCurrentState() == HeaderView.STATE_REFRESHING) {
			mHeaderView.setHeaderState(HeaderView.STATE_NORMAL);
			resetHeader();
			if (mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK) {
				mFooterView.show();
			}
		}
	}

	/**
	 * 初始化顶栏视图
	 * 
	 * @param context
	 */
	private void initHeaderView(Context context) {
		mHeaderView = new HeaderView(context);
		mHeaderContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.header_content);
		addHeaderView(mHeaderView);
		// 测量HeaderHeight高度
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Reads the height once, then removes the listener, so later size changes
						// of the header content are not picked up.
						iHeaderHeight = mHeaderContent.getHeight();
						// 移除监听器
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	/**
	 * 更新下拉刷新视图
	 * 
	 * @param delta
	 */
	private void updateHeaderState(float delta) {
		// The delta is truncated to int, so moves under 1 px after damping leave the height
		// unchanged. The state only flips between WILL_RELEASE and NORMAL while no refresh is
		// running.
		mHeaderView.setHeaderHeight((int) (mHeaderView.getHeaderHeight() + delta));
		if (mHeaderView.getCurrentState() != HeaderView.STATE_REFRESHING) {
			if (mHeaderView.getHeaderHeight() > iHeaderHeight) {
				mHeaderView.setHeaderState(HeaderView.STATE_WILL_RELEASE);
			} else {
				mHeaderView.setHeaderState(HeaderView.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0);
	}

	/**
	 * 重设顶栏视图
	 */
	public void resetHeader() {
		// Example: with a height of 200 and a threshold of 120, it animates by -80 over 250 ms. A
		// height of 90 animates to 0, unless a refresh is running, in which case the header is
		// left as it is.
		int iHeight = mHeaderView.getHeaderHeight();
		if (iHeight == 0) {
			return;
		}
		int iFinalHeight = 0;
		if (iHeight > iHeaderHeight) {
			iFinalHeight = iHeaderHeight;
		} else {
			if (mHeaderView.getCurrentState() == HeaderView.STATE_REFRESHING) {
				return;
			}
		}
		mScroller.startScroll(0, iHeight, 0, iFinalHeight - iHeight, 250);
	}

	/**
	 * Animates the header to 0 regardless of state. When it reaches 0 after a refresh,
	 * computeScroll calls stopRefresh.
	 */
	public void headerFinishLoad() {
		int iHeight = mHeaderView.getHeaderHeight();
		if (iHeight == 0) {
			return;
		}
		int iFinalHeight = 0;
		mScroller.startScroll(0, iHeight, 0, iFinalHeight - iHeight, 250);
	}

	public void setFooterMode(int mode) {
		mFooterView.setFooterViewOptions(mode);
	}

	/**
	 * Only a loading footer returns to normal; other states are left unchanged.
	 */
	public void footerStopLoad() {
		if (mFooterView.getCurrentState() == FooterView.STATE_LOADING)
			mFooterView.setFooterState(FooterView.STATE_NORMAL);
	}

	/**
	 * 初始化底栏视图
	 * 
	 * @param context
	 */
	private void initFooterView(Context context) {
		mFooterView = new FooterView(context);
		mFooterContent = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_content);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks start a load only in click mode and only from the normal state, so a
				// second click while loading is ignored.
				if (mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK
						&& mFooterView.getCurrentState() == FooterView.STATE_NORMAL) {
					mFooterView.setFooterState(FooterView.STATE_LOADING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onFooterRefresh();
					}
				}
			}
		});
	}

	/**
	 * 更新底栏视图
	 */
	private void updateFooterState() {
		// In click mode, pulling has no effect on the footer.
		if (mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK) {
			return;
		}
		if (mFooterView.getCurrentState() == FooterView.STATE_LOADING) {
			return;
		}
		if (mFooterView.isHide() == false) {
			mFooterView.setFooterState(FooterView.STATE_WILL_RELEASE);
		} else {
			mFooterView.setFooterState(FooterView.STATE_NORMAL);
		}
	}

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener {
		public void onHeaderRefresh();

		public void onFooterRefresh();
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param mOnRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
		this.mOnRefreshListener = mOnRefreshListener;
	}

	public HeaderView getmHeaderView() {
		return mHeaderView;
	}

	/**
	 * 隐藏底部加载布局
	 */
	public void setHideFooterView(boolean b) {
		// Hiding removes the footer row entirely; showing re-adds it only when the list has no
		// footer.
		if (b) {
			mFooterView.setVisibility(View.GONE);
			this.removeFooterView(mFooterView);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			if (getFooterViewsCount() == 0) {
				this.addFooterView(mFooterView);
			}
		}
	}

	/**
	 * listView滚动监听
	 */
	public interface OnListViewScrollingListener {
		public void listViewScrolling();
	}

	private OnListViewScrollingListener onListViewScrollingListener;

	public OnListViewScrollingListener getOnListViewScrollingListener() {
		return onListViewScrollingListener;
	}

	/**
	 * 设置listView滚动监听
	 */
	public void setOnListViewScrollingListener(
			OnListViewScrollingListener onListViewScrollingListener) {
		this.onListViewScrollingListener = onListViewScrollingListener;
	}
}
