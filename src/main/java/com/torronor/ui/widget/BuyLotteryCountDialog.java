/*
 * Dialog that lets the user pick a number of lottery exchanges in steps of five, shows the coin
 * price, and submits the exchange to the server. The count is kept both in the count field and in
 * count_txt. The plus and minus buttons update both, while the submit path reads the number back
 * from count_txt. show(float, int) resets the count to zero and stores the unit price and the
 * user's existing total. On a successful reply the dialog notifies, broadcasts the new balance,
 * reports the new total to the listener and closes.
 */
package com.torronor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.money.BaseMoney;
import com.torronor.global.Constant;
import com.torronor.helper.NotifyHelper;
import com.torronor.net.AsyncHttpClientPost;
import com.torronor.net.params.other.ChargeParams;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

import java.text.DecimalFormat;

/**
 * 购买彩票的dialog
 */
public class BuyLotteryCountDialog extends Dialog implements View.OnClickListener {

	private View v;
	private Context context;
	private TextView count_txt;
	private Button sure_btn;
	private ImageButton reduce_imgBtn;
	private ImageButton add_imgBtn;
	private TextView msg_txt;
	/**
	 * Price of one exchange; the screen shows it multiplied by 1000 as coins.
	 */
	private float unit_price;
	private NotifyHelper notifyHelper;
	private int count;
	private DecimalFormat df;
	/**
	 * Exchanges the user already had, added to the bought count when the listener is told the new
	 * total.
	 */
	private int userCount;
	private ChangeCountListener changeCountListener;

	public BuyLotteryCountDialog(Context context) {
		this(context, R.style.myDialog);
	}

	public BuyLotteryCountDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

		v = LayoutInflater.from(context).inflate(R.layout.dialog_buy_lottery,
				null);

		count_txt = (TextView) v.findViewById(R.id.lottery_count_txt);
		sure_btn = (Button) v.findViewById(R.id.lottery_sure_btn);
		reduce_imgBtn = (ImageButton) v.findViewById(R.id.lottery_reduce_imgBtn);
		add_imgBtn = (ImageButton) v.findViewById(R.id.lottery_add_imgBtn);
		msg_txt = (TextView) v.findViewById(R.id.lottery_msg_txt);

		setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		reduce_imgBtn.setOnClickListener(this);
		add_imgBtn.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		notifyHelper = new NotifyHelper(context);
		notifyHelper.setDefaultSound();
		
		df=new DecimalFormat("#0.00");
		
		
	}

	public void show(float unit_price, int userCount) {
		this.unit_price = unit_price;
		this.userCount=userCount;
		count=0;
		count_txt.setText(String.valueOf(count));
		// Displayed price is unit_price times 1000, printed with Java's default float text rather
		// than the two-decimal format used elsewhere.
		msg_txt.setText("1次"+1000*unit_price+"金币元，5次起兑换");
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_reduce_imgBtn:
			reduce();
			break;
		case R.id.lottery_add_imgBtn:
			add();
			break;
		case R.id.lottery_sure_btn:
			chargeCount();
			break;
		}
	}

	
	private void add() {
		// Each tap adds five, matching the five-exchange minimum; e.g. unit_price 0.02 and two
		// taps give count 10 and "200.00" coins.
		count+=5;
		count_txt.setText(String.valueOf(count));
		String t=df.format(unit_price*count*1000);
		msg_txt.setText("现在兑换价格:" + t + "金币");
	}

	private void reduce() {
		// Count only moves in steps of five from zero, so this guard keeps it from going below
		// zero.
		if (count > 0) {
			count-=5;
			count_txt.setText(String.valueOf(count));
			String t=df.format(unit_price*count*1000);
			msg_txt.setText("现在兑换价格:" + t + "金币");
		}
	}

	private void chargeCount() {

		// The count is read back from the label text; zero is the only value blocked, since steps
		// of five make every other value at least five.
		if(Integer.parseInt(count_txt.getText().toString())==0){
			
			Toast.makeText(context, "兑换次数不能少于5次", Toast.LENGTH_SHORT).show();
		}
		else{
		ChargeParams cp = new ChargeParams(context);
		cp.setAccount("");
		cp.setToken(Constant.User.getToken());
		// The price sent is unit_price times count with no 1000 factor, formatted to two decimals;
		// e.g. 0.02 and count 10 give "0.20".
		String t=df.format(unit_price * Integer.parseInt(count_txt.getText().toString()));
		System.out.println("t:"+t);
		cp.setPrice(t);
		cp.setType_id(String.valueOf(5));

		RequestParams params = new RequestParams();
		// The whole parameter object is encoded by Des2.toDESParams and sent as the single form
		// field p.
		params.put("p", Des2.toDESParams(cp));

		AsyncHttpClientPost.post("http://api0.app.example/Exchange/apply_exchange", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String json) {
						System.out.println(json);
						GsonUtil gu = new GsonUtil();
						BaseMoney info = gu.getData(json, BaseMoney.class);
						// Only this result code takes the success path; any other code shows the
						// server's message and closes the dialog.
						if (info.getResult_code().equals(
								"C_04005")) {
							notifyHelper.showNotify("随行赚：您已成功兑换"+Integer.parseInt(count_txt.getText().toString())+"次",
									"随行赚：您的兑换已成功申请", "您现在的余额为"+info.getBalance()*1000+"金币");
							// Receivers of this action get the new balance as a float under the
							// com.torronor.totalmoney key.
							Intent intent = new Intent(
									"com.torronor.charegmoney");
							Bundle bundle = new Bundle();
							bundle.putFloat("com.torronor.totalmoney",
									info.getBalance());
							intent.putExtras(bundle);
							getContext().sendBroadcast(intent);// 发送广播，更新余额信息
							if(changeCountListener!=null){
								// Listener receives the new total: the bought count plus the
								// userCount passed to show.
								changeCountListener.onChange(Integer.parseInt(count_txt.getText().toString())+userCount);
							}
							dismiss();
						} else {
							Toast.makeText(context, info.getMsg(),
									Toast.LENGTH_SHORT).show();
							dismiss();
							super.onSuccess(json);
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// On network failure only a toast appears; the dialog stays open with its
						// count unchanged.
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						super.onFailure(arg0, arg1);
					}
				});}
	}
	
	public void setChangeCountListener(ChangeCountListener changeCountListener) {
		this.changeCountListener = changeCountListener;
	}
	/**
	 * Callback through which the caller learns the user's new exchange total after a successful
	 * purchase.
	 */
	public interface ChangeCountListener{
		public void onChange(int total);
	}
}
