/*
 * Runs five beginner tasks in a fixed order and reports each completion to the server: a tips
 * page, a QZone share, a follow page and two offer-wall tasks. On every resume it fetches how many
 * tasks remain and marks the first TOTAL_COUNT minus that many items as done. residueCount
 * therefore decides which item is next, and isNext blocks clicks on later items. Completion can
 * come from a 10-second timer after the tips page opens, from the QZone share callback, or from an
 * offer-wall broadcast. Each path goes through onFreshTaskDone to finishTask, which marks the next
 * item, decrements residueCount and broadcasts the new balance.
 */
package com.torronor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.guomob.android.intwal.OpenIntegralWall;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torronor.R;
import com.torronor.entity.Fresh;
import com.torronor.entity.money.BaseMoney;
import com.torronor.global.Constant;
import com.torronor.global.MyApplication;
import com.torronor.helper.NotifyHelper;
import com.torronor.net.params.base.BaseParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.activity.web.FollowActivity;
import com.torronor.ui.widget.FreshItem;
import com.torronor.utils.Des2;
import com.torronor.utils.DeviceInfoUtil;
import com.torronor.utils.GsonUtil;

import java.util.HashMap;

public class FreshActivity extends BaseActivity{

	private ImageView bgImg;
	private TextView titleTxt;
	private Button backBtn;
	private ProgressBar loadBar;
	private BroadcastReceiver receiver;
	private LinearLayout contentLayout;
	/**
	 * Sized to match itemIds and TOTAL_COUNT; slot i holds the view for itemIds[i], and i is also
	 * the item's position in task order.
	 */
	private FreshItem[] freshItems = new FreshItem[5];
	/**
	 * This order is the task order: item i is the next task when TOTAL_COUNT minus residueCount
	 * equals i.
	 */
	private int[] itemIds = new int[]{
			R.id.fresh_cheats,
			R.id.fresh_share,
			R.id.fresh_follow,
			R.id.fresh_task1,
			R.id.fresh_task2
	};

	private GsonUtil gsonUtil;

	private AsyncHttpClient client;

	/**
	 * Holds the number of tasks still open according to the server, so the next task index is
	 * TOTAL_COUNT - residueCount; for example, 3 remaining points at index 2, fresh_follow.
	 */
	private int residueCount;
	private final int TOTAL_COUNT = 5;

