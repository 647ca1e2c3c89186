/*
 * Fills the rows of a ranking list from Ranking.Players entries using the item_ranking layout,
 * with the holder pattern kept in each view's tag. Each row shows the rank followed by a dot, the
 * nickname, and the period money converted to coins at 1000 per unit. setDatas supplies the list,
 * and until then the adapter reports zero rows.
 */
package com.torronor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torronor.R;
import com.torronor.entity.Ranking;

import java.util.List;

public class RankingAdapter extends BaseAdapter
{
	/**
	 * Null until setDatas; getCount maps null to zero.
	 */
	private List<Ranking.Players> datas;
	private LayoutInflater layoutInflater;

	private class HolderView
	{
		public TextView num_txt;
		public TextView phone_txt;
		public TextView money_txt;
	}

	public RankingAdapter(Context context)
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
		// Read before any view work, so a list shorter than the position throws here.
		Ranking.Players players = datas.get(position);
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.item_ranking, null);
			holder = new HolderView();
			holder.num_txt = (TextView) convertView.findViewById(R.id.item_num_txt);
			holder.phone_txt = (TextView) convertView.findViewById(R.id.item_content_txt);
			holder.money_txt = (TextView) convertView.findViewById(R.id.item_describe_txt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HolderView) convertView.getTag();
		}
		// A ranking of 3 is shown as "3.".
		holder.num_txt.setText(String.valueOf(players.getRanking()) + ".");
		holder.phone_txt.setText(players.getNickname());
		//1元  1000金币
		holder.money_txt.setText(String.valueOf(players.getPeriod_money() * 1000) + "金币");
		return convertView;
	}

	/**
	 * Keeps the caller's list; the caller refreshes the view.
	 */
	public void setDatas(List<Ranking.Players> datas)
	{
		this.datas = datas;
	}
}
