/*
 * Builds the task tab: a set of task entries (sign-in, share, lottery, ad viewing and offer-wall
 * entries) above an auto-scrolling banner with page dots. Setup runs through initData, initView,
 * initListener and initLoad, and initLoad sends two encrypted POSTs. The first reveals which wall
 * entries to show, supplies the pop-up ad type and starts a background loop that keeps posting
 * push registration until the server accepts it. The second fills the banner. popupTypes is
 * written by that first response and by a broadcast receiver, and isPushRun is shared by the loop
 * thread, the push response and onDestroy.
 */
package com.torronor.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torronor.R;
import com.torronor.db.DBManager;
import com.torronor.entity.DiscoverNotify;
import com.torronor.entity.Notices;
import com.torronor.entity.PushType;
import com.torronor.entity.UserInfo;
import com.torronor.entity.base.BaseEntity;
import com.torronor.entity.money.Sign;
import com.torronor.entity.wallgame.GameWall;
import com.torronor.exception.ServerException;
import com.torronor.global.Constant;
import com.torronor.global.MyApplication;
import com.torronor.helper.NotifyHelper;
import com.torronor.helper.WallHelper;
import com.torronor.net.params.baidu.PushInfoParams;
import com.torronor.net.params.base.BaseParams;
import com.torronor.net.params.game.GameAndWallParams;
import com.torronor.ui.activity.AdsActivity;
import com.torronor.ui.activity.FreshActivity;
import com.torronor.ui.activity.ShareActivity;
import com.torronor.ui.activity.game.LotteryGameActivity;
import com.torronor.ui.activity.web.NoticeActivity;
import com.torronor.ui.activity.web.RedPacketActivity;
import com.torronor.ui.fragment.base.BaseFragment;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.ui.widget.autoscrollviewpager.AutoScrollViewPager;
import com.torronor.utils.DensityUtil;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;
import com.torronor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the banner pager's page listener, so that onPageSelected can move the highlighted
 * dot.
 */
