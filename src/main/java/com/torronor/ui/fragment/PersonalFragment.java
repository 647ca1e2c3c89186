/*
 * Drives a personal-settings screen. It binds eight optional menu rows and a logout button to one
 * click handler, opens list, notice, suggestion and about screens through a reused Bundle, and
 * runs version checks over one AsyncHttpClient. A check posts a DES-wrapped UpgradeParams and
 * shows the loading dialog while it waits. On reply it either offers a download through the option
 * and download dialogs or, after logout, hands off to LoginActivity and finishes the host
 * activity. initData must create the client and bundle, and initView the dialogs, before
 * initListener or onClick use them.
 */
package com.torronor.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torronor.R;
import com.torronor.entity.Upgrade;
import com.torronor.global.Constant;
import com.torronor.helper.SharedPreferencesHelper;
import com.torronor.net.params.other.UpgradeParams;
import com.torronor.ui.activity.AboutActivity;
import com.torronor.ui.activity.ListActivity;
import com.torronor.ui.activity.LoginActivity;
import com.torronor.ui.activity.SuggestionActivity;
import com.torronor.ui.activity.web.NoticeActivity;
import com.torronor.ui.fragment.base.BaseFragment;
import com.torronor.ui.widget.DownloadDialog;
import com.torronor.ui.widget.LoadingDialog;
import com.torronor.ui.widget.OptionDialog;
import com.torronor.utils.Des2;
import com.torronor.utils.DeviceInfoUtil;
import com.torronor.utils.GsonUtil;

public class PersonalFragment extends BaseFragment {

	/**
	 * Menu rows in a fixed order; an entry whose view id is absent from the layout stays null and
	 * gets no listener.
	 */
	private LinearLayout[] itemLayout;

	private OptionDialog optionDialog;

	private DownloadDialog downloadDialog;

	private Button logoutBtn;

	/**
	 * Reused for every navigation extra; each list or notice case clears it first so a previous
	 * list_mode or load_url cannot leak into the next screen.
	 */
	private Bundle bundle;

	/**
	 * Download link from the last manual check that reported a new version; read when the option
	 * dialog's confirm button is tapped.
	 */
	private String upgradeUrl;

	private AsyncHttpClient client;

	private LoadingDialog loadingDialog;

	/**
	 * Mode flags for checkUpgrade: NORMAL for the check started from the menu, AUTO for the check
	 * run after logout.
	 */
	private static final int NORMAL = 1;

	private static final int AUTO = 2;

