/*
 * App-wide constants grouped into nested interfaces: server base addresses, broadcast actions and
 * extra keys, list and load state codes, and Intent or Fragment argument keys. A User class holds
 * the logged-in session as static mutable fields. Callers join the addresses with endpoint paths
 * and use the strings as keys. Whatever is stored in User is visible to every later request in the
 * process.
 */
package com.torronor.global;

/**
 * 全局变量
 * 
 */

public class Constant {
	/** 点击状态 */
	public static interface ADS {
		/**
		 * Codes 0, 1 and 2 tell click, display and popup events apart; UPDATE_ADS_TYPE is a
		 * separate string, not one of these codes.
		 */
		public static final int CLICK = 0;
		public static final int DISPLAY = 1;
		public static final int POPUP = 2;
		public static final String UPDATE_ADS_TYPE = "com.torronor.update_ads_type";
	}

	public static interface ServerInfo {
		/**
		 * ClearMoneyHelper appends endpoint paths such as Game/dazhuanpan_settle_key to this
		 * address; because it ends in a slash, paths are joined without adding one.
		 */
		public static final String NEW_API = "http://api0.service.example/";	//新的接口地址
		public static final String ADDRESS = "http://api0.service.example/";
		public static final String OFFICIAL = "http://www.service.example/";
		public static final String SHARE_TEXT = "小伙伴~随行赚上线发红包啦，下载随行赚加入Q群10000000获得红包口令， 下载地址:http://www.service.example/";
		public static final String SHARE_TITLE = "随行赚派红包啦！";
		public static final String FOLLOW_WEIXIN = "http://weixin.service.example/CallbackApi/htlpAttention";
	}

	public static interface Money {
		public static final String PACKAGE = "com.torronor.";
		/**
		 * Built from PACKAGE, so the value is com.torronor.totalmoney; ClearMoneyHelper uses it as
		 * the float extra key that holds the balance.
		 */
		public static final String TOTAL_MONEY = PACKAGE + "totalmoney";
		/**
		 * Broadcast action ClearMoneyHelper sends when the balance changes; receivers must
		 * register for this exact string.
		 */
		public static final String UPDATE_MONEY = PACKAGE + "updatemoney";
		public static final String CHAREG_MONEY = PACKAGE + "charegmoney";
	}

	public static interface FreshKey {
		public static final String BROADCAST_ACTION = "fresh_broadcast_action";
		public static final String NOT_FRIST = "not_frist";
		public static final int STATE_FINISHED = 1;
		public static final int STATE_UNFINISHED = 0;
	}

	public static interface PUSH {
		public static final String PUSH_MESSAGE = "push_message";
		public static final String USER_ID = "user_id";
		public static final String CHANNEL_ID = "channel_id";

	}

	public static interface ListMode {
		public static final int CHARGE_RECORD = 1;
		public static final int MAKE_MONEY_RECORD = 2;
		public static final int RICH_RANKING = 3;
		public static final int CHILD=4;
	}

	public static interface LoadState {
		public static final int START = 0;
		public static final int LOADING = 1;
		public static final int FINISH = 2;
		public static final int FAIL = 3;
		public static final int SUCCEED = 4;
		public static final int ADD_DATA = 5;
		public static final int INIT_DATA = 6;
		public static final int NOT_SDCARD = 7;
		public static final int CANNEL = 8;
	}

	public static interface ActivityBundleKey {
		public static final String NICKNAME = "nickname";
		public static final String UPDATE_NICKNAME = "updatenickname";
		public static final String GAME_TYPE = "gametype";
		public static final String FRESH_STATE_KEY = "fresh_state_key";
		public static final String LIST_MODE = "list_mode";
		/**
		 * Differs from FragmentArgumentKey.CASH_TYPE (cashtype versus cash_type), so a value
		 * stored under one key is not found under the other.
		 */
		public static final String CASH_TYPE = "cashtype";
		public static final String USER_INFO = "userinfo";
		public static final String REGIST_INFO = "regist_info";
		public static final String UPGRADE_INFO = "upgrade_info";
		public static final String LOAD_URL = "load_url";
		public static final String ADS_TYPE = "ads_type";
		public static final String ADS_MODE = "ads_mode";

	}

	public static interface SharedPreferencesKey {

	}

	public static interface FragmentArgumentKey {
		public static final String NOTIFY_COUNT = "notify_count";
		public static final String CASH_TYPE = "cash_type";
	}

	/**
	 * Process-wide session store: the static fields last until the process ends and are shared by
	 * every caller, with no synchronization.
	 */
	public static class User {
		public static final String USER_ID = "userid";
		public static final String USER_PWD = "userpwd";
		
		private static String referralcode;

		/** 电话号码 */
		private static String phone;
		/** 口令 */
		private static String token;
		/** 未读消息数量 */
		private static int notifyCount;
		/** 昵称 */
		private static String nickname;
		private static String ali;
		private static String qq;

		public static String getAli() {
			return ali;
		}

		public static void setAli(String ali) {
			User.ali = ali;
		}

		public static String getQq() {
			return qq;
		}

		public static void setQq(String qq) {
			User.qq = qq;
		}

		public static String getPhone() {
			return phone;
		}

		public static void setPhone(String phone) {
			User.phone = phone;
		}

		public static int getNotifyCount() {
			return notifyCount;
		}

		public static void setNotifyCount(int notifyCount) {
			User.notifyCount = notifyCount;
		}

		/**
		 * ClearMoneyHelper reads the token when it builds each request, so the token must be set
		 * before any settlement or push-click call.
		 */
		public static String getToken() {
			return token;
		}

		public static void setToken(String token) {
			User.token = token;
		}

		public static String getNickname() {
			return nickname;
		}

		public static void setNickname(String nickname) {
			User.nickname = nickname;
		}

		public static String getReferralcode() {
			return referralcode;
		}

		public static void setReferralcode(String referralcode) {
			User.referralcode = referralcode;
		}
	}
}