public class TaskFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
	private LinearLayout signLayout;
	private LinearLayout shareLayout;
	private LinearLayout adsLayout;
	/**
	 * Fourteen slots, of which only the first five get layouts; the slot index is the server's
	 * wall number minus one.
	 */
	private LinearLayout[] walls;
	private LinearLayout lotteryLayout;
	private DBManager dbManager; 
	private GsonUtil gsonUtil;
	private LoadingDialog loadingDialog;
	private ProgressBar loadPro;
	private AsyncHttpClient client;
	private WallHelper wallHelper;
	private NotifyHelper notifyHelper;
	private BroadcastReceiver receiver;
	private LinearLayout dotsLayout;
	private AutoScrollViewPager autoScrollView;
    private ImageView[] dotsImg;
	private List<ImageView> notifyImgs;
	/**
	 * Holds the push ids last read from the database and is replaced on each pass of the push
	 * loop.
	 */
	private HashMap<String, String> map;
	private NotifyAdapter notifyAdapter;
	private UserInfo userInfo;
	/**
	 * Volatile because the loop thread reads it while HTTP callbacks and onDestroy write it from
	 * other threads.
	 */
	private volatile boolean isPushRun=false;
	/**
	 * Kept so that dismissing the loading dialog can cancel a sign-in request still in flight.
	 */
	private RequestHandle signHandle;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_task);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Clearing the flag ends the push loop after its current sleep, and the unregister pairs
		// with the registerReceiver call in initReceiver.
		isPushRun=false;
		wallHelper.stopSdk();
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void initData() {
		// Requires a "userinfo" parcelable argument, since its nickname feeds the wall helper and
		// the red-packet link.
		userInfo=getArguments().getParcelable("userinfo");
		wallHelper = new WallHelper(getActivity(),userInfo.getNickname());
		notifyHelper = new NotifyHelper(getActivity());
		gsonUtil = new GsonUtil();
		client=new AsyncHttpClient();
		dbManager = DBManager.getInstance(getActivity());
		initReceiver();
		super.initData();
	}
	@Override
	public void initView() {
		loadPro = (ProgressBar) findViewById(R.id.load_pro);
		loadingDialog = new LoadingDialog(getActivity());
        signLayout = (LinearLayout) findViewById(R.id.task_sign_layout);
        shareLayout = (LinearLayout) findViewById(R.id.task_share_layout);
        adsLayout = (LinearLayout) findViewById(R.id.task_lookAds_layout);
        lotteryLayout = (LinearLayout) findViewById(R.id.task_lottery_layout);
        // All wall entries start hidden, and getGameWall later shows only the ones the server
        // lists.
        walls=new LinearLayout[14];
        walls[0]=(LinearLayout) findViewById(R.id.task_duomeng_layout);
        walls[1]=(LinearLayout) findViewById(R.id.task_guomen_layout);
        walls[2]=(LinearLayout) findViewById(R.id.task_yinggao_layout);
        walls[3]=(LinearLayout) findViewById(R.id.task_youmi_layout);
        walls[4]=(LinearLayout) findViewById(R.id.task_dianle_layout);
        for (int i = 0; i < walls.length; i++) {
        	if (walls[i]!=null) {
				walls[i].setVisibility(View.GONE);
			}
		}
        // Assigns autoScrollView, which initListener dereferences, so initView must run before
        // initListener.
        initNotifyDisplay();
		super.initView();
	}
	@Override
	public void initListener() {
		signLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        adsLayout.setOnClickListener(this);
        lotteryLayout.setOnClickListener(this);
        // Any dismissal of the dialog, including the user backing out, reaches onDismiss, which
        // cancels a pending sign-in.
        loadingDialog.setOnDismissListener(this);
        autoScrollView.setOnPageChangeListener(this);
        for (int i = 0; i < walls.length; i++) {
        	if ( walls[i]!=null) {
        		walls[i].setOnClickListener(this);
			}
		}
		super.initListener();
	}
	@Override
	public void initLoad() {
		getGameWall();
		getNotifyImg();
		super.initLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_sign_layout:
			sign();
			break;
		case R.id.task_share_layout:
			openActivity(ShareActivity.class);
			break;
		case R.id.task_lottery_layout:
			openActivity(LotteryGameActivity.class);
			break;
		case R.id.task_lookAds_layout:
			//初始化弹屏广告
			if (popupTypes==null) {
				showShortToast("正在初始化");
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("ads_type", popupTypes);
			openActivity(AdsActivity.class,bundle);
			break;
		// The showWall numbers differ from the array positions: for example, the yinggao layout
		// sits in walls[2] (server value 3) but opens showWall(5).
		case R.id.task_duomeng_layout:
			wallHelper.showWall(1);
			break;
		case R.id.task_guomen_layout:
			wallHelper.showWall(2);
			break;
		case R.id.task_yinggao_layout:
			wallHelper.showWall(5);
			break;
		case R.id.task_youmi_layout:
			wallHelper.showWall(6);
			break;
		case R.id.task_dianle_layout:
			wallHelper.showWall(3);
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	private void initReceiver(){
		// 实例化IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torronor.update_ads_type");
        receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a non-null type replaces the stored one, so a broadcast without the extra
				// keeps the previous pop-up type.
				PushType t = intent.getExtras().getParcelable("ads_type");
				if (t!=null) {
					popupTypes=t;
				}
			}
		};
		getActivity().registerReceiver(receiver, filter);
	}
	
	

	private void sign(){
		final BaseParams bp = new BaseParams(getActivity());
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		// onStart shows the loading dialog, and both success and failure dismiss it.
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content) {
				loadingDialog.dismiss();
				if (statusCode==200) {
					System.out.println("sign:"+content);
					gsonUtil=new GsonUtil();
					Sign sign = gsonUtil.getData(content, Sign.class);
					if (sign!=null) {
						// When userException returns true, that call has handled the response and
						// nothing more runs here.
						if (ServerException.getInstance().userException(sign, getActivity())) {
							return;
						}
					}
					if (sign == null || sign.getResult_code() == null) {
						return;
					}
					// Only "C_02030" is handled as a completed sign-in; any other code just shows
					// the server's message.
					if (sign.getResult_code().equals("C_02030")) {
						//获取每次的签到金币
						notifyHelper.showNotify("随行赚：恭喜你获得"+(sign.getSignin_award()*1000.0F)+"金币", "又赚钱咯!", "您现在共赚了"+(sign.getBalance()*1000.0F)+"金币");
						Intent intent = new Intent("com.torronor.updatemoney");
						Bundle bundle = new Bundle();
						//获取总的金币数
						bundle.putFloat("com.torronor.totalmoney", sign.getBalance());
						intent.putExtras(bundle);
						getActivity().sendBroadcast(intent);
						showShortToast(sign.getMsg());
					}else {
						showShortToast(sign.getMsg());
					}
				}
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				loadingDialog.dismiss();
				super.onFailure(error, content);
			}
			
			@Override
			public void onStart() {
				loadingDialog.show();
				super.onStart();
			}
		};
		signHandle = client.post(getActivity(),"http://api.app.example/User/signin", params, responseHandler);
	}
	
	//弹屏广告类型
	private PushType popupTypes;
	private void getGameWall(){
		final GameAndWallParams gawp = new GameAndWallParams(getActivity());
		gawp.setToken(Constant.User.getToken());
		gawp.setUser_id("");
		gawp.setChannel_id("");
		final RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(gawp));
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content) {
				if (statusCode==200) {
					// The progress bar is hidden only on a 200 response, so it keeps spinning
					// through retries.
					loadPro.setVisibility(View.GONE);
					System.out.println("游戏,积分墙类型："+content);
					GsonUtil gu = new GsonUtil();
					GameWall gameWall = gu.getData(content, GameWall.class);
					if (gameWall == null) {
						// An unparsable body is routed to onFailure, which schedules another
						// getGameWall through retryLater, so the call repeats until a parsable
						// response arrives.
						onFailure(null, content);
						return;
					}
					if (gameWall.getResult_code().equals("C_05002")
							||gameWall.getResult_code().equals("C_01312")) {
						// The push-registration loop starts only on one of these two result codes.
						initPushInfoRunnable.start();
						
						if (gameWall.getIntegral_wall()!=null&&!(gameWall.getIntegral_wall().length==0)) {
							for (int i = 0; i < gameWall.getIntegral_wall().length; i++) {
								// Each server value n shows walls[n-1]; for example, [1,3] makes
								// the duomeng and yinggao layouts visible, and slots with no
								// layout are skipped.
								if (walls[gameWall.getIntegral_wall()[i]-1]!=null) {
									walls[gameWall.getIntegral_wall()[i]-1].setVisibility(View.VISIBLE);
								}
							}
						}
						if (gameWall.getPush_types()!=null) {
							// The pop-up type is looked up under the Constant.ADS.POPUP key and is
							// null if the map lacks that entry.
							popupTypes = gameWall.getPush_types().get(Constant.ADS.POPUP);
						}
					}else {
						showShortToast(gameWall.getMsg());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				retryLater(new Runnable() {
					@Override
					public void run() {
						getGameWall();
					}
				});
			}
		};
		client.post(getActivity(),"http://api.app.example/System/init", params, responseHandler);
	}
	
    private void sendPushInfo(){
    	// The database is read on every call. If either id is missing, the push service is started
    	// again and the next loop pass reads the database once more.
    	map = dbManager.queryPushInfo();
		String userId = map.get("user_id");
		String channelId = map.get("channel_id");
		if (userId==null||channelId==null) {
        	System.out.println("pushInfo获取失败，重新获取");
			initPushManager();
		}else {
			System.out.println("pushInfo获取成功"+userId+","+channelId);
			PushInfoParams pip = new PushInfoParams(getActivity());
			pip.setChannel_id(channelId);
			pip.setUser_id(userId);
			pip.setToken(Constant.User.getToken());
			RequestParams params = new RequestParams();
			params.put("p", Des2.toDESParams(pip));
			AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String json) {
					BaseEntity be = gsonUtil.getData(json, BaseEntity.class);
					if (be == null) {
						onFailure(null, json);
						return;
					}
					// Only "C_01313" clears isPushRun and ends the loop; any other code or failure
					// leaves it running, so posting repeats every 1.5 seconds.
					if (be.getResult_code().equals("C_01313")) {
			        	isPushRun=false;
			        	System.out.println("pushInfo成功请求服务器："+json);
					}else{
			        	System.out.println("pushInfo请求服务器失败："+json);
					}
					super.onSuccess(json);
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			};
			client.post(getActivity(), "http://api.app.example/System/set_push_info", params, asyncHttpResponseHandler);
		}
    }

    
    // Retries sending the push info until the server accepts it
    private Thread initPushInfoRunnable = new Thread(){
    	@Override
    	public void run() {
    		isPushRun=true;
    		while (isPushRun) {
    			System.out.println("FFD");
    			sendPushInfo();
    			try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
    	};
    };
    
    private void initPushManager(){
		System.out.println("获取百度推送信息！");
		// Passes the api_key value read by Utils.getMetaValue from the application's metadata.
		PushManager.startWork(getActivity().getApplicationContext(), 0, Utils
				.getMetaValue(getActivity().getApplicationContext(), "api_key"));
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// signHandle stays null until sign has been called at least once.
		if (signHandle != null) {
			signHandle.cancel(true);
		}
		super.onDismiss(dialog);
	}
	
	private void initNotifyDisplay(){
        dotsLayout = (LinearLayout) findViewById(R.id.task_dots_layout);
        notifyImgs=new ArrayList<ImageView>();
        autoScrollView = (AutoScrollViewPager) findViewById(R.id.task_ads_pager);
        // Pages advance every 5000 ms, wrap around and pause on touch. The adapter is built over
        // the still-empty notifyImgs list and is attached only once getNotifyImg has filled it.
        autoScrollView.startAutoScroll();
        autoScrollView.setInterval(5000);
        autoScrollView.setCycle(true);
        autoScrollView.setStopScrollWhenTouch(true);
        autoScrollView.setBorderAnimation(false);
        notifyAdapter = new NotifyAdapter(notifyImgs);
	}
	

	private void getNotifyImg(){
		BaseParams bp = new BaseParams(getActivity());
		bp.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		params.put("p", Des2.toDESParams(bp));
		client.post("http://api.app.example/Notice/get_important_notice", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String json) {
				DiscoverNotify dn = gsonUtil.getData(json, DiscoverNotify.class);
				// Two local banners always come first, and server notices are appended after them
				// only on "C_01304", so the pager always has at least two pages.
				List<Notices> notices = new ArrayList<Notices>();
				//主页显示
				Notices fristNotify = new Notices();
				fristNotify.setPreview("drawable://" + R.drawable.banner_fresh);
				fristNotify.setUrl("frist");
				notices.add(fristNotify);
				Notices secondNotify = new Notices();
				secondNotify.setPreview("drawable://" + R.drawable.banner_red_packet);
				secondNotify.setUrl("second");
				notices.add(secondNotify);
				if (dn != null && dn.getResult_code().equals("C_01304")) {
					notices.addAll(dn.getNotices());
				}
				for (int i=0;i<notices.size();i++) {
	            	// webUrl is built for every entry, but the click handler uses it only for
	            	// entries after the first two.
	            	final String webUrl = "http://api.app.example/"+notices.get(i).getUrl();
					String imgUrl = notices.get(i).getPreview();
					ImageView imageView = new ImageView(getActivity());
					imageView.setClickable(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Switching on i+1 means cases 1 and 2 tag positions 0 and 1 with their
					// "frist" and "second" urls, which the click handler checks before falling
					// back to webUrl.
					switch (i+1) {
					case 1:
						imageView.setTag(notices.get(i).getUrl());
						break;
					case 2:
						imageView.setTag(notices.get(i).getUrl());
						break;
					default:
						break;
					}
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("frist".equals(v.getTag())) {
								openActivity(FreshActivity.class);
								return;
							}
							if ("second".equals(v.getTag())) {
								Bundle bundle = new Bundle();
								bundle.putString("load_url", "http://api.app.example/Activities/newyearHongbao?id="
										+userInfo.getNickname());
								openActivity(RedPacketActivity.class, bundle);
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("load_url", webUrl);
							openActivity(NoticeActivity.class, bundle);
						}
					});
					// A null or empty preview leaves the ImageView blank instead of starting a
					// load.
					if (imgUrl!=null&&!imgUrl.isEmpty()) {
						ImageLoader.getInstance().displayImage(imgUrl, imageView, MyApplication.getDisplayImageOption());
					}
					notifyImgs.add(imageView);
				}
                // One dot is created per page, and only the first starts enabled, to match the
                // pager's initial page.
                dotsImg=new ImageView[notifyImgs.size()];
                for (int i = 0; i < dotsImg.length; i++) {
                	dotsImg[i]=new ImageView(getActivity());
                	dotsImg[i].setImageResource(R.drawable.dot_state2);
                	dotsImg[i].setLayoutParams(getDotParams());
                	dotsLayout.addView(dotsImg[i]);
                	if (i==0) {
						dotsImg[i].setEnabled(true);
					}else {
						dotsImg[i].setEnabled(false);
					}
				}
                // The adapter already holds a reference to notifyImgs, so it sees the views
                // appended above once it is attached here.
                autoScrollView.setAdapter(notifyAdapter);
				super.onSuccess(json);
			}
		});
	}
    
    /**
     * Each page is the ImageView itself, so instantiateItem returns the view it adds and
     * isViewFromObject compares by identity.
     */
    class NotifyAdapter extends PagerAdapter{
    	private List<ImageView> views;
		
		public NotifyAdapter(List<ImageView> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
    }


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int arg0) {
		// Enables only the dot whose index equals the selected page. dotsImg is assigned in the
		// banner response.
		for (int i=0;i<dotsImg.length;i++) {
			if (i==arg0) {
				dotsImg[i].setEnabled(true);
			}else {
				dotsImg[i].setEnabled(false);
			}
		}
	}
	
    /**
     * Each dot is a 10dp square with 5dp margins on each side, so adjacent dots sit 20dp apart
     * centre to centre.
     */
    private LinearLayout.LayoutParams getDotParams() {
    	LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(
    			getActivity(),10.0F), DensityUtil.dpToPx(getActivity(), 10.0F));
    	dotParams.setMargins(DensityUtil.dpToPx(getActivity(),5.0F), 0, 
    			DensityUtil.dpToPx(getActivity(), 5.0F), 0);
		return dotParams;
	}
}
