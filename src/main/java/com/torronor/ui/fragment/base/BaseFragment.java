/*
 * Fragment counterpart of the base screen. A subclass first gives its layout id through
 * setContentView. onCreateView inflates that layout and runs the four init hooks in order before
 * returning the view, so findViewById works only from inside those hooks onward. Retries are
 * delayed three seconds and cleared in onDestroy. The helpers open screens and show toasts through
 * the host activity.
 */
package com.torronor.ui.fragment.base;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torronor.global.BaseFuntion;

/**
 * Fragment基类：先setContentView，onCreateView中加载布局并依次初始化
 * 
 */
public class BaseFragment extends Fragment implements BaseFuntion, View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
	private int layoutId;
	private View rootView;
	private Handler retryHandler = new Handler();

	/**
	 * This must be called before onCreateView, which inflates whatever id is stored here.
	 */
	public void setContentView(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false lets the fragment manager attach the returned view to the container
		// itself.
		rootView = inflater.inflate(layoutId, container, false);
		initData();
		initView();
		initListener();
		initLoad();
		return rootView;
	}

	@Override
	public void onDestroy() {
		retryHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 3秒后重试；界面已关闭时不再重试
	 */
	public void retryLater(Runnable retry) {
		// isAdded is checked first because getActivity is null once the fragment is detached, and
		// calling isFinishing on it would throw.
		if (isAdded() && !getActivity().isFinishing()) {
			retryHandler.postDelayed(retry, 3000);
		}
	}

	public View findViewById(int id) {
		// rootView is null until onCreateView runs, so an earlier call throws
		// NullPointerException.
		return rootView.findViewById(id);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initLoad() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void openActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(getActivity(), clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
