/*
 * Stand-in for the content server's detail-screen endpoints: the detail requests of
 * VideoDetailLoader (contentType 30), VarietyDetailLoader (31), ComicDetailLoader (40, the
 * animation player) and GameDetailLoader (10); the play and download addresses of UrlDetailLoader
 * (fetchUrl) and VideoDownloadLoader (videoDownload); a game's gifts (fetchGifPromotion,
 * claimed with getGifPromotion, looked up with checkGifPromotion); and the game the home screen's
 * exit dialog recommends (NetManager.getQuitRecommendInfo, service/recommendation). Records are the files under
 * stubs/data/content/detail/ (videos.xml holds types 30, 31 and 40; games.xml); the game file is
 * served under FILE_PATH. Users, packages and purchases are ContentAccount's (the session the
 * request names, account/packages.xml). A free episode, or one the signed-in user holds the
 * show's package for or has bought, gets its address; any other episode gets its preview and the
 * order answer (500004 with the episode's and the whole show's charges, or 20001 with the package
 * when the show is in a package). Gift codes are handed out from each gift's stock, one per
 * signed-in user, kept while the server runs. The detail and URL paths are shared with other
 * content types: a request of a type this part does not know is handed on to the handler
 * registered before it. A show's recommendations may name games as well as shows.
 */
package stubs.server;

