/*
 * Stand-in for the content server's reading endpoints: the book (contentType 50), comic (41),
 * image album (60) and article (80) detail requests of ReadDetailLoader, CartoonDetailLoader,
 * AtlasDetailLoader and InformationDetailLoader, and the chapter address requests (fetchUrl) of
 * UrlDetailLoader and CartoonShowActivity. Records are the files under
 * stubs/data/content/reading/ (books.xml, cartoons.xml, atlases.xml, articles.xml); comic chapter
 * files (a zip of page images, the format com.android.zkyc's ReadFileData reads) are served from
 * the same folder under FILE_PATH. A free chapter (freeType 0) gets its address; any other chapter
 * gets the order-needed answer 500004 with its charge ids, as nothing here records a purchase.
 * The detail and URL paths are shared with other content types: a request this part does not
 * know is handed on to the handler registered for the path before it.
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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

final class ContentReading implements HttpHandler {

	/** Comic chapter files, as http://203.0.113.14:8081/miguInterface/res/reading/NAME. */
	static final String FILE_PATH = "/miguInterface/res/reading/";
	static final String FILE_HOST = "http://203.0.113.14:8081";
	/** The code UrlDetailLoader reads as "order this chapter or book first". */
	static final String CODE_ORDER = "500004";

	private static final List<String> DETAIL_PATHS = Arrays.asList("/miguInterface/api/migu/fetchDetail",
			"/appInterface/api/app/fetchDetail");
	private static final List<String> URL_PATHS = Arrays.asList("/interface/api/fetchUrl",
			"/miguInterface/api/migu/fetchUrl");
	private static final List<String> DETAIL_TYPES = Arrays.asList("50", "41", "60", "80");
	private static final List<String> URL_TYPES = Arrays.asList("50", "41");

	private final HttpHandler mNext;

	private ContentReading(HttpHandler next) {
		mNext = next;
	}

	/** Registers the shared paths (keeping what was there as the next handler) and the file path. */
	static void install() {
		for (String path : DETAIL_PATHS) {
			StubServer.route(path, new ContentReading(StubServer.handler(path)));
		}
		for (String path : URL_PATHS) {
			StubServer.route(path, new ContentReading(StubServer.handler(path)));
		}
		StubServer.route(FILE_PATH, new ContentReading(null));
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
		boolean url = URL_PATHS.contains(path);
		if (!(url ? URL_TYPES : DETAIL_TYPES).contains(type)) {
			ContentServer.handOn(exchange, body, mNext, type);
			return;
		}
		String xml;
		try {
			if (!ContentServer.signed(request)) {
				xml = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else if (url) {
				xml = fetchUrl(request, type);
			} else {
				xml = fetchDetail(request, type);
			}
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
			return;
		}
		StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
	}

	// ---- details ----

	private String fetchDetail(ContentServer.Request request, String type) throws Exception {
		String code = request.param("contentCode");
		if ("50".equals(type)) {
			return book(request, code);
		} else if ("41".equals(type)) {
			return cartoon(request, code);
		} else if ("60".equals(type)) {
			return atlas(code);
		}
		return article(code);
	}

	/** ReadDetailLoader: the book and one page of its chapters (pageNumber from 1). */
	private String book(ContentServer.Request request, String code) throws Exception {
		Element book = record("books.xml", code);
		if (book == null) {
			return notFound(code);
		}
		List<Element> page = page(request, ContentServer.children(book, "chapter"));
		if (page == null) {
			return badPage();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("pkgName", book.getAttribute("pkgName"));
		Element detail = reply.add("readDetail", null);
		add(detail, "bookId", code);
		add(detail, "bookName", book.getAttribute("name"));
		add(detail, "bookImage", book.getAttribute("image"));
		add(detail, "bookDesc", text(book, "desc"));
		add(detail, "bookAuthor", book.getAttribute("author"));
		add(detail, "chapterNumber", book.getAttribute("progress"));
		add(detail, "freeChapterNumber", String.valueOf(freeCount(book)));
		add(detail, "bookType", book.getAttribute("type"));
		add(detail, "bookAddress", "");
		add(detail, "chapterCount", String.valueOf(ContentServer.children(book, "chapter").size()));
		add(detail, "bookPrice", book.getAttribute("price"));
		add(detail, "bookCostType", book.getAttribute("costType"));
		add(detail, "cpId", book.getAttribute("cpId"));
		Element list = add(detail, "chapterList", null);
		for (Element chapter : page) {
			Element item = add(list, "chapter", null);
			add(item, "chapterName", chapter.getAttribute("name"));
			add(item, "chapterId", chapter.getAttribute("id"));
			add(item, "freeType", chapter.getAttribute("free"));
			add(item, "chapterAddress", "");
			add(item, "price", chapter.getAttribute("price"));
		}
		packageInfo(reply, book);
		reply.add("isSubscribe", "false");
		reply.add("isSave", ContentLists.isSave(request.header("usessionid"), code));
		return reply.xml();
	}

	/** CartoonDetailLoader: the comic and one page of its chapters (pageNumber from 1). */
	private String cartoon(ContentServer.Request request, String code) throws Exception {
		Element cartoon = record("cartoons.xml", code);
		if (cartoon == null) {
			return notFound(code);
		}
		List<Element> chapters = ContentServer.children(cartoon, "chapter");
		List<Element> page = page(request, chapters);
		if (page == null) {
			return badPage();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("pkgName", cartoon.getAttribute("pkgName"));
		Element detail = reply.add("cartoonDetail", null);
		add(detail, "cartoonId", code);
		add(detail, "cartoonName", cartoon.getAttribute("name"));
		add(detail, "cartoonImg", cartoon.getAttribute("image"));
		add(detail, "cartoonAuthor", cartoon.getAttribute("author"));
		add(detail, "cartoonDesc", text(cartoon, "desc"));
		add(detail, "cartoonType", cartoon.getAttribute("type"));
		add(detail, "chapterNumbers", String.valueOf(chapters.size()));
		add(detail, "comicsBookClassify", cartoon.getAttribute("classify"));
		add(detail, "cpId", cartoon.getAttribute("cpId"));
		add(detail, "cartoonPrice", cartoon.getAttribute("price"));
		Element list = add(detail, "chapertList", null);
		for (Element chapter : page) {
			Element item = add(list, "CartoonChapterInfo", null);
			add(item, "chapterId", chapter.getAttribute("id"));
			add(item, "chapterName", chapter.getAttribute("name"));
			add(item, "freeType", chapter.getAttribute("free"));
			add(item, "chapterAddress", "");
			add(item, "chapterPrice", chapter.getAttribute("price"));
		}
		reply.add("isSubscribe", "false");
		packageInfo(reply, cartoon);
		reply.add("isSave", ContentLists.isSave(request.header("usessionid"), code));
		return reply.xml();
	}

	/** AtlasDetailLoader: the album's images as items of <inerraticDetail>. */
	private String atlas(String code) throws Exception {
		Element atlas = record("atlases.xml", code);
		if (atlas == null) {
			return notFound(code);
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element detail = reply.add("inerraticDetail", null);
		add(detail, "id", code);
		for (Element image : ContentServer.children(atlas, "image")) {
			Element item = add(detail, "item", null);
			add(item, "cid", image.getAttribute("id"));
			add(item, "logo", image.getAttribute("src"));
			add(item, "uniquecode", code + "_" + image.getAttribute("id"));
			add(item, "title", atlas.getAttribute("name"));
			add(item, "introduction", image.getTextContent().trim());
		}
		return reply.xml();
	}

	/** InformationDetailLoader: the article's head and its text (1) and image (2) blocks. */
	private String article(String code) throws Exception {
		Element article = record("articles.xml", code);
		if (article == null) {
			return notFound(code);
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		Element detail = reply.add("advisoryInfoDetail", null);
		add(detail, "title", article.getAttribute("title"));
		add(detail, "source", article.getAttribute("source"));
		add(detail, "date", article.getAttribute("date"));
		add(detail, "comment", article.getAttribute("comment"));
		Element list = add(detail, "itemList", null);
		for (Element block : ContentServer.children(article, null)) {
			Element item = add(list, "item", null);
			add(item, "contentType", "img".equals(block.getTagName()) ? "2" : "1");
			add(item, "cusContent", "img".equals(block.getTagName()) ? block.getAttribute("src")
					: block.getTextContent().trim());
		}
		return reply.xml();
	}

	// ---- chapter addresses ----

	/**
	 * A chapter's address: for a book the chapter's own markup, for a comic its chapter file. A
	 * chapter that is not free gets 500004 with the chapter's charge (subType 0) and, for a book
	 * sold whole (costType 1), the book's (subType 1).
	 */
	private String fetchUrl(ContentServer.Request request, String type) throws Exception {
		String code = request.param("contentCode");
		Element record = record("50".equals(type) ? "books.xml" : "cartoons.xml", code);
		if (record == null) {
			return notFound(code);
		}
		Element chapter = null;
		for (Element each : ContentServer.children(record, "chapter")) {
			if (each.getAttribute("id").equals(request.param("chapterCode"))) {
				chapter = each;
			}
		}
		if (chapter == null) {
			return new ContentServer.Reply(ContentServer.CODE_NOT_FOUND, "no chapter "
					+ request.param("chapterCode")).xml();
		}
		if (!"0".equals(chapter.getAttribute("free"))) {
			ContentServer.Reply reply = new ContentServer.Reply(CODE_ORDER, "order needed");
			reply.add("tid", "tid" + code + chapter.getAttribute("id"));
			reply.add("ispkg", "0");
			reply.add("cpId", record.getAttribute("cpId"));
			Element ids = reply.add("transIds", null);
			transIdInfo(ids, "T" + chapter.getAttribute("id"), chapter.getAttribute("price"), "0");
			if ("1".equals(record.getAttribute("costType"))) {
				transIdInfo(ids, "T" + code, record.getAttribute("price"), "1");
			}
			return reply.xml();
		}
		ContentServer.Reply reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
		reply.add("urltype", "1");
		reply.add("ispkg", "0");
		reply.add("cpId", record.getAttribute("cpId"));
		Element url = reply.add("url", null);
		add(url, "string", "50".equals(type) ? chapter.getTextContent().trim()
				: FILE_HOST + FILE_PATH + chapter.getAttribute("file"));
		return reply.xml();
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

	// ---- files and records ----

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = ContentServer.safeName(name.replace(".", "_")) ? ContentServer.dataFile("reading/" + name) : null;
		if (file == null || !file.isFile()) {
			StubServer.reply(exchange, 404, "text/plain", "no file " + name);
			return;
		}
		StubServer.reply(exchange, 200, "application/zip", Files.readAllBytes(file.toPath()));
	}

	/** The record with the given id in reading/FILE, or null. */
	private static Element record(String file, String id) throws Exception {
		for (Element each : ContentServer.children(ContentServer.load(ContentServer.dataFile("reading/" + file)), null)) {
			if (each.getAttribute("id").equals(id)) {
				return each;
			}
		}
		return null;
	}

	/** The chapters of page pageNumber (from 1) of pageSize, or null for bad paging values. */
	private static List<Element> page(ContentServer.Request request, List<Element> chapters) {
		int number;
		int size;
		try {
			number = Integer.parseInt(request.param("pageNumber"));
			size = Integer.parseInt(request.param("pageSize"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (number < 1 || size <= 0) {
			return null;
		}
		long from = (long) (number - 1) * size;
		return chapters.subList((int) Math.min(from, chapters.size()),
				(int) Math.min(from + size, chapters.size()));
	}

	private static int freeCount(Element record) {
		int count = 0;
		for (Element chapter : ContentServer.children(record, "chapter")) {
			if ("0".equals(chapter.getAttribute("free"))) {
				count++;
			}
		}
		return count;
	}

	private static void packageInfo(ContentServer.Reply reply, Element record) {
		if (!record.getAttribute("packageName").isEmpty()) {
			Element info = reply.add("packageInfo", null);
			add(info, "packageName", record.getAttribute("packageName"));
			add(info, "packagePrice", record.getAttribute("packagePrice"));
		}
	}

	private static String text(Element parent, String tag) {
		Element child = ContentServer.first(parent, tag);
		return child == null ? "" : child.getTextContent().trim();
	}

	private static String badPage() {
		return new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
	}
}
