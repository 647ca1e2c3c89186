/*
 * Fills the rows of a list of exchange records, one Row per row, using the item_record layout.
 * setDatas supplies the list. getView reuses each row's views through a holder kept in the view
 * tag. Each row gets an icon chosen by the record's type id, the price shown as coins, a status
 * line and a shortened time.
 */
package com.torronor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.entity.Row;

import java.util.List;

/**
 * 提现列表适配器
 */
public class ChargeRecordAdapter extends BaseAdapter
{
	/**
	 * Stays null until setDatas is called; getCount treats null as zero rows.
	 */
	private List<Row> datas;
	private LayoutInflater layoutInflater;

	/**
	 * Cached child views of one row, stored in the row view's tag so findViewById runs only when a
	 * row is first inflated.
	 */
	private class HodlerView
	{
		public ImageView type_img;
		public TextView content_txt, describe_text, time_txt;
	}

	public ChargeRecordAdapter(Context context)
	{
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HodlerView holder;
		// Assumes setDatas has supplied a list covering this position.
		Row row = datas.get(position);
		if (convertView == null)
		{
			holder = new HodlerView();
			convertView = layoutInflater.inflate(R.layout.item_record, null);
			holder.type_img = (ImageView) convertView.findViewById(R.id.item_ico_img);
			holder.content_txt = (TextView) convertView.findViewById(R.id.item_content_txt);
			holder.describe_text = (TextView) convertView.findViewById(R.id.item_describe_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.item_time_txt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HodlerView) convertView.getTag();
		}
		// Only types 1, 2, 3 and 5 set an icon; any other type leaves whatever image the recycled
		// row last showed.
		switch (row.getType_id())
		{
			case 1:
				holder.type_img.setImageResource(R.drawable.charge_phone);
				break;
			case 2:
				holder.type_img.setImageResource(R.drawable.charge_qq);
				break;
			case 3:
				holder.type_img.setImageResource(R.drawable.charge_ali);
				break;
			case 5:
				holder.type_img.setImageResource(R.drawable.task_lottery);
				break;
		}
		// 1元  1000金币
		holder.content_txt.setText("兑换" + String.valueOf(row.getPrice() * 1000) + "金币");
		holder.describe_text.setText(row.getExc_status());
		// Drops the first five characters, so a time in the form "yyyy-MM-dd HH:mm" shows as
		// "MM-dd HH:mm"; a string shorter than five characters throws.
		holder.time_txt.setText(row.getTime().substring(5));
		holder.time_txt.setVisibility(View.VISIBLE);
		return convertView;
	}

	public List<Row> getDatas()
	{
		return datas;
	}

	/**
	 * Stores the caller's list by reference; the adapter never calls notifyDataSetChanged itself,
	 * so the caller must refresh the list.
	 */
	public void setDatas(List<Row> datas)
	{
		this.datas = datas;
	}
}