import static stubs.server.ContentServer.add;
import static stubs.server.ContentServer.notFound;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContentDetail implements HttpHandler {

	static final String HOST = "http://203.0.113.10:8081";
	/** Game files, as http://203.0.113.10:8081/miguInterface/res/detail/NAME. */
	static final String FILE_PATH = "/miguInterface/res/detail/";
	/** The media every episode plays (ContentServer's resource folder). */
	static final String MEDIA = HOST + ContentServer.RES_PATH + "tone.wav";
	/** UrlDetailLoader's codes: order the episode or show / order the package / sign in first. */
	static final String CODE_ORDER = "500004";
	static final String CODE_PACKAGE = "20001";
	static final String CODE_LOGIN = "19999";
	/** How many gifts the game screen's first gift request shows. */
	static final int PREVIEW = 2;
	/** GameDetailsFragment's "no codes left" answer to a claim. */
	static final String CODE_NO_STOCK = "50204";

	private static final String DETAIL = "/miguInterface/api/migu/fetchDetail";
	private static final String APP_DETAIL = "/appInterface/api/app/fetchDetail";
	private static final String URL = "/interface/api/fetchUrl";
	private static final String DOWNLOAD = "/miguInterface/api/migu/videoDownload";
	private static final String GIFTS = "/appInterface/api/app/fetchGifPromotion";
	private static final String CLAIM = "/miguInterface/api/migu/getGifPromotion";
	private static final String CLAIMED = "/miguInterface/api/migu/checkGifPromotion";
	private static final String QUIT = "/appInterface/api/service/recommendation";
	private static final List<String> SHARED = Arrays.asList(DETAIL, APP_DETAIL, URL);
	private static final List<String> SHOW_TYPES = Arrays.asList("30", "31", "40");

	/** Claims: the user's passid + "/" + gift id -> the claim (log id, code). */
	private static final Map<String, String[]> sClaims = new HashMap<String, String[]>();
	/** Codes handed out per gift id. */
	private static final Map<String, Integer> sHandedOut = new HashMap<String, Integer>();

	private final HttpHandler mNext;

	private ContentDetail(HttpHandler next) {
		mNext = next;
	}

	/** Registers its paths (on a shared path keeping what was there as the next handler). */
	static void install() {
		for (String path : Arrays.asList(DETAIL, APP_DETAIL, URL, DOWNLOAD, GIFTS, CLAIM, CLAIMED, QUIT)) {
			StubServer.route(path, new ContentDetail(SHARED.contains(path) ? StubServer.handler(path) : null));
		}
		StubServer.route(FILE_PATH, new ContentDetail(null));
	}

	/** Forgets every gift claim: each gift's stock is whole again. */
	public static void reset() {
		synchronized (sClaims) {
			sClaims.clear();
			sHandedOut.clear();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(FILE_PATH)) {
			serveFile(exchange, path.substring(FILE_PATH.length()));
			return;
		}
		byte[] body = StubServer.body(exchange);
		exchange.setStreams(new ByteArrayInputStream(body), null);
		ContentServer.Request request = new ContentServer.Request(exchange);
		String type = request.param("contentType");
		boolean mine = !SHARED.contains(path) || (APP_DETAIL.equals(path) ? "10".equals(type)
				: DETAIL.equals(path) ? SHOW_TYPES.contains(type) : SHOW_TYPES.contains(type) || "10".equals(type));
		if (!mine) {
			ContentServer.handOn(exchange, body, mNext, type);
			return;
		}
		String xml;
		try {
			if (!ContentServer.signed(request)) {
				xml = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else if (DETAIL.equals(path)) {
				xml = showDetail(request, type);
			} else if (APP_DETAIL.equals(path)) {
				xml = gameDetail(request.param("contentCode"));
			} else if (URL.equals(path)) {
				xml = "10".equals(type) ? gameUrl(request.param("contentCode")) : showUrl(request, type);
			} else if (DOWNLOAD.equals(path)) {
				xml = download(request);
			} else if (GIFTS.equals(path)) {
				xml = gifts(request);
			} else if (CLAIM.equals(path)) {
				xml = claim(request);
			} else if (QUIT.equals(path)) {
				xml = quitRecommendation();
			} else {
				xml = claimed(request);
			}
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
			return;
		}
		StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
	}

	// ---- shows: video (30), variety (31), animation (40) ----

	/**
	 * The show, its episodes (all of them for pageNumber 0 or pageSize 0, which is what the three
	 * screens ask for, else page pageNumber from 1), screenshots, member package and the
	 * recommended videos (group contentType 30) and games (group 10, only when it names any).
	 */
	private String showDetail(ContentServer.Request request, String type) throws Exception {
		String code = request.param("contentCode");
		Element show = show(code, type);
		if (show == null) {
			return notFound(code);
		}
		int number;
		int size;
		try {
			number = Integer.parseInt(request.param("pageNumber"));
			size = Integer.parseInt(request.param("pageSize"));
		} catch (NumberFormatException e) {
			return badRequest();
		}
		if (number < 0 || size < 0) {
			return badRequest();
		}
		List<String[]> episodes = episodes(show);
		if (number > 0 && size > 0) {
			long from = (long) (number - 1) * size;
			episodes = episodes.subList((int) Math.min(from, episodes.size()),
					(int) Math.min(from + size, episodes.size()));
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element detail = reply.add("videoDetail", null);
		add(detail, "videoId", code);
		add(detail, "videoName", show.getAttribute("name"));
		add(detail, "videoImage", show.getAttribute("image"));
		add(detail, "videoIcon", show.getAttribute("image"));
		add(detail, "bakImage", show.getAttribute("image"));
		add(detail, "videoAuthor", show.getAttribute("author"));
		add(detail, "videoDesc", show.getTextContent().trim());
		add(detail, "cpId", show.getAttribute("cpId"));
		add(detail, "videoType", show.getAttribute("kind"));
		add(detail, "duration", String.valueOf(episodes(show).size() * seconds(show) * 1000L));
		add(detail, "serialCount", String.valueOf(episodes(show).size()));
		add(detail, "videoPrice", show.getAttribute("price"));
		add(detail, "videoProtagonist", show.getAttribute("actors"));
		add(detail, "videoArea", show.getAttribute("area"));
		add(detail, "videoContentType", show.getAttribute("genre"));
		Element list = add(detail, "serialList", null);
		for (String[] episode : episodes) {
			Element serial = add(list, "VideoSerial", null);
			add(serial, "serialId", episode[0]);
			add(serial, "serialName", episode[1]);
			add(serial, "serialUrl", "");
			add(serial, "serialOrder", episode[2]);
			add(serial, "serialDuration", String.valueOf(seconds(show) * 1000L));
			add(serial, "serialScore", show.getAttribute("score"));
			add(serial, "serialPrice", episode[3]);
			add(serial, "freeType", "0".equals(episode[3]) ? "0" : "1");
			add(serial, "serialDesc", show.getAttribute("name") + " " + episode[1]);
			add(serial, "serialTvPicture", show.getAttribute("image"));
		}
		reply.add("shortLead", "");
		reply.add("serviceMobile", show.getAttribute("tel"));
		reply.add("isSubscribe", String.valueOf(holds(request, show)));
		String[] shots = list(show, "shots");
		if (shots.length > 0) {
			Element shotList = reply.add("screenShotList", null);
			for (int i = 0; i < shots.length; i++) {
				Element item = add(shotList, "item", null);
				add(item, "cid", String.valueOf(i + 1));
				add(item, "logo", shots[i]);
				add(item, "uniquecode", code + "_" + (i + 1));
				add(item, "title", show.getAttribute("name"));
				add(item, "introduction", show.getAttribute("name"));
			}
		}
		Element pkg = pkg(show.getAttribute("packageId"));
		if (pkg != null) {
			Element info = reply.add("packageInfo", null);
			add(info, "packageName", pkg.getAttribute("name"));
			add(info, "packagePrice", pkg.getAttribute("price"));
		}
		String[] recommended = list(show, "recommend");
		if (recommended.length > 0) {
			Element data = reply.add("recommendData", null);
			Element group = add(data, "group", null);
			group.setAttribute("contentType", "30");
			Element games = null;
			for (String id : recommended) {
				Element other = show(id, null);
				Element game = other == null ? game(id) : null;
				if (other != null) {
					Element item = add(group, "item", null);
					add(item, "contentCode", id);
					add(item, "pic", other.getAttribute("image"));
					add(item, "videoName", other.getAttribute("name"));
					add(item, "packageId", other.getAttribute("packageId"));
				} else if (game != null) {
					if (games == null) {
						games = add(data, "group", null);
						games.setAttribute("contentType", "10");
					}
					Element item = add(games, "item", null);
					add(item, "contentCode", id);
					add(item, "contentPicture", game.getAttribute("icon"));
					add(item, "contentName", game.getAttribute("name"));
					add(item, "contentGameType", game.getAttribute("genre"));
					add(item, "contentSize", game.getAttribute("size"));
					add(item, "contentNum", game.getAttribute("installs"));
					add(item, "contentPackageName", game.getAttribute("package"));
				}
			}
		}
		reply.add("isSave", ContentLists.isSave(request.header("usessionid"), code));
		return reply.xml();
	}

	/**
	 * An episode's address. Videos and varieties name the episode as contentCode, animations name
	 * the show as contentCode and the episode as chapterCode. A free episode plays whole (urltype
	 * 1); any other one plays its preview (urltype 2) with the order answer.
	 */
	private String showUrl(ContentServer.Request request, String type) throws Exception {
		String episodeId = "40".equals(type) ? request.param("chapterCode") : request.param("contentCode");
		Element show = "40".equals(type) ? show(request.param("contentCode"), type) : showOf(episodeId, type);
		String[] episode = show == null ? null : episode(show, episodeId);
		if (episode == null) {
			return notFound(episodeId);
		}
		String cpId = show.getAttribute("cpId");
		if ("0".equals(episode[3]) || holds(request, show) || bought(request, show, episodeId)) {
			ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
			reply.add("urltype", "1");
			reply.add("ispkg", "0");
			reply.add("cpId", cpId);
			Element url = reply.add("url", null);
			add(url, "string", MEDIA);
			if (!show.getAttribute("dayUrl").isEmpty()) {
				reply.add("drowChange", "1");
				reply.add("dayUrl", show.getAttribute("dayUrl"));
			}
			return reply.xml();
		}
		Element pkg = pkg(show.getAttribute("packageId"));
		String tid = "tid" + episodeId;
		if (pkg != null) {
			ContentServer.Reply reply = new ContentServer.Reply(CODE_PACKAGE, "package order needed");
			reply.add("tid", tid);
			reply.add("cpId", cpId);
			reply.add("ispkg", "1");
			reply.add("urltype", "2");
			reply.add("previewurl", MEDIA);
			Element info = reply.add("packageInfo", null);
			add(info, "packageName", pkg.getAttribute("name"));
			add(info, "packagePrice", pkg.getAttribute("price"));
			add(info, "packageDesc", pkg.getAttribute("desc"));
			return reply.xml();
		}
		ContentServer.Reply reply = new ContentServer.Reply(CODE_ORDER, "order needed");
		reply.add("tid", tid);
		reply.add("ispkg", "0");
		reply.add("cpId", cpId);
		reply.add("urltype", "2");
		reply.add("previewurl", MEDIA);
		Element ids = reply.add("transIds", null);
		transIdInfo(ids, "T" + episodeId, episode[3], "0");
		if (!show.getAttribute("price").isEmpty()) {
			transIdInfo(ids, "T" + show.getAttribute("id"), show.getAttribute("price"), "1");
		}
		return reply.xml();
	}

	/**
	 * A video or variety episode's file to keep (VideoDownloadLoader, the episode as contentCode):
	 * free episodes for anyone and the others for a user who holds or bought them; any other asks
	 * a signed-out user to sign in, and a signed-in one to order it.
	 */
	private String download(ContentServer.Request request) throws Exception {
		String episodeId = request.param("contentCode");
		Element show = showOf(episodeId, null);
		String[] episode = show == null ? null : episode(show, episodeId);
		if (episode == null) {
			return notFound(episodeId);
		}
		if (!"0".equals(episode[3]) && !holds(request, show) && !bought(request, show, episodeId)) {
			return new ContentServer.Reply(passid(request) == null ? CODE_LOGIN : CODE_ORDER, "episode not free").xml();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("url", MEDIA);
		reply.add("ispkg", "0");
		return reply.xml();
	}

	// ---- games ----

	/** GameDetailLoader: the game's fields inside <gameTypeId>, as the loader reads them. */
	private String gameDetail(String code) throws Exception {
		Element game = game(code);
		if (game == null) {
			return notFound(code);
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element info = reply.add("gameTypeId", null);
		add(info, "gameName", game.getAttribute("name"));
		add(info, "gameMIcon", game.getAttribute("icon"));
		add(info, "gameTypeName", game.getAttribute("genre"));
		add(info, "fileSize", game.getAttribute("size"));
		add(info, "gameDesc", ContentServer.first(game, "desc").getTextContent().trim());
		add(info, "downUrl", HOST + FILE_PATH + game.getAttribute("file"));
		add(info, "installNumber", game.getAttribute("installs"));
		add(info, "gamePackageName", game.getAttribute("package"));
		add(info, "comment", game.getAttribute("comment"));
		add(info, "gameCpName", game.getAttribute("cp"));
		add(info, "lastTime", game.getAttribute("updated"));
		add(info, "pkgVersionName", game.getAttribute("version"));
		Element images = add(info, "GameImageList", null);
		for (String shot : list(game, "shots")) {
			add(add(images, "GameImage", null), "url", shot);
		}
		reply.add("isSubscribe", "false");
		return reply.xml();
	}

	/** The game file's address (UrlDetailLoader, contentType 10). */
	private String gameUrl(String code) throws Exception {
		Element game = game(code);
		if (game == null) {
			return notFound(code);
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("urltype", "1");
		reply.add("ispkg", "0");
		add(reply.add("url", null), "string", HOST + FILE_PATH + game.getAttribute("file"));
		return reply.xml();
	}

	/**
	 * A page of a game's gifts and their count. The screen first asks for a preview (pageIndex 1,
	 * firstCount gifts, PREVIEW of them), then for the rest a page at a time (pageIndex 2 on,
	 * firstCount gifts each, after the preview). pageSize is fixed by the app and not used. A gift
	 * the asking user has claimed carries its log id and code.
	 */
	private String gifts(ContentServer.Request request) throws Exception {
		Element game = game(request.param("contentCode"));
		if (game == null) {
			return notFound(request.param("contentCode"));
		}
		int index;
		int count;
		try {
			index = Integer.parseInt(request.param("pageIndex"));
			count = Integer.parseInt(request.param("firstCount"));
		} catch (NumberFormatException e) {
			return badRequest();
		}
		if (index < 1 || count <= 0) {
			return badRequest();
		}
		List<Element> all = ContentServer.children(game, "gift");
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("counts", String.valueOf(all.size()));
		long from = index == 1 ? 0 : PREVIEW + (long) (index - 2) * count;
		long to = from + count;
		for (long i = from; i < all.size() && i < to; i++) {
			Element gift = all.get((int) i);
			String[] claim = claimOf(request, gift.getAttribute("id"));
			Element item = reply.add("gift", null);
			add(item, "id", gift.getAttribute("id"));
			add(item, "promotionId", gift.getAttribute("id"));
			add(item, "name", gift.getAttribute("name"));
			add(item, "content", gift.getTextContent().trim());
			add(item, "type", "1");
			add(item, "status", claim == null ? "0" : "1");
			add(item, "msisdn", "");
			add(item, "prize", claim == null ? "" : claim[1]);
			add(item, "logId", claim == null ? "" : claim[0]);
			add(item, "proLimitEnd", gift.getAttribute("end"));
		}
		return reply.xml();
	}

	/** Claims a gift for the signed-in user: their earlier claim, else the next code in stock. */
	private String claim(ContentServer.Request request) throws Exception {
		String passId = passid(request);
		if (passId == null) {
			return new ContentServer.Reply(CODE_LOGIN, "sign in first").xml();
		}
		String giftId = request.param("promotionId");
		Element gift = gift(giftId);
		if (gift == null) {
			return notFound(giftId);
		}
		String[] claim;
		synchronized (sClaims) {
			claim = sClaims.get(passId + "/" + giftId);
			if (claim == null) {
				String[] codes = list(gift, "codes");
				int handedOut = sHandedOut.containsKey(giftId) ? sHandedOut.get(giftId) : 0;
				if (handedOut >= codes.length) {
					return new ContentServer.Reply(CODE_NO_STOCK, "no codes left").xml();
				}
				claim = new String[] {giftId + "-" + (handedOut + 1), codes[handedOut]};
				sHandedOut.put(giftId, handedOut + 1);
				sClaims.put(passId + "/" + giftId, claim);
			}
		}
		return claimReply(claim, gift);
	}

	/** The signed-in user's claim with the given log id (checkGifPromotion). */
	private String claimed(ContentServer.Request request) throws Exception {
		String logId = request.param("id");
		String prefix = passid(request) + "/";
		synchronized (sClaims) {
			for (Map.Entry<String, String[]> entry : sClaims.entrySet()) {
				if (entry.getKey().startsWith(prefix) && entry.getValue()[0].equals(logId)) {
					return claimReply(entry.getValue(), gift(entry.getKey().substring(prefix.length())));
				}
			}
		}
		return notFound(logId);
	}

	private static String claimReply(String[] claim, Element gift) {
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element item = reply.add("gift", null);
		add(item, "logId", claim[0]);
		add(item, "id", claim[0]);
		add(item, "prize", claim[1]);
		add(item, "proLimitEnd", gift.getAttribute("end"));
		return reply.xml();
	}

	private String[] claimOf(ContentServer.Request request, String giftId) {
		synchronized (sClaims) {
			return sClaims.get(passid(request) + "/" + giftId);
		}
	}

	/**
	 * The exit dialog's recommendation: the game marked quit in games.xml (its banner, opened by a
	 * tap as a game detail), and every game as the exit list (getQuitRecommeds).
	 */
	private String quitRecommendation() throws Exception {
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element list = reply.add("gameList", null);
		for (Element game : records("games.xml")) {
			if (!game.getAttribute("quit").isEmpty()) {
				Element info = reply.add("tSysAppRecommend", null);
				add(info, "id", game.getAttribute("id"));
				add(info, "sort", "1");
				add(info, "dataImage", game.getAttribute("quit"));
				add(info, "jumpType", "3");
				add(info, "wapUrl", "");
				add(info, "contentId", game.getAttribute("id"));
				add(info, "functionUrl", "local:gameDetail");
				add(info, "pageId", "");
				add(info, "pkgId", "");
			}
			Element info = add(add(list, "game", null), "gameInfo", null);
			add(info, "gameId", game.getAttribute("id"));
			add(info, "gamePicture", game.getAttribute("icon"));
			add(info, "gameName", game.getAttribute("name"));
		}
		return reply.xml();
	}

	// ---- the user (ContentAccount's) ----

	/** The passid of the user the request's session belongs to, or null when not signed in. */
	private static String passid(ContentServer.Request request) {
		synchronized (ContentAccount.class) {
			ContentAccount.User user = ContentAccount.sessionUser(request.header("usessionid"));
			return user == null ? null : user.passid;
		}
	}

	/** Whether the signed-in user holds (status 0) the show's package. */
	private static boolean holds(ContentServer.Request request, Element show) {
		synchronized (ContentAccount.class) {
			ContentAccount.User user = ContentAccount.sessionUser(request.header("usessionid"));
			return user != null && !show.getAttribute("packageId").isEmpty()
					&& "0".equals(user.subscriptions.get(show.getAttribute("packageId")));
		}
	}

	/** Whether the signed-in user has an order for the show, or for this episode of it. */
	private static boolean bought(ContentServer.Request request, Element show, String episodeId) {
		synchronized (ContentAccount.class) {
			ContentAccount.User user = ContentAccount.sessionUser(request.header("usessionid"));
			if (user != null) {
				for (Map<String, String> order : user.orders) {
					if (show.getAttribute("id").equals(order.get("contentId"))
							&& (!order.containsKey("chapterId") || episodeId.equals(order.get("chapterId")))) {
						return true;
					}
				}
			}
			return false;
		}
	}

	// ---- records ----

	/** The show with this id (and of this type unless null) in detail/videos.xml, or null. */
	private static Element show(String id, String type) throws Exception {
		for (Element show : records("videos.xml")) {
			if (show.getAttribute("id").equals(id) && (type == null || type.equals(show.getAttribute("type")))) {
				return show;
			}
		}
		return null;
	}

	/** The show (of this type unless null) one of whose episodes has this id, or null. */
	private static Element showOf(String episodeId, String type) throws Exception {
		for (Element show : records("videos.xml")) {
			if ((type == null || type.equals(show.getAttribute("type"))) && episode(show, episodeId) != null) {
				return show;
			}
		}
		return null;
	}

	/**
	 * A show's episodes {id, name, order, price}: "episodes" of them, ids the show's id and a
	 * three-digit number, the first "free" of them free, the others at "episodePrice".
	 */
	private static List<String[]> episodes(Element show) {
		List<String[]> list = new ArrayList<String[]>();
		int count = Integer.parseInt(show.getAttribute("episodes"));
		int free = Integer.parseInt(show.getAttribute("free"));
		String unit = "31".equals(show.getAttribute("type")) ? "期" : "集";
		for (int i = 1; i <= count; i++) {
			list.add(new String[] {show.getAttribute("id") + String.format("%03d", i), "第" + i + unit,
					String.valueOf(i), i <= free ? "0" : show.getAttribute("episodePrice")});
		}
		return list;
	}

	private static String[] episode(Element show, String episodeId) {
		for (String[] episode : episodes(show)) {
			if (episode[0].equals(episodeId)) {
				return episode;
			}
		}
		return null;
	}

	private static int seconds(Element show) {
		return Integer.parseInt(show.getAttribute("minutes")) * 60;
	}

	private static Element game(String id) throws Exception {
		for (Element game : records("games.xml")) {
			if (game.getAttribute("id").equals(id)) {
				return game;
			}
		}
		return null;
	}

	private static Element gift(String id) throws Exception {
		for (Element game : records("games.xml")) {
			for (Element gift : ContentServer.children(game, "gift")) {
				if (gift.getAttribute("id").equals(id)) {
					return gift;
				}
			}
		}
		return null;
	}

	/** A package of account/packages.xml (ContentAccount's), or null. */
	private static Element pkg(String id) throws Exception {
		if (id.isEmpty()) {
			return null;
		}
		for (Element pkg : ContentServer.children(ContentServer.load(ContentServer.dataFile("account/packages.xml")), "package")) {
			if (pkg.getAttribute("id").equals(id)) {
				return pkg;
			}
		}
		return null;
	}

	private static List<Element> records(String file) throws Exception {
		return ContentServer.children(ContentServer.load(ContentServer.dataFile("detail/" + file)), null);
	}

	/** A comma-separated attribute as its parts (none when empty). */
	private static String[] list(Element record, String attribute) {
		String value = record.getAttribute(attribute).trim();
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	/**
	 * One charge. Its text starts with a line break, as an indented reply has: UrlDetailLoader
	 * takes the charges only when the first transIdInfo has text before its children.
	 */
	private static void transIdInfo(Element ids, String transId, String price, String subType) {
		Element info = add(ids, "transIdInfo", null);
		info.appendChild(info.getOwnerDocument().createTextNode("\n"));
		add(info, "transId", transId);
		add(info, "price", price);
		add(info, "subType", subType);
		add(info, "sdkPar", "");
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = ContentServer.safeName(name.replace(".", "_")) ? ContentServer.dataFile("detail/" + name) : null;
		ContentLists.serveRange(exchange, file, "application/vnd.android.package-archive");
	}

	private static String badRequest() {
		return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad paging values").xml();
	}
}