    /**
     * Created with the activity, so it posts to the main thread; it carries the tips timer and the
     * share callback, and onDestroy clears it.
     */
    private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("imei:"+DeviceInfoUtil.getInstance(this).getIMEI());
		setContentView(R.layout.activity_fresh);
		// The receiver registered here is unregistered in onDestroy, so the two calls stay paired
		// over the activity's lifetime.
		initReceiver();
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		client.cancelRequests(this,true);
		// Drops a pending tips timer so that finishTask cannot run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from the tips page, the follow page or the offer
		// wall refreshes which items show as done.
		loadFreshCount();
		super.onResume();
	}

	@Override
	public void initData() {
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
		super.initData();
	}

	@Override
	public void initView() {
		backBtn = (Button) findViewById(R.id.actionBar_back_btn);
		titleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
		bgImg =  (ImageView) findViewById(R.id.cheats_bg_img);
		loadBar = (ProgressBar)findViewById(R.id.load_pro);
		contentLayout = (LinearLayout)findViewById(R.id.fresh_content_layout);
		// The content stays hidden, with the progress bar shown, until a count response arrives in
		// loadFreshCount.
		contentLayout.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cheats_bg, bgImg,MyApplication.getDisplayImageOption());
		titleTxt.setText("新手任务");
		for (int i=0;i<itemIds.length;i++){
			freshItems[i] = (FreshItem)findViewById(itemIds[i]);
			// setIndex stores the position that isNext compares against the current task index.
			freshItems[i].setIndex(i);
		}
		super.initView();
	}

	@Override
	public void initListener() {
		backBtn.setOnClickListener(this);
		for (int i=0;i<freshItems.length;i++){
			if (freshItems[i]!=null){
				freshItems[i].setOnClickListener(this);
			}
		}

		super.initListener();
	}

	@Override
	public void initLoad() {

		super.initLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.actionBar_back_btn:
				finish();
				break;
			case R.id.fresh_cheats:
				// checkUnfinished is true only for an item before the current index that is
				// already finished, so the timer is armed unless the tips task is done; removing
				// callbacks first means repeated clicks restart the 10000 ms timer instead of
				// stacking several.
				if (!checkUnfinished(v.getId())){
                    // reading the tips counts as done after a delay
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            onFreshTaskDone();
                        }
                    },10000);
				}
				// The tips page opens whatever the task state is, unlike the other items, which
				// isNext gates.
				openActivity(CheatsActivity.class);
				break;
            case R.id.fresh_share:
                // isNext is true only for items beyond the current index, after showing a toast;
                // finished items and the current item both pass.
                if (!isNext(v.getId())){
                    shareZone(v.getId());
                }
                break;
            case R.id.fresh_follow:
                if (!isNext(v.getId())){
                    Bundle bundle = new Bundle();
                    // The follow page receives the user's nickname as its id query parameter.
                    bundle.putString("load_url","http://wx.makerapp.example/CallbackApi/htlpAttention?id="+ Constant.User.getNickname());
                    openActivity(FollowActivity.class,bundle);
				}
                break;
			case R.id.fresh_task1:
				if (!isNext(v.getId())){
                    // Both offer-wall items open the same wall for the nickname; completion comes
                    // back through the broadcast handled in initReceiver.
                    OpenIntegralWall.getInstance().show(Constant.User.getNickname());
				}
				break;
			case R.id.fresh_task2:
				if (!isNext(v.getId())){
                    OpenIntegralWall.getInstance().show(Constant.User.getNickname());
				}
				break;
		}
		super.onClick(v);
	}

	private void loadFreshCount(){
		BaseParams bp = new BaseParams(this);
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable throwable, String content) {
				// Failure hands another loadFreshCount to retryLater, and the progress bar stays
				// visible because only onSuccess hides it.
				retryLater(new Runnable() {
					@Override
					public void run() {
						loadFreshCount();
					}
				});
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(String json) {
				System.out.println("fresh count:"+json);
				loadBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				Fresh fresh = gsonUtil.getData(json,Fresh.class);
				if (fresh == null) {
					// A body that cannot be parsed takes the same retry path as a network failure.
					onFailure(null, json);
					return;
				}
				// Any other code sets residueCount to 0, which marks all five items done.
				if (fresh.getResult_code().equals("C_02038")){
					residueCount = fresh.getCount();
				}else{
					residueCount = 0;
				}
				// For example, a count of 3 gives finishCount 2, so items 0 and 1 are marked; a
				// count above 5 makes finishCount negative and marks nothing.
				int finishCount = TOTAL_COUNT - residueCount;
				for (int i=0;i<finishCount;i++){
					freshItems[i].setDetail("已完成");
					freshItems[i].setFinish(true);
				}
				super.onSuccess(json);
			}
		};
		client.post(this,"http://api.makerapp.example/User/newbie_task_count",params,httpResponseHandler);
	}

	/**
	 * Synchronized on the activity, so concurrent callers of this method only build and post one
	 * request at a time.
	 */
	private synchronized void finishTask(){
		BaseParams bp = new BaseParams(this);
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p",Des2.toDESParams(bp));
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				showShortToast("网络异常");
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(String json) {
				System.out.println(json);
				BaseMoney moneyInfo = gsonUtil.getData(json,BaseMoney.class);
				if (moneyInfo == null) {
					onFailure(null, json);
					return;
				}
				// Either code counts as success; the item at TOTAL_COUNT - residueCount is marked
				// before the decrement, so residueCount 4 marks index 1 and leaves 3.
				if (moneyInfo.getResult_code().equals("C_02037")||moneyInfo.getResult_code().equals("C_02038")){
					int finishIndex = TOTAL_COUNT - residueCount;
					freshItems[finishIndex].setDetail("已完成");
					freshItems[finishIndex].setFinish(true);
					residueCount--;
					// Broadcasts the new balance so that other screens registered for this action
					// can update their totals.
					Intent intent = new Intent("com.torronor.updatemoney");
					Bundle bundle = new Bundle();
					bundle.putFloat("com.torronor.totalmoney",moneyInfo.getBalance());
					intent.putExtras(bundle);
					sendBroadcast(intent);

					NotifyHelper helper = new NotifyHelper(FreshActivity.this);
					// The coin figure is the float balance times 1000, so a balance of 0.5 is
					// shown as 500.0.
					helper.showNotify("新手任务完成了哦!","新手任务完成了哦!","您现在总赚得："+moneyInfo.getBalance()*1000+"金币");
				}
				super.onSuccess(json);
			}
		};
		client.post("http://api.makerapp.example/User/finish_newbie_task",params,responseHandler);
	}

	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// result from the offer wall
				System.out.println("gm result:"+intent.getExtras().getString("content"));
				// Only 2 or 1 remaining means the next index is 3 or 4, the two offer-wall items,
				// so broadcasts that arrive at any other stage are ignored.
				if (residueCount==2||residueCount==1){
					onFreshTaskDone();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// The action is the app's package name followed by ".score.action".
		filter.addAction(DeviceInfoUtil.getInstance(this).getPackageName()+".score.action");
		registerReceiver(receiver, filter);
	}

	private void onFreshTaskDone(){
		// The range check keeps TOTAL_COUNT - residueCount inside 0 to 4; residueCount 0, when
		// everything is done, does nothing.
		if (residueCount>0&&residueCount<=freshItems.length){
			// An item already marked finished is not reported again.
			if (!freshItems[TOTAL_COUNT-residueCount].isFinish()){
				finishTask();
			}
		}
	}

	/**
	 * Scans only the items before the current index, so the current item and every later item
	 * always yield false.
	 */
	private boolean checkUnfinished(int id){
		boolean result = false;
		int curIndex = TOTAL_COUNT - residueCount;
		System.out.println("curIndex"+curIndex);
		for (int i=0;i<curIndex;i++){
			if (freshItems[i].getId()==id){
				if (freshItems[i].isFinish()){
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Items below the current index match neither branch, which leaves result false so finished
	 * tasks can be reopened.
	 */
	private boolean isNext(int id){
		boolean result = false;
		int currIndex = TOTAL_COUNT - residueCount;
		for (int i=0;i<freshItems.length;i++){
			if (freshItems[i].getId()==id){
				if (freshItems[i].getIndex()==currIndex){
					result = false;
					break;
				}
				else if (freshItems[i].getIndex() > currIndex){
					showShortToast("请完成上一个任务");
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void shareZone(final int id){
		WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
		sp.setTitle("随行赚派红包啦！ 推荐码:"+ Constant.User.getReferralcode());
		sp.setText("小伙伴~随行赚上线发红包啦，下载随行赚加入Q群100000001获得红包口令， 下载地址:http://www.makerapp.example/");
		sp.setTitleUrl("http://www.makerapp.example/");
		sp.setImageUrl("http://www.makerapp.example/Public/home/images/app_07.png");
		Platform zone = ShareSDK.getPlatform(this, QZone.NAME);
		zone.share(sp);
		zone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// The share completion is moved onto the handler, so onFreshTaskDone and
				// finishTask run on the main thread.
				if (!checkUnfinished(id)){
					handler.post(new Runnable(){
						@Override
						public void run() {
							onFreshTaskDone();
						}
					});
				}
			}

			// An error or a cancelled share leaves the task open, so the user can share again.
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {

			}

			@Override
			public void onCancel(Platform platform, int i) {

			}
		});
	}
}
