/*
 * Stand-in for the content server's account part (the paths under /miguInterface, /interface and
 * /appInterface that the app's login, member, order and checkout code calls): users and their
 * sign-in sessions, head images, member and content packages, subscriptions and orders. The
 * records come from stubs/data/content/account/ (users.xml, packages.xml) and live in memory,
 * changed by the requests: checkToken opens a session for a token the sign-in side issued
 * (issueToken), later requests name the session in their "usessionid" header. Nothing here takes a
 * payment: a package becomes subscribed only by notify for a transaction this server handed out
 * after the app's billing reported it paid, and subscribe/dianbo (server-side billing) answer
 * unpaid. Requests are checked with ContentServer's signature check like its own.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContentAccount implements HttpHandler {

	/** No such token or session: the user is not signed in here. */
	public static final String CODE_NO_USER = "40100";
	/** checkToken: the number's carrier may not sign in to this app. */
	public static final String CODE_CARRIER = "20002";
	/** A purchase the server would have to bill itself: there is no billing here. */
	public static final String CODE_UNPAID = "30001";
	/** unsubscribe of a package the user does not hold. */
	public static final String CODE_NOT_SUBSCRIBED = "20001";

	static final String API = "/miguInterface/api/";
	/** Uploaded head images, http://203.0.113.10:8081/interface/head/NAME.png. */
	static final String HEAD_PATH = "/interface/head/";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String PAY_KEY = Long.toHexString(RANDOM.nextLong());

	static final class User {
		String msisdn, passid, nickname, head, carrier;
		/** package id -> "0" subscribed, "1" unsubscribed this month. */
		final Map<String, String> subscriptions = new LinkedHashMap<String, String>();
		final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	}

	/** A package transaction handed out and not yet paid: transId -> (user, package). */
	static final class Pending {
		final User user;
		final Element pkg;

		Pending(User user, Element pkg) {
			this.user = user;
			this.pkg = pkg;
		}
	}

	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, User> tokens = new HashMap<String, User>();
	private static final Map<String, User> sessions = new HashMap<String, User>();
	private static final Map<String, Pending> pending = new HashMap<String, Pending>();
	private static final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private static Element packages;

	interface Endpoint {
		String answer(ContentServer.Request request, User user) throws Exception;
	}

	private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<String, Endpoint>();

	private ContentAccount() {
		mEndpoints.put(API + "migu/checkToken", this::checkToken);
		mEndpoints.put("/interface/api/fetchHeadAndNickName", this::fetchHead);
		mEndpoints.put(API + "migu/uploadHeadAndNickName", this::uploadHead);
		mEndpoints.put("/appInterface/api/app/fetchUserInfo", this::fetchUserInfo);
		mEndpoints.put(API + "migu/userUpgrade", this::userUpgrade);
		mEndpoints.put(API + "service/fetchPkgTransId", this::fetchPkgTransId);
		mEndpoints.put(API + "migu/checkSubscribe", this::checkSubscribe);
		mEndpoints.put(API + "migu/subscribe", this::subscribe);
		mEndpoints.put(API + "migu/unsubscribe", this::unsubscribe);
		mEndpoints.put(API + "migu/notify", this::notifyPaid);
		mEndpoints.put(API + "migu/dianbo", this::dianbo);
		mEndpoints.put(API + "migu/fetchPayPar", this::fetchPayPar);
		mEndpoints.put(API + "migu/querySubscribeList", this::querySubscribeList);
		mEndpoints.put(API + "migu/querySubscribeInfo", this::querySubscribeInfo);
	}

	/** Registers the account paths and the head-image path with StubServer and loads the records. */
	public static void install() {
		ContentAccount server = new ContentAccount();
		for (String path : server.mEndpoints.keySet()) {
			StubServer.route(path, server);
		}
		StubServer.route(HEAD_PATH, server);
		reset();
	}

	/** Reloads users, packages, subscriptions and orders from the data files; forgets tokens and sessions. */
	public static synchronized void reset() {
		users.clear();
		tokens.clear();
		sessions.clear();
		pending.clear();
		heads.clear();
		try {
			packages = ContentServer.load(ContentServer.dataFile("account/packages.xml"));
			for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("account/users.xml")), "user")) {
				User user = new User();
				user.msisdn = e.getAttribute("msisdn");
				user.passid = e.getAttribute("passid");
				user.nickname = e.getAttribute("nickname");
				user.head = e.getAttribute("head");
				user.carrier = e.getAttribute("carrier");
				for (Element s : ContentServer.children(e, "subscription")) {
					user.subscriptions.put(s.getAttribute("package"), s.getAttribute("status"));
				}
				for (Element o : ContentServer.children(e, "order")) {
					Map<String, String> order = new LinkedHashMap<String, String>();
					for (int i = 0; i < o.getAttributes().getLength(); i++) {
						order.put(o.getAttributes().item(i).getNodeName(), o.getAttributes().item(i).getNodeValue());
					}
					user.orders.add(order);
				}
				users.put(user.msisdn, user);
			}
		} catch (Exception e) {
			throw new IllegalStateException("account data: " + e, e);
		}
	}

	/**
	 * The sign-in side's part: a token for a user the sign-in server has signed in, which checkToken
	 * then accepts. A number seen for the first time (just registered) gets an account.
	 */
	public static synchronized String issueToken(String msisdn) {
		User user = users.get(msisdn);
		if (user == null) {
			user = new User();
			user.msisdn = msisdn;
			user.passid = "9" + msisdn;
			user.nickname = msisdn;
			user.head = "";
			user.carrier = "";
			users.put(msisdn, user);
		}
		String token = "tk" + Long.toHexString(RANDOM.nextLong());
		tokens.put(token, user);
		return token;
	}

	/** The passid of a number's account, as the sign-in server gives it with the token. */
	public static synchronized String passid(String msisdn) {
		User user = users.get(msisdn);
		return user == null ? null : user.passid;
	}

	/** The user signed in with this session id, or null (for the parts that answer by user; read it under this class's lock). */
	static synchronized User sessionUser(String sessionId) {
		return sessions.get(sessionId);
	}

	/** Whether a sign fetchPayPar gave is the one for these pay parameters (for the pay side). */
	public static boolean paySigned(String parameter, String sign) {
		return paySign(parameter).equals(sign);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith(HEAD_PATH)) {
				byte[] image;
				synchronized (ContentAccount.class) {
					image = heads.get(path.substring(HEAD_PATH.length()));
				}
				if (image == null) {
					StubServer.reply(exchange, 404, "text/plain", "no head " + path);
				} else {
					StubServer.reply(exchange, 200, "image/png", image);
				}
				return;
			}
			ContentServer.Request request = new ContentServer.Request(exchange);
			String xml;
			if (!ContentServer.signed(request)) {
				xml = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else {
				synchronized (ContentAccount.class) {
					xml = mEndpoints.get(path).answer(request, sessions.get(request.header("usessionid")));
				}
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- sign-in and the user ----

	/** The token's user: a new session id, the number and the member level and package the user holds. */
	private String checkToken(ContentServer.Request request, User session) {
		User user = tokens.get(request.param("token"));
		if (user == null) {
			return new ContentServer.Reply(CODE_NO_USER, "token invalid").xml();
		}
		if (!user.carrier.isEmpty()) {
			return new ContentServer.Reply(CODE_CARRIER, "carrier not supported").xml();
		}
		String sessionId = "us" + Long.toHexString(RANDOM.nextLong());
		sessions.put(sessionId, user);
		Element member = memberPackage(user);
		ContentServer.Reply reply = ok();
		reply.add("msisdn", user.msisdn);
		reply.add("usessionid", sessionId);
		reply.add("level", member == null ? "0" : member.getAttribute("level"));
		reply.add("pkgName", member == null ? "" : member.getAttribute("name"));
		reply.add("interestIcon", member == null ? "" : member.getAttribute("interestIcon"));
		reply.add("interestType", member == null ? "" : member.getAttribute("interestType"));
		return reply.xml();
	}

	private String fetchHead(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		ContentServer.Reply reply = ok();
		reply.add("headimageurl", user.head);
		reply.add("nickname", user.nickname);
		return reply.xml();
	}

	/** type 1: headimage is the new head image as hex; it is served from HEAD_PATH from then on. */
	private String uploadHead(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String hex = request.param("headimage");
		if (!"1".equals(request.param("type")) || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad head image").xml();
		}
		byte[] image = new byte[hex.length() / 2];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		String name = user.passid + "_" + Long.toHexString(RANDOM.nextLong()) + ".png";
		heads.put(name, image);
		user.head = "http://203.0.113.10:8081" + HEAD_PATH + name;
		ContentServer.Reply reply = ok();
		reply.add("usessionid", request.header("usessionid"));
		return reply.xml();
	}

	// ---- members ----

	/** The member page: login state, the user's member package, every member package with the user's status, the tiles. */
	private String fetchUserInfo(ContentServer.Request request, User user) {
		ContentServer.Reply reply = ok();
		reply.add("isLogin", user == null ? "0" : "1");
		reply.add("provinceSide", packages.getAttribute("provinceSide"));
		reply.add("helpPage", packages.getAttribute("helpPage"));
		Element member = user == null ? null : memberPackage(user);
		memberInfo(reply.add("userInfo", null), member, member == null ? "2" : status(user, member));
		Element interests = reply.add("interests", null);
		for (Element pkg : members()) {
			memberInfo(child(child(interests, "interest", null), "userInterestInfo", null), pkg, user == null ? "2" : status(user, pkg));
		}
		Element pages = reply.add("pages", null);
		for (Element tile : ContentServer.children(packages, "tile")) {
			Element info = child(child(pages, "page", null), "pageInfo", null);
			for (int i = 0; i < tile.getAttributes().getLength(); i++) {
				child(info, tile.getAttributes().item(i).getNodeName(), tile.getAttributes().item(i).getNodeValue());
			}
		}
		return reply.xml();
	}

	/**
	 * The packages the user may move up to: the top level (1) can't go higher (20002), a held member
	 * package must be unsubscribed first (20003), one unsubscribed this month waits for its end
	 * (20001), and with none to offer 20004. Each offered package gets a transaction.
	 */
	private String userUpgrade(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		Element member = memberPackage(user);
		if (member != null && "1".equals(member.getAttribute("level"))) {
			return new ContentServer.Reply("20002", "highest level").xml();
		}
		if (member != null && "0".equals(status(user, member))) {
			return new ContentServer.Reply("20003", "unsubscribe " + member.getAttribute("name") + " first").xml();
		}
		if (member != null) {
			return new ContentServer.Reply("20001", "upgrade pending").xml();
		}
		ContentServer.Reply reply = ok();
		Element list = reply.add("orderList", null);
		for (Element pkg : members()) {
			Element info = child(child(list, "order", null), "orderInfo", null);
			child(info, "pkgId", pkg.getAttribute("id"));
			child(info, "pkgName", pkg.getAttribute("name"));
			child(info, "price", pkg.getAttribute("price"));
			child(info, "level", pkg.getAttribute("level"));
			child(info, "transId", transaction(user, pkg));
			child(info, "tid", newId("tid"));
		}
		return list.hasChildNodes() ? reply.xml() : new ContentServer.Reply("20004", "no package to order").xml();
	}

	// ---- packages and subscriptions ----

	/** A transaction for ordering the package, its name, price and cp, and whether the user holds it. */
	private String fetchPkgTransId(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		Element pkg = pkg(request.param("packageId"));
		if (pkg == null) {
			return noPackage(request);
		}
		ContentServer.Reply reply = ok();
		reply.add("transId", transaction(user, pkg));
		reply.add("tid", newId("tid"));
		Element info = reply.add("package", null);
		child(info, "packageName", pkg.getAttribute("name"));
		child(info, "packagePrice", pkg.getAttribute("price"));
		child(info, "cpId", pkg.getAttribute("cpId"));
		reply.add("isSubscribe", String.valueOf(user != null && "0".equals(status(user, pkg))));
		return reply.xml();
	}

	/** The package's description and contents, whether the user holds it, and (signed in) a transaction for ordering it. */
	private String checkSubscribe(ContentServer.Request request, User user) {
		Element pkg = pkg(request.param("packageId"));
		if (pkg == null) {
			return noPackage(request);
		}
		ContentServer.Reply reply = ok();
		reply.add("isSubscribe", String.valueOf(user != null && "0".equals(status(user, pkg))));
		if (user != null) {
			reply.add("transId", transaction(user, pkg));
			reply.add("tid", newId("tid"));
		}
		Element info = reply.add("package", null);
		child(info, "packageName", pkg.getAttribute("name"));
		child(info, "packagePic", pkg.getAttribute("pic"));
		child(info, "packageDesc", pkg.getAttribute("desc"));
		child(info, "packageNumber", pkg.getAttribute("number"));
		child(info, "packagePrice", pkg.getAttribute("price"));
		Element contents = child(info, "contentList", null);
		for (Element c : ContentServer.children(pkg, "content")) {
			Element content = child(contents, "content", null);
			child(content, "contentName", c.getAttribute("name"));
			child(content, "contentPic", c.getAttribute("pic"));
			child(content, "contentCode", c.getAttribute("code"));
			child(content, "contentType", c.getAttribute("type"));
		}
		return reply.xml();
	}

	/** A server-side order would be billed here, and there is no billing: only a package already held answers 20000. */
	private String subscribe(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		Element pkg = pkg(request.param("packageId"));
		if (pkg == null) {
			return noPackage(request);
		}
		return "0".equals(status(user, pkg)) ? ok().xml() : new ContentServer.Reply(CODE_UNPAID, "not paid").xml();
	}

	private String unsubscribe(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String packageId = request.param("packageId");
		if (!"0".equals(user.subscriptions.get(packageId))) {
			return new ContentServer.Reply(CODE_NOT_SUBSCRIBED, "not subscribed").xml();
		}
		user.subscriptions.put(packageId, "1");
		return ok().xml();
	}

	/**
	 * The app's word that its billing took the payment for a package: the user's transaction for
	 * it is settled, the package subscribed and the order kept.
	 */
	private String notifyPaid(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String packageId = request.param("packageId");
		for (Map.Entry<String, Pending> e : pending.entrySet()) {
			if (e.getValue().user == user && e.getValue().pkg.getAttribute("id").equals(packageId)) {
				Element pkg = e.getValue().pkg;
				user.subscriptions.put(packageId, "0");
				Map<String, String> order = new LinkedHashMap<String, String>();
				order.put("orderId", e.getKey());
				order.put("contentType", "80");
				order.put("contentId", packageId);
				order.put("packageId", packageId);
				order.put("contentName", pkg.getAttribute("name"));
				order.put("icon", pkg.getAttribute("pic"));
				order.put("contentDesc", "");
				order.put("price", pkg.getAttribute("price"));
				order.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				user.orders.add(order);
				pending.remove(e.getKey());
				return ok().xml();
			}
		}
		return new ContentServer.Reply(ContentServer.CODE_NOT_FOUND, "no transaction for " + packageId).xml();
	}

	/** Buying an item by the server's own billing: there is none, so only an item already bought answers 20000. */
	private String dianbo(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String content = request.param("contentCode");
		String chapter = request.param("chapterCode");
		for (Map<String, String> order : user.orders) {
			if (content.equals(order.get("contentId")) && (!order.containsKey("chapterId") || chapter.equals(order.get("chapterId")))) {
				return ok().xml();
			}
		}
		return new ContentServer.Reply(CODE_UNPAID, "not paid").xml();
	}

	/** The sign of a third-party payment's parameters ("name_@_value" joined by "_,_"). */
	private String fetchPayPar(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String parameter = request.param("parameter");
		if (!parameter.contains("transactionId_@_")) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "no transactionId").xml();
		}
		ContentServer.Reply reply = ok();
		reply.add("sign", paySign(parameter));
		return reply.xml();
	}

	// ---- orders ----

	/** The user's orders, one row per content (its latest charge's time, the sum of its charges), newest first, pageSize a page from pageIndex 1. */
	private String querySubscribeList(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		int size = number(request.param("pageSize"), 20);
		int index = number(request.param("pageIndex"), 1);
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> order : newestFirst(user.orders)) {
			String key = order.get("contentType") + "/" + order.get("contentId");
			Map<String, String> row = rows.get(key);
			if (row == null) {
				rows.put(key, new LinkedHashMap<String, String>(order));
			} else {
				row.put("price", String.valueOf(Long.parseLong(row.get("price")) + Long.parseLong(order.get("price"))));
			}
		}
		ContentServer.Reply reply = ok();
		reply.add("orderCount", String.valueOf(rows.size()));
		Element list = reply.add("orderList", null);
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(rows.values());
		for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
			Element order = child(list, "order", null);
			for (String field : new String[] {"orderId", "contentType", "startTime", "packageId", "contentId", "price", "contentName", "icon", "contentDesc"}) {
				child(order, field, all.get(i).containsKey(field) ? all.get(i).get(field) : "");
			}
		}
		return reply.xml();
	}

	/**
	 * The charges of one content in one month (yyyyMM), newest first: firstCount on page 1, then
	 * pageSize a page; the count and total cover the whole month.
	 */
	private String querySubscribeInfo(ContentServer.Request request, User user) {
		if (user == null) {
			return noUser();
		}
		String month = request.param("month");
		if (!month.matches("\\d{6}")) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad month").xml();
		}
		String prefix = month.substring(0, 4) + "-" + month.substring(4);
		List<Map<String, String>> charges = new ArrayList<Map<String, String>>();
		long total = 0;
		for (Map<String, String> order : newestFirst(user.orders)) {
			if (order.get("contentId").equals(request.param("contentId")) && order.get("contentType").equals(request.param("contentType"))
					&& order.get("startTime").startsWith(prefix)) {
				charges.add(order);
				total += Long.parseLong(order.get("price"));
			}
		}
		int first = number(request.param("firstCount"), 5);
		int size = number(request.param("pageSize"), 20);
		int index = number(request.param("pageIndex"), 1);
		int from = index <= 1 ? 0 : first + (index - 2) * size;
		int to = index <= 1 ? first : from + size;
		ContentServer.Reply reply = ok();
		reply.add("orderCount", String.valueOf(charges.size()));
		reply.add("totalPrices", String.valueOf(total));
		Element list = reply.add("orderList", null);
		for (int i = from; i < charges.size() && i < to; i++) {
			Element order = child(list, "order", null);
			for (String field : new String[] {"startTime", "chapterId", "chapterName", "orderId", "price"}) {
				child(order, field, charges.get(i).containsKey(field) ? charges.get(i).get(field) : "");
			}
		}
		return reply.xml();
	}

	// ---- helpers ----

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> orders) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(orders);
		sorted.sort((a, b) -> b.get("startTime").compareTo(a.get("startTime")));
		return sorted;
	}

	private static Element pkg(String id) {
		for (Element pkg : ContentServer.children(packages, "package")) {
			if (pkg.getAttribute("id").equals(id)) {
				return pkg;
			}
		}
		return null;
	}

	private static List<Element> members() {
		List<Element> list = new ArrayList<Element>();
		for (Element pkg : ContentServer.children(packages, "package")) {
			if (!pkg.getAttribute("level").isEmpty()) {
				list.add(pkg);
			}
		}
		return list;
	}

	/** The member package the user holds or held this month (status 0 or 1), the best level first. */
	private static Element memberPackage(User user) {
		Element best = null;
		for (Element pkg : members()) {
			if (user.subscriptions.containsKey(pkg.getAttribute("id"))
					&& (best == null || pkg.getAttribute("level").compareTo(best.getAttribute("level")) < 0)) {
				best = pkg;
			}
		}
		return best;
	}

	/** The user's status in a package: 0 subscribed, 1 unsubscribed this month, 2 not ordered. */
	private static String status(User user, Element pkg) {
		String status = user.subscriptions.get(pkg.getAttribute("id"));
		return status == null ? "2" : status;
	}

	private static void memberInfo(Element info, Element pkg, String status) {
		String[][] fields = {{"pkgId", "id"}, {"pkgDesc", "desc"}, {"pkgName", "name"}, {"price", "price"}, {"pageId", "pageId"},
				{"level", "level"}, {"interestId", "interestId"}, {"instruction", "instruction"}, {"interestType", "interestType"},
				{"instructionType", "instructionType"}, {"interestIcon", "interestIcon"}};
		for (String[] field : fields) {
			child(info, field[0], pkg == null ? "" : pkg.getAttribute(field[1]));
		}
		child(info, "status", status);
	}

	private static String transaction(User user, Element pkg) {
		String transId = newId("tr");
		pending.put(transId, new Pending(user, pkg));
		return transId;
	}

	private static String newId(String prefix) {
		return prefix + Long.toString(Math.abs(RANDOM.nextLong() % 1000000000000L));
	}

	private static String paySign(String parameter) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((parameter + PAY_KEY).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Element child(Element parent, String tag, String text) {
		Element element = parent.getOwnerDocument().createElement(tag);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	private static ContentServer.Reply ok() {
		return new ContentServer.Reply(ContentServer.CODE_OK, "ok");
	}

	private static String noUser() {
		return new ContentServer.Reply(CODE_NO_USER, "not signed in").xml();
	}

	private static String noPackage(ContentServer.Request request) {
		return new ContentServer.Reply(ContentServer.CODE_NOT_FOUND, "no package " + request.param("packageId")).xml();
	}
}
