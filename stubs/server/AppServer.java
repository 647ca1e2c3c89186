/*
 * A small working stand-in for the app's own HTTP server, which can't be had here.
 * It answers the app's API calls (each a POST whose field p is Des2's encrypted JSON) and the
 * pages its WebViews load, on 127.0.0.1:80 (every hostname of the code maps there through
 * stubs/hosts), and keeps its state in memory. Money is kept in coins (1 yuan = 1000 coins) and
 * answered in yuan. The server's version is the system property server.version; the Version calls
 * need no token (the launcher checks before login). While down, every request answers 503, as
 * an unreachable server would fail; hits counts the requests of each path.
 */
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torronor.utils.Des2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class AppServer {
	static final String KEY = "<DESKEY>";
	static final String DOWNLOAD = "http://www.service.example/download/suixingzhuan.apk";
	static final int SIGN_AWARD = 100, NEWBIE_AWARD = 100, SPIN_PRICE = 50, FREE_SPINS = 3, TASKS_PER_EXCHANGE = 5;
	/** Wheel sectors: probability in percent, prize in coins. */
	static final int[][] WHEEL = {{20, 0}, {10, 10}, {15, 0}, {8, 20}, {15, 0}, {5, 50}, {12, 0}, {8, 10}, {3, 100}, {2, 500}, {1, 1000}, {1, 0}};
	/** Exchange types: id, name, lowest amount in coins, describe. */
	static final Object[][] TYPES = {{1, "话费充值", 1000, "1元起兑换，1-3个工作日到账"}, {2, "Q币充值", 500, "0.5元起兑换，1-3个工作日到账"},
			{3, "支付宝提现", 1000, "1元起兑换，1-3个工作日到账"}, {5, "大转盘次数", SPIN_PRICE, "1次" + SPIN_PRICE + "金币"}};
	/** Ad push types: id, type, views a day, award in coins. */
	static final Object[][] ADS = {{1, "click", 10, 10}, {2, "display", 10, 5}, {3, "popup", 5, 20}};
	static final int[] WALLS = {1, 2, 3, 4, 5};
	static final String[][] NOTICES = {{"1", "随行赚上线啦", "完成新手任务就送500金币。"}, {"2", "大转盘开奖", "每天3次免费抽奖，最高1000金币。"},
			{"3", "兑换说明", "话费、Q币、支付宝，满额即可兑换。"}};
	/** The placeholder image: a 64×64 solid-colour PNG. */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsCtmWssZwwi+hcEKLNP1WgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQELgssrYGl8nbTjgAAAABJRU5ErkJggg=="), APK = new byte[100 * 1024];

	static class User {
		String phone, password, nickname, code, referrer, alipay, qq, signDay, spinDay, adDay, pushUser, pushChannel;
		int balance, earned, newbieLeft = 5, tasksSinceExchange, spinsUsed, spinsBought;
		int[] adViews = new int[ADS.length + 1];
		long[] adLast = new long[ADS.length + 1];
		List<Object> records = new ArrayList<>(), exchanges = new ArrayList<>();
		Set<String> seen = new HashSet<>();
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> tokens = new HashMap<>(), keys = new HashMap<>();
	static final List<String> feedback = new ArrayList<>();
	static HttpServer server;
	static volatile boolean down;
	static final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("server stand-in on 127.0.0.1:80, version " + version());
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.createContext("/", AppServer::handle);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		server = s;
	}

	public static void setVersion(String v) {
		System.setProperty("server.version", v);
	}

	public static void setDown(boolean d) {
		down = d;
	}

	static String version() {
		return System.getProperty("server.version", "1.0");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		hits.merge(path, 1, Integer::sum);
		try {
			// While down, the exchange still completes with an HTTP status of 503. A server that
			// is really unreachable gives no status at all, so the client sees a connection error
			// instead. Requests made while down are also still counted in hits, because the count
			// is taken just above.
			if (down) {
				send(ex, 503, "text/plain", "down".getBytes());
				return;
			}
			if (path.startsWith("Public/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", PNG);
				return;
			}
			if (DOWNLOAD.endsWith("/" + path)) {
				send(ex, 200, "application/vnd.android.package-archive", APK);
				return;
			}
			String page = page(path, q);
			if (page != null) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (ex.getRequestMethod().equals("POST")) {
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				JsonObject in = JsonParser.parseString(Des2.decrypt(q.get("p"), KEY)).getAsJsonObject();
				Map<String, Object> out = api(path, in);
				if (out != null) {
					String json = new GsonBuilder().disableHtmlEscaping().create().toJson(out);
					System.out.println("server: " + path + " " + in + " -> " + json);
					send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static synchronized Map<String, Object> api(String path, JsonObject in) throws Exception {
		switch (path) {
		case "User/regist": {
			String phone = str(in, "phone");
			if (users.containsKey(phone)) return ans("C_01310", "该手机号已注册");
			User n = new User();
			n.phone = phone;
			n.password = str(in, "password");
			n.nickname = str(in, "nickname") == null || str(in, "nickname").isEmpty() ? phone : str(in, "nickname");
			n.code = String.valueOf(800001 + users.size());
			for (User r : users.values()) if (r.code.equals(str(in, "referralcode"))) n.referrer = r.phone;
			users.put(phone, n);
			return ans("C_01309", "注册成功");
		}
		case "User/login": {
			User u = users.get(str(in, "phone"));
			if (u == null || !u.password.equals(str(in, "password"))) return ans("C_02012", "手机号或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.phone);
			return ans("C_02011", "登录成功", "token", token, "nickname", u.nickname, "level", 1 + u.earned / 1000, "balance", yuan(u.balance),
					"referralcode", u.code, "alipay", u.alipay, "qq", u.qq);
		}
		}
		User u = user(str(in, "token"));
		if (u == null && path.matches("(User|Notice|Exchange|Game|System)/.*")) return ans("C_01303", "未登录");
		switch (path) {
		case "User/get_userinfo":
			return ans("C_01304", "成功", "player", map("balance", yuan(u.balance)));
		case "User/set_userinfo":
			u.qq = str(in, "qq");
			u.alipay = str(in, "alipay");
			return ans("C_01305", "兑换信息已保存");
		case "User/signin":
			if (today().equals(u.signDay)) return ans("C_02031", "今天已经签到过了");
			u.signDay = today();
			award(u, "每日签到", SIGN_AWARD);
			return ans("C_02030", "签到成功", "signin_award", yuan(SIGN_AWARD), "balance", yuan(u.balance));
		case "User/newbie_task_count":
			return ans("C_02038", "成功", "count", u.newbieLeft);
		case "User/finish_newbie_task":
			if (u.newbieLeft == 0) return ans("C_02039", "新手任务已全部完成");
			newbieStep(u);
			return ans("C_02037", "完成新手任务", "balance", yuan(u.balance));
		case "User/get_world_player":
		case "User/get_friends": {
			List<User> list = new ArrayList<>();
			for (User p : users.values()) if (path.endsWith("player") || u.phone.equals(p.referrer)) list.add(p);
			list.sort((a, b) -> b.earned - a.earned);
			List<Object> players = new ArrayList<>();
			for (User p : list) players.add(map("ranking", players.size() + 1, "nickname", p.nickname, "period_money", yuan(p.earned)));
			return ans("C_01304", "成功", "players", players);
		}
		case "User/feedback":
			String content = str(in, "content");
			if (content == null || content.trim().isEmpty()) return ans("C_01315", "反馈内容不能为空");
			feedback.add(u.phone + ": " + content);
			return ans("C_01314", "感谢您的反馈");
		case "Notice/get_notice_count": {
			int count = 0;
			for (String[] n : NOTICES) if (!u.seen.contains(n[0])) count++;
			return ans("C_07001", "成功", "count", count);
		}
		case "Notice/get_important_notice": {
			List<Object> notices = new ArrayList<>();
			for (String[] n : NOTICES)
				notices.add(map("preview", "http://res.spin-app.example/Public/notice/" + n[0] + ".png", "url", "Notice/detail?id=" + n[0]));
			return ans("C_01304", "成功", "notices", notices);
		}
		case "Exchange/get_exchange_count":
			return ans("C_01304", "成功", "exchange_count", Math.max(0, TASKS_PER_EXCHANGE - u.tasksSinceExchange));
		case "Exchange/exchange_type": {
			List<Object> types = new ArrayList<>();
			for (Object[] t : TYPES) types.add(map("id", t[0], "exc_type", t[1], "lower_value", yuan((int) t[2]), "poundage", 0, "describe", t[3]));
			return ans("C_01309", "成功", "types", types);
		}
		case "Exchange/apply_exchange": {
			Object[] type = null;
			for (Object[] t : TYPES) if (t[0].toString().equals(str(in, "type_id"))) type = t;
			int price = coins(str(in, "price"));
			if (type == null) return ans("C_04007", "兑换类型不存在");
			if (price < (int) type[2]) return ans("C_04007", "兑换金额不能低于" + yuan((int) type[2]) + "元");
			if (price > u.balance) return ans("C_04006", "余额不足");
			u.balance -= price;
			u.tasksSinceExchange = 0;
			if ((int) type[0] == 5) u.spinsBought += price / SPIN_PRICE;
			u.exchanges.add(0, map("type_id", type[0], "price", yuan(price), "exc_status", (int) type[0] == 5 ? "已到账" : "审核中", "time", now()));
			return ans("C_04005", "兑换成功", "balance", yuan(u.balance));
		}
		case "Exchange/exchange_record": {
			List<Object> rows = page(u.exchanges, in);
			if (rows.isEmpty()) return ans("C_04008", "没有记录");
			return ans("C_01304", "成功", "page", map("row", rows));
		}
		case "Game/get_task_records": {
			List<Object> rows = page(u.records, in);
			if (rows.isEmpty()) return ans("C_05003", "没有记录");
			return ans("C_05002", "成功", "records", rows);
		}
		case "Game/dazhuanpan_today_residue_count":
			return ans("C_05002", "成功", "count", spinsLeft(u));
		case "Game/dazhuanpan_probability": {
			List<Object> sectors = new ArrayList<>();
			for (int[] w : WHEEL) sectors.add(map("probability", w[0], "money", yuan(w[1])));
			return ans("C_01304", "成功", "probability", sectors);
		}
		case "Game/dazhuanpan_settle_key": {
			String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			keys.put(key, u.phone);
			return ans("C_01304", "成功", "key", Des2.toDESParams(key));
		}
		case "Game/dazhuanpan_settle": {
			int money = coins(str(in, "money"));
			if (!u.phone.equals(keys.remove(str(in, "key")))) return ans("C_03010", "结算密钥无效");
			if (spinsLeft(u) == 0) return ans("C_03011", "没有抽奖次数了");
			boolean prize = false;
			for (int[] w : WHEEL) prize |= w[1] == money;
			if (!prize) return ans("C_03012", "没有这个奖项");
			if (today().equals(u.spinDay) && u.spinsUsed >= FREE_SPINS) u.spinsBought--;
			else {
				u.spinsUsed = today().equals(u.spinDay) ? u.spinsUsed + 1 : 1;
				u.spinDay = today();
			}
			if (money > 0) award(u, "大转盘", money);
			return ans("C_03009", "结算成功", "count", spinsLeft(u), "balance", yuan(u.balance));
		}
		case "Game/push_click": {
			Object[] ad = null;
			for (Object[] a : ADS) if (a[0].toString().equals(str(in, "type_id"))) ad = a;
			if (ad == null) return ans("C_03008", "广告类型不存在");
			int id = (int) ad[0], views = adViews(u, id);
			if (views >= (int) ad[2]) return ans("C_03007", "今天的次数已用完", "count", views);
			u.adViews[id]++;
			u.adLast[id] = System.currentTimeMillis();
			award(u, "看广告", (int) ad[3]);
			return ans("C_03006", "领取成功", "award", yuan((int) ad[3]), "balance", yuan(u.balance), "count", views + 1);
		}
		case "System/init":
		case "System/set_push_info":
			if (str(in, "user_id") != null && !str(in, "user_id").isEmpty()) {
				u.pushUser = str(in, "user_id");
				u.pushChannel = str(in, "channel_id");
			}
			if (path.endsWith("set_push_info")) return ans("C_01313", "推送信息已保存");
			List<Object> types = new ArrayList<>();
			for (Object[] a : ADS)
				types.add(map("id", a[0].toString(), "type", a[1], "interval", "0", "count", a[2].toString(), "counted", String.valueOf(adViews(u, (int) a[0])),
						"intervald", String.valueOf(u.adLast[(int) a[0]]), "award", String.valueOf(yuan((int) a[3]))));
			return ans("C_05002", "成功", "integral_wall", WALLS, "push_types", types);
		case "Version/manual_check_update":
		case "Version/auto_check_update":
			if (compare(str(in, "version"), version()) >= 0) return ans("C_01106", "已是最新版本");
			return ans(path.startsWith("Version/manual") ? "C_01107" : "C_01108", "发现新版本", "download", DOWNLOAD, "log", "版本" + version() + "：修复已知问题");
		}
		return null;
	}

	/** The plain GET pages of the WebView screens. */
	static synchronized String page(String path, Map<String, String> q) {
		switch (path) {
		case "Activities/newyearHongbao":
			return "<h3>抢红包</h3><p>" + q.get("id") + "，加入Q群10000000获得红包口令。</p>";
		case "CallbackApi/htlpAttention":
			for (User u : users.values()) if (u.nickname.equals(q.get("id")) && u.newbieLeft == 3) newbieStep(u);
			return "<h3>关注微信</h3><p>已关注，新手任务完成。</p>";
		case "Notice/show_notice": {
			User u = user(q.get("token"));
			StringBuilder b = new StringBuilder("<h3>公告</h3>");
			for (String[] n : NOTICES) {
				if (u != null) u.seen.add(n[0]);
				b.append("<p><a href=\"/Notice/detail?id=").append(n[0]).append("\">").append(n[1]).append("</a></p>");
			}
			return b.toString();
		}
		case "Notice/detail":
			for (String[] n : NOTICES) if (n[0].equals(q.get("id"))) return "<h3>" + n[1] + "</h3><p>" + n[2] + "</p>";
		}
		return null;
	}

	static User user(String token) {
		return token == null || tokens.get(token) == null ? null : users.get(tokens.get(token));
	}

	static void newbieStep(User u) {
		u.newbieLeft--;
		award(u, "新手任务", NEWBIE_AWARD);
	}

	static void award(User u, String platform, int coins) {
		u.balance += coins;
		u.earned += coins;
		u.tasksSinceExchange++;
		u.records.add(0, map("platforms", platform, "add_time", now(), "money", yuan(coins)));
	}

	static int spinsLeft(User u) {
		return (today().equals(u.spinDay) ? FREE_SPINS - u.spinsUsed : FREE_SPINS) + u.spinsBought;
	}

	static int adViews(User u, int id) {
		if (!today().equals(u.adDay)) {
			u.adDay = today();
			Arrays.fill(u.adViews, 0);
		}
		return u.adViews[id];
	}

	static List<Object> page(List<Object> all, JsonObject in) {
		int from = (Math.max(1, in.has("page") ? in.get("page").getAsInt() : 1) - 1) * 10;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
	}

	static int compare(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	static int num(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	static Map<String, Object> ans(String code, String msg, Object... kv) {
		Map<String, Object> m = map(kv);
		m.put("result_code", code);
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(JsonObject in, String name) {
		JsonElement e = in.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double yuan(int coins) {
		return coins / 1000.0;
	}

	static int coins(String yuan) {
		try {
			return (int) Math.round(Double.parseDouble(yuan) * 1000);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String today() {
		return LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
	}

	static String now() {
		return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		return m;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
