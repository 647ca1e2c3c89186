/*
 * Hosts the app's main screen: three tab buttons switch among a task, a charge and a personal
 * fragment, while a header shows the user's nickname, level, coin count and the tasks left before
 * the next withdrawal. User info and optional upgrade info come from the launching intent's
 * extras. Each resume posts Des2-encoded, token-bearing requests for the task count and the
 * balance. The balance comes back as a broadcast, which the registered receiver stores in money
 * and hands to the handler so the text is redrawn on the main thread. initLoad also fetches the
 * notice count and, when upgrade info exists, runs the download prompt.
 */
package com.torronor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.Consumer;
import com.torronor.entity.NotifyCount;
import com.torronor.entity.Upgrade;
import com.torronor.entity.UserInfo;
import com.torronor.entity.cash.CashTaskCount;
import com.torronor.global.Constant;
import com.torronor.helper.NotifyHelper;
import com.torronor.helper.SharedPreferencesHelper;
import com.torronor.net.params.base.BaseParams;
import com.torronor.ui.activity.base.BaseFragmentActivity;
import com.torronor.ui.activity.web.RedPacketActivity;
import com.torronor.ui.activity.web.base.WebActivity;
import com.torronor.ui.fragment.ChargeFargment;
import com.torronor.ui.fragment.PersonalFragment;
import com.torronor.ui.fragment.TaskFragment;
import com.torronor.ui.widget.DownloadDialog;
import com.torronor.ui.widget.OptionDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.DeviceInfoUtil;
import com.torronor.utils.GsonUtil;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseFragmentActivity {
	
	private GsonUtil gsonUtil;
	private AsyncHttpClient client;
	/**
	 * Indexed 0 task, 1 charge, 2 personal; the order must match normalTabsImg and the pressed
	 * images chosen in toFragment.
	 */
	private ImageButton[] tabs;
	/**
	 * 标题栏功能按钮
	 */
	private ImageButton edtInfoBtn;
	/**
	 * freshTipsDialog is created only on first launch and otherwise stays null, so code that uses
	 * it must check for null.
	 */
	private OptionDialog redTipsDialog,freshTipsDialog;
	private TextView titleTxt,lvTxt,nicknameTxt,moneyTxt,taskCountTxt;
	/**
	 * 个人信息
	 */
	private UserInfo info;
	private RelativeLayout moneyAreaLayout;
	/**
	 * currFragment is the fragment on display; toFragment hides it before showing the next one, so
	 * it must be set before toFragment first runs.
	 */
	private Fragment taskFragment,chargeFragment,personalFragment,currFragment;
	private SharedPreferencesHelper sph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// The receiver is registered before onResume can send any request, so the balance
		// broadcast from upData is caught; onDestroy unregisters it to match.
		initRecevier();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only on creation, so the task count and balance refresh
		// whenever the user comes back to this screen.
		getTaskCount();
		upData();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Cancels the pending requests made with this activity as context, so their callbacks do
		// not touch views after the screen is gone.
		client.cancelRequests(this, true);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void initData() {
		// Both parcelables are read from the intent extras, which must therefore exist; upgrade
		// may be null and then upgrade() does nothing, but info is dereferenced in initView.
		upgrade = getIntent().getExtras().getParcelable("upgrade_info");
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
		info = getIntent().getExtras().getParcelable("userinfo");
		tabs = new ImageButton[3];
		sph=new SharedPreferencesHelper(this);
		setExit(true);
		super.initData();
	}
	
	@Override
	public void initView() {
		lvTxt=(TextView) findViewById(R.id.main_lv_txt);
		nicknameTxt=(TextView) findViewById(R.id.main_nickname_txt);
		titleTxt=(TextView) findViewById(R.id.actionBar_title_txt);
		moneyTxt=(TextView) findViewById(R.id.main_money_txt);
		taskCountTxt=(TextView) findViewById(R.id.main_taskCount_txt);
		edtInfoBtn=(ImageButton) findViewById(R.id.actionBar_function_btn);
		tabs[0]=(ImageButton) findViewById(R.id.main_task_img);
		tabs[1]=(ImageButton) findViewById(R.id.main_charge_img);
		tabs[2]=(ImageButton) findViewById(R.id.main_me_img);
		moneyAreaLayout=(RelativeLayout) findViewById(R.id.main_monyArea_layout);
		// Hidden at first because the task tab opens first; toFragment shows it again for the
		// charge and personal tabs.
		moneyAreaLayout.setVisibility(View.GONE);
		titleTxt.setText(getResources().getString(R.string.app_name));
		nicknameTxt.setText("ID："+info.getNickname());
		lvTxt.setText("lv："+info.getLevel());
		// The flag is saved before the dialog is shown, so the newcomer tip appears only once even
		// if the user leaves without tapping it.
		if (!(sph.getBoolen("not_frist"))) {
			sph.putBoolean("not_frist", true);
			freshTipsDialog=new OptionDialog(this);
			freshTipsDialog.setMsg("完成新手任务可以获得500金币哦");
			freshTipsDialog.setBtnMsg("赶紧行动Go");
			freshTipsDialog.show();
		}
		// Unlike the newcomer tip, this dialog is built and shown on every initView call.
		redTipsDialog=new OptionDialog(this);
		redTipsDialog.setMsg("春节假期天天乐\n加入Q群抢红包\n不抢就亏了哦\n赶紧点击去查看红包吧",Gravity.CENTER);
		redTipsDialog.setBtnMsg("赶紧行动Go");
		redTipsDialog.show();
		
		try {
			// The balance is shown in thousandths, truncated to an int: 1.2345 displays as 1234.
			moneyTxt.setText(String.valueOf((int)(info.getBalance()*1000)));
		} catch (Exception e) {
			// Any exception returns from initView at once, which skips hiding the back button,
			// initFragment and the superclass call; the toast appears only when info is null.
			if (info==null) {
				showShortToast(e.getMessage());
			}
			return;
		}
		
		Button backBtn=(Button) findViewById(R.id.actionBar_back_btn);
		backBtn.setEnabled(false);
		backBtn.setVisibility(View.GONE);
		initFragment();
		super.initView();
	}
	
	@Override
	public void initLoad() {
		getNotify();
		upgrade();
		super.initLoad();
	}
	
	@Override
	public void initListener() {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		edtInfoBtn.setOnClickListener(this);
		// The red-packet link passes the user's nickname as its id query value.
		redTipsDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("load_url", "http://api0.service.example/Activities/newyearHongbao?id="+info.getNickname());
				openActivity(RedPacketActivity.class, bundle);
				redTipsDialog.dismiss();
			}
		});
		// Only set when the first-launch branch in initView created the dialog.
		if (freshTipsDialog!=null) {
			freshTipsDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openActivity(FreshActivity.class);
					freshTipsDialog.dismiss();
				}
			});
		}
		super.initListener();
	}
	
	@Override
	public void onClick(View v) {
		// Tab clicks pass the clicked view on so toFragment can also update the title, icons and
		// header for that tab.
		switch (v.getId()) {
		case R.id.actionBar_function_btn:
			openActivity(ChargeInfolActivity.class);
			break;
		case R.id.main_task_img:
			toFragment(taskFragment,v);
			break;
		case R.id.main_charge_img:
			toFragment(chargeFragment,v);
			break;
		case R.id.main_me_img:
			toFragment(personalFragment,v);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Unpressed icons in the same order as tabs; toFragment resets every tab to these before
	 * marking the selected one.
	 */
	private int[]normalTabsImg={R.drawable.main_task_normal,R.drawable.main_charge_normal,R.drawable.main_me_normal};
	
	/**
	 * Only taskFragment gets the intent extras as arguments. It also becomes currFragment before
	 * the first toFragment call, so that call hides and then adds the same fragment in one
	 * transaction.
	 */
	private void initFragment() {
		taskFragment = new TaskFragment();
		chargeFragment = new ChargeFargment();
		personalFragment = new PersonalFragment();
		taskFragment.setArguments(getIntent().getExtras());
		currFragment=taskFragment;
		toFragment(currFragment);
	}
	
	/**
	 * Switches the fragment without changing tab icons, title or header; used for the initial
	 * display.
	 */
	private void toFragment(Fragment fragment){
		toFragment(fragment, null);
	}
	
	private void toFragment(Fragment fragment,View v){
		// A fragment already added is only shown again, so its state is kept; otherwise it is
		// added to main_content_layout the first time it is chosen.
		if (fragment.isAdded()) {
			getFragmentManager().beginTransaction().hide(currFragment).show(fragment).commit();
		}else {
			getFragmentManager().beginTransaction().hide(currFragment).add(R.id.main_content_layout,fragment).show(fragment).commit();
		}
		currFragment=fragment;
		if (null!=v) {
			for (int i = 0; i < normalTabsImg.length; i++) {
				tabs[i].setImageResource(normalTabsImg[i]);
			}
			// Per tab: task hides the money area and the function button, charge shows both,
			// personal shows only the money area.
			switch (v.getId()) {
			case R.id.main_task_img:
				titleTxt.setText(getResources().getString(R.string.app_name));
				tabs[0].setImageResource(R.drawable.main_task_press);
				moneyAreaLayout.setVisibility(View.GONE);
				edtInfoBtn.setVisibility(View.GONE);
				break;
			case R.id.main_charge_img:
				titleTxt.setText(getResources().getString(R.string.charge));
				tabs[1].setImageResource(R.drawable.main_charge_press);
				moneyAreaLayout.setVisibility(View.VISIBLE);
				edtInfoBtn.setVisibility(View.VISIBLE);
				break;
			case R.id.main_me_img:
				titleTxt.setText(getResources().getString(R.string.me));
				tabs[2].setImageResource(R.drawable.main_me_press);
				moneyAreaLayout.setVisibility(View.VISIBLE);
				edtInfoBtn.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	
	//===========================================================================
	//===========================================================================
	//==                               注册广播接收器                 
	//===========================================================================
	//===========================================================================
	/**
	 * 金币变化之后的更新
	 */
	private float money=0;
	/**
	 * Only records the new amount and leaves the text update to handler.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals("com.torronor.updatemoney")) {
				float temp=intent.getExtras().getFloat("com.torronor.totalmoney",0f);
				// An update broadcast can only raise the amount: with money at 2.0, a value of 1.5
				// is ignored, while a charge broadcast sets money to 1.5 outright.
				money=money<temp?temp:money;
				
			}else if (action.equals("com.torronor.charegmoney")) {
				money=intent.getExtras().getFloat("com.torronor.totalmoney",0f);
			}
			// An empty message is enough, because the handler always redraws from the money field.
			handler.obtainMessage().sendToTarget();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Same thousandths conversion as initView, so 0.75 shows as 750.
			moneyTxt.setText(String.valueOf((int)(money*1000)));
		};
	};
	
	/**
	 * 注册广播
	 */
	private void initRecevier(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.torronor.updatemoney");
		filter.addAction("com.torronor.charegmoney");
		registerReceiver(receiver, filter);
	}
	
	private void getNotify(){
		BaseParams bp=new BaseParams(this);
		bp.setToken(Constant.User.getToken());
		RequestParams params=new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		client.post(this, "http://api0.service.example/Notice/get_notice_count", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int code, String json) {
				// A non-200 status reads no body and sends the whole request again through
				// retryLater.
				if (code!=200) {
					retryLater(new Runnable() {
						@Override
						public void run() {
							getNotify();
						}
					});
				}else {
					NotifyCount notify=gsonUtil.getData(json, NotifyCount.class);
					// An unparseable body is passed to onFailure along with the raw text.
					if (notify == null) {
						onFailure(null, json);
						return;
					}
					// The count is stored globally before the result code is checked.
					Constant.User.setNotifyCount(notify.getCount());
					// A notification is posted only for result code C_07001 with a nonzero count;
					// it opens WebActivity on a notice URL carrying the token and the device IMEI.
					if (notify.getResult_code().equals("C_07001")) {
						if (notify.getCount()==0) {
							return;
						}
						NotifyHelper helper=new NotifyHelper(MainActivity.this);
						helper.setDefaultSound();
						helper.setVibrate(false);
						Bundle bundle=new Bundle();
						bundle.putString("load_url", "http://api0.mobile-service.example/Notice/show_notice?token="+Constant.User.getToken()+"&device="+DeviceInfoUtil.getInstance(MainActivity.this).getIMEI());
						helper.showNotify("随行赚：有"+notify.getCount()+"条新公告呢！", "信息", "有"+notify.getCount()+"条新公告，赶快看看吧！", WebActivity.class, bundle);
					}
					super.onSuccess(code, json);
				}
			}
		});
	}
	
	//===========================================================================
	//===========================================================================
	//==                               升级
	//===========================================================================
	//===========================================================================
	private Upgrade upgrade;
	private OptionDialog optionDialog;
	private DownloadDialog downloadDialog;
	
	private void upgrade(){
		// Without upgrade info from the intent, no dialogs are created.
		if (upgrade==null) {
			return;
		}
		
		downloadDialog=new DownloadDialog(this);
		optionDialog=new OptionDialog(this);
		// When there is a release log, it is added after a blank line.
		if (upgrade.getLog()==null) {
			optionDialog.setMsg("检测到新版本，立即更新吗");
		}else {
			optionDialog.setMsg("检测到新版本，立即更新吗\n\n"+upgrade.getLog());
		}
		downloadDialog.setUrl(upgrade.getDownload());
		optionDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionDialog.dismiss();
				downloadDialog.show(true);
			}
		});
		
		optionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showShortToast("当前有可更新版本，需要您更新到新版本后才可继续操作");
			}
		});
		
		// Whenever the download dialog closes, for any reason, the option dialog is shown again,
		// so the user keeps coming back to the update prompt.
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				optionDialog.show(false);
			}
		});
		
		//定义下载接口
		downloadDialog.setDownloadListener(new DownloadDialog.DownloadListener() {
			@Override
			public void onNotFindSDcard() {
				// Without an SD card the download cannot go on, so the activity closes.
				showShortToast("没找找到SD卡，请插入SD卡后运行随行赚");
				downloadDialog.dismiss();
				finish();
			}
			@Override
			public void onDownloadFail() {
				// Failure and cancel both show a toast and bring the prompt back.
				showShortToast("更新失败");
				downloadDialog.dismiss();
				optionDialog.show(false);
			}
			@Override
			public void onDownloadComplete() {
				// Completion only closes the dialog; the dismiss listener above still shows the
				// option dialog again.
				downloadDialog.dismiss();
			}
			@Override
			public void onDownloadCancel() {
				showShortToast("取消更新");
				downloadDialog.dismiss();
				optionDialog.show(false);
			}
		});
		optionDialog.show(false);
	}
	
	private void getTaskCount(){
		BaseParams bp=new BaseParams(this);
		bp.setToken(Constant.User.getToken());
		RequestParams params=new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		client.post(this, "http://api0.service.example/Exchange/get_exchange_count", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String json) {
				System.out.println("getTaskCount() return json:"+json);
				// A null parse goes through onFailure, which retries.
				CashTaskCount cashTaskCount=gsonUtil.getData(json, CashTaskCount.class);
				if (cashTaskCount == null) {
					onFailure(null, json);
					return;
				}
				// The remaining count is shown only for result code C_01304; any other code leaves
				// the text as it was.
				if (cashTaskCount.getResult_code().equals("C_01304")) {
					taskCountTxt.setText("距离下次提现需要："+cashTaskCount.getExchange_count()+"任务");
				}
				super.onSuccess(json);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Every failure, including an unparseable body, queues another getTaskCount
				// through retryLater, so retries go on until a response parses.
				retryLater(new Runnable() {
					@Override
					public void run() {
						getTaskCount();
					}
				});
				super.onFailure(error, content);
			}
		});
	}
	
	private void upData() {
		BaseParams bp = new BaseParams(this);
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				System.out.println(json);
				// This local Consumer shadows the info field; the field's UserInfo is left
				// unchanged.
				Consumer info = gsonUtil.getData(json, Consumer.class);
				if (info == null) {
					onFailure(null, json);
					return;
				}
				// On C_01304 the balance is sent as an update broadcast instead of being written
				// directly, so it goes through the receiver's keep-the-larger rule.
				if (info.getResult_code().equals(
						"C_01304")) {
					Intent intent = new Intent("com.torronor.updatemoney");
					Bundle bundle = new Bundle();
					bundle.putFloat("com.torronor.totalmoney", info.getPlayer().getBalance());
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				super.onSuccess(json);
			}
		};
		client.post(MainActivity.this, "http://api0.service.example/User/get_userinfo", params,
				responseHandler);
	}
}
