/*
 * Row with a title on the left and a detail text on the right, filled from the fresh_item styled
 * attributes. Both TextViews are built in code, and on its first measure the row swaps in its own
 * layout parameters with a small top margin. Callers can change the detail text and colour and
 * keep an index and a finished flag on each row.
 */
package com.torronor.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronor.R;

public class FreshItem extends LinearLayout {

	private TextView mTitle, mDetail;
	private LinearLayout.LayoutParams mTitleParams, mDetailParmas,
			mContainParams;
	private Resources res;
	private float textSize = 0;
	private int Index;
	private boolean finish = false;

	/**
	 * Text size is 7sp converted to pixels once, then applied with COMPLEX_UNIT_PX so it is not
	 * scaled a second time. Styled attribute indices 0, 1 and 2 give the title, the detail and the
	 * detail colour, which defaults to deep_green.
	 */
	public FreshItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		res = context.getResources();
		mTitle = new TextView(context);
		mDetail = new TextView(context);

		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7,
				res.getDisplayMetrics());

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.fresh_item);
		// 设置标题栏属性
		mTitle.setText(ta.getString(0));
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// 设置内容属性
		mDetail.setText(ta.getString(1));
		mDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mDetail.setTextColor(ta.getColor(2, res.getColor(R.color.deep_green)));

		// Zero width with weight 1 makes the title take all the space the detail leaves, pushing
		// the detail to the right edge.
		mTitleParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		mTitleParams.setMargins((int) getContext().getResources().getDimension(
				R.dimen.partition_big), 0, 0, 0);
		mTitle.setLayoutParams(mTitleParams);

		mDetailParmas = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDetailParmas.setMargins(0, 0, (int) getContext().getResources()
				.getDimension(R.dimen.partition_big), 0);
		mDetail.setLayoutParams(mDetailParmas);

		ta.recycle();
		addView(mTitle);
		addView(mDetail);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// Params come from the XML attributes when inflated, else match-parent width and
		// wrap-content height; onMeasure applies them.
		mContainParams = attrs == null ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After the swap the layout's params are this object, so later passes skip it. setMargins
		// overwrites all four margins, replacing any XML margins with a 2-pixel top margin.
		if (getLayoutParams() != mContainParams) {
			mContainParams.setMargins(0, 2, 0, 0);
			setLayoutParams(mContainParams);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public FreshItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreshItem(Context context) {
		this(context, null);
	}

	public void setDetail(String msg) {
		// A colour id of 0 sets the detail to black, not back to the XML colour.
		setDetail(msg, 0);
	}

	public void setDetail(String msg, int colorId) {
		// 0 means no colour resource and gives black; any other value must be a colour resource
		// id.
		if (colorId == 0)
			mDetail.setTextColor(Color.BLACK);
		else
			mDetail.setTextColor(res.getColor(colorId));

		mDetail.setText(msg);
	}

	/**
	 * 操作是否完成
	 * 
	 * @return true:完成操作 false:操作失败/未完成
	 */
	public boolean isFinish() {
		// Changed only by callers through setFinish; the row itself never sets it.
		return finish;
	}

	/**
	 * 设置FreshItem操作结束状态
	 * 
	 * @param finish : true:表已经完成操作 false:表没有完成操作
	 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	/**
	 * Stored for callers; the row does not use it.
	 */
	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}
}
