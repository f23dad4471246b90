/*
 * Stand-in for the content server's search and collection endpoints: platformSearch (SearchLoader)
 * and associativeWords (SearchKeywordLoader) look through the stored catalogue, the records the
 * other parts serve (detail/videos.xml shows, detail/games.xml, reading/books.xml,
 * reading/cartoons.xml, lists/songs.xml), so a result opens a detail screen that knows it;
 * listCollection (CollectionDetailLoader) and collection (CollectionRemoveLoader) keep each
 * signed-in user's collections in memory, seeded from search/collections.xml. It also serves the
 * small files under search/files/ as http://HOST/data/NAME for the download manager, honouring
 * Range requests (206) so a paused download resumes, in slices with a short pause between them.
 * Requests are checked with ContentServer's signature check; collections need the session
 * (ContentAccount) the request names.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentLists implements HttpHandler {

	static final String SEARCH = "/miguInterface/api/service/platformSearch";
	static final String WORDS = "/miguInterface/api/service/associativeWords";
	static final String LIST = "/miguInterface/api/service/listCollection";
	static final String COLLECT = "/miguInterface/api/service/collection";
	/** Downloadable files: http://HOST/data/NAME is search/files/NAME. */
	static final String FILES = "/data/";
	/** The search's result groups in the order the app lists them; "40:41" is animations with comics. */
	static final List<String> GROUPS = Arrays.asList("30", "10", "20", "50", "40:41");
	static final int MAX_WORDS = 10;
	static final int SLICE = 4096;
	/** The pause between the slices of a file, in ms (a test may slow a download down to catch it running). */
	public static volatile long slicePauseMs = 10;

	/** One catalogue record: its type and the fields the search and collection replies give. */
	static final class Item {
		String id, type, name, author, picture, desc, label, packageId = "";
		final Map<String, String> extra = new LinkedHashMap<String, String>();
	}

	/** One collected record of a user. */
	static final class Saved {
		String id, contentId, contentType, packageId, contentSetId;
	}

	private static final Map<String, List<Saved>> sCollections = new LinkedHashMap<String, List<Saved>>();
	private static int sNextId = 1;

	private ContentLists() {
	}

	static void install() {
		ContentLists server = new ContentLists();
		for (String path : Arrays.asList(SEARCH, WORDS, LIST, COLLECT, FILES)) {
			StubServer.route(path, server);
		}
		reset();
	}

	/** Puts every user's collections back to the stored ones, and the file pace to its default. */
	public static synchronized void reset() {
		slicePauseMs = 10;
		sCollections.clear();
		sNextId = 1;
		try {
			for (Element user : ContentServer.children(ContentServer.load(ContentServer.dataFile("search/collections.xml")), "user")) {
				for (Element e : ContentServer.children(user, "collection")) {
					add(user.getAttribute("msisdn"), e.getAttribute("contentId"), e.getAttribute("contentType"),
							e.getAttribute("packageId"), e.getAttribute("contentSetId"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("collection data: " + e, e);
		}
	}

	/** "1" when the user of the session has collected the content, else "2" (the detail replies' isSave). */
	static synchronized String isSave(String sessionId, String contentId) {
		ContentAccount.User user = ContentAccount.sessionUser(sessionId);
		List<Saved> list = user == null ? null : sCollections.get(user.msisdn);
		if (list != null) {
			for (Saved s : list) {
				if (s.contentId.equals(contentId)) {
					return "1";
				}
			}
		}
		return "2";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith(FILES)) {
				String name = path.substring(FILES.length());
				File file = name.matches("[A-Za-z0-9_.\\-]+") && !name.contains("..") ? ContentServer.dataFile("search/files/" + name) : null;
				serveRange(exchange, file, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
				return;
			}
			ContentServer.Request request = new ContentServer.Request(exchange);
			String xml;
			if (!ContentServer.signed(request)) {
				xml = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else if (SEARCH.equals(path)) {
				xml = search(request);
			} else if (WORDS.equals(path)) {
				xml = words(request.param("keyword"));
			} else {
				ContentAccount.User user = ContentAccount.sessionUser(request.header("usessionid"));
				if (user == null) {
					xml = new ContentServer.Reply(ContentAccount.CODE_NO_USER, "not signed in").xml();
				} else if (LIST.equals(path)) {
					xml = list(user.msisdn, request);
				} else {
					xml = collect(user.msisdn, request);
				}
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- search ----

	/**
	 * The records whose name or author holds the keyword (ignoring case), in groups by type. With
	 * no contentType every group is paged on its own; a contentType ("30", "40:41", ...) pages that
	 * group alone. pageNumber counts from 1.
	 */
	private String search(ContentServer.Request request) throws Exception {
		String keyword = request.param("keyword").trim().toLowerCase();
		int pageNumber, pageSize;
		try {
			pageNumber = Integer.parseInt(request.param("pageNumber"));
			pageSize = Integer.parseInt(request.param("pageSize"));
		} catch (NumberFormatException e) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
		}
		String wanted = request.param("contentType");
		if (keyword.isEmpty() || pageNumber < 1 || pageSize <= 0 || !(wanted.isEmpty() || GROUPS.contains(wanted))) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad search").xml();
		}
		List<Item> catalogue = catalogue();
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element data = reply.add("resultData", null);
		for (String group : GROUPS) {
			if (!wanted.isEmpty() && !wanted.equals(group)) {
				continue;
			}
			List<String> types = Arrays.asList(group.split(":"));
			List<Item> found = new ArrayList<Item>();
			for (Item item : catalogue) {
				if (types.contains(item.type) && (item.name.toLowerCase().contains(keyword)
						|| item.author.toLowerCase().contains(keyword))) {
					found.add(item);
				}
			}
			long from = (long) (pageNumber - 1) * pageSize;
			Map<String, Element> lists = new LinkedHashMap<String, Element>();
			for (long i = from; i < found.size() && i < from + pageSize; i++) {
				Item item = found.get((int) i);
				Element list = lists.get(item.type);
				if (list == null) {
					list = ContentServer.add(data, "list", null);
					list.setAttribute("contentType", item.type);
					lists.put(item.type, list);
				}
				Element e = ContentServer.add(list, "item", null);
				ContentServer.add(e, "contentCode", item.id);
				ContentServer.add(e, "contentName", item.name);
				ContentServer.add(e, "contentPicture", item.picture);
				ContentServer.add(e, "contentAuthor", item.author);
				ContentServer.add(e, "contentDesc", item.desc);
				ContentServer.add(e, "contentComicType", item.label);
				for (Map.Entry<String, String> x : item.extra.entrySet()) {
					ContentServer.add(e, x.getKey(), x.getValue());
				}
			}
		}
		return reply.xml();
	}

	/** Names in the catalogue that hold the keyword, each once, at most MAX_WORDS. */
	private String words(String keyword) throws Exception {
		String key = keyword.trim().toLowerCase();
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element data = reply.add("resultData", null);
		List<String> seen = new ArrayList<String>();
		for (Item item : key.isEmpty() ? new ArrayList<Item>() : catalogue()) {
			if (seen.size() < MAX_WORDS && item.name.toLowerCase().contains(key) && !seen.contains(item.name)) {
				seen.add(item.name);
				ContentServer.add(data, "word", item.name);
			}
		}
		return reply.xml();
	}

	/** Every record of the stored catalogue, read afresh (the files are small). */
	static List<Item> catalogue() throws Exception {
		List<Item> items = new ArrayList<Item>();
		for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("detail/videos.xml")), "show")) {
			Item item = item(e.getAttribute("type"), e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("author"),
					e.getAttribute("image"), e.getTextContent().trim());
			item.label = "40".equals(item.type) ? "动画" : e.getAttribute("genre");
			item.packageId = e.getAttribute("packageId");
			items.add(item);
		}
		for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("detail/games.xml")), "game")) {
			Item item = item("10", e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("cp"), e.getAttribute("icon"), "");
			item.label = e.getAttribute("genre");
			item.extra.put("contentGameType", e.getAttribute("genre"));
			item.extra.put("contentSize", e.getAttribute("size"));
			item.extra.put("contentNum", e.getAttribute("installs"));
			item.extra.put("contentPackageName", e.getAttribute("package"));
			items.add(item);
		}
		for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("lists/songs.xml")), "item")) {
			items.add(item("20", text(e, "contentid"), text(e, "name"), text(e, "author"), text(e, "logo"), ""));
		}
		for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("reading/books.xml")), "book")) {
			Item item = item("50", e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("author"), e.getAttribute("image"),
					text(e, "desc"));
			item.label = e.getAttribute("type");
			items.add(item);
		}
		for (Element e : ContentServer.children(ContentServer.load(ContentServer.dataFile("reading/cartoons.xml")), "cartoon")) {
			Item item = item("41", e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("author"), e.getAttribute("image"),
					text(e, "desc"));
			item.label = "漫画";
			item.extra.put("classify", e.getAttribute("type") + "," + e.getAttribute("classify"));
			items.add(item);
		}
		return items;
	}

	private static Item item(String type, String id, String name, String author, String picture, String desc) {
		Item item = new Item();
		item.type = type;
		item.id = id;
		item.name = name;
		item.author = author;
		item.picture = picture;
		item.desc = desc;
		item.label = "";
		return item;
	}

	private static String text(Element parent, String tag) {
		Element e = ContentServer.first(parent, tag);
		return e == null ? "" : e.getTextContent().trim();
	}

	// ---- collections ----

	private static synchronized Saved add(String msisdn, String contentId, String contentType, String packageId, String contentSetId) {
		List<Saved> list = sCollections.get(msisdn);
		if (list == null) {
			list = new ArrayList<Saved>();
			sCollections.put(msisdn, list);
		}
		for (Saved s : list) {
			if (s.contentId.equals(contentId)) {
				return s;
			}
		}
		Saved saved = new Saved();
		saved.id = String.valueOf(sNextId++);
		saved.contentId = contentId;
		saved.contentType = contentType;
		saved.packageId = packageId;
		saved.contentSetId = contentSetId;
		list.add(0, saved);
		return saved;
	}

	/**
	 * One page of the user's collections of a type, newest first. Rows deleted since the first page
	 * (deletedSize) have moved the later rows up, so the page starts that many rows earlier. counts
	 * is the number of rows after this page.
	 */
	private static synchronized String list(String msisdn, ContentServer.Request request) throws Exception {
		int pageNumber, pageSize, deleted;
		try {
			pageNumber = Integer.parseInt(request.param("pageNumber"));
			pageSize = Integer.parseInt(request.param("pageSize"));
			deleted = request.param("deletedSize").isEmpty() ? 0 : Integer.parseInt(request.param("deletedSize"));
		} catch (NumberFormatException e) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
		}
		if (pageNumber < 1 || pageSize <= 0 || deleted < 0) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
		}
		String type = request.param("contentType");
		List<Saved> mine = new ArrayList<Saved>();
		List<Saved> all = sCollections.get(msisdn);
		if (all != null) {
			for (Saved s : all) {
				if (s.contentType.equals(type)) {
					mine.add(s);
				}
			}
		}
		Map<String, Item> byId = new LinkedHashMap<String, Item>();
		for (Item item : catalogue()) {
			byId.put(item.type + "/" + item.id, item);
		}
		int from = Math.max(0, (pageNumber - 1) * pageSize - deleted);
		int to = Math.min(mine.size(), from + pageSize);
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("counts", String.valueOf(Math.max(0, mine.size() - to)));
		Element rows = reply.add("collections", null);
		for (int i = from; i < to; i++) {
			Saved s = mine.get(i);
			Item item = byId.get(s.contentType + "/" + s.contentId);
			Element row = ContentServer.add(rows, "collection", null);
			ContentServer.add(row, "id", s.id);
			ContentServer.add(row, "contentId", s.contentId);
			ContentServer.add(row, "contentSetId", s.contentSetId);
			ContentServer.add(row, "packageId", s.packageId.isEmpty() && item != null ? item.packageId : s.packageId);
			ContentServer.add(row, "packageIcon", "");
			ContentServer.add(row, "name", item == null ? "" : item.name);
			ContentServer.add(row, "icon", item == null ? "" : item.picture);
			ContentServer.add(row, "author", item == null ? "" : item.author);
			ContentServer.add(row, "summary", item == null ? "" : item.desc);
			ContentServer.add(row, "type", item == null ? "" : item.extra.containsKey("classify") ? item.extra.get("classify") : item.label);
		}
		return reply.xml();
	}

	/**
	 * isSave "1" collects contentId (as contentType); "2" removes: the content contentId, else the
	 * rows named in ids (comma-separated), else every row of contentType; with none of them nothing.
	 */
	private static synchronized String collect(String msisdn, ContentServer.Request request) {
		String isSave = request.param("isSave");
		String contentId = request.param("contentId");
		String type = request.param("contentType");
		if ("1".equals(isSave)) {
			if (contentId.isEmpty() || type.isEmpty()) {
				return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "no content").xml();
			}
			add(msisdn, contentId, type, request.param("packageId"), request.param("contentSetId"));
		} else if ("2".equals(isSave)) {
			List<String> ids = new ArrayList<String>();
			for (String id : request.param("ids").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			List<Saved> list = sCollections.get(msisdn);
			for (Iterator<Saved> it = list == null ? new ArrayList<Saved>().iterator() : list.iterator(); it.hasNext();) {
				Saved s = it.next();
				if (!contentId.isEmpty() ? s.contentId.equals(contentId)
						: !ids.isEmpty() ? ids.contains(s.id) : !type.isEmpty() && s.contentType.equals(type)) {
					it.remove();
				}
			}
		} else {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad isSave").xml();
		}
		return new ContentServer.Reply(ContentServer.CODE_OK, "ok").xml();
	}

	// ---- files ----

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/**
	 * A file, whole (200) or the byte range the Range header asks for (206; an end past the file
	 * is cut to its last byte; a start past it gives 416), sent in slices with a short pause.
	 */
	static void serveRange(HttpExchange exchange, File file, String type) throws IOException {
		if (file == null || !file.isFile()) {
			StubServer.reply(exchange, 404, "text/plain", "no file");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0, to = data.length - 1, status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			long start = Long.parseLong(m.group(1));
			long end = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
			if (start > to || start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				StubServer.reply(exchange, 416, "text/plain", "range not satisfiable");
				return;
			}
			from = (int) start;
			to = (int) end;
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int at = from; at <= to; at += SLICE) {
				out.write(data, at, Math.min(SLICE, to - at + 1));
				out.flush();
				Thread.sleep(slicePauseMs);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped reading (a paused download)
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}
}
