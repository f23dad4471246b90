/*
 * Stand-in for the content server's music endpoints: the detail requests of SingleMusicDetailLoader
 * (contentType 20, a song), MusicDetailLoader (21, an album) and SongSheetDetailLoader (22, a song
 * sheet), and the play and download addresses of a song (UrlDetailLoader's fetchUrl and
 * MusicController's migu/fetchUrl, contentType 20). Records are stubs/data/content/music/music.xml;
 * the songs' small audio files in the same folder are served under FILE_PATH. Details are paged
 * (pageNumber from 1, pageSize entries): a song is the one entry of its page 1, an album pages its
 * songs. A free song, or one the signed-in user has an order for (ContentAccount's records), gets its
 * address and lyrics; any other gets the order answer (500004 with the song's charge). A quality the
 * song lacks is refused. The detail and URL paths are shared with other parts: a request of another
 * content type is handed on to the handler registered before it.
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
import java.util.List;
import java.util.Map;

public final class ContentMusic implements HttpHandler {

	/** Audio files, as http://203.0.113.10:8081/miguInterface/res/music/NAME. */
	static final String FILE_PATH = "/miguInterface/res/music/";
	static final String CODE_ORDER = "500004";

	private static final String DETAIL = "/miguInterface/api/migu/fetchDetail";
	private static final List<String> URLS = Arrays.asList("/interface/api/fetchUrl", "/miguInterface/api/migu/fetchUrl");
	private static final List<String> TYPES = Arrays.asList("20", "21", "22");

	private final HttpHandler mNext;

	private ContentMusic(HttpHandler next) {
		mNext = next;
	}

	/** Registers the shared paths (keeping what was there as the next handler) and the file path. */
	static void install() {
		StubServer.route(DETAIL, new ContentMusic(StubServer.handler(DETAIL)));
		for (String path : URLS) {
			StubServer.route(path, new ContentMusic(StubServer.handler(path)));
		}
		StubServer.route(FILE_PATH, new ContentMusic(null));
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
		if (DETAIL.equals(path) ? !TYPES.contains(type) : !"20".equals(type)) {
			ContentServer.handOn(exchange, body, mNext, type);
			return;
		}
		String xml;
		try {
			if (!ContentServer.signed(request)) {
				xml = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else if (!DETAIL.equals(path)) {
				xml = url(request);
			} else if ("20".equals(type)) {
				xml = song(request);
			} else if ("21".equals(type)) {
				xml = album(request);
			} else {
				xml = sheet(request);
			}
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
			return;
		}
		StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
	}

	/** A song's record on page 1 of its one-entry list; the pkgName and userInfo blocks the loader reads. */
	private String song(ContentServer.Request request) throws Exception {
		String code = request.param("contentCode");
		Element song = record("song", code);
		if (song == null) {
			return notFound(code);
		}
		List<Element> page = page(request, Arrays.asList(song));
		if (page == null) {
			return badRequest();
		}
		if (page.isEmpty()) {
			return notFound(code + " on page " + request.param("pageNumber"));
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		detail(reply.add("musicDetail", null), song);
		reply.add("pkgName", "");
		reply.add("isSubscribe", "false");
		reply.add("isSave", ContentLists.isSave(request.header("usessionid"), code));
		return reply.xml();
	}

	/** An album and one page of its songs; musicNumber counts all of them. */
	private String album(ContentServer.Request request) throws Exception {
		String code = request.param("contentCode");
		Element album = record("album", code);
		if (album == null) {
			return notFound(code);
		}
		List<Element> songs = songs(album);
		List<Element> page = page(request, songs);
		if (page == null) {
			return badRequest();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element info = reply.add("musicAlbum", null);
		add(info, "albumId", code);
		add(info, "albumName", album.getAttribute("name"));
		add(info, "albumImage", album.getAttribute("image"));
		add(info, "musicSinger", album.getAttribute("singer"));
		add(info, "cpId", cpId());
		add(info, "musicNumber", String.valueOf(songs.size()));
		Element list = add(info, "musicList", null);
		for (Element song : page) {
			detail(add(add(list, "item", null), "MusicDetail", null), song);
		}
		return reply.xml();
	}

	/**
	 * A song sheet with a batch of its songs: musicNumber of them (all when empty), the first batch
	 * for isChange 0 and the next one, wrapping round, for isChange 1.
	 */
	private String sheet(ContentServer.Request request) throws Exception {
		String code = request.param("contentCode");
		Element sheet = record("sheet", code);
		if (sheet == null) {
			return notFound(code);
		}
		List<Element> songs = songs(sheet);
		int size = songs.size();
		try {
			if (!request.param("musicNumber").isEmpty()) {
				size = Integer.parseInt(request.param("musicNumber"));
			}
		} catch (NumberFormatException e) {
			return badRequest();
		}
		if (size <= 0 || !Arrays.asList("0", "1").contains(request.param("isChange"))) {
			return badRequest();
		}
		size = Math.min(size, songs.size());
		int from = "1".equals(request.param("isChange")) ? size % songs.size() : 0;
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element info = reply.add("musicSheet", null);
		add(info, "musicSheetId", code);
		add(info, "musicSheetName", sheet.getAttribute("name"));
		add(info, "musicSheetImage", sheet.getAttribute("image"));
		add(info, "introduction", sheet.getTextContent().trim());
		add(info, "musicCount", String.valueOf(songs.size()));
		Element list = add(info, "musicList", null);
		for (int i = 0; i < size; i++) {
			Element song = songs.get((from + i) % songs.size());
			Element detail = add(add(list, "item", null), "MusicDetail", null);
			detail(detail, song);
			add(detail, "albumName", song.getAttribute("album"));
			add(detail, "subTitle", song.getAttribute("album"));
			add(detail, "isSave", ContentLists.isSave(request.header("usessionid"), song.getAttribute("id")));
		}
		return reply.xml();
	}

	/**
	 * A song's address: to listen (musicUsingType 0) or to keep (1, in musicType 0, 2 or 3, which
	 * the song must have). Free or bought songs get it with the lyrics; others the order answer.
	 */
	private String url(ContentServer.Request request) throws Exception {
		String code = request.param("contentCode");
		Element song = record("song", code);
		if (song == null) {
			return notFound(code);
		}
		String quality = request.param("musicType");
		if ("1".equals(request.param("musicUsingType")) && !("".equals(quality) || "0".equals(quality)
				|| "2".equals(quality) && "1".equals(song.getAttribute("gaoqing"))
				|| "3".equals(quality) && "1".equals(song.getAttribute("wusun")))) {
			return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "no such quality").xml();
		}
		if (!"0".equals(song.getAttribute("price")) && !bought(request, code)) {
			ContentServer.Reply reply = new ContentServer.Reply(CODE_ORDER, "order needed");
			reply.add("tid", "tid" + code);
			reply.add("ispkg", "0");
			reply.add("cpId", cpId());
			reply.add("urltype", "2");
			Element ids = reply.add("transIds", null);
			Element charge = add(ids, "transIdInfo", null);
			// text before the children, as an indented reply has: UrlDetailLoader reads the charges only then
			charge.appendChild(charge.getOwnerDocument().createTextNode("\n"));
			add(charge, "transId", "T" + code);
			add(charge, "price", song.getAttribute("price"));
			add(charge, "subType", "0");
			add(charge, "sdkPar", "");
			return reply.xml();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("urltype", "1");
		reply.add("ispkg", "0");
		reply.add("cpId", cpId());
		add(reply.add("url", null), "string", ContentDetail.HOST + FILE_PATH + song.getAttribute("file"));
		reply.add("musicLrc", song.getTextContent().trim());
		return reply.xml();
	}

	/** The fields of one song as the loaders read them (musicUrl stays empty: the address is fetchUrl's). */
	private static void detail(Element to, Element song) throws Exception {
		add(to, "musicId", song.getAttribute("id"));
		add(to, "musicName", song.getAttribute("name"));
		add(to, "musicImage", song.getAttribute("image"));
		add(to, "musicSinger", song.getAttribute("singer"));
		add(to, "musicQuality", song.getAttribute("quality"));
		add(to, "isGaoqing", song.getAttribute("gaoqing"));
		add(to, "isWusun", song.getAttribute("wusun"));
		add(to, "cpId", cpId());
		add(to, "musicPrice", song.getAttribute("price"));
		add(to, "musicUrl", "");
	}

	/** Page pageNumber (from 1) of pageSize entries; null for values that are no page. */
	private static List<Element> page(ContentServer.Request request, List<Element> all) {
		int number;
		int size;
		try {
			number = Integer.parseInt(request.param("pageNumber"));
			size = Integer.parseInt(request.param("pageSize"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (number < 1 || size < 1) {
			return null;
		}
		long from = (long) (number - 1) * size;
		return all.subList((int) Math.min(from, all.size()), (int) Math.min(from + size, all.size()));
	}

	/** Whether the signed-in user has an order for the song. */
	private static boolean bought(ContentServer.Request request, String code) {
		synchronized (ContentAccount.class) {
			ContentAccount.User user = ContentAccount.sessionUser(request.header("usessionid"));
			if (user != null) {
				for (Map<String, String> order : user.orders) {
					if (code.equals(order.get("contentId"))) {
						return true;
					}
				}
			}
			return false;
		}
	}

	private static List<Element> songs(Element group) throws Exception {
		List<Element> songs = new ArrayList<Element>();
		for (String id : group.getAttribute("songs").split(",")) {
			Element song = record("song", id.trim());
			if (song != null) {
				songs.add(song);
			}
		}
		return songs;
	}

	private static Element record(String tag, String id) throws Exception {
		for (Element e : ContentServer.children(root(), tag)) {
			if (e.getAttribute("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static String cpId() throws Exception {
		return root().getAttribute("cpId");
	}

	private static Element root() throws Exception {
		return ContentServer.load(ContentServer.dataFile("music/music.xml"));
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = ContentServer.safeName(name.replace(".", "_")) ? ContentServer.dataFile("music/" + name) : null;
		if (file == null || !file.isFile() || !name.endsWith(".wav")) {
			StubServer.reply(exchange, 404, "text/plain", "no file " + name);
			return;
		}
		ContentLists.serveRange(exchange, file, "audio/wav");
	}

	private static String badRequest() {
		return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad request values").xml();
	}
}
