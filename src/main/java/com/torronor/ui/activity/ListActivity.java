/*
 * Shows one of four server-backed lists (charge records, task records, a friends ranking or a
 * world ranking), chosen by the "list_mode" intent extra, inside a pull-to-refresh list. Each
 * request method posts encrypted parameters and fills its own backing list from the response.
 * Every request then posts the load mode to a handler on the main thread. The handler stops the
 * matching refresh indicator and pushes the backing list into the adapter for the current mode.
 * Pulling down reloads from page one. Pulling up increments the page and appends.
 */
package com.torronor.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.Ranking;
import com.torronor.entity.RecordInfo;
import com.torronor.entity.Row;
import com.torronor.entity.money.TaskRecord;
import com.torronor.global.Constant;
import com.torronor.net.params.base.BaseParams;
import com.torronor.net.params.other.GetRecord;
import com.torronor.ui.activity.base.BaseActivity;
import com.torronor.ui.adapter.ChargeRecordAdapter;
import com.torronor.ui.adapter.RankingAdapter;
import com.torronor.ui.adapter.TaskRecordAdapter;
import com.torronor.ui.widget.ListViewPull;
import com.torronor.utils.Des2;
import com.torronor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity implements ListViewPull.OnRefreshListener {
    /**
     * Page number sent for charge and task records. An initial load resets it to 1, and each
     * footer pull increments it before the request goes out.
     */
    private int page;
    /**
     * Taken from the "list_mode" extra. It chooses the request, adapter and backing list in
     * initLoad, the refresh callbacks and the handler, so all of them must agree on it.
     */
    private int displayMode;

    private Button backBtn;
    private ImageButton shareBtn;
    private TextView titleTxt;
    private ProgressBar loadPro;

    private ListViewPull listViewPull;
    private ChargeRecordAdapter chargeRecordAdapter;
    private TaskRecordAdapter taskRecordAdapter;
    private RankingAdapter rankingAdapter;

    /**
     * Backing lists handed to the adapters. rows and records grow across pages, while players is
     * cleared and then replaced on each ranking response.
     */
    private List<Row> rows;
    private List<TaskRecord.Record> records;
    private List<Ranking.Players> players;

    private AsyncHttpClient client;

    private GsonUtil gsonUtil;

    /**
     * Path segment appended to the ranking URL. It is set only in initLoad, to the friends or
     * world endpoint.
     */
    private String action = "";

    /**
     * Every response callback, on success or failure, sends an empty message whose what is the
     * load mode. All view updates after a request therefore happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listViewPull.setVisibility(View.VISIBLE);
            loadPro.setVisibility(View.GONE);

            // ADD_DATA stops the footer and INIT_DATA finishes the header. Any other value leaves
            // both indicators as they are.
            switch (msg.what) {
                case Constant.LoadState.ADD_DATA:
                    listViewPull.footerStopLoad();
                    break;
                case Constant.LoadState.INIT_DATA:
                    listViewPull.headerFinishLoad();
                    break;
            }

            // Only the adapter for the current mode was created in initLoad, so only that branch
            // may run. The other adapter fields stay null.
            switch (displayMode) {

                case Constant.ListMode.CHARGE_RECORD:
                    chargeRecordAdapter.setDatas(rows);
                    chargeRecordAdapter.notifyDataSetChanged();
                    break;
                case Constant.ListMode.MAKE_MONEY_RECORD:
                    taskRecordAdapter.setDatas(records);
                    taskRecordAdapter.notifyDataSetChanged();
                    break;

                default:

                    rankingAdapter.setDatas(players);
                    rankingAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending requests that were started with this activity as their context, so
        // they stop before the activity is gone.
        client.cancelRequests(this, true);
        super.onDestroy();
    }

    @Override
    public void initData() {
        // The lists exist before initLoad issues the first request, so callbacks can clear and
        // append to them.
        rows = new ArrayList<>();
        records = new ArrayList<>();
        players = new ArrayList<>();
        gsonUtil = new GsonUtil();
        client = new AsyncHttpClient();
        // getExtras() must not be null. A missing "list_mode" key gives 0 through getInt's
        // default.
        displayMode = getIntent().getExtras().getInt("list_mode");
        super.initData();
    }

    @Override
    public void initView() {
        loadPro = (ProgressBar) findViewById(R.id.load_pro);
        backBtn = (Button) findViewById(R.id.actionBar_back_btn);
        listViewPull = (ListViewPull) findViewById(R.id.list_data_view);
        // The list stays hidden and the progress bar stays shown until the handler processes the
        // first response.
        listViewPull.setVisibility(View.GONE);
        titleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        shareBtn = (ImageButton) findViewById(R.id.actionBar_function_btn);
        shareBtn.setImageResource(R.drawable.share);
        super.initView();
    }

    @Override
    public void initListener() {
        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        listViewPull.setOnRefreshListener(this);
        super.initListener();
    }

    @Override
    public void initLoad() {
        // Each branch creates only its own adapter, sets it on the list, starts the first load and
        // sets the title. CHILD also reveals the share button.
        switch (displayMode) {

            case Constant.ListMode.CHARGE_RECORD:
                chargeRecordAdapter = new ChargeRecordAdapter(this);
                listViewPull.setAdapter(chargeRecordAdapter);
                getChargeRecord(Constant.LoadState.INIT_DATA);
                titleTxt.setText(getResources().getString(R.string.charge_record));
                break;
            case Constant.ListMode.MAKE_MONEY_RECORD:
                taskRecordAdapter = new TaskRecordAdapter(this);
                listViewPull.setAdapter(taskRecordAdapter);
                getTaskRecord(Constant.LoadState.INIT_DATA);
                titleTxt.setText(getResources().getString(R.string.made_money_record));
                break;
            case Constant.ListMode.CHILD:
                action = "get_friends";
                rankingAdapter = new RankingAdapter(this);
                listViewPull.setAdapter(rankingAdapter);
                getRanking(Constant.LoadState.INIT_DATA);
                titleTxt.setText(getResources().getString(R.string.rich_child_list));
                shareBtn.setVisibility(View.VISIBLE);
                break;
            // Any mode value not matched above falls here and loads the world ranking.
            default:
                action = "get_world_player";
                rankingAdapter = new RankingAdapter(this);
                listViewPull.setAdapter(rankingAdapter);
                getRanking(Constant.LoadState.INIT_DATA);
                titleTxt.setText(getResources().getString(R.string.rich_ranking_list));
                break;
        }
        super.initLoad();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the share button, including the back button, finishes the activity.
        switch (v.getId()) {

            case R.id.actionBar_function_btn:
                openActivity(ShareActivity.class);
                break;
            default:
                finish();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onHeaderRefresh() {
        switch (displayMode) {
            case Constant.ListMode.CHARGE_RECORD:
                getChargeRecord(Constant.LoadState.INIT_DATA);
                break;
            case Constant.ListMode.MAKE_MONEY_RECORD:
                getTaskRecord(Constant.LoadState.INIT_DATA);
                break;
            default:
                getRanking(Constant.LoadState.INIT_DATA);
                break;
        }
    }

    @Override
    public void onFooterRefresh() {
        // For example, after the initial load sets page to 1, the first pull-up requests page 2
        // and the next one requests page 3. Ranking requests never send the page.
        page++;
        switch (displayMode) {
            case Constant.ListMode.CHARGE_RECORD:
                getChargeRecord(Constant.LoadState.ADD_DATA);
                break;
            case Constant.ListMode.MAKE_MONEY_RECORD:
                getTaskRecord(Constant.LoadState.ADD_DATA);
                break;
            default:
                getRanking(Constant.LoadState.ADD_DATA);
                break;
        }
    }

    private void getChargeRecord(final int mode) {
        GetRecord gcr = new GetRecord(this);
        gcr.setToken(Constant.User.getToken());
        // INIT_DATA empties rows and resets the page so the response replaces the list. ADD_DATA
        // keeps rows so the response is appended.
        if (mode == Constant.LoadState.INIT_DATA) {
            rows.clear();
            page = 1;
            gcr.setPage(page);
        } else if (mode == Constant.LoadState.ADD_DATA) {
            gcr.setPage(page);
        }
        RequestParams params = new RequestParams();
        params.put("p", Des2.toDESParams(gcr));
        client.post(this, "http://api.service.example/Exchange/exchange_record", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String content) {
                showShortToast("网络异常");
                // A failure still sends the mode, so the spinner hides and the header or footer
                // stops loading.
                handler.sendEmptyMessage(mode);
            }

            @Override
            public void onSuccess(String json) {
                System.out.println(json);
                GsonUtil gsonUtil = new GsonUtil();
                RecordInfo recordInfo = gsonUtil.getData(json, RecordInfo.class);
                // A body that cannot be parsed is routed to onFailure and handled like a network
                // error.
                if (recordInfo == null) {
                    onFailure(null, json);
                    return;
                }
                // On this result-code suffix only a toast is shown. Otherwise rows are appended
                // only when the page and its row list exist and are not empty.
                if (recordInfo.getResult_code().endsWith("C_04008")) {
                    showShortToast("没有记录");
                } else if (recordInfo.getPage() != null && recordInfo.getPage().getRow() != null && recordInfo.getPage().getRow().size() != 0) {
                    rows.addAll(recordInfo.getPage().getRow());
                }
                handler.sendEmptyMessage(mode);
                super.onSuccess(json);
            }
        });
    }

    private void getTaskRecord(final int mode) {
        GetRecord gr = new GetRecord(this);
        // Same reset-or-append rule as the charge records: INIT_DATA clears records and restarts
        // at page 1.
        if (mode == Constant.LoadState.INIT_DATA) {
            records.clear();
            page = 1;
            gr.setPage(page);
        } else if (mode == Constant.LoadState.ADD_DATA) {
            gr.setPage(page);
        }
        gr.setToken(Constant.User.getToken());
        gr.setPage(page);

        RequestParams params = new RequestParams();
        params.put("p", Des2.toDESParams(gr));
        client.post(this, "http://api.service.example/Game/get_task_records", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                System.out.println(json);
                TaskRecord taskRecord = gsonUtil.getData(json, TaskRecord.class);
                if (taskRecord == null) {
                    onFailure(null, json);
                    return;
                }
                // Records are appended only on this exact code. Any other code shows a toast and
                // leaves the list unchanged.
                if (taskRecord.getResult_code().equals("C_05002")) {
                    if (taskRecord.getRecords() != null) {
                        records.addAll(taskRecord.getRecords());
                    }
                } else {
                    showShortToast("没有记录");
                }
                handler.sendEmptyMessage(mode);
                super.onSuccess(json);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                showShortToast("网络异常");
                handler.sendEmptyMessage(mode);
                super.onFailure(throwable, content);
            }
        });
    }

    private void getRanking(final int mode) {
        // Cleared on every call, footer loads included, and the request carries no page. A pull-up
        // therefore reloads the same ranking rather than appending.
        players.clear();
        BaseParams bp = new BaseParams(this);
        bp.setToken(Constant.User.getToken());
        RequestParams params = new RequestParams();
        params.put("p", Des2.toDESParams(bp));
        // The endpoint comes from action, which initLoad sets to the friends or world-player path
        // before the first call.
        client.post(this, "http://api.service.example/User/" + action, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String content) {
                showShortToast("网络异常");
                handler.sendEmptyMessage(mode);
                super.onFailure(throwable, content);
            }

            @Override
            public void onSuccess(String json) {
                System.out.println(json);
                Ranking ranking = gsonUtil.getData(json, Ranking.class);
                if (ranking == null) {
                    onFailure(null, json);
                    return;
                }
                // players is replaced by the server's list only on this code. Otherwise the list
                // that was just cleared stays, and the adapter shows it empty.
                if (ranking.getResult_code().equals("C_01304")) {

                    players = ranking.getPlayers();
                }
                handler.sendEmptyMessage(mode);
                super.onSuccess(json);
            }
        });
    }
}
