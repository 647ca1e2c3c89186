/*
 * Settles prize money with the server and reports the result through toasts, dialogs, a system
 * notification, a money-update broadcast and an optional listener. getClearingCode fetches an
 * encrypted key, decrypts it, and only on success calls clearingTask, which posts the amount
 * together with that key. pushClear is a separate single-request path that credits a push-click
 * reward. GsonUtil parses every response, and toasts go through a Handler bound to the thread that
 * constructed the helper.
 */
package com.torronor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.game4.ClearLottery;
import com.torronor.entity.money.AdAward;
import com.torronor.global.Constant;
import com.torronor.net.params.base.BaseParams;
import com.torronor.net.params.game.ClearingTaskParams;
import com.torronor.net.params.other.PushClearParams;
import com.torronor.ui.activity.KeyInfo;
import com.torronor.ui.widget.LotteryDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

import org.apache.http.HttpStatus;

/**
 * 结算助手
 * 
 */
public class ClearMoneyHelper {
	private static final int TOAST_CLEAR_FAIL = 51;
	private static final int TOAST_NET_ERROR = 52;
	private static final int TOAST_TIMEOUT = 53;
	private static final int TOAST_CLEAR_SUCCEED = 54;
	private static final int TOAST_START = 55;
	private Context context;
	private ClearMoneyListener clearMoneyListener;
	private LotteryDialog rewardDialog;
	private LotteryDialog failDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TOAST_CLEAR_FAIL:
				showShortToast("网络不给力，结算失败");
				break;
			case TOAST_NET_ERROR:
				showShortToast("网络异常，结算失败");
				break;
			case TOAST_TIMEOUT:
				showShortToast("网络连接超时，结算失败");
				break;
			case TOAST_CLEAR_SUCCEED:
				break;
			case TOAST_START:
				showShortToast("开始结算");
				break;
			}
		};
	};

	private NotifyHelper notifyHelper;
	private AsyncHttpClient client = new AsyncHttpClient();
	private GsonUtil gsonUtil = new GsonUtil();

	/**
	 * Creates one notification helper with the default sound and both result dialogs up front, so
	 * every settlement reuses them.
	 */
	public ClearMoneyHelper(Context context) {
		this.context = context;
		notifyHelper = new NotifyHelper(context);
		notifyHelper.setDefaultSound();
		rewardDialog = new LotteryDialog(context, R.layout.dialog_lottery_reward);
		failDialog = new LotteryDialog(context, R.layout.dialog_lottery_fail);
	}

	/**
	 * 获取结算密钥
	 */
	public void getClearingCode(final float money) {
		// The key request carries only the DES-encoded token, inside parameter p.
		BaseParams bp = new BaseParams(context);
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		client.post(Constant.ServerInfo.NEW_API + "Game/dazhuanpan_settle_key", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				handler.sendEmptyMessage(TOAST_START);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A non-200 status inside onSuccess only shows the timeout toast; the listener is
				// not called.
				if (statusCode != HttpStatus.SC_OK) {
					handler.sendEmptyMessage(TOAST_TIMEOUT);// 网络连接超时
				} else {
					KeyInfo keyInfo = gsonUtil.getData(content, KeyInfo.class);
					// An unparsable body or a missing result code goes to this handler's own
					// onFailure, so the listener is told and a network-error toast appears.
					if (keyInfo == null || keyInfo.getResult_code() == null) {
						onFailure(null, content);
						return;
					}

					// Only C_01304 carries a usable key, which is decrypted and passed straight to
					// clearingTask. A decryption exception shows the fail toast without calling
					// the listener.
					if (keyInfo.getResult_code().equals("C_01304")) {
						try {
							String key = Des2.decrypt(keyInfo.getKey(), "<DESKEY>");
							clearingTask(money, key);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(TOAST_CLEAR_FAIL);
						}
					} else {
						onFailure(null, content);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Reached both by transport errors and by the rejected responses routed here
				// above: the listener is called first, then the toast is shown.
				if (clearMoneyListener != null) {
					clearMoneyListener.onClearFailure();
				}
				handler.sendEmptyMessage(TOAST_NET_ERROR);// 其他错误
			}
		});
	}

	/**
	 * 活动结算
	 */
	public void clearingTask(final float money, String key) {
		ClearingTaskParams ctp = new ClearingTaskParams(context);
		ctp.setKey(key);
		// The amount is sent as a string, e.g. 0.5f becomes "0.5". The token goes both inside the
		// encoded p and as a plain token parameter.
		ctp.setMoney(String.valueOf(money));
		ctp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(ctp));
		params.put("token", Constant.User.getToken());
		client.post(Constant.ServerInfo.NEW_API + "Game/dazhuanpan_settle", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				if (statusCode != HttpStatus.SC_OK) {// 网络连接超时
					handler.sendEmptyMessage(TOAST_TIMEOUT);
				} else {
					ClearLottery info = gsonUtil.getData(content, ClearLottery.class);
					// Only C_03009 counts as settled. The listener gets the server's remaining
					// count before any dialog opens, whether or not money was won.
					if (info != null && "C_03009".equals(info.getResult_code())) {
						if (clearMoneyListener != null) {
							clearMoneyListener.onMoneyClear(info.getCount());
						}
						// A positive amount is a win; zero or less means no prize. For example,
						// money 0.5 shows 500.0 coins in the dialog, while the notification
						// multiplies the server balance rather than the amount.
						if (money > 0) {
							rewardDialog.show("恭喜你获得" + money * 1000 + "金币,已加入你的收益");
							notifyHelper.showNotify("随行赚：恭喜你赚得" + info.getBalance() * 1000
									+ "金币", "又赚钱咯!", "您现在共赚了" + info.getBalance() * 1000
									+ "金币");
							Intent intent = new Intent(Constant.Money.UPDATE_MONEY);
							Bundle bundle = new Bundle();
							bundle.putFloat(Constant.Money.TOTAL_MONEY, info.getBalance());
							intent.putExtras(bundle);
							context.sendBroadcast(intent);
							handler.sendEmptyMessage(TOAST_CLEAR_SUCCEED);
						} else {
							failDialog.show("真遗憾, 没中奖你还剩下"+info.getCount()+"次机会");
						}
					} else {
						// Any other result code is treated as a failure: the fail toast is shown,
						// then the listener is called.
						onFailure(null, content);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Unlike the key request, this handler shows its toast before calling the
				// listener.
				handler.sendEmptyMessage(TOAST_CLEAR_FAIL);
				if (clearMoneyListener != null) {
					clearMoneyListener.onClearFailure();
				}
			}
		});
	}

	private void showShortToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public ClearMoneyListener getClearMoneyListener() {
		return clearMoneyListener;
	}

	public void setClearMoneyListener(ClearMoneyListener clearMoneyListener) {
		this.clearMoneyListener = clearMoneyListener;
	}

	/**
	 * onMoneyClear receives the count the server returns. onClearFailure fires on failed or
	 * rejected settlement requests, but not on a non-200 status or a decryption error.
	 */
	public interface ClearMoneyListener {
		public void onMoneyClear(int count);

		public void onClearFailure();
	}

	/**
	 * 领取点击参与钱
	 * 
	 * @param id
	 *            点击类型
	 */
	public void pushClear(int id) {
		PushClearParams pcp = new PushClearParams(context);
		pcp.setToken(Constant.User.getToken());
		pcp.setType_id(id);
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(pcp));
		client.post(Constant.ServerInfo.NEW_API + "Game/push_click", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println("pushClear:" + content);
				AdAward award = gsonUtil.getData(content, AdAward.class);
				// A null body, a null code or 0000 leads to no action. Every other code passes the
				// count to the listener, and only C_03006 also credits money.
				if (award != null && award.getResult_code() != null && !award.getResult_code().equals("0000")) {
					if (award.getResult_code().equals("C_03006")) {
						increaseMoney(award.getBalance(), award.getAward());
					}
					if (clearMoneyListener != null) {
						clearMoneyListener.onMoneyClear(award.getCount());
					}
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 加钱，并发送更新说金币的广播
	 * 
	 * @param resultMoney
	 *            当前总共拥有的金额
	 * @param awardMoney
	 *            获得的金额
	 */
	private void increaseMoney(float resultMoney, float awardMoney) {
		// Amounts are multiplied by 1000 for display, e.g. award 0.5 and balance 1.5 read as 500.0
		// and 1500.0 coins; the broadcast carries the unscaled balance.
		notifyHelper.showNotify("随行赚：恭喜你获得" + awardMoney * 1000 + "金币", "又赚钱咯!", "您现在共赚了" + resultMoney * 1000
				+ "金币");
		Bundle bundle = new Bundle();
		Intent intent = new Intent(Constant.Money.UPDATE_MONEY);
		bundle.putFloat(Constant.Money.TOTAL_MONEY, resultMoney);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	private ChangeCountListener changeCountListener;

	public void setChangeCountListener(ChangeCountListener changeCountListener) {
		this.changeCountListener = changeCountListener;
	}

	/** 数量改变接口 */
	public interface ChangeCountListener {
		public void onChange(int count);
	}
}
