/*
 * Every request goes through handle, which is synchronized, so only one request at a time reads
 * and changes the in-memory maps. handle takes the first path segment as the endpoint name and
 * fills params anew from the query and the form body. p, lp, dp and ids therefore read only the
 * current request; a repeated key keeps all its values, and p gives the first. Image folders, the
 * share page, the profile photo and the APK are answered directly. Every other name goes to
 * answer(name), which serves a few calls by phone alone and all others only once username and
 * password match a registered user.
 */
package com.pelronex.backend;

// Stands in for the app's REST backend, which is not available: the endpoints the app's jobs reach,
// images (a solid shape each), the share page and the courier query, with state in
// memory seeded from backend-data.json. SMS codes and card micro-deposits are printed on the console.
// Start: mvn -q compile exec:java@backend -Dexec.args=8080

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class PelronexBackend implements HttpHandler {

	private static final long HOUR = 3600000L, DAY = 24 * HOUR, CODE_LIFE = 300000L;
	private static final List<String> IMAGE_DIRS = Arrays.asList("seed_image_v2", "seed_image_show",
			"seed_image_desc", "seed_image", "user_image");
	private static final List<String> QR_TYPES = Arrays.asList("", "00", "01", "02", "04", "05");
	// status per order problem (ok, missing, paid, no items, seed missing, expired, disabled, stockout)
	private static final int[] ORDER_CODES = {1, 2, 3, 4, 5, 6, 8, 9}, BALANCE_ORDER_CODES = {1, 7, 11, 10, 8, 9, 5, 6};
	// courier events after shipping: hours, kuaidi100 state, text
	private static final long[] EVENT_HOURS = {0, 6, 24, 48};
	private static final String[] EVENT_STATES = {"1", "0", "5", "3"};
	private static final String[] EVENT_TEXTS = {"商家已发货，快递员已揽件", "快件运输中", "快件正在派送中", "快件已签收"};

	private final HttpServer server;
	private final Random random = new Random();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"), timeFormat = new SimpleDateFormat("HH:mm:ss");
	private final long started = System.currentTimeMillis();
	private long seq = 1000;
	private int androidVersion = 1;

	private final Map<Long, JSONObject> seeds = new LinkedHashMap<Long, JSONObject>(), stages = new HashMap<Long, JSONObject>();
	private final Map<Long, int[]> imageCounts = new HashMap<Long, int[]>();
	private final Set<Long> vip = new HashSet<Long>();
	private JSONObject categories;
	private final List<JSONObject> discovery = new ArrayList<JSONObject>();
	private List<String> bannerLinks;

	// people by phone: invitees get one (not registered) when first invited
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<JSONObject> invitations = new ArrayList<JSONObject>(), records = new ArrayList<JSONObject>(),
			bonuses = new ArrayList<JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsTimes = new HashMap<String, Long>(), shippedAt = new HashMap<String, Long>();
	private final Map<Long, String> microDeposits = new HashMap<Long, String>();
	private Map<String, List<String>> params;

	private static class User {
		final long id;
		final String phone;
		String password = "", nickname = "", passcode = "0", photo = "";
		boolean registered, reminder;
		long seen;
		double balance, totalIn;
		final JSONObject person;
		final Set<Long> bought = new HashSet<Long>();
		private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();

		User(long id, String phone) {
			this.id = id;
			this.phone = phone;
			person = o("id", id, "person_status", "Unauth", "address", "", "alipay_account", "", "wechat_account", "",
					"contact_id", 0L, "feedback", "null");
		}

		List<JSONObject> list(String name) {
			List<JSONObject> list = lists.get(name);
			if (list == null) {
				lists.put(name, list = new ArrayList<JSONObject>());
			}
			return list;
		}
	}

	private PelronexBackend(HttpServer server) throws IOException {
		this.server = server;
		JSONObject data = JSON.parseObject(new String(read(PelronexBackend.class.getResourceAsStream("/backend-data.json")),
				StandardCharsets.UTF_8), Feature.OrderedField);
		for (Object x : data.getJSONArray("seeds")) {
			JSONObject entry = (JSONObject) x, seed = entry.getJSONObject("seed"), stage = entry.getJSONObject("stage");
			long id = seed.getLongValue("id");
			seed.put("img_string", id + ".jpg");
			seed.put("link_for_sale", url());
			stage.put("id", 100 + id);
			stage.put("seed_id", id);
			stage.put("expire_date", started + stage.getLongValue("expire_days") * DAY);
			stage.remove("expire_days");
			seeds.put(id, seed);
			stages.put(id, stage);
			imageCounts.put(id, new int[] {entry.getIntValue("num_show"), entry.getIntValue("num_desc")});
			if (entry.getBooleanValue("vip")) {
				vip.add(id);
			}
		}
		categories = data.getJSONObject("categories");
		JSONObject tags = data.getJSONObject("discovery");
		for (String tag : tags.keySet()) {
			for (Long id : tags.getJSONArray(tag).toJavaList(Long.class)) {
				discovery.add(o("id", discovery.size() + 1, "seed_id", id, "tag", tag));
			}
		}
		bannerLinks = data.getJSONArray("banners").toJavaList(String.class);
	}

	public static PelronexBackend start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		PelronexBackend backend = new PelronexBackend(server);
		server.createContext("/", backend);
		server.start();
		return backend;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])).url());
	}

	// --- test hooks ---

	public synchronized String smsCode(String phone) {
		System.out.println("smsCode(" + phone + ") = " + smsCodes.get(phone));
		return smsCodes.get(phone);
	}

	public synchronized void credit(String phone, double amount) {
		User u = registered(phone);
		u.balance = round(u.balance + amount);
		System.out.println("credit " + phone + " +" + amount + ", balance " + money(u.balance));
	}

	public synchronized String verificationAmount(long accountId) {
		System.out.println("verificationAmount(" + accountId + ") = " + microDeposits.get(accountId));
		return microDeposits.get(accountId);
	}

	public synchronized void setAndroidVersion(int version) {
		androidVersion = version;
		System.out.println("android_version is now " + version);
	}

	public synchronized void setPersonStatus(String phone, String status) {
		registered(phone).person.put("person_status", status);
		System.out.println("person_status of " + phone + " is now " + status);
	}

	public synchronized void ship(long orderId, String courier, String trackingNo) {
		for (User u : users.values()) {
			JSONObject order = find(u.list("orders"), "id", orderId);
			if (order != null && "To_be_prcessed".equals(order.getString("order_status"))) {
				order.fluentPut("order_status", "Processed").fluentPut("logistics", courier).put("order_no", trackingNo);
				for (JSONObject item : itemsOf(u, order)) {
					item.put("status", "Processed");
					u.list("logistics").add(o("id", ++seq, "item_id", item.get("id"), "logistics_no", trackingNo,
							"logistics_type", courier));
				}
				shippedAt.put(trackingNo, System.currentTimeMillis());
				System.out.println("order " + orderId + " shipped by " + courier + ", tracking number " + trackingNo);
				return;
			}
		}
		throw new IllegalArgumentException("no paid order " + orderId + " waiting to be shipped");
	}

	private User registered(String phone) {
		User u = users.get(phone);
		if (u == null || !u.registered) {
			throw new IllegalArgumentException("no user " + phone);
		}
		return u;
	}

	// --- HTTP ---

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			String name = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
			params = new HashMap<String, List<String>>();
			form(ex.getRequestURI().getRawQuery());
			form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
			if (IMAGE_DIRS.contains(name)) {
				send(ex, 200, "image/png", image(path));
			} else if (name.equals("")) {
				StringBuilder page = new StringBuilder("<h1>优享联客</h1><ul>");
				for (JSONObject seed : seeds.values()) {
					page.append("<li>").append(esc(seed.getString("name"))).append("</li>");
				}
				html(ex, page.append("</ul>").toString());
			} else if (name.equals("wechat_invent")) {
				String[] ids = path.split("/");
				User inviter = ids.length == 3 ? byId(parse(ids[1])) : null;
				JSONObject seed = ids.length == 3 ? seeds.get(parse(ids[2])) : null;
				if (inviter == null || seed == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					html(ex, "<h1>" + esc(seed.getString("name")) + "</h1><p>"
							+ esc(inviter.nickname.isEmpty() ? inviter.phone : inviter.nickname) + " 邀请您购买"
							+ esc(seed.getString("name")) + "</p><p>" + esc(seed.getString("slogan")) + "</p>"
							+ "<img src=\"" + url() + "seed_image/" + seed.get("id") + ".jpg\">");
				}
			} else if (name.equals("user_profile")) {
				User u = byId(lp("user_id"));
				send(ex, 200, "text/plain; charset=UTF-8", (u == null ? "" : u.photo).getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("android_source_file")) {
				// Answers with a short text under the APK content type, not an installable
				// package.
				send(ex, 200, "application/vnd.android.package-archive", "Pelronex placeholder APK".getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject answer = name.equals("query") ? courier() : answer(name);
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private void html(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>优享联客</title>"
				+ "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** an image: one solid shape, its colour told by what it shows (a seed, one of its pictures, a user, a banner) */
	private static byte[] image(String path) throws IOException {
		String[] parts = path.split("/");
		String key = parts.length > 1 ? parts[1].replace(".jpg", "") : path;
		if (parts[0].equals("seed_image_show") || parts[0].equals("seed_image_desc")) {
			key += "/" + (parts.length > 2 ? parts[2] : "");
		}
		boolean banner = key.startsWith("banner");
		BufferedImage image = new BufferedImage(banner ? 360 : 240, banner ? 160 : 240, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((float) ((key.hashCode() * 0.618034 % 1 + 1) % 1), 0.45f, 0.9f));
		if (banner) {
			g.fillRoundRect(0, 0, 360, 160, 40, 40);
		} else {
			g.fillOval(0, 0, 240, 240);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private void form(String text) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!params.containsKey(key)) {
				params.put(key, new ArrayList<String>());
			}
			params.get(key).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// --- request values and JSON helpers ---

	private String p(String key) {
		List<String> values = params.get(key);
		return values == null ? "" : values.get(0);
	}

	private static long parse(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private long lp(String key) {
		return parse(p(key));
	}

	private double dp(String key) {
		try {
			return Double.parseDouble(p(key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private List<Long> ids(String key) {
		try {
			return JSON.parseArray(p(key), Long.class);
		} catch (RuntimeException e) {
			return Collections.emptyList();
		}
	}

	private static JSONObject o(Object... keyValues) {
		JSONObject json = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		return json;
	}

	private static JSONObject status(int code) {
		return o("status", code);
	}

	private static double round(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static String money(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private JSONObject stamp(JSONObject json, String dateKey) {
		Date now = new Date();
		json.put(dateKey, dateFormat.format(now));
		json.put("time", timeFormat.format(now));
		return json;
	}

	private static JSONObject find(List<JSONObject> list, String key, long value) {
		for (JSONObject json : list) {
			if (json.getLongValue(key) == value) {
				return json;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> copy = new ArrayList<JSONObject>(list);
		Collections.reverse(copy);
		return copy;
	}

	// rows newest first: the 10 older than before (all when before is 0)
	private static List<JSONObject> page(List<JSONObject> rows, long before) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (page.size() < 10 && (before <= 0 || row.getLongValue("id") < before)) {
				page.add(row);
			}
		}
		return page;
	}

	// --- state helpers ---

	private User person(String phone) {
		User u = users.get(phone);
		if (u == null) {
			users.put(phone, u = new User(++seq, phone));
		}
		return u;
	}

	private User byId(long id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject userd(User u) {
		return o("id", u.id, "nickname", u.nickname, "email_phone", u.phone, "total_in", u.totalIn);
	}

	private JSONObject stage(long seedId) {
		JSONObject stage = stages.get(seedId);
		stage.put("expired", String.valueOf(stage.getLongValue("expire_date") < System.currentTimeMillis()));
		return stage;
	}

	private boolean expired(long seedId) {
		return stage(seedId).getString("expired").equals("true");
	}

	private boolean supported(User u, long seedId) {
		return vip.contains(seedId) || u.bought.contains(seedId);
	}

	private List<Long> supportedSeeds(User u, boolean supported) {
		List<Long> ids = new ArrayList<Long>();
		for (Long id : seeds.keySet()) {
			if (supported(u, id) == supported) {
				ids.add(id);
			}
		}
		return ids;
	}

	private JSONArray seedList(List<Long> ids) {
		JSONArray list = new JSONArray();
		for (Long id : ids) {
			list.add(seeds.get(id));
		}
		return list;
	}

	private JSONArray allStages() {
		JSONArray list = new JSONArray();
		for (Long id : seeds.keySet()) {
			list.add(stage(id));
		}
		return list;
	}

	private JSONObject seedLists(JSONObject answer, User u) {
		return answer.fluentPut("not_supporting_seeds", seedList(supportedSeeds(u, false)))
				.fluentPut("supporting_seeds", seedList(supportedSeeds(u, true))).fluentPut("published_seeds", new JSONArray())
				.fluentPut("stage_list", allStages()).fluentPut("favorite_list", u.list("favorites"))
				.fluentPut("discovery_list", discovery);
	}

	private List<JSONObject> invitationsOf(User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject inv : invitations) {
			if (inv.getLongValue("sender_id") == u.id || inv.getString("receiver_account").equals(u.phone)) {
				list.add(inv);
			}
		}
		return list;
	}

	// the invitation of this seed to u whose red packet is still to come
	private JSONObject invitationFor(User u, long seedId) {
		for (JSONObject inv : invitations) {
			if (inv.getString("receiver_account").equals(u.phone) && inv.getLongValue("i_seed_id") == seedId
					&& !inv.getBooleanValue("replied")) {
				return inv;
			}
		}
		return null;
	}

	// u and everyone on the other side of these invitations
	private List<JSONObject> usersOf(List<JSONObject> invs, User u) {
		Set<User> set = new LinkedHashSet<User>();
		set.add(u);
		for (JSONObject inv : invs) {
			set.add(byId(inv.getLongValue("sender_id")));
			set.add(person(inv.getString("receiver_account")));
		}
		return userds(set);
	}

	private static List<JSONObject> userds(Set<User> set) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (User x : set) {
			list.add(userd(x));
		}
		return list;
	}

	private List<JSONObject> bonusesOf(User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : bonuses) {
			if (b.getLongValue("sender_id") == u.id || b.getLongValue("receiver_id") == u.id) {
				list.add(b);
			}
		}
		return list;
	}

	private void record(String type, String sender, String receiver, double amount, long seedId, String status) {
		records.add(o("id", ++seq, "type", type, "sender_account", sender, "receiver_account", receiver, "amount", amount,
				"seed_id", seedId, "date", System.currentTimeMillis(), "status", status));
	}

	// the conversation a record belongs to for u: the other phone, "" for system messages, null if none
	private static String conversation(User u, JSONObject r) {
		if (r.getString("type").equals("Send_invitation")) {
			return r.getString("sender_account").equals(u.phone) ? r.getString("receiver_account")
					: r.getString("receiver_account").equals(u.phone) ? r.getString("sender_account") : null;
		}
		return r.getString("receiver_account").equals(u.phone) ? "" : null;
	}

	private int unread(User u) {
		int n = 0;
		for (JSONObject r : records) {
			if (r.getLongValue("id") > u.seen && r.getString("receiver_account").equals(u.phone)) {
				n++;
			}
		}
		return n;
	}

	private String preview(User u, JSONObject r) {
		String type = r.getString("type"), seed = seeds.containsKey(r.getLongValue("seed_id"))
				? seeds.get(r.getLongValue("seed_id")).getString("name") : "";
		String text;
		if (type.equals("Send_invitation")) {
			User other = person(conversation(u, r));
			text = r.getString("receiver_account").equals(u.phone)
					? (other.nickname.isEmpty() ? other.phone : other.nickname) + "邀请你购买" + seed : "你邀请了" + other.phone + "购买" + seed;
		} else if (type.equals("Seed_bonus")) {
			text = "收到" + seed + "红包" + money(r.getDoubleValue("amount")) + "元";
		} else if (r.getString("status").equals("WithdrawAccount")) {
			text = type.equals("Withdraw_approve") ? "银行卡绑定成功" : "添加银行卡申请已提交";
		} else {
			text = "提现申请已提交";
		}
		return text.replace(',', '，');
	}

	private void transaction(User u, String type, double amount, long accessoryId, String icon, String description) {
		u.list("transactions").add(o("id", ++seq, "description", description, "amount", round(amount), "type", type,
				"title_img_url_android", icon, "accessory_id", String.valueOf(accessoryId),
				"date", String.valueOf(System.currentTimeMillis())));
	}

	private void sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		smsTimes.put(phone, System.currentTimeMillis());
		System.out.println("SMS to " + phone + ": " + code);
	}

	private boolean codeOk(String phone, String code) {
		return code.equals(smsCodes.get(phone)) && System.currentTimeMillis() - smsTimes.get(phone) < CODE_LIFE;
	}

	private int cartNum(User u) {
		int n = 0;
		for (JSONObject line : u.list("cart")) {
			n += line.getIntValue("number");
		}
		return n;
	}

	private double sum(List<JSONObject> list, String statusKey, String... statuses) {
		double total = 0;
		for (JSONObject x : list) {
			if (statusKey == null || Arrays.asList(statuses).contains(x.getString(statusKey))) {
				total += x.getDoubleValue("amount");
			}
		}
		return round(total);
	}

	private List<JSONObject> itemsOf(User u, JSONObject order) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : u.list("items")) {
			if (item.getLongValue("order_id") == order.getLongValue("id")) {
				items.add(item);
			}
		}
		return items;
	}

	private JSONObject newOrder(User u, String status, long contactId) {
		JSONObject order = o("id", ++seq, "payment_id", 0L, "order_status", status, "logistics", "", "order_no", "",
				"contact_id", contactId, "order_amount", 0.0);
		u.list("orders").add(order);
		return order;
	}

	private void addItem(User u, JSONObject order, long seedId, int number, String note, double amount) {
		u.list("items").add(o("id", ++seq, "order_id", order.get("id"), "seed_id", seedId, "number", number, "note", note,
				"status", order.getString("order_status")));
		order.put("order_amount", round(order.getDoubleValue("order_amount") + amount));
	}

	// checks of a one-seed purchase; the status codes of alipaySubmit/wechat_pay/borrow_submit or of pelronex_pay
	private int seedCheck(User u, boolean balance, double total) {
		JSONObject seed = seeds.get(lp("seed_id"));
		if (seed == null) {
			return balance ? 0 : 5;
		}
		if (!QR_TYPES.contains(p("type"))) {
			return balance ? 5 : 4;
		}
		if (expired(lp("seed_id"))) {
			return balance || seed.getString("pay_bonus").equals("true") ? 6 : 3;
		}
		if (seed.getString("seed_status").equals("Stockout")) {
			return 7;
		}
		return total > 0 && find(u.list("contacts"), "id", lp("contact_id")) != null ? 1 : 0;
	}

	private double seedTotal(String amountKey) {
		double price = seeds.containsKey(lp("seed_id")) ? seeds.get(lp("seed_id")).getDoubleValue("price") : 0;
		return lp("num") < 1 ? 0 : price > 0 ? round(price * lp("num")) : dp(amountKey);
	}

	private JSONObject seedOrder(User u, String status, double total) {
		JSONObject order = newOrder(u, status, lp("contact_id"));
		addItem(u, order, lp("seed_id"), (int) lp("num"), p("noteStr"), total);
		return order;
	}

	private int orderCheck(User u, JSONObject order, int[] codes) {
		if (order == null || order.getString("order_status").equals("Removed")) {
			return codes[1];
		}
		if (!order.getString("order_status").equals("To_be_paid")) {
			return codes[2];
		}
		List<JSONObject> items = itemsOf(u, order);
		if (items.isEmpty()) {
			return codes[3];
		}
		for (JSONObject item : items) {
			JSONObject seed = seeds.get(item.getLongValue("seed_id"));
			if (seed == null) {
				return codes[4];
			}
			if (expired(item.getLongValue("seed_id"))) {
				return codes[5];
			}
			if (seed.getString("online").equals("false")) {
				return codes[6];
			}
			if (seed.getString("seed_status").equals("Stockout")) {
				return codes[7];
			}
		}
		return codes[0];
	}

	// pays an order from u's balance; returns the red packets it gave to inviters
	private double pay(User u, JSONObject order) {
		double total = order.getDoubleValue("order_amount");
		List<JSONObject> items = itemsOf(u, order);
		long firstSeed = items.get(0).getLongValue("seed_id");
		u.balance = round(u.balance - total);
		JSONObject payment = stamp(o("id", ++seq, "seed_id", firstSeed, "paymentType", "fenhongpay", "txnAmt", total,
				"amount", total), "dateStr");
		u.list("payments").add(payment);
		order.fluentPut("payment_id", payment.get("id")).put("order_status", "To_be_prcessed");
		transaction(u, "4", -total, payment.getLongValue("id"), String.valueOf(firstSeed), "购买" + seeds.get(firstSeed).getString("name"));
		double bonus = 0;
		for (JSONObject item : items) {
			long seedId = item.getLongValue("seed_id");
			double price = seeds.get(seedId).getDoubleValue("price");
			item.put("status", "To_be_prcessed");
			u.bought.add(seedId);
			bonus += redPacket(u, seedId, item.getIntValue("number"), price > 0 ? price * item.getIntValue("number") : total);
		}
		return round(bonus);
	}

	// the buyer's invitation for the seed gets its red packet: to the inviter's balance
	private double redPacket(User buyer, long seedId, int number, double paid) {
		JSONObject inv = invitationFor(buyer, seedId);
		if (inv == null) {
			return 0;
		}
		JSONObject stage = stage(seedId), seed = seeds.get(seedId);
		double keep = 1 - stage.getIntValue("percentage") / 100.0;
		double amount = round(seed.getDoubleValue("price") == 0 ? paid * stage.getIntValue("amount_rate") / 100.0 * keep
				: stage.getDoubleValue("amount") * keep * number);
		User inviter = byId(inv.getLongValue("sender_id"));
		inviter.balance = round(inviter.balance + amount);
		inviter.totalIn = round(inviter.totalIn + amount);
		JSONObject bonus = stamp(o("id", ++seq, "sender_id", buyer.id, "receiver_id", inviter.id, "seed_id", seedId,
				"amount", amount), "date");
		bonuses.add(bonus);
		inv.put("replied", true);
		for (JSONObject r : records) {
			if (r.getString("type").equals("Send_invitation") && r.getString("sender_account").equals(inviter.phone)
					&& r.getString("receiver_account").equals(buyer.phone) && r.getLongValue("seed_id") == seedId) {
				r.put("status", "Replied");
			}
		}
		record("Seed_bonus", buyer.phone, inviter.phone, amount, seedId, "Replied");
		transaction(inviter, "1", amount, bonus.getLongValue("id"), String.valueOf(seedId), seed.getString("name") + "红包");
		return amount;
	}

	private JSONObject wechatPrepay(JSONObject answer, JSONObject order) {
		String prepay = "wx" + order.get("id") + System.currentTimeMillis(), nonce = Long.toHexString(random.nextLong()),
				timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The sign is the upper-case hex hash code of prepay id, nonce and timestamp, not a
		// signature made with a merchant key as WeChat Pay's is.
		return answer.fluentPut("prepayid", prepay).fluentPut("noncestr", nonce).fluentPut("timestamp", timestamp)
				.fluentPut("sign", Integer.toHexString((prepay + nonce + timestamp).hashCode()).toUpperCase())
				.fluentPut("package", "Sign=WXPay");
	}

	private int cancel(User u, String list, String statusKey, long id) {
		JSONObject x = find(u.list(list), "id", id);
		if (x == null || !x.getString(statusKey).equals("Pending")) {
			return 0;
		}
		x.put(statusKey, "Canceled");
		u.balance = round(u.balance + x.getDoubleValue("amount"));
		return 1;
	}

	private List<JSONObject> ranked(boolean merchantsOnly) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.registered && (!merchantsOnly || u.person.getString("person_status").equals("Auth"))) {
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return Double.compare(b.totalIn, a.totalIn);
			}
		});
		List<JSONObject> top = new ArrayList<JSONObject>();
		for (User u : list.subList(0, Math.min(10, list.size()))) {
			top.add(merchantsOnly ? o("account", u.phone, "amount", u.totalIn) : userd(u));
		}
		return top;
	}

	private int rank(User u) {
		int rank = 1;
		for (User x : users.values()) {
			if (x.registered && x.totalIn > u.totalIn) {
				rank++;
			}
		}
		return rank;
	}

	// kuaidi100's query, reached when the JVM's proxy points here
	private JSONObject courier() {
		String no = p("postid");
		Long shipped = shippedAt.get(no);
		if (shipped == null) {
			return o("message", "快递公司参数异常：单号不存在或者已经过期", "nu", no, "com", p("type"), "status", "201", "data", new JSONArray());
		}
		JSONArray data = new JSONArray();
		String state = "";
		// The events come from fixed offsets of 0, 6, 24 and 48 hours after ship() was called, not
		// from a carrier. For example, 30 hours on, three events are listed newest first and state
		// is "5".
		for (int i = 0; i < EVENT_HOURS.length && shipped + EVENT_HOURS[i] * HOUR <= System.currentTimeMillis(); i++) {
			data.add(0, o("time", dateFormat.format(new Date(shipped + EVENT_HOURS[i] * HOUR)) + " "
					+ timeFormat.format(new Date(shipped + EVENT_HOURS[i] * HOUR)), "context", EVENT_TEXTS[i]));
			state = EVENT_STATES[i];
		}
		return o("message", "ok", "nu", no, "com", p("type"), "status", "200", "state", state, "data", data);
	}

	// --- endpoints ---

	private JSONObject answer(String name) {
		String phone = p("username");
		switch (name) {
		case "android_version":
			return o("android_version", androidVersion);
		case "submit_account": {
			boolean known = users.containsKey(phone) && users.get(phone).registered;
			if (known != p("type").equals("Reset")) {
				return status(0);
			}
			sms(phone);
			return status(1);
		}
		case "verify_account":
			return status(codeOk(phone, p("code")) ? 1 : 0);
		case "user_register": {
			if (!codeOk(phone, p("code"))) {
				return status(2);
			}
			User u = person(phone);
			if (u.registered || phone.isEmpty()) {
				return status(0);
			}
			u.registered = true;
			u.password = p("password");
			u.nickname = p("nickname");
			List<JSONObject> invs = invitationsOf(u);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject r : records) {
				if (conversation(u, r) != null) {
					mine.add(r);
				}
			}
			return o("status", 1, "user_id", u.id, "invitation_reminder", String.valueOf(u.reminder),
					"all_seeds", seedList(new ArrayList<Long>(seeds.keySet())), "records", mine, "stage_list", allStages(),
					"favorite_list", u.list("favorites"), "invitation_list", invs, "users", usersOf(invs, u), "person", u.person);
		}
		case "reset_password": {
			if (!codeOk(phone, p("code"))) {
				return status(2);
			}
			if (!users.containsKey(phone) || !users.get(phone).registered) {
				return status(0);
			}
			users.get(phone).password = p("password");
			return status(1);
		}
		case "add_favorite":
		case "remove_favorite": {
			User u = users.get(p("user_account"));
			long seedId = lp("seed_id");
			if (u == null || !u.registered || !seeds.containsKey(seedId)) {
				return status(0);
			}
			JSONObject favorite = find(u.list("favorites"), "seed_id", seedId);
			if (name.equals("remove_favorite")) {
				return status(u.list("favorites").remove(favorite) ? 1 : 0);
			}
			if (favorite == null) {
				u.list("favorites").add(o("id", ++seq, "seed_id", seedId));
			}
			return status(1);
		}
		default:
			User u = users.get(phone);
			return u == null || !u.registered || !u.password.equals(p("password")) ? status(0) : answer(name, u);
		}
	}

	private JSONObject answer(String name, User u) {
		List<JSONObject> contacts = u.list("contacts"), orders = u.list("orders"), cart = u.list("cart"),
				accounts = u.list("accounts"), withdraws = u.list("withdraws"), deposits = u.list("deposits");
		switch (name) {
		case "user_exist":
			return seedLists(o("status", 1, "nickname", u.nickname, "user_id", u.id, "total_in", u.totalIn,
					"total_out", round(sum(u.list("payments"), null) + sum(withdraws, "withdraw_status", "Pending", "Accepted")
							+ sum(deposits, "deposit_status", "Pending", "Accepted")),
					"balance", u.balance, "num_record_to_read", String.valueOf(unread(u)),
					"total_pending_withdraw", round(sum(withdraws, "withdraw_status", "Pending") + sum(deposits, "deposit_status", "Pending")),
					"invitation_reminder", String.valueOf(u.reminder), "cart_num", String.valueOf(cartNum(u)),
					"profile_img", u.photo, "user_balance", money(u.balance), "passcode", u.passcode), u)
					.fluentPut("bonus_list", bonusesOf(u)).fluentPut("invitation_list", invitationsOf(u))
					.fluentPut("withdraw_account_list", accounts).fluentPut("withdraw_list", withdraws)
					.fluentPut("person", u.person).fluentPut("pay_list", deposits).fluentPut("contacts", contacts);
		case "sync_user":
			return o("status", 1, "user_balance", money(u.balance), "passcode", u.passcode,
					"num_record_to_read", String.valueOf(unread(u)), "invitation_reminder", String.valueOf(u.reminder),
					"person", u.person);
		case "sync_user_balance":
			return o("status", 1, "balance", u.balance);
		case "update_nickname":
			u.nickname = p("nickname");
			return status(1);
		case "update_password":
			u.password = p("npassword");
			return status(1);
		case "update_passcode":
			if (!codeOk(u.phone, p("et_code"))) {
				return status(2);
			}
			u.passcode = p("pay_password");
			return status(1);
		case "update_profile":
			u.photo = p("profile_img");
			return status(1);
		case "query_verification_code":
			sms(u.phone);
			return status(1);

		case "get_seed_with_id": {
			long id = lp("seed_id");
			if (!seeds.containsKey(id)) {
				return status(0);
			}
			return o("status", 1, "seed", seeds.get(id), "bonus_stage", stage(id), "supported", supported(u, id) ? 1 : 0,
					"num_show", imageCounts.get(id)[0], "num_desc", imageCounts.get(id)[1],
					"invited", invitationFor(u, id) != null ? 1 : 0,
					"favorite", find(u.list("favorites"), "seed_id", id) != null ? 1 : 0);
		}
		case "seeds_with_id_list": {
			JSONArray seedList = new JSONArray(), stageList = new JSONArray();
			for (Long id : ids("seed_ids")) {
				if (seeds.containsKey(id)) {
					seedList.add(seeds.get(id));
					stageList.add(stage(id));
				}
			}
			return o("status", 1, "seed_list", seedList, "bonus_stages", stageList);
		}
		case "seed_ids_classification":
			return o("status", 1, "classfication_seed_ids", categories);
		case "seed_ids_purchase": {
			List<Long> normal = new ArrayList<Long>();
			List<JSONObject> inviting = new ArrayList<JSONObject>();
			for (JSONObject inv : invitations) {
				if (inv.getString("receiver_account").equals(u.phone) && !normal.contains(inv.getLong("i_seed_id"))) {
					normal.add(inv.getLong("i_seed_id"));
					inviting.add(userd(byId(inv.getLongValue("sender_id"))));
				}
			}
			return o("status", 1, "total_bonus", money(u.totalIn), "ranking", String.valueOf(rank(u)),
					"seed_id_list_vip", supportedSeeds(u, true), "seed_id_list_normal", normal, "user_list_inviting", inviting);
		}
		case "seed_ids_favorite": {
			List<Long> ids = new ArrayList<Long>();
			for (JSONObject favorite : u.list("favorites")) {
				ids.add(favorite.getLong("seed_id"));
			}
			return o("status", 1, "seed_id_list_favorite", ids);
		}
		case "sync_seed_list":
			return seedLists(status(1), u);
		case "sync_banner_list": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < bannerLinks.size(); i++) {
				String link = bannerLinks.get(i);
				list.add(o("id", i + 1, "img_url", url() + "seed_image_v2/banner" + (i + 1) + ".jpg/high",
						"link_url", link.startsWith("app") ? link : url() + link, "status", "Online", "date", started));
			}
			return o("status", 1, "banner_list", list);
		}

		case "add_to_cart": {
			long seedId = lp("seed_id");
			JSONObject line = find(cart, "seed_id", seedId);
			if (line != null) {
				return o("status", 2, "cart_id", line.get("id"));
			}
			if (!seeds.containsKey(seedId) || lp("number") < 1) {
				return status(0);
			}
			line = stamp(o("id", ++seq, "user_id", u.id, "seed_id", seedId, "number", lp("number")), "date");
			cart.add(line);
			return o("status", 1, "cart_id", line.get("id"));
		}
		case "update_num_cart": {
			JSONObject line = find(cart, "seed_id", lp("seed_id"));
			if (line == null || lp("number") < 1) {
				return status(0);
			}
			line.put("number", lp("number"));
			return status(1);
		}
		case "remove_from_cart":
			for (Long id : ids("seed_ids")) {
				cart.remove(find(cart, "seed_id", id));
			}
			return status(1);
		case "sync_cart_list":
			return o("status", 1, "cart_list", cart);

		case "create_order": {
			JSONArray lines;
			try {
				lines = JSON.parseArray(p("item_list"));
			} catch (RuntimeException e) {
				return status(0);
			}
			if (lines == null || lines.isEmpty() || find(contacts, "id", lp("contact_id")) == null) {
				return status(0);
			}
			for (int i = 0; i < lines.size(); i++) {
				long seedId = lines.getJSONObject(i).getLongValue("seed_id");
				if (!seeds.containsKey(seedId) || lines.getJSONObject(i).getIntValue("number") < 1) {
					return status(0);
				}
				if (expired(seedId)) {
					return status(2);
				}
				if (seeds.get(seedId).getString("seed_status").equals("Stockout")) {
					return status(3);
				}
			}
			JSONObject order = newOrder(u, "To_be_paid", lp("contact_id"));
			for (int i = 0; i < lines.size(); i++) {
				JSONObject line = lines.getJSONObject(i);
				long seedId = line.getLongValue("seed_id");
				String note = line.getString("note");
				addItem(u, order, seedId, line.getIntValue("number"), note == null ? "" : note,
						seeds.get(seedId).getDoubleValue("price") * line.getIntValue("number"));
				cart.remove(find(cart, "seed_id", seedId));
			}
			return o("status", 1, "order", order);
		}
		case "sync_order_list": {
			String type = p("type");
			String wanted = type.equals("1") ? "To_be_paid" : type.equals("2") ? "To_be_prcessed" : type.equals("3") ? "Processed" : null;
			List<JSONObject> items = new ArrayList<JSONObject>(), orderList = new ArrayList<JSONObject>(),
					logistics = new ArrayList<JSONObject>();
			for (JSONObject order : newestFirst(orders)) {
				if (wanted == null || wanted.equals(order.getString("order_status"))) {
					orderList.add(order);
					for (JSONObject item : itemsOf(u, order)) {
						items.add(item);
						JSONObject shipped = find(u.list("logistics"), "item_id", item.getLongValue("id"));
						if (shipped != null) {
							logistics.add(shipped);
						}
					}
				}
			}
			return o("status", 1, "item_list", items, "logistics_list", logistics, "orderD_list", orderList);
		}
		case "remove_order": {
			JSONObject order = find(orders, "id", lp("order_id"));
			if (order == null || !order.getString("order_status").equals("To_be_paid")) {
				return status(0);
			}
			order.put("order_status", "Removed");
			for (JSONObject item : itemsOf(u, order)) {
				item.put("status", "Removed");
			}
			return status(1);
		}

		case "add_contact_v2": {
			JSONObject contact = o("id", ++seq, "user_id", u.id, "name", p("name"), "city", p("city"),
					"address", p("address"), "mobile", p("mobile"));
			contacts.add(contact);
			u.person.put("contact_id", contact.get("id"));
			return o("status", 1, "contact_id", String.valueOf(contact.get("id")));
		}
		case "update_contact_v2": {
			JSONObject contact = find(contacts, "id", lp("contact_id"));
			if (contact == null) {
				return status(0);
			}
			contact.fluentPut("name", p("name")).fluentPut("mobile", p("mobile")).fluentPut("city", p("city"))
					.put("address", p("address"));
			u.person.put("contact_id", contact.get("id"));
			return status(1);
		}
		case "delete_contact": {
			if (!contacts.remove(find(contacts, "id", lp("contact_id")))) {
				return status(0);
			}
			if (u.person.getLongValue("contact_id") == lp("contact_id")) {
				u.person.put("contact_id", 0L);
			}
			return status(1);
		}
		case "update_person_contact": {
			JSONObject contact = find(contacts, "id", lp("contact_id"));
			if (contact == null) {
				return status(0);
			}
			u.person.put("contact_id", contact.get("id"));
			return status(1);
		}
		case "get_contact_by_id": {
			JSONObject contact = find(contacts, "id", lp("contact_id"));
			return contact == null ? status(0) : o("status", 1, "contact_model", contact);
		}
		case "sync_contact_list":
			return o("status", 1, "contacts", contacts, "person", u.person);

		case "alipaySubmit": {
			double total = seedTotal("amount");
			int code = seedCheck(u, false, total);
			if (code == 1 && !p("out_trade_no").isEmpty()) {
				seedOrder(u, "To_be_paid", total);
			}
			return o("status", code, "bonus", code == 1 && invitationFor(u, lp("seed_id")) != null ? "1" : "0");
		}
		case "wechat_pay": {
			double total = seedTotal("amount");
			int code = seedCheck(u, false, total);
			if (code != 1) {
				return status(code);
			}
			return wechatPrepay(status(1), seedOrder(u, "To_be_paid", total))
					.fluentPut("bonus", invitationFor(u, lp("seed_id")) != null ? "1" : "0");
		}
		case "borrow_submit": {
			double total = seedTotal("in_amount");
			int code = seedCheck(u, false, total);
			String tn = "";
			if (code == 1) {
				seedOrder(u, "To_be_paid", total);
				tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", random.nextInt(10000000));
			}
			return o("status", code, "tn", tn, "bonus", code == 1 && invitationFor(u, lp("seed_id")) != null ? "1" : "0");
		}
		case "pelronex_pay": {
			double total = seedTotal("amount");
			int code = seedCheck(u, true, total);
			if (code == 1 && (u.passcode.equals("0") || !u.passcode.equals(p("passcode")))) {
				code = 3;
			} else if (code == 1 && u.balance < total) {
				code = 2;
			}
			if (code != 1) {
				return o("status", code, "bonus", "0");
			}
			boolean invited = invitationFor(u, lp("seed_id")) != null;
			pay(u, seedOrder(u, "To_be_paid", total));
			return o("status", 1, "bonus", invited ? "1" : "0");
		}
		case "ali_pay_v2":
		case "wechat_pay_v2": {
			JSONObject order = find(orders, "id", lp("order_id"));
			int code = orderCheck(u, order, ORDER_CODES);
			JSONObject answer = status(code);
			if (code == 1 && name.equals("wechat_pay_v2")) {
				wechatPrepay(answer, order);
			}
			return answer.fluentPut("bonus", "0").fluentPut("balance", money(u.balance));
		}
		case "pelronex_pay_v2": {
			JSONObject order = find(orders, "id", lp("order_id"));
			int code = orderCheck(u, order, BALANCE_ORDER_CODES);
			if (code == 1 && (u.passcode.equals("0") || !u.passcode.equals(p("passcode")))) {
				code = 3;
			} else if (code == 1 && u.balance < order.getDoubleValue("order_amount")) {
				code = 2;
			}
			double bonus = code == 1 ? pay(u, order) : 0;
			return o("status", code, "bonus", money(bonus), "balance", money(u.balance));
		}
		case "code_submit": {
			long seedId = lp("seed_id");
			if (!seeds.containsKey(seedId) || p("code").isEmpty()) {
				return status(2);
			}
			boolean any = false;
			for (JSONObject inv : invitations) {
				any |= inv.getString("receiver_account").equals(u.phone) && inv.getLongValue("i_seed_id") == seedId;
			}
			if (!any) {
				return status(3);
			}
			if (invitationFor(u, seedId) == null) {
				return status(0);
			}
			redPacket(u, seedId, 1, 0);
			return status(1);
		}

		case "invite_account": {
			long seedId = lp("seed_id");
			List<String> phones = params.get("receiver_account");
			if (phones == null || !seeds.containsKey(seedId) || !supported(u, seedId)) {
				return status(0);
			}
			for (String to : phones) {
				for (JSONObject inv : invitations) {
					if (inv.getLongValue("sender_id") == u.id && inv.getString("receiver_account").equals(to)
							&& inv.getLongValue("i_seed_id") == seedId) {
						return status(0);
					}
				}
				if (to.isEmpty() || to.equals(u.phone)) {
					return status(0);
				}
			}
			for (String to : phones) {
				invitations.add(stamp(o("id", ++seq, "replied", false, "i_seed_id", seedId, "receiver_account", to,
						"sender_id", u.id), "date"));
				record("Send_invitation", u.phone, to, 0, seedId, "Send");
				person(to).reminder = true;
			}
			return status(1);
		}
		case "sync_invitation_list": {
			List<JSONObject> invs = invitationsOf(u);
			return o("status", 1, "invitation_list", invs, "users", usersOf(invs, u));
		}
		case "remove_invitation_reminder":
			u.reminder = false;
			return status(1);
		case "invitation_record_list": {
			Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
			Set<User> people = new LinkedHashSet<User>();
			people.add(u);
			for (JSONObject r : newestFirst(records)) {
				String other = conversation(u, r);
				if (other != null && !latest.containsKey(other)) {
					latest.put(other, r);
					if (!other.isEmpty()) {
						people.add(person(other));
					}
				}
				u.seen = Math.max(u.seen, r.getLongValue("id"));
			}
			StringBuilder description = new StringBuilder();
			for (JSONObject r : latest.values()) {
				description.append(description.length() > 0 ? "," : "").append(preview(u, r));
			}
			return o("status", 1, "description", description.toString(), "records_list", new ArrayList<JSONObject>(latest.values()),
					"user_list", userds(people));
		}
		case "invitation_record_with_user_list": {
			User other = byId(lp("other_user_id"));
			String conv = p("other_user_id").equals("0") ? "" : other == null ? null : other.phone;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : newestFirst(records)) {
				if (conv != null && conv.equals(conversation(u, r))) {
					rows.add(r);
				}
			}
			return o("status", 1, "records_list", page(rows, p("before_id").equals("1") ? lp("record_id") : 0));
		}
		case "sync_top_participants":
			return o("status", 1, "ranking", String.valueOf(rank(u)), "total_bonus", u.totalIn, "participant_list", ranked(false));
		case "sync_top_promoters":
			return o("status", 1, "promoter_list", ranked(true));

		case "sync_transaction_list":
			return o("status", 1, "bonus_list", bonusesOf(u), "withdraw_list", withdraws, "withdraw_account_list", accounts,
					"pay_list", deposits, "payment_list", u.list("payments"));
		case "transaction_record_list": {
			String type = p("type");
			String types = type.equals("0") ? "1" : type.equals("1") ? "23" : type.equals("2") ? "4" : "1234";
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : newestFirst(u.list("transactions"))) {
				if (types.contains(t.getString("type"))) {
					rows.add(t);
				}
			}
			return o("status", 1, "transaction_model_list", page(rows, p("before_id").equals("1") ? lp("id") : 0));
		}
		case "transaction_detail_data": {
			long id = lp("accessary_id");
			String type = p("type");
			if (type.equals("1")) {
				JSONObject bonus = find(bonusesOf(u), "id", id);
				return bonus == null ? status(0) : o("status", 1, "bonus_model", bonus,
						"seed_model", seeds.get(bonus.getLongValue("seed_id")), "bonus_stage_model", stage(bonus.getLongValue("seed_id")));
			} else if (type.equals("2")) {
				JSONObject withdraw = find(withdraws, "id", id);
				return withdraw == null ? status(0) : o("status", 1, "withdraw_model", withdraw,
						"account_model", find(accounts, "id", withdraw.getLongValue("account_id")));
			} else if (type.equals("3")) {
				JSONObject deposit = find(deposits, "id", id);
				return deposit == null ? status(0) : o("status", 1, "withdraw_model", deposit);
			}
			JSONObject payment = find(u.list("payments"), "id", id);
			return payment == null || !type.equals("4") ? status(0) : o("status", 1, "payment_model", payment,
					"seed_model", seeds.get(payment.getLongValue("seed_id")), "bonus_stage_model", stage(payment.getLongValue("seed_id")),
					"order_model", find(orders, "payment_id", id));
		}

		case "sync_withdraw_account_list":
			return o("status", 1, "withdraw_account_list", accounts, "withdraw_account_utils", u.list("utils"));
		case "withdraw_account_save": {
			for (JSONObject account : accounts) {
				if (account.getString("account_no").equals(p("account_no")) && !account.getString("status").equals("Deleted")) {
					return status(2);
				}
			}
			if (p("account_no").length() < 4 || p("account_name").isEmpty()) {
				return status(0);
			}
			long id = ++seq;
			accounts.add(o("id", id, "account_name", p("account_name"), "account_no", p("account_no"), "bank", p("bank_name"),
					"status", "Pending", "user_id", u.id, "timeVal", System.currentTimeMillis(),
					"default_account", String.valueOf(accounts.isEmpty())));
			u.list("utils").add(o("id", ++seq, "withdraw_account_id", id, "num_attempt", 0L));
			microDeposits.put(id, money((1 + random.nextInt(99)) / 100.0));
			System.out.println("Deposited " + microDeposits.get(id) + " to card " + p("account_no") + " (account " + id + ")");
			record("Withdraw_request", "", u.phone, 0, id, "WithdrawAccount");
			return o("status", 1, "withdraw_account_id", String.valueOf(id));
		}
		case "withdraw_account_validate": {
			long id = lp("account_id");
			JSONObject account = find(accounts, "id", id), util = find(u.list("utils"), "withdraw_account_id", id);
			if (account == null) {
				return status(0);
			}
			if (!account.getString("status").equals("Pending")) {
				return status(4);
			}
			if (util.getLongValue("num_attempt") >= 3) {
				return status(2);
			}
			if (dp("amount") >= 0 && money(dp("amount")).equals(microDeposits.get(id))) {
				account.put("status", "Valid");
				record("Withdraw_approve", "", u.phone, 0, id, "WithdrawAccount");
				return status(1);
			}
			util.put("num_attempt", util.getLongValue("num_attempt") + 1);
			return status(5);
		}
		case "withdraw_account_delete": {
			JSONObject account = find(accounts, "id", lp("account_id"));
			if (account == null || account.getString("status").equals("Deleted")) {
				return status(0);
			}
			boolean used = false;
			for (JSONObject w : withdraws) {
				if (w.getLongValue("account_id") == lp("account_id")) {
					if (w.getString("withdraw_status").equals("Pending")) {
						return status(2);
					}
					used = true;
				}
			}
			if (used) {
				account.put("status", "Deleted");
				return status(1);
			}
			accounts.remove(account);
			u.list("utils").remove(find(u.list("utils"), "withdraw_account_id", lp("account_id")));
			return status(3);
		}
		case "withdraw_submit": {
			if (!codeOk(u.phone, p("code"))) {
				return status(2);
			}
			JSONObject account = find(accounts, "id", lp("account_id"));
			double amount = dp("withdraw_amount");
			if (account == null || account.getString("status").equals("Deleted")) {
				return status(4);
			}
			if (!account.getString("status").equals("Valid") || amount <= 0) {
				return status(0);
			}
			if (amount > u.balance) {
				return status(3);
			}
			u.balance = round(u.balance - amount);
			long id = ++seq;
			withdraws.add(o("id", id, "amount", money(amount), "date", System.currentTimeMillis(), "withdraw_status", "Pending",
					"account_id", account.get("id")));
			transaction(u, "2", -amount, id, account.getString("bank"), "提现到银行卡");
			record("Withdraw_request", "", u.phone, amount, id, "Withdraw");
			return o("status", 1, "withdraw_id", id);
		}
		case "withdraw_submit_pay": {
			if (!codeOk(u.phone, p("code"))) {
				return status(2);
			}
			double amount = dp("withdraw_amount");
			String type = p("type");
			if (amount <= 0 || p("withdraw_account").isEmpty()) {
				return status(0);
			}
			if (amount > u.balance) {
				return status(3);
			}
			u.balance = round(u.balance - amount);
			long id = ++seq;
			deposits.add(o("id", id, "username", u.phone, "amount", money(amount), "type", type, "account", p("withdraw_account"),
					"date", System.currentTimeMillis(), "deposit_status", "Pending"));
			u.person.put(type.equals("alipay") ? "alipay_account" : "wechat_account", p("withdraw_account"));
			transaction(u, "3", -amount, id, type.equals("alipay") ? "alipay" : "wechat", type.equals("alipay") ? "提现到支付宝" : "提现到微信");
			record("Withdraw_request", "", u.phone, amount, id, "Pay_Deposit");
			return o("status", 1, "pay_id", id);
		}
		case "withdraw_cancel":
			return status(cancel(u, "withdraws", "withdraw_status", lp("withdraw_id")));
		case "pay_cancel":
			return status(cancel(u, "deposits", "deposit_status", lp("pay_id")));

		case "person_save":
			u.person.fluentPut("person_status", "Pending").put("address", p("person_address"));
			return status(1);
		case "person_commercial_code": {
			if (!u.person.getString("person_status").equals("Auth")) {
				return status(0);
			}
			String code = Long.toString(Math.abs(random.nextLong()) % 2821109907456L, 36).toUpperCase();
			JSONObject invitation = stamp(o("id", ++seq, "invitation_code", code, "receiver_account", "", "replied", "false",
					"sender_id", u.id), "date");
			u.list("codes").add(invitation);
			return o("status", 1, "invitation", invitation);
		}
		case "sync_invitation_register_list":
			return o("status", 1, "invitation_register_list", u.list("codes"));
		default:
			return null;
		}
	}
}
