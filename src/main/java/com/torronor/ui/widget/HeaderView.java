/*
 * Pull-to-refresh header with three states: pull, release and refreshing. Each state sets the
 * arrow, the spinner and the tip text. The inflated header starts at height 0, so it stays hidden
 * until the owning list raises its height with setHeaderHeight during a drag. setHeaderState
 * changes views only when the state actually changes, and getCurrentState lets the list decide
 * what comes next.
 */
package com.torronor.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.R;

/**
 * ListViewPull的下拉刷新头部，高度为0时隐藏
 * 
 */
public class HeaderView extends LinearLayout {
	public static final int STATE_NORMAL = 0; // 下拉刷新
	public static final int STATE_WILL_RELEASE = 1; // 松开刷新
	public static final int STATE_REFRESHING = 2; // 正在刷新

	private int mState = STATE_NORMAL;

	private View mHeader = null;
	private ImageView mArrow = null;
	private TextView mTips = null;
	private ProgressBar mProgressBar = null;

	public HeaderView(Context context) {
		super(context);
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
		// Height 0 keeps the header invisible until a drag gives it room.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mArrow = (ImageView) mHeader.findViewById(R.id.ivArrow);
		mTips = (TextView) mHeader.findViewById(R.id.refresh_tips);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.pbWaiting);
		mTips.setText(R.string.pull_down_for_refresh);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	public int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	public void setHeaderHeight(int height) {
		// 负数会被当作MATCH_PARENT/WRAP_CONTENT
		if (height < 0) {
			// Example: a drag that computes -5 leaves the header at 0, which hides it.
			height = 0;
		}
		// The cast holds because the header was added to this LinearLayout with
		// LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	public void setHeaderState(int state) {
		// Repeated calls with the same state, as on each move event, leave the views untouched.
		if (mState != state) {
			switch (state) {
			case STATE_NORMAL:
				mArrow.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mTips.setText(R.string.pull_down_for_refresh);
				break;
			case STATE_WILL_RELEASE:
				mArrow.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mTips.setText(R.string.release_for_refresh);
				break;
			case STATE_REFRESHING:
				mArrow.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mTips.setText(R.string.refreshing);
				break;
			default:
				break;
			}
			mState = state;
		}
	}

	public int getCurrentState() {
		return mState;
	}
}
