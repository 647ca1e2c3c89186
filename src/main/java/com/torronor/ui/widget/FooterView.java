/*
 * Footer for a list that shows a "click for more" hint, or a spinner with loading text, in either
 * pull or click mode. The mode decides visibility: pull mode hides the footer, click mode shows
 * it, and a new footer starts in click mode. setFooterState switches between the idle and loading
 * looks and records the state for getCurrentState.
 */
package com.torronor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronor.R;

public class FooterView extends LinearLayout {

	// 包含上拉、点击两种更新方式
	public static final int FOOTER_OPTIONS_PULL = 0;
	public static final int FOOTER_OPTIONS_CLICK = 1;

	public static final int STATE_NORMAL = 0; // 默认
	public static final int STATE_WILL_RELEASE = 1; // 释放以拉取数据
	public static final int STATE_LOADING = 2; // 正在拉取数据
	public static final int STATE_FINISH = 3; // 拉取操作完成

	// 选择Footer View的属性
	private int mFooterOps = 0;

	private int mState = STATE_NORMAL;

	private View mFooter = null;
	private ProgressBar mProgressBar = null;
	private TextView mLoaderTips = null;

	public FooterView(Context context) {
		this(context, null);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFooterView(context);
	}

	private void initFooterView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		mFooter = LayoutInflater.from(context).inflate(
				R.layout.loader_footer, null);
		// The inflated view is added as the only child, full width; show, hide and isHide act on
		// this child rather than on the layout itself.
		addView(mFooter, lp);

		mProgressBar = (ProgressBar) mFooter.findViewById(R.id.pbLoaderWaiting);
		mLoaderTips = (TextView) mFooter.findViewById(R.id.loader_tips);
		mLoaderTips.setText(R.string.click_for_more);

		// Hidden with INVISIBLE, so the spinner keeps its space and the text does not shift when
		// loading starts.
		mProgressBar.setVisibility(View.INVISIBLE);
		
		setFooterViewOptions(FOOTER_OPTIONS_CLICK);
	}

	public void setFooterViewOptions(int options) {
		mFooterOps = options;

		switch (mFooterOps) {
		case FOOTER_OPTIONS_PULL:
			hide();
			break;
		case FOOTER_OPTIONS_CLICK:
			show();
			break;
		default:
			break;
		}
	}
	
	public int getFooterViewOptions() {
		return mFooterOps;
	}

	public void setFooterState(int state) {
		// Repeated calls with the same state do nothing. NORMAL and FINISH look the same;
		// WILL_RELEASE and unknown values change nothing visible but are still stored.
		if (mState != state) {
			switch (state) {
			case STATE_NORMAL:
			case STATE_FINISH:
				mProgressBar.setVisibility(View.INVISIBLE);
				mLoaderTips.setText(R.string.click_for_more);
				break;
			case STATE_LOADING:
				mProgressBar.setVisibility(View.VISIBLE);
				mLoaderTips.setText(R.string.loading);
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

	public boolean isHide() {
		// Checks the inner footer, so the visibility of FooterView itself is not considered.
		return mFooter.getVisibility() == View.GONE
				|| mFooter.getVisibility() == View.INVISIBLE;
	}

	public void hide() {
		mFooter.setVisibility(View.GONE);
	}

	public void show() {
		mFooter.setVisibility(View.VISIBLE);
	}
}
