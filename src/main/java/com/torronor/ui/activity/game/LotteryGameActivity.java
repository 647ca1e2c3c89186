/*
 * Runs a prize-wheel game screen. Three chained POST requests run in order: the remaining spin
 * count, then the per-slot probabilities, then the exchange types. Only after the last one
 * succeeds does a main-thread Handler build the views and listeners. A tap on the pointer picks a
 * slot by weighted random draw and spins the disk onto it. When the animation ends, the slot's
 * money goes to ClearMoneyHelper, whose callback supplies the new spin count and re-enables the
 * pointer.
 */
package com.torronor.ui.activity.game;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torronor.R;
import com.torronor.entity.cash.CashInfo;
import com.torronor.entity.cash.CashType;
import com.torronor.entity.game4.LotteryCount;
import com.torronor.entity.game4.Probability;
import com.torronor.entity.game4.ProbabilityUnit;
import com.torronor.global.Constant;
import com.torronor.global.MyApplication;
import com.torronor.helper.ClearMoneyHelper;
import com.torronor.net.params.base.BaseParams;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.widget.BuyLotteryCountDialog;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

import java.util.List;

public class LotteryGameActivity extends BaseActivity implements ClearMoneyHelper.ClearMoneyListener, LoadingDialog.CancelListener, BuyLotteryCountDialog.ChangeCountListener {


