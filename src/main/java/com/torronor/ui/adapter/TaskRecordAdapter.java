/*
 * Fills the rows of a list of task earnings from TaskRecord.Record items, reusing the item_record
 * layout and a holder stored in each view's tag. For each row, the platform name picks a
 * background icon through a chain of exact string matches. The add time is shortened, and the
 * money is converted to whole coins. setDatas supplies the list, and getCount reports zero while
 * it is null.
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
import com.torronor.entity.money.TaskRecord;

import java.util.List;

public class TaskRecordAdapter extends BaseAdapter
{
	/**
	 * Null until setDatas is called.
	 */
	private List<TaskRecord.Record> datas;
	private LayoutInflater layoutInflater;
	
	/**
	 * Holds the icon, amount and time views so they are looked up only once per inflated row.
	 */
	private class HolderView
	{
		ImageView img;
		TextView money,time;
	}
	
	public TaskRecordAdapter(Context context)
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
		HolderView holder;
		TaskRecord.Record record = datas.get(position);
		if (convertView == null)
		{
			holder = new HolderView();
			convertView = layoutInflater.inflate(R.layout.item_record, null);
			holder.img = (ImageView)convertView.findViewById(R.id.item_ico_img);
			holder.money = (TextView)convertView.findViewById(R.id.item_content_txt);
			holder.time = (TextView)convertView.findViewById(R.id.item_describe_txt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HolderView) convertView.getTag();
		}
		// Names of six or more characters are cut to their first four, so a longer platform label
		// that starts with a known four-character name such as "每日签到" still matches below; names
		// of four or five characters are compared whole.
		String name = record.getPlatforms();
		if(name != null && name.length() >= 6)name = name.substring(0,4);
		// A null name skips icon selection, so a recycled row keeps its previous background.
		if(name != null)
		{
			if(name.equals("多盟"))
			{
				holder.img.setBackgroundResource(R.drawable.task_duomeng);
			}
			else if(name.equals("点乐"))
			{
				holder.img.setBackgroundResource(R.drawable.task_dianle);
			}
			else if(name.equals("每日签到"))
			{
				holder.img.setBackgroundResource(R.drawable.task_sign);
			}
			else if(name.equals("赢告"))
			{
				holder.img.setBackgroundResource(R.drawable.task_yinggao);
			}
			else if(name.equals("果盟"))
			{
				holder.img.setBackgroundResource(R.drawable.task_guomeng);
			}
			else if(name.equals("指盟"))
			{
				holder.img.setBackgroundResource(R.drawable.task_zhimeng);
			}
			else if(name.equals("新手任务"))
			{
				holder.img.setBackgroundResource(R.drawable.task_fresh);
			}
			else if(name.equals("看广告"))
			{
				holder.img.setBackgroundResource(R.drawable.task_look_ads);
			}
			else if(name.equals("有米"))
			{
				holder.img.setBackgroundResource(R.drawable.task_youmi);
			}
			else if(name.equals("大转盘"))
			{
				holder.img.setBackgroundResource(R.drawable.task_lottery);
			}
			else if(name.equals("红包"))
			{
				holder.img.setBackgroundResource(R.drawable.task_red_packet);
			}
			else
			{
				// Any unmatched name gets a plain grey background instead of an icon.
				holder.img.setBackgroundColor(holder.img.getContext().getResources().getColor(R.color.deep_grey));
			}
		}
		// Removes the first five characters of the time, for example the year and its dash in
		// "yyyy-MM-dd"; a shorter string throws.
		holder.time.setText(record.getAdd_time().substring(5));
		// The int cast truncates, so money of 0.0125 gives 12.5 and then 12 coins.
		holder.money.setText("获得"+(int)(record.getMoney()*1000)+"金币");
		return convertView;
	}
	
	/**
	 * Stores the reference without refreshing; the caller must notify the list.
	 */
	public void setDatas(List<TaskRecord.Record> datas)
	{
		this.datas = datas;
	}
}
