/*
 * Loads the list of exchange types from the server and shows up to three of them. Tapping one
 * opens ChargeActivity with the chosen type. initLoad starts getChargeType, which posts the user
 * token encrypted as one parameter. The response callbacks talk to the views only through the
 * handler: START builds a new adapter, and SUCCEED reveals the list. chargeInfo is shared by the
 * callback, the handler, the adapter and the click handler. A response that cannot be parsed goes
 * to onFailure, which schedules the same request again through retryLater.
 */
package com.torronor.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.cash.CashInfo;
import com.torronor.entity.cash.CashType;
import com.torronor.exception.ServerException;
import com.torronor.global.Constant;
import com.torronor.net.params.base.BaseParams;
import com.torronor.ui.activity.ChargeActivity;
import com.torronor.ui.fragment.base.BaseFragment;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

public class ChargeFargment extends BaseFragment
{
	/**
	 * Created once and cleared on each click, so only the current selection is passed on.
	 */
	private Bundle bundle;
	/**
	 * Replaced on every START message, so each request binds a fresh adapter when it succeeds.
	 */
	private ChargeTypeAdapter adapter;
	private ProgressBar loadPro;
	private ListView typeList;
	/**
	 * Written by the HTTP callback. Read by the adapter and click handler, which treat null as no
	 * data.
	 */
	private CashInfo chargeInfo;
	private TextView attachTxt;
	private GsonUtil gsonUtil;
	/**
	 * Turns the callback's START and SUCCEED messages into view changes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Constant.LoadState.START:
					adapter = new ChargeTypeAdapter();
					break;
				case Constant.LoadState.SUCCEED:
					// The list is shown only if parsing produced data; otherwise the progress bar
					// stays visible.
					if (chargeInfo != null)
					{
						loadPro.setVisibility(View.GONE);
						attachTxt.setVisibility(View.VISIBLE);
						typeList.setVisibility(View.VISIBLE);
						typeList.setAdapter(adapter);

					}
					break;
			}
		}
	};
	private AsyncHttpClient client;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_charge);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initData()
	{
		bundle = new Bundle();
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
		super.initData();
	}

	@Override
	public void initView()
	{
		loadPro = (ProgressBar) findViewById(R.id.load_pro);
		typeList = (ListView) findViewById(R.id.charge_type_list);
		attachTxt = (TextView) findViewById(R.id.charge_attach_txt);
		// The list and note stay hidden until a successful load reveals them and hides the
		// progress bar.
		typeList.setVisibility(View.GONE);
		attachTxt.setVisibility(View.GONE);
		super.initView();
	}

	@Override
	public void initListener()
	{
		typeList.setOnItemClickListener(this);
		super.initListener();
	}

	@Override
	public void initLoad()
	{
		getChargeType();
		super.initLoad();
	}

	private void getChargeType()
	{
		// The token is wrapped in BaseParams and DES-encoded by Des2 into the single "p" field.
		BaseParams bp = new BaseParams(getActivity());
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		client.post(getActivity(), "http://api.example/Exchange/exchange_type", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				handler.sendEmptyMessage(Constant.LoadState.START);
				super.onStart();
			}

			@Override
			public void onSuccess(String json)
			{
				System.out.println("getChargeList:" + json);
				chargeInfo = gsonUtil.getData(json, CashInfo.class);
				// When userException reports a user-level error, the method stops here, sending no
				// SUCCEED and skipping super.onSuccess.
				if (ServerException.getInstance().userException(chargeInfo, getActivity()))
				{
					return;
				}
				if (chargeInfo != null)
				{
					// Only this result code reveals the list; any other non-null response leaves
					// the progress bar showing, with no retry.
					if (chargeInfo.getResult_code().equals("C_01309"))
					{
						handler.sendEmptyMessage(Constant.LoadState.SUCCEED);
					}
				}
				else
				{
					// A null parse result is routed to the failure path, so it is retried.
					onFailure(null, json);
				}
				super.onSuccess(json);
			}

			@Override
			public void onFailure(Throwable arg0, String msg)
			{
				// Each retry issues a full new request through getChargeType.
				retryLater(new Runnable()
				{
					@Override
					public void run()
					{
						getChargeType();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clicks before data has loaded do nothing.
		if (chargeInfo != null)
		{
			bundle.clear();
			// The list position indexes getTypes directly, because the adapter shows the types in
			// their original order.
			bundle.putParcelable("cashtype", chargeInfo.getTypes().get(position));
			openActivity(ChargeActivity.class, bundle);
		}
	}

	private class ChargeTypeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Caps the rows at three: five types show three rows, and two types show two.
			return chargeInfo != null ? Math.min(3, chargeInfo.getTypes().size()) : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return chargeInfo != null ? chargeInfo.getTypes().get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemView itemView;
			// Safe to read here only because getCount returns zero while chargeInfo is null.
			CashType type = chargeInfo.getTypes().get(position);
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_charge, null);
				itemView = new ItemView();
				convertView.setTag(itemView);
				itemView.icoImg = (ImageView) convertView.findViewById(R.id.item_ico_img);
				itemView.nameTxt = (TextView) convertView.findViewById(R.id.item_name_txt);
				itemView.attachTxt = (TextView) convertView.findViewById(R.id.item_attach_txt);
			}
			else
			{
				itemView = (ItemView) convertView.getTag();
			}
			itemView.nameTxt.setText(type.getExc_type());
			itemView.attachTxt.setText(type.getDescribe());
			// Only ids 1 to 3 set an icon; other ids keep the recycled row's image.
			switch (type.getId())
			{
				case 1:
					itemView.icoImg.setImageResource(R.drawable.charge_phone);
					break;
				case 2:
					itemView.icoImg.setImageResource(R.drawable.charge_qq);
					break;
				case 3:
					itemView.icoImg.setImageResource(R.drawable.charge_ali);
					break;
			}
			return convertView;
		}

		private class ItemView
		{
			ImageView icoImg;
			TextView nameTxt;
			TextView attachTxt;
		}
	}
}
