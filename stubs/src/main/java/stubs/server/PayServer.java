/*
 * Stand-in for the pay server of the pay SDK (com.cmcc.migupaysdk), answering under the path
 * /migupay/ (the SDK is handed the host http://<stub>/migupay through ConfirmPay / InvokeMyMigu;
 * StubServer.start() puts it in the system property "migupay.host", which the app's checkout reads).
 * Requests come as "xml=<request>...</request>" (the ask may add "&nav=sdk"); answers are
 * <response> XML signed as the SDK checks them: MD5 over the sorted non-empty fields but sign,
 * followed by the SDK's sign key, with the request's nonce echoed. Request signatures are checked
 * the same way (code 9104); the passid travels AES/ECB-encrypted (hex) under the SDK's AES key.
 * Both keys are the SDK's own (KeyProvider); the native key library's stand-in holds none, so a
 * run without keys cannot carry a passid (code 9101, "unknown account").
 *
 * It keeps accounts (from stubs/data/pay/accounts.txt: passid|phoneNo|email|nickname|token),
 * balances, pay passwords (stored as the SDK sends them, md5(md5(pw)+salt)), password-free limits,
 * SMS codes (printed and kept for smsCode(phoneNo)) and orders in memory, and changes them on the
 * requests. It never completes a payment by itself: third-party orders (alipay, cmpay, wechatpay,
 * and every top-up) stay unpaid, the cashier page it hands out for cmpay cannot pay, and the only
 * payment it carries out is a coin payment from a balance that already holds the coins.
 */
package stubs.server;