	public PersonalFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_personal);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests tied to the host activity so response callbacks do not reach
		// the dialogs after the fragment is destroyed.
		client.cancelRequests(getActivity(), true);
		super.onDestroy();
	}

	@Override
	public void initData() {
		client = new AsyncHttpClient();
		bundle = new Bundle();
		super.initData();
	}

	@Override
	public void initView() {
		optionDialog = new OptionDialog(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
		downloadDialog = new DownloadDialog(getActivity());
		// Every download outcome closes the dialog; cancel, missing SD card and failure also show
		// a toast.
		downloadDialog.setDownloadListener(new DownloadDialog.DownloadListener() {

			@Override
			public void onDownloadComplete() {
				downloadDialog.dismiss();
			}

			@Override
			public void onDownloadCancel() {
				showShortToast("取消更新");
				downloadDialog.dismiss();
			}

			@Override
			public void onNotFindSDcard() {
				downloadDialog.dismiss();
				showShortToast("找不到SD卡");
			}

			@Override
			public void onDownloadFail() {
				downloadDialog.dismiss();
				showShortToast("更新失败");
			}
		});
		// Eight slots match the eight row ids assigned below; order within the array does not
		// matter because onClick dispatches by view id.
		itemLayout = new LinearLayout[8];
		itemLayout[0] = (LinearLayout) findViewById(R.id.personal_chagreRecord_layout);
		itemLayout[1] = (LinearLayout) findViewById(R.id.personal_madeMoneyRecord_layout);
		itemLayout[2] = (LinearLayout) findViewById(R.id.personal_rank_layout);
		itemLayout[3] = (LinearLayout) findViewById(R.id.personal_suggestion_layout);
		itemLayout[4] = (LinearLayout) findViewById(R.id.personal_upgrade_layout);
		itemLayout[5] = (LinearLayout) findViewById(R.id.personal_about_layout);
		itemLayout[6] = (LinearLayout) findViewById(R.id.personal_notify_layout);
		itemLayout[7] = (LinearLayout) findViewById(R.id.personal_child_layout);
		logoutBtn = (Button) findViewById(R.id.personal_logout_btn);
		super.initView();
	}

	@Override
	public void initListener() {
		for (int i = 0; i < itemLayout.length; i++) {
			if (itemLayout[i] != null) {
				itemLayout[i].setOnClickListener(this);
			}
		}
		loadingDialog.setOnDismissListener(this);
		optionDialog.setClickListener(this);
		logoutBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm button of optionDialog, which is only shown after a manual check returned a new
		// version, so upgradeUrl has been set by then.
		case R.id.dialog_sure_btn:
			downloadDialog.setUrl(upgradeUrl);
			downloadDialog.show(true);
			optionDialog.dismiss();
			break;
		case R.id.personal_chagreRecord_layout:
			bundle.clear();
			bundle.putInt("list_mode", Constant.ListMode.CHARGE_RECORD);
			openActivity(ListActivity.class, bundle);
			break;
		case R.id.personal_madeMoneyRecord_layout:
			bundle.clear();
			bundle.putInt("list_mode", Constant.ListMode.MAKE_MONEY_RECORD);
			openActivity(ListActivity.class, bundle);
			break;
		case R.id.personal_notify_layout:
			bundle.clear();
			bundle.putString("load_url", "http://api0.mobile-service.example/Notice/show_notice?token="
					+ Constant.User.getToken()
					+ "&device="
					+ DeviceInfoUtil.getInstance(getActivity()).getIMEI());
			openActivity(NoticeActivity.class, bundle);
			break;
		case R.id.personal_rank_layout:
			bundle.clear();
			bundle.putInt("list_mode", Constant.ListMode.RICH_RANKING);
			openActivity(ListActivity.class, bundle);
			break;
		case R.id.personal_child_layout:
			bundle.clear();
			bundle.putInt("list_mode", Constant.ListMode.CHILD);
			openActivity(ListActivity.class, bundle);
			break;
		case R.id.personal_suggestion_layout:
			openActivity(SuggestionActivity.class);
			break;
		case R.id.personal_upgrade_layout:
			checkUpgrade(NORMAL);
			break;
		case R.id.personal_about_layout:
			openActivity(AboutActivity.class);
			break;
		// Removes the stored credentials, whose keys are DES-encoded the same way they are read,
		// and the first-run flag, then runs an AUTO check whose callbacks open LoginActivity.
		case R.id.personal_logout_btn:
			SharedPreferencesHelper helper = new SharedPreferencesHelper(getActivity());
			String userid = helper.getString(Des2.toDESParams("userid"), "");
			if (userid != null && !userid.isEmpty()) {
				helper.remove(Des2.toDESParams("userid"));
				helper.remove(Des2.toDESParams("userpwd"));
			}
			if (helper.getBoolen("not_frist")) {
				helper.remove("not_frist");
			}
			checkUpgrade(AUTO); 
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void checkUpgrade(final int mode) {
		String url = "";
		// Any mode other than NORMAL uses the automatic endpoint.
		if (mode == NORMAL) {
			url = "Version/manual_check_update";
		} else {
			url = "Version/auto_check_update";
		}
		UpgradeParams up = new UpgradeParams(getActivity());
		up.setVersion(DeviceInfoUtil.getInstance(getActivity()).getVersionName());
		up.setToken(Constant.User.getToken());
		RequestParams params = new RequestParams();
		// The whole parameter object is sent encrypted in a single form field named p.
		params.put("p", Des2.toDESParams(up));
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				loadingDialog.dismiss();
				// Only status 200 is parsed; 408 gets a timeout toast and any other code reaching
				// this callback is ignored.
				if (statusCode == 200) {
					System.out.println("手动更新:" + content);
					GsonUtil gu = new GsonUtil();
					Upgrade up = gu.getData(content, Upgrade.class);
					// In AUTO mode login opens whatever the parse result; the upgrade info is
					// attached only when the result code is C_01108, so LoginActivity otherwise
					// receives an empty bundle.
					if (mode == AUTO) {
						Bundle bundle = new Bundle();
						if (up != null && up.getResult_code().equals("C_01108")) {
							bundle.putParcelable("upgrade_info", up);
						}
						openActivity(LoginActivity.class, bundle);
						getActivity().finish();
					} else if (up != null) {
						if (up.getResult_code().equals("C_01106")) { // 已经是最新版本
							showShortToast("当前版本是最新版本");
						} else if (up.getResult_code().equals("C_01107")) { // 检测到新版本
							upgradeUrl = up.getDownload();
							// The change log, when present, is appended below the prompt after a
							// blank line.
							if (up.getLog() == null) {
								optionDialog.setMsg("检测到新版本，立即更新吗");
							}else{
								optionDialog.setMsg("检测到新版本，立即更新吗\n\n" + up.getLog());
							}
							optionDialog.show();
						}
					}
				} else if (statusCode == 408) {
					showShortToast("网络超时");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				loadingDialog.dismiss();
				showShortToast("网络异常");
				// On network failure an AUTO check still routes to login with an empty bundle, so
				// logout still reaches the login screen.
				if (mode == AUTO) {
					openActivity(LoginActivity.class, new Bundle());
					getActivity().finish();
				}
			}
		};
		// The endpoint path is appended to the fixed base address; passing the activity as context
		// lets cancelRequests target these requests.
		client.post(getActivity(), "http://api0.mobile-service.example/" + url, params, responseHandler);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs whenever the loading dialog closes, including the dismiss calls in the response
		// callbacks, and cancels outstanding requests for the activity.
		client.cancelRequests(getActivity(), true);
		super.onDismiss(dialog);
	}
}