    /**
     * Each spin adds three full turns of this many degrees before landing on the chosen slot.
     */
    private final int baseAngle = 360;//转盘转动基数
    private AsyncHttpClient client;
    private List<ProbabilityUnit> pus;//概率单元集合
    private ImageView pointImg, diskImg;//指针
    /**
     * Per-slot probabilities in percent, copied from pus; random() scales each by 10 so the twelve
     * slots share a 1–1000 range.
     */
    private float[] rnds;//几率集合
    private TextView titleTxt, countTxt;//抽奖次数文本
    private Button backBtn, continueBtn;//功能按钮
    private BuyLotteryCountDialog buyLotteryCountDialog;//继续玩弹窗
    private LoadingDialog loadingDialog;//加载弹窗
    private GsonUtil gsonUtil;
    private CashInfo cashInfo;
    private ClearMoneyHelper clearMoneyHelper;//余额转换帮助类
    private int lotteryCount = 0;//抽奖次数
    private float unit_price = 0f;//转化单价
    /**
     * Set only by the loading dialog's cancel callback, so onCancel() finishes the screen only
     * after a user cancel.
     */
    private boolean isCancel = false;
    /**
     * 数据加载完成后初始化界面
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The message content is ignored; any message means loading has ended, successfully or
        // not.
        public void handleMessage(Message msg) {
            initMyView();
            initMyListener();
        }
    ;};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so the later findViewById calls in initMyView resolve against
        // it.
        setContentView(R.layout.activity_lottery);
        openTransition(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().stop();
        // Requests are posted with this activity as context, so this drops any still-pending chain
        // step.
        client.cancelRequests(this, true);
        super.onDestroy();
    }

    public void initData() {
        client = new AsyncHttpClient();
        buyLotteryCountDialog = new BuyLotteryCountDialog(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancel = true;
                LotteryGameActivity.this.onCancel();
            }
        });
        gsonUtil = new GsonUtil();
        clearMoneyHelper = new ClearMoneyHelper(this);
        clearMoneyHelper.setClearMoneyListener(this);

        // Starts the request chain; views are not built until the chain reaches the handler.
        getCount();
    }

    private void initMyView() {
        continueBtn = (Button) findViewById(R.id.lottery_continue_btn);
        diskImg = (ImageView) findViewById(R.id.lottery_disk_img);

        titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        backBtn = (Button) findViewById(R.id.actionBar_back_btn);
        titleTxt.setText("大转盘");

        // 加载转盘图片和背景图片
        ImageLoader.getInstance().displayImage("http://res.spin-app.example/Public/api/img/dzp.png", diskImg, MyApplication.getDisplayImageOption());
        ImageLoader.getInstance().loadImage("drawable://" + R.drawable.activity_lottery_bg, MyApplication.getDisplayImageOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                findViewById(R.id.lottery_contain_layout).setBackgroundDrawable(drawable);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


        // pus stays null when the count request returned a non-success code; the handler still
        // runs then, and the wheel gets no pointer listener.
        if (pus != null) {

            // 加载指针图片
            pointImg = (ImageView) findViewById(R.id.lottery_point_img);
            // Assumes the server sent at least twelve probability units, one per 30-degree sector.
            rnds = new float[12];
            for (int i = 0; i < rnds.length; i++) {
                rnds[i] = pus.get(i).getProbability();
                System.out.println(rnds[i] + " , " + pus.get(i).getMoney());
            }

            continueBtn.setVisibility(View.GONE);
            // The continue button appears only if some exchange type has id 5; with several
            // matches, the last one's lower value becomes the unit price.
            for (int i = 0; i < cashInfo.getTypes().size(); i++) {
                CashType cashType = cashInfo.getTypes().get(i);
                if (cashType.getId() == 5) {
                    continueBtn.setVisibility(View.VISIBLE);

                    unit_price = cashType.getLower_value();
                }
            }

        } else {
            showShortToast("初始化失败");
        }

        countTxt = (TextView) findViewById(R.id.lottery_count_txt);
        countTxt.setText("可抽奖次数：" + String.valueOf(lotteryCount));
    }

    private void initMyListener() {
        continueBtn.setOnClickListener(this);
        if (pus != null) {
            pointImg.setOnClickListener(this);
        }
        backBtn.setOnClickListener(this);
        buyLotteryCountDialog.setChangeCountListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_back_btn:
                finish();
                break;

            case R.id.lottery_point_img://指针
                // lotteryCount is not decremented here; it changes only through onMoneyClear or
                // onChange.
                if (lotteryCount > 0) {
                    setAnimation();
                } else {
                    showShortToast("已经没有抽奖次数了,可以通过'继续玩'增加抽奖次数");
                }
                break;
            case R.id.lottery_continue_btn://继续玩
                buyLotteryCountDialog.show(unit_price, lotteryCount);
                break;

            default:
                break;
        }
        // Runs after the switch, so the base class also sees every click, including back.
        super.onClick(v);
    }

    /**
     * 获取轮盘抽奖次数
     */
    private void getCount() {

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadingDialog.show();

                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println("getCount():" + s);


                LotteryCount lc = gsonUtil.getData(s, LotteryCount.class);
                if (lc == null) {
                    onFailure(null, s);
                    return;
                }
                // Only this result code continues the chain to the probability request; any other
                // shows the server message and ends loading with pus still null.
                if (lc.getResult_code().equals("C_05002")) {
                    lotteryCount = lc.getCount();

                    getProbability();
                } else {
                    showShortToast(lc.getMsg());
                    loadingDialog.dismiss();
                    // Builds the screen even on failure, so the user gets the title bar and back
                    // button.
                    handler.obtainMessage().sendToTarget();
                }
                super.onSuccess(s);

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // Any failure, including an unparsable body, hands a repeat of this same request
                // to retryLater.
                retryLater(new Runnable() {
                    @Override
                    public void run() {
                        getCount();
                    }
                });

                super.onFailure(throwable, s);
            }
        };
        request("Game/dazhuanpan_today_residue_count", responseHandler);
    }

    /**
     * 获取轮盘各个数据区间的概率
     */
    private void getProbability() {

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {

                System.out.println("getProbability():" + s);


                Probability pro = gsonUtil.getData(s, Probability.class);
                if (pro != null) {
                    // On success the chain moves to the exchange types; a different code stops the
                    // chain here without building the screen.
                    if (pro.getResult_code().equals("C_01304")) {
                        pus = pro.getProbability();

                        getChargeType();
                    }


                    super.onSuccess(s);
                } else {
                    onFailure(null, s);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {

                retryLater(new Runnable() {
                    @Override
                    public void run() {
                        getProbability();
                    }
                });
                super.onFailure(throwable, s);
            }
        };
        request("Game/dazhuanpan_probability", responseHandler);
    }


    /**
     * 获去兑换类型以及换算比例信息
     */
    private void getChargeType() {
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {

                // The loading dialog is dismissed as soon as the last chain step answers, before
                // its code is checked.
                loadingDialog.dismiss();

                System.out.println("getChargeType():" + s);
                cashInfo = gsonUtil.getData(s, CashInfo.class);
                if (cashInfo != null) {
                    if (cashInfo.getResult_code().equals("C_01309")) {
                        // The only path that builds the full wheel: count, probabilities and cash
                        // info are all set by now.
                        handler.obtainMessage().sendToTarget();
                    }
                } else {
                    onFailure(null, s);
                }
                super.onSuccess(s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {

                retryLater(new Runnable() {
                    @Override
                    public void run() {
                        getChargeType();
                    }
                });

            }
        };
        request("Exchange/exchange_type", responseHandler);
    }

    /**
     * 发起请求
     */
    private void request(String url, AsyncHttpResponseHandler responseHandler) {

        System.out.println(url);
        // Every request carries the user token inside BaseParams, DES-encoded by Des2 into the
        // single "p" form field.
        BaseParams bp = new BaseParams(this);
        bp.setToken(Constant.User.getToken());
        RequestParams params = new RequestParams();
        params.put("p", Des2.toDESParams(bp));
        client.post(this, "http://api0.spin-app.example/" + url, params, responseHandler);
    }


    /**
     * 按概率抽取中奖下标
     *
     * @return 中奖下标
     */
    private int random() {

        // Math.random() is in [0,1), so this yields an integer from 1 to 1000 inclusive.
        int winning = (int) (Math.random() * (1000)) + 1;//1-1000

        float sum = 0;
        float initNum = 0;
        // Walks cumulative per-mille bounds. Example: rnds {5, 10, …} gives bounds 50 and 150, so
        // 30 picks slot 0 and 120 picks slot 1.
        for (int i = 0; i < rnds.length; i++) {
            sum = sum + rnds[i] * 10;

            // initNum stays 0, so this reduces to winning being within the running cumulative
            // bound.
            if (winning >= initNum && winning <= sum) {
                float f = rnds[i] * 10 + 1;
                System.out.println("抽中的下标为：" + i + "，抽中的度数为：" + (15 + i * 30) + ",几率为：" + rnds[i] + "%,随机值为：" + winning);
                return i;
            }

        }
        // Reached when the probabilities add up to under 100 and the draw falls past the last
        // bound; slot 0 wins then.
        return 0;

    }

    /**
     * 指针转动效果设置
     */
    private void setAnimation() {
        // 根据几率取得中奖下标
        final int index = random();
        // 转盘转三圈后停在中奖扇区，每个扇区30度，偏移15度
        RotateAnimation rotateAnimation = new RotateAnimation(0, baseAngle * 3 + 15 - (index + 1) * 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each spin starts again from 0 degrees. With fillAfter, the disk holds its end angle
        // until the next spin.
        rotateAnimation.setDuration(2000);
        rotateAnimation.setFillAfter(true);
        diskImg.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Blocks a second spin until ClearMoneyHelper calls back with either success or
                // failure.
                pointImg.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports the prize of the slot that random() chose, which is the slot the
                // rotation angle targeted.
                clearMoneyHelper.getClearingCode(pus.get(index).getMoney());
            }
        });
    }

    @Override
    public void onMoneyClear(int count) {
        // The count comes from the clearing callback, not from lotteryCount minus one.
        countTxt.setText("可抽奖次数：" + count);
        lotteryCount = count;
        pointImg.setClickable(true);

    }

    @Override
    public void onClearFailure() {
        // Re-enables spinning without changing the count.
        pointImg.setClickable(true);
    }

    @Override
    public void onChange(int count) {
        // Called by the buy dialog with the new total after buying extra spins.
        countTxt.setText("可抽奖次数：" + count);
        lotteryCount = count;
    }

    @Override
    public void onCancel() {

        // LoadingDialog may also invoke this callback itself; without a prior user cancel it does
        // nothing.
        if (isCancel) {
            finish();
            client.cancelRequests(this, true);
        }
    }
}