import com.cmcc.util.KeyProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class PayServer implements HttpHandler {

	public static final String PREFIX = "/migupay";

	/** An account of the pay server: coins are charged (bought) or donated (given). */
	public static final class Account {
		public final String passid;
		public final String phoneNo;
		public final String email;
		public final String nickname;
		public final String token;
		public long charged;
		public long donated;
		public long expiring;
		/** md5(md5(password)+salt) as the SDK sends it; null while no password is set. */
		public String passwordHash;
		public boolean passwordFree;
		/** The password-free limit in coins, -1 for no limit. */
		public long freeLimit = 500;

		Account(String passid, String phoneNo, String email, String nickname, String token) {
			this.passid = passid;
			this.phoneNo = phoneNo;
			this.email = email;
			this.nickname = nickname;
			this.token = token;
		}
	}

	/** An order: type "2" a purchase (price in fen = coins), type "1" a coin top-up. */
	public static final class Order {
		public final String orderId;
		public final String type;
		public final String passid;
		public final String transactionId;
		public final String producatInfo;
		public final String createTime;
		public long totalPrice;
		/** 0 paid, 1 failed, 2 unpaid (as the record lists show them). */
		public String orderResult = "2";
		/** alipay, cmpay, wechatpay or migumoney once a way to pay was chosen. */
		public String action;

		Order(String orderId, String type, String passid, String transactionId, String producatInfo) {
			this.orderId = orderId;
			this.type = type;
			this.passid = passid;
			this.transactionId = transactionId;
			this.producatInfo = producatInfo;
			this.createTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		}
	}

	interface Endpoint {
		Map<String, String> answer(Map<String, String> request) throws Exception;
	}

	/** A request refused before its endpoint's work: carries the error answer. */
	private static final class Rejected extends Exception {
		private static final long serialVersionUID = 1L;
		final Map<String, String> answer;

		Rejected(Map<String, String> answer) {
			this.answer = answer;
		}
	}

	/** Key of an answer's record items (raw XML after its fields, outside the signature). */
	private static final String ITEMS = "#items";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

	private PayServer() {
		endpoints.put("/pay/ask-for.html", this::askFor);
		endpoints.put("/pay/confirm/other.html", this::confirmOther);
		endpoints.put("/pay/wxsafe/query_result.xml", this::queryResult);
		endpoints.put("/pay/confirm/migu.html", this::confirmMigu);
		endpoints.put("/recharge/confirm.html", this::confirmRecharge);
		endpoints.put("/query/queryBalanceAvailableNew.do", this::queryBalance);
		endpoints.put("/query/queryNewPayInfo.do", this::queryPayInfo);
		endpoints.put("/query/queryFreeLimit.do", this::queryPayInfo);
		endpoints.put("/query/setFreeLimit.do", this::setFreeLimit);
		endpoints.put("/usercenter/userSetPwdNew.do", this::setPassword);
		endpoints.put("/user/verifyNewPasswd.do", this::verifyPassword);
		endpoints.put("/user/sendNewSMS.do", this::sendSms);
		endpoints.put("/user/validateNewSMS.do", this::validateSms);
		endpoints.put("/user/checkToken.do", this::checkToken);
		endpoints.put("/query/queryRecord.do", this::queryRecords);
		endpoints.put("/query/queryPresentRecordDevelop.do", this::queryPresents);
	}

	/** Loads the accounts and registers the server's paths with StubServer. */
	public static void install() throws IOException {
		synchronized (accounts) {
			if (accounts.isEmpty()) {
				File data = new File(System.getProperty("stubs.data", "stubs/data"), "pay/accounts.txt");
				for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
					String[] f = (line + "|end").split("\\|");
					if (line.startsWith("#") || f.length < 6) {
						continue;
					}
					accounts.put(f[0], new Account(f[0], blank(f[1]), blank(f[2]), blank(f[3]), f[4]));
				}
			}
		}
		StubServer.route(PREFIX + "/", new PayServer());
	}

	/** The account of a passid (the server's records, for a test to look at or set). */
	public static Account account(String passid) {
		synchronized (accounts) {
			return accounts.get(passid);
		}
	}

	public static Order order(String orderId) {
		synchronized (accounts) {
			return orders.get(orderId);
		}
	}

	/** The last SMS code sent to a number (the phone's inbox). */
	public static String smsCode(String phoneNo) {
		synchronized (accounts) {
			return smsCodes.get(phoneNo);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		try {
			if ("/cashier.html".equals(path)) {
				StubServer.reply(exchange, 200, "text/html;charset=UTF-8", "<html><body>"
						+ "This cashier is a stand-in: no payment can be made here; the order stays unpaid."
						+ "</body></html>");
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				StubServer.reply(exchange, 404, "text/plain", "no pay endpoint " + path);
				return;
			}
			Map<String, String> answer;
			synchronized (accounts) {
				try {
					answer = endpoint.answer(request(exchange));
				} catch (Rejected e) {
					answer = e.answer;
				}
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml(answer));
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- endpoints ----

	/** Asks for an order: a purchase (type 2, as the merchant signed it) or a coin top-up (type 1). */
	private Map<String, String> askFor(Map<String, String> q) throws Exception {
		if ("1".equals(q.get("type"))) {
			if (!signed(q)) {
				return error(q, "9104", "签名错误");
			}
			Account account = account(q, "passid");
			if (account == null) {
				return error(q, "9101", "用户不存在");
			}
			Order order = newOrder("1", account.passid, q.get("transactionId"), "星河币充值");
			Map<String, String> a = ok(q);
			a.put("orderId", order.orderId);
			return a;
		}
		if (empty(q.get("transactionId")) || !q.getOrDefault("totalPrice", "").matches("[0-9]+")) {
			return error(q, "9000", "参数错误");
		}
		Account account = null;
		for (Account candidate : accounts.values()) {
			if (candidate.token.equals(q.get("token"))) {
				account = candidate;
			}
		}
		Order order = newOrder("2", account == null ? null : account.passid, q.get("transactionId"),
				q.get("producatInfo"));
		order.totalPrice = Long.parseLong(q.get("totalPrice"));
		Map<String, String> a = ok(q);
		a.put("orderId", order.orderId);
		String passid = account == null ? null : encrypt(account.passid);
		if (passid != null) {
			a.put("passid", passid);
			a.put("phoneNo", account.phoneNo);
			a.put("email", account.email);
			a.put("nickname", account.nickname);
			a.put("isPasswdExsit", String.valueOf(account.passwordHash != null));
			a.put("isPasswdRequired", String.valueOf(!freeFor(account, order.totalPrice)));
			a.put("toUseCount", String.valueOf(order.totalPrice));
			a.put("canUseCount", String.valueOf(account.charged + account.donated));
			a.put("totalCount", String.valueOf(account.charged + account.donated));
		}
		return a;
	}

	/** Confirms a third-party way to pay an order and hands out where to pay (sdkAddr). */
	private Map<String, String> confirmOther(Map<String, String> q) {
		if (!signed(q)) {
			return error(q, "9104", "签名错误");
		}
		Order order = orders.get(q.get("orderId"));
		if (order == null || !"2".equals(order.type)) {
			return error(q, "9105", "订单不存在");
		}
		return payAddress(q, order, q.get("action"));
	}

	/** Confirms the way to pay a top-up order. */
	private Map<String, String> confirmRecharge(Map<String, String> q) throws Exception {
		if (!signed(q)) {
			return error(q, "9104", "签名错误");
		}
		Account account = account(q, "passid");
		Order order = orders.get(q.get("orderId"));
		if (account == null || order == null || !"1".equals(order.type) || !account.passid.equals(order.passid)) {
			return error(q, "9105", "订单不存在");
		}
		order.totalPrice = Math.round(Double.parseDouble(q.get("amount")) * 100);
		return payAddress(q, order, q.get("action"));
	}

	private Map<String, String> payAddress(Map<String, String> q, Order order, String action) {
		if (!"2".equals(order.orderResult)) {
			return error(q, "9106", "订单状态错误");
		}
		String sdkAddr;
		if ("alipay".equals(action)) {
			sdkAddr = "partner=\"stub\"&out_trade_no=\"" + order.orderId + "\"&total_fee=\"" + order.totalPrice / 100.0 + "\"";
		} else if ("cmpay".equals(action)) {
			sdkAddr = "http://" + host() + PREFIX + "/cashier.html?orderId=" + order.orderId;
		} else if ("wechatpay".equals(action)) {
			sdkAddr = "weixin://wxpay/bizpayurl?pr=" + order.orderId;
		} else {
			return error(q, "9000", "参数错误");
		}
		order.action = action;
		Map<String, String> a = ok(q);
		a.put("orderId", order.orderId);
		a.put("sdkAddr", sdkAddr);
		return a;
	}

	/** The state of a wechat order: 200 paid, 500 otherwise ("未支付" while unpaid). */
	private Map<String, String> queryResult(Map<String, String> q) {
		String content = "nonce=" + q.get("nonce") + "&orderid=" + q.get("orderid");
		if (!md5(content + signKey()).equalsIgnoreCase(q.get("sign"))) {
			return error(q, "9104", "签名错误");
		}
		Order order = orders.get(q.get("orderid"));
		if (order == null) {
			return error(q, "9105", "订单不存在");
		}
		if ("0".equals(order.orderResult)) {
			return ok(q);
		}
		return error(q, "500", "2".equals(order.orderResult) ? "未支付" : "支付失败");
	}

	/** Pays an order with coins: status 0 paid, 1 not enough coins. */
	private Map<String, String> confirmMigu(Map<String, String> q) throws Exception {
		if (!signed(q)) {
			return error(q, "9104", "签名错误");
		}
		Account account = account(q, "passid");
		Order order = orders.get(q.get("orderId"));
		if (account == null || order == null || !"2".equals(order.type) || !account.passid.equals(order.passid)) {
			return error(q, "9105", "订单不存在");
		}
		if (!"2".equals(order.orderResult)) {
			return error(q, "9106", "订单状态错误");
		}
		if (!freeFor(account, order.totalPrice)) {
			if (account.passwordHash == null) {
				return error(q, "9109", "未设置支付密码");
			}
			if (!account.passwordHash.equalsIgnoreCase(md5(q.getOrDefault("passwd", "") + salt()))) {
				return error(q, "9102", "支付密码错误");
			}
		}
		Map<String, String> a = ok(q);
		a.put("orderId", order.orderId);
		if (account.charged + account.donated < order.totalPrice) {
			a.put("status", "1");
			return a;
		}
		long fromDonated = Math.min(account.donated, order.totalPrice);
		account.donated -= fromDonated;
		account.charged -= order.totalPrice - fromDonated;
		order.orderResult = "0";
		order.action = "migumoney";
		a.put("status", "0");
		return a;
	}

	private Map<String, String> queryBalance(Map<String, String> q) throws Exception {
		Account account = checked(q, "IDValue");
		Map<String, String> a = ok(q);
		a.put("miguTotalCount", String.valueOf(account.charged + account.donated));
		a.put("miguMoneyCount", String.valueOf(account.charged));
		a.put("expireTotal", String.valueOf(account.expiring));
		return a;
	}

	/** Whether a password is set and password-free payment is on (and its limit). */
	private Map<String, String> queryPayInfo(Map<String, String> q) throws Exception {
		Account account = checked(q, "IDValue");
		Map<String, String> a = ok(q);
		a.put("type", account.passwordFree ? "1" : "2");
		a.put("PasswdIsExist", account.passwordHash != null ? "1" : "0");
		a.put("isInfinite", String.valueOf(account.freeLimit == -1));
		a.put("limitAmount", String.valueOf(account.freeLimit));
		return a;
	}

	/** Turns password-free payment on (type 1, with its limit) or off (type 2). */
	private Map<String, String> setFreeLimit(Map<String, String> q) throws Exception {
		Account account = checked(q, "IDValue");
		if ("1".equals(q.get("type"))) {
			account.passwordFree = true;
			account.freeLimit = "true".equals(q.get("isInfinite")) ? -1 : Long.parseLong(q.get("limitAmount"));
		} else if ("2".equals(q.get("type"))) {
			account.passwordFree = false;
		} else {
			return error(q, "9000", "参数错误");
		}
		return ok(q);
	}

	private Map<String, String> setPassword(Map<String, String> q) throws Exception {
		Account account = checked(q, "IDValue");
		if (empty(q.get("password"))) {
			return error(q, "9000", "参数错误");
		}
		account.passwordHash = q.get("password");
		return ok(q);
	}

	private Map<String, String> verifyPassword(Map<String, String> q) throws Exception {
		Account account = checked(q, "passid");
		if (account.passwordHash == null) {
			return error(q, "9109", "未设置支付密码");
		}
		if (!account.passwordHash.equalsIgnoreCase(q.get("password"))) {
			return error(q, "9102", "支付密码错误");
		}
		return ok(q);
	}

	private Map<String, String> sendSms(Map<String, String> q) {
		if (!signed(q)) {
			return error(q, "9104", "签名错误");
		}
		String phoneNo = q.get("phoneNo");
		if (byPhone(phoneNo) == null) {
			return error(q, "9101", "用户不存在");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phoneNo, code);
		System.out.println("[pay server stand-in] SMS to " + phoneNo + ": verification code " + code);
		return ok(q);
	}

	private Map<String, String> validateSms(Map<String, String> q) {
		if (!signed(q)) {
			return error(q, "9104", "签名错误");
		}
		String code = smsCodes.get(q.get("phoneNo"));
		if (code == null || !code.equals(q.get("verifyCode"))) {
			return error(q, "9107", "验证码错误");
		}
		smsCodes.remove(q.get("phoneNo"));
		return ok(q);
	}

	private Map<String, String> checkToken(Map<String, String> q) throws Exception {
		Account account = checked(q, "IDValue");
		if (!account.token.equals(q.get("token"))) {
			return error(q, "9101", "token无效");
		}
		return ok(q);
	}

	/** One page of an account's orders (queryRecord type "2" purchases, "1" top-ups), newest first. */
	private Map<String, String> queryRecords(Map<String, String> q) throws Rejected {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Order order : ordersOf(q, q.get("type"))) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("orderId", order.orderId);
			item.put("transactionId", order.transactionId);
			item.put("orderResult", order.orderResult);
			item.put("createTime", order.createTime);
			item.put("producatInfo", order.producatInfo);
			item.put("totalPrice", String.valueOf(order.totalPrice));
			item.put("miguPrice", String.valueOf("1".equals(order.type) ? order.totalPrice * 110 / 100 : order.totalPrice));
			item.put("payType", "1".equals(order.type) ? "6" : "2");
			item.put("otherType", "alipay".equals(order.action) ? "2" : "cmpay".equals(order.action) ? "1"
					: "wechatpay".equals(order.action) ? "4" : "0");
			items.add(item);
		}
		return page(q, items, "AccountDetail");
	}

	/** One page of the coins given to an account: 10 per yuan of each paid top-up. */
	private Map<String, String> queryPresents(Map<String, String> q) throws Rejected {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Order order : ordersOf(q, "1")) {
			if ("0".equals(order.orderResult)) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("presentTime", order.createTime);
				item.put("orderId", order.orderId);
				item.put("orderResult", order.orderResult);
				item.put("count", String.valueOf(order.totalPrice / 10));
				item.put("companyID", "08");
				item.put("isExpire", "0");
				item.put("transactionId", order.transactionId);
				items.add(item);
			}
		}
		return page(q, items, "PresentDetail");
	}

	/** The orders of a signed record query's account (its passid in clear), of a type, from startTime on, newest first. */
	private static List<Order> ordersOf(Map<String, String> q, String type) throws Rejected {
		if (!signed(q)) {
			throw new Rejected(error(q, "9104", "签名错误"));
		}
		Account account = accounts.get(q.get("passid"));
		if (account == null) {
			throw new Rejected(error(q, "9101", "用户不存在"));
		}
		List<Order> list = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (account.passid.equals(order.passid) && order.type.equals(type)
					&& order.createTime.compareTo(q.getOrDefault("startTime", "")) >= 0) {
				list.add(0, order);
			}
		}
		return list;
	}

	private static Map<String, String> page(Map<String, String> q, List<Map<String, String>> items, String tag) {
		int size = Integer.parseInt(q.getOrDefault("page_size", "20"));
		int page = Integer.parseInt(q.getOrDefault("page_no", "1"));
		StringBuilder xml = new StringBuilder();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			xml.append('<').append(tag).append('>').append(fields(items.get(i))).append("</").append(tag).append('>');
		}
		Map<String, String> a = ok(q);
		a.put("passid", q.get("passid"));
		a.put("page_no", String.valueOf(page));
		a.put("page_size", String.valueOf(size));
		a.put("has_next_page", items.size() > page * size ? "T" : "F");
		a.put(ITEMS, xml.toString());
		return a;
	}

	// ---- requests and answers ----

	/** The fields of a request: the XML body's elements, or the query's parameters for a GET. */
	private static Map<String, String> request(HttpExchange exchange) throws Exception {
		Map<String, String> fields = new TreeMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
		if (body.startsWith("xml=")) {
			int nav = body.lastIndexOf("&nav=");
			String xml = body.substring(4, nav > 0 ? nav : body.length());
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					fields.put(node.getNodeName(), node.getTextContent().trim());
				}
			}
		}
		return fields;
	}

	/** Whether the request's sign is its signature under the SDK's sign key. */
	private static boolean signed(Map<String, String> q) {
		String given = q.get("sign");
		return given != null && given.equalsIgnoreCase(sign(q));
	}

	private static String sign(Map<String, String> fields) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			if ("sign".equals(e.getKey()) || empty(e.getValue())) {
				continue;
			}
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(e.getKey()).append('=').append(e.getValue());
		}
		return md5(content + signKey());
	}

	/** The account of a signed request whose field holds its encrypted passid. */
	private static Account checked(Map<String, String> q, String field) throws Rejected {
		if (!signed(q)) {
			throw new Rejected(error(q, "9104", "签名错误"));
		}
		Account account = account(q, field);
		if (account == null) {
			throw new Rejected(error(q, "9101", "用户不存在"));
		}
		return account;
	}

	private static Account account(Map<String, String> q, String field) {
		String passid = decrypt(q.get(field));
		return passid == null ? null : accounts.get(passid);
	}

	private static Account byPhone(String phoneNo) {
		for (Account account : accounts.values()) {
			if (account.phoneNo != null && account.phoneNo.equals(phoneNo)) {
				return account;
			}
		}
		return null;
	}

	private static boolean freeFor(Account account, long price) {
		return account.passwordFree && (account.freeLimit == -1 || price <= account.freeLimit);
	}

	private static Order newOrder(String type, String passid, String transactionId, String info) {
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%06d", RANDOM.nextInt(1000000));
		Order order = new Order(orderId, type, passid, transactionId, info);
		orders.put(orderId, order);
		return order;
	}

	private static Map<String, String> ok(Map<String, String> q) {
		return answer(q, "200", "成功");
	}

	private static Map<String, String> error(Map<String, String> q, String code, String message) {
		return answer(q, code, message);
	}

	private static Map<String, String> answer(Map<String, String> q, String code, String message) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("code", code);
		a.put("message", message);
		a.put("digestAlg", "MD5");
		if (q.get("nonce") != null) {
			a.put("nonce", q.get("nonce"));
		}
		return a;
	}

	/** The signed answer; a record query's items follow its fields. */
	private static String xml(Map<String, String> answer) {
		String items = answer.remove(ITEMS);
		answer.values().removeIf(PayServer::empty);
		answer.put("sign", sign(answer));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + fields(answer)
				+ (items == null ? "" : items) + "</response>";
	}

	private static String fields(Map<String, String> fields) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (!empty(e.getValue())) {
				xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
		}
		return xml.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String blank(String s) {
		return empty(s) ? null : s;
	}

	private static String host() {
		return "127.0.0.1:" + StubServer.port();
	}

	private static String signKey() {
		return KeyProvider.getSignKey();
	}

	private static String salt() {
		return KeyProvider.getPasswordSalt();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The passid under the SDK's AES key (ECB, hex), or null without a usable key. */
	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KeyProvider.getAesKey().getBytes(), "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static String decrypt(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KeyProvider.getAesKey().getBytes(), "AES"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
