/*
 * Exchange screen for one CashType read from the intent extras under cashtype. It pre-fills the
 * account box from the stored phone, QQ or Alipay account according to the type id, lists four
 * amounts that are 1, 2, 5 and 10 times the type's lower value, and posts the chosen account and
 * amount to the exchange service. On result code C_04005 it shows a notification, broadcasts the
 * new balance and closes; any other parsed code just shows the server message and leaves the
 * screen open.
 */
package com.torronor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.cash.CashType;
import com.torronor.entity.money.BaseMoney;
import com.torronor.global.Constant;
import com.torronor.helper.NotifyHelper;
import com.torronor.net.params.other.ChargeParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

import java.text.DecimalFormat;

/**
 * 兑换界面：话费、Q币、支付宝
 * 
 */
public class ChargeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView titleTxt;
	private TextView typeTxt;
	private ImageView typeImg;
	private EditText numEdt;
	private ListView moneyList;
	private Button backBtn;
	private Button sureBtn;

	private CashType cashType;
	/** 可选金额(元)，为最低金额的倍数 */
	private float[] moneys;
	/**
	 * Index into moneys of the chosen amount; -1 means none chosen, and charge() refuses to send
	 * until a row has been tapped.
	 */
	private int selected = -1;
	private MoneyAdapter adapter;
	/**
	 * Formats amounts with two decimals, used both for the list text and for the price sent to the
	 * server.
	 */
	private DecimalFormat df;
	private AsyncHttpClient client;
	private GsonUtil gsonUtil;
	private NotifyHelper notifyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_charge);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests posted with this activity as context, such as an exchange still in
		// flight when the screen closes.
		client.cancelRequests(this, true);
		super.onDestroy();
	}

	@Override
	public void initData() {
		cashType = getIntent().getExtras().getParcelable("cashtype");
		// Multipliers for the offered amounts; with a lower value of 10 the list holds 10, 20, 50
		// and 100 yuan.
		int[] times = { 1, 2, 5, 10 };
		moneys = new float[times.length];
		for (int i = 0; i < times.length; i++) {
			moneys[i] = times[i] * cashType.getLower_value();
		}
		df = new DecimalFormat("#0.00");
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
		notifyHelper = new NotifyHelper(this);
		notifyHelper.setDefaultSound();
		super.initData();
	}

	@Override
	public void initView() {
		titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		typeImg = (ImageView) findViewById(R.id.charge_typeIcon_img);
		typeTxt = (TextView) findViewById(R.id.charge_title_txt);
		numEdt = (EditText) findViewById(R.id.charge_num_edt);
		moneyList = (ListView) findViewById(R.id.charge_money_list);
		sureBtn = (Button) findViewById(R.id.charge_sure_btn);

		titleTxt.setText(getResources().getString(R.string.charge));
		String account = null;
		// Type id 1 is phone, 2 is QQ and 3 is Alipay; any other id leaves the icon and label
		// unchanged and the account null, so the box starts empty.
		switch (cashType.getId()) {
		case 1:
			typeImg.setImageResource(R.drawable.charge_phone);
			typeTxt.setText("充值手机号");
			account = Constant.User.getPhone();
			break;
		case 2:
			typeImg.setImageResource(R.drawable.charge_qq);
			typeTxt.setText("充值QQ号");
			account = Constant.User.getQq();
			break;
		case 3:
			typeImg.setImageResource(R.drawable.charge_ali);
			typeTxt.setText("支付宝账号");
			account = Constant.User.getAli();
			break;
		}
		// Pre-fills only when a stored account exists, and the user can still edit it before
		// sending.
		if (account != null) {
			numEdt.setText(account);
		}
		adapter = new MoneyAdapter();
		moneyList.setAdapter(adapter);
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		moneyList.setOnItemClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.charge_sure_btn:
			charge();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Redrawing the list moves the grey highlight to the tapped row.
		selected = position;
		adapter.notifyDataSetChanged();
	}

	private void charge() {
		// Only emptiness is checked here; the account's format is left to the server.
		if (numEdt.getText().toString().isEmpty()) {
			showShortToast("账号不能为空");
			return;
		}
		if (selected < 0) {
			showShortToast("请选择兑换金额");
			return;
		}
		ChargeParams cp = new ChargeParams(this);
		cp.setToken(Constant.User.getToken());
		cp.setAccount(numEdt.getText().toString());
		// Price goes as two-decimal text, e.g. 2 times a lower value of 5.0 is sent as "10.00".
		cp.setPrice(df.format(moneys[selected]));
		cp.setType_id(String.valueOf(cashType.getId()));
		RequestParams params = new RequestParams();
		// The whole parameters object is encoded by Des2 and sent as the single form field p.
		params.put("p", Des2.toDESParams(cp));
		client.post(this, "http://api.service.example/Exchange/apply_exchange", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				System.out.println("charge:" + json);
				BaseMoney info = gsonUtil.getData(json, BaseMoney.class);
				// A reply that does not parse as BaseMoney is handled the same way as a network
				// failure, showing the network toast.
				if (info == null) {
					onFailure(null, json);
					return;
				}
				// C_04005 is the code this screen treats as an accepted exchange; other codes keep
				// the screen open so the user can change the input and retry.
				if (info.getResult_code().equals("C_04005")) {
					// The balance arrives in yuan and is shown times 1000 as coins, e.g. 1.5 shows
					// as 1500.0 coins.
					notifyHelper.showNotify("随行赚：您的兑换已成功申请", "随行赚：您的兑换已成功申请",
							"您现在的余额为" + info.getBalance() * 1000 + "金币");
					Intent intent = new Intent(Constant.Money.CHAREG_MONEY);
					Bundle bundle = new Bundle();
					// Receivers of CHAREG_MONEY read the new balance, still in yuan, under the
					// TOTAL_MONEY key.
					bundle.putFloat(Constant.Money.TOTAL_MONEY, info.getBalance());
					intent.putExtras(bundle);
					sendBroadcast(intent);// 发送广播，更新余额信息
					showShortToast(info.getMsg());
					finish();
				} else {
					showShortToast(info.getMsg());
				}
				super.onSuccess(json);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast("网络异常");
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * Adapter over moneys, with one row per amount and the row position used as its id.
	 */
	private class MoneyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return moneys.length;
		}

		@Override
		public Object getItem(int position) {
			return moneys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; a recycled view keeps
				// its old text and colour until reset below.
				convertView = getLayoutInflater().inflate(R.layout.item_charge_money, null);
			}
			TextView moneyTxt = (TextView) convertView.findViewById(R.id.charge_money_txt);
			// Each row shows coins, then yuan, e.g. 0.5 shows as 500金币（0.50元）.
			moneyTxt.setText(Math.round(moneys[position] * 1000) + "金币（" + df.format(moneys[position]) + "元）");
			// Both branches set the colour because a recycled view may still carry the highlight
			// of another position.
			convertView.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
			return convertView;
		}
	}
}
