/*
 * Stand-in for the app's content server (the hosts 203.0.113.10:8081 and 203.0.113.14:8081 that
 * manager/NetManager and the loaders call). It hands out the signing key, checks every other
 * request's headEncryption/postEncryption as NetManager makes them (answering code 40303 for a bad
 * or stale signature), and serves the client config, pages, page data sources, the home pop-up and images from the
 * data files under stubs/data/content/ (folder set by the system property "stubs.data", default
 * "stubs/data"). Endpoints are a map from path to a small method; later endpoints add one entry.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ContentServer implements HttpHandler {

	public static final String CODE_OK = "20000";
	/** NetManager.CODE_KEY_UNAVAIL: the app fetches a new key and retries once. */
	public static final String CODE_KEY_UNAVAIL = "40303";
	public static final String CODE_BAD_REQUEST = "40000";
	public static final String CODE_NOT_FOUND = "40404";

	/** The page answered for an empty pageId (CustomContentLoader.PAGE_MAIN_ID is ""). */
	static final String HOME_PAGE_ID = "home";
	/** Images and media the pages name as http://203.0.113.10:8081/appInterface/res/NAME. */
	static final String RES_PATH = "/appInterface/res/";
	/** ViewList's page size when the template gives none. */
	static final int DEFAULT_PAGE_SIZE = 10;

	/** The header names NetManager.baseRequest puts into requestHeads and signs as headEncryption. */
	static final String[] SIGNED_HEADERS = {"appId", "sourceId", "usessionid", "channelId", "packageId",
			"platformId", "apiVersion", "clientVersion", "imei", "imsi", "reqTime", "passId", "msisdn",
			"encryptionType", "responseType", "sourcePageId", "phoneBrand", "phoneModel", "phoneScreen",
			"phoneOS", "sourcePageName", "sourceViewId", "sourceViewName", "sourceViewIndex",
			"sourcePageVersion", "uuid", "pCpsChannel", "cpsChannel", "isRelease", "extend1", "extend2",
			"extend3", "extend4", "extend5"};

	private static final SecureRandom RANDOM = new SecureRandom();
	private static volatile String sKey = newKey();
	private static volatile boolean sPopUp = false;

	/** One answer per path; it gets the parsed request and gives the reply's XML. */
	interface Endpoint {
		String answer(Request request) throws Exception;
	}

	private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<String, Endpoint>();
	private final Set<String> mUnsigned = new HashSet<String>();

	private ContentServer() {
		mUnsigned.add("/appInterface/api/service/fetchKey");
		mEndpoints.put("/appInterface/api/service/fetchKey", this::fetchKey);
		mEndpoints.put("/miguInterface/api/service/fetchConfig", this::fetchConfig);
		mEndpoints.put("/miguInterface/api/service/fetchPage", this::fetchPage);
		mEndpoints.put("/miguInterface/api/service/fetchCusPageDatasource", this::fetchDatasource);
		mEndpoints.put("/miguInterface/api/migu/fetchPopWindow", this::fetchPopWindow);
	}

	/** Registers every endpoint path and the resource path with StubServer. */
	public static void install() {
		ContentServer server = new ContentServer();
		for (String path : server.mEndpoints.keySet()) {
			StubServer.route(path, server);
		}
		StubServer.route(RES_PATH, server);
	}

	/** Appends <tag>text</tag> (no text when null) to parent and gives it. */
	static Element add(Element parent, String tag, String text) {
		Element element = parent.getOwnerDocument().createElement(tag);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}

	/** A request on a shared path that isn't the caller's: to the part registered before it, else 404. */
	static void handOn(HttpExchange exchange, byte[] body, HttpHandler next, String type) throws IOException {
		if (next == null) {
			StubServer.reply(exchange, 404, "text/plain", "no content endpoint " + exchange.getRequestURI().getPath() + " for type " + type);
		} else {
			exchange.setStreams(new ByteArrayInputStream(body), null);
			next.handle(exchange);
		}
	}

	/** The answer for a content code the records don't hold. */
	static String notFound(String code) {
		return new Reply(CODE_NOT_FOUND, "no content " + code).xml();
	}

	/** Replaces the signing key: requests signed with the old one get 40303 until the app refetches. */
	public static void rotateKey() {
		sKey = newKey();
	}

	/** Whether a request carries NetManager's two signatures made with the current key (for the parts' endpoints). */
	static boolean signed(Request request) {
		return request.signedWith(sKey);
	}

	private static String newKey() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return key.toString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			Request request = new Request(exchange);
			if (path.startsWith(RES_PATH)) {
				serveFile(exchange, path.substring(RES_PATH.length()));
				return;
			}
			Endpoint endpoint = mEndpoints.get(path);
			if (endpoint == null) {
				StubServer.reply(exchange, 404, "text/plain", "no content endpoint " + path);
				return;
			}
			String xml;
			if (!mUnsigned.contains(path) && !request.signedWith(sKey)) {
				xml = new Reply(CODE_KEY_UNAVAIL, "key unavailable").xml();
			} else {
				xml = endpoint.answer(request);
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", xml);
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- endpoints ----

	/** The key as NetManager.retrieveKey reads it: Base64 in <key>, plus the side-menu flag. */
	private String fetchKey(Request request) {
		Reply reply = new Reply(CODE_OK, "ok");
		reply.add("key", Base64.getEncoder().encodeToString(sKey.getBytes()));
		reply.add("isNeedSidebar", "1");
		return reply.xml();
	}

	/** The client config record (AppConfigLoader.getFetchConfig): children of config.xml's root. */
	private String fetchConfig(Request request) throws Exception {
		Reply reply = new Reply(CODE_OK, "ok");
		for (Element child : children(load(dataFile("config.xml")), null)) {
			reply.copy(child);
		}
		return reply.xml();
	}

	/**
	 * The home pop-up (getHomeDialogLoader): children of popup.xml's root (page id, interval, stamp),
	 * with isPopupWindow 1 only while one is published (see publishPopUp).
	 */
	private String fetchPopWindow(Request request) throws Exception {
		Reply reply = new Reply(CODE_OK, "ok");
		reply.add("isPopupWindow", sPopUp ? "1" : "0");
		for (Element child : children(load(dataFile("popup.xml")), null)) {
			reply.copy(child);
		}
		return reply.xml();
	}

	/** Publishes or withdraws popup.xml's pop-up; none is published at first, so starts show the home page alone. */
	public static void publishPopUp(boolean published) {
		sPopUp = published;
	}

	/**
	 * A page (CustomContentLoader, CustomPageLoader): pages/ID.xml. When the client's publishStamp is
	 * the page's, templateNeedUpdate is 0 and the template is left empty (the client keeps its
	 * stored one); otherwise 1 with the whole template. The data always goes out, each empty list
	 * "ds_X" filled from lists/X.xml (its first page when the template pages it).
	 */
	private String fetchPage(Request request) throws Exception {
		String pageId = request.param("pageId");
		if (pageId.isEmpty()) {
			pageId = HOME_PAGE_ID;
		}
		File file = safeName(pageId) ? dataFile("pages/" + pageId + ".xml") : null;
		if (file == null || !file.isFile()) {
			return new Reply(CODE_NOT_FOUND, "no page " + pageId).xml();
		}
		Element page = load(file);
		String stamp = page.getAttribute("publishStamp");
		boolean current = stamp.equals(request.param("publishStamp"));
		Element template = first(page, "template");
		Reply reply = new Reply(CODE_OK, "ok");
		reply.add("templateNeedUpdate", current ? "0" : "1");
		reply.add("publishStamp", stamp);
		Element info = reply.add("page", null);
		info.setAttribute("id", page.getAttribute("id"));
		info.setAttribute("name", page.getAttribute("name"));
		if (current || template == null) {
			reply.add("template", null);
		} else {
			reply.copy(template);
		}
		Element data = reply.add("data", null);
		Element pageData = first(page, "data");
		if (pageData != null) {
			for (Element entry : children(pageData, null)) {
				Element copy = (Element) reply.root.getOwnerDocument().importNode(entry, true);
				data.appendChild(copy);
				if (children(copy, null).isEmpty() && copy.getAttribute("id").startsWith("ds_")) {
					fillList(copy, template);
				}
			}
		}
		return reply.xml();
	}

	/** Puts the stored list's items into an empty page-data list, as many as its first page holds. */
	private void fillList(Element list, Element template) throws Exception {
		File file = listFile(list.getAttribute("id").replace("ds_", ""));
		if (file == null) {
			return;
		}
		int size = Integer.MAX_VALUE;
		Element view = template == null ? null : findList(template, list.getAttribute("id"));
		if (view != null && "true".equals(view.getAttribute("ispaging"))) {
			size = view.hasAttribute("pagesize") ? Integer.parseInt(view.getAttribute("pagesize")) : DEFAULT_PAGE_SIZE;
		}
		List<Element> items = children(load(file), "item");
		for (int i = 0; i < items.size() && i < size; i++) {
			list.appendChild(list.getOwnerDocument().importNode(items.get(i), true));
		}
	}

	/** The template's paged list view (div type="list") that reads the given data source. */
	private static Element findList(Element root, String dsId) {
		for (Element child : children(root, null)) {
			if ("div".equals(child.getTagName()) && "list".equals(child.getAttribute("type"))
					&& dsId.equals(child.getAttribute("datasource"))) {
				return child;
			}
			Element found = findList(child, dsId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * One page of a stored list (PageDataSourceLoader): lists/DSID.xml, items from
	 * (pageNumber - 1) * pageSize on, pageNumber counting from 1 like the app's other paged lists (the
	 * page data holds page 1, and ViewList asks for 2 next). The reply's <list> has no attributes, since each of its children
	 * becomes an item.
	 */
	private String fetchDatasource(Request request) throws Exception {
		String dsId = request.param("dsId");
		int pageNumber;
		int pageSize;
		try {
			pageNumber = Integer.parseInt(request.param("pageNumber"));
			pageSize = Integer.parseInt(request.param("pageSize"));
		} catch (NumberFormatException e) {
			return new Reply(CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
		}
		if (pageNumber < 1 || pageSize <= 0) {
			return new Reply(CODE_BAD_REQUEST, "bad pageNumber or pageSize").xml();
		}
		File file = listFile(dsId);
		if (file == null) {
			return new Reply(CODE_NOT_FOUND, "no data source " + dsId).xml();
		}
		List<Element> items = children(load(file), "item");
		Reply reply = new Reply(CODE_OK, "ok");
		Element list = reply.add("list", null);
		long from = (long) (pageNumber - 1) * pageSize;
		for (long i = from; i < items.size() && i < from + pageSize; i++) {
			list.appendChild(list.getOwnerDocument().importNode(items.get((int) i), true));
		}
		return reply.xml();
	}

	/** An image or media file from res/, by plain name. */
	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = safeName(name.replace(".", "_")) ? dataFile("res/" + name) : null;
		if (file == null || !file.isFile()) {
			StubServer.reply(exchange, 404, "text/plain", "no file " + name);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".wav") ? "audio/wav"
				: "application/octet-stream";
		StubServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	// ---- data files ----

	static File dataFile(String relative) {
		return new File(new File(System.getProperty("stubs.data", "stubs/data"), "content"), relative);
	}

	private static File listFile(String dsId) {
		File file = safeName(dsId) ? dataFile("lists/" + dsId + ".xml") : null;
		return file != null && file.isFile() ? file : null;
	}

	/** Only letters, digits, '_' and '-' name a data file. */
	static boolean safeName(String name) {
		return !name.isEmpty() && name.matches("[A-Za-z0-9_\\-]+");
	}

	/** Parses a data file, dropping comments and whitespace-only text, and gives its root. */
	static Element load(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setCoalescing(true);
		Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		strip(root);
		return root;
	}

	private static void strip(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()
					&& node.getChildNodes().getLength() > 1) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				strip(child);
			}
			child = next;
		}
	}

	/** Child elements, all or those with the given tag. */
	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(child.getNodeName()))) {
				list.add((Element) child);
			}
		}
		return list;
	}

	static Element first(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	// ---- request and reply ----

	/** A request's form and query fields (URL-decoded, UTF-8) and headers; the body is read once. */
	static final class Request {
		final HttpExchange exchange;
		final Map<String, String> params = new HashMap<String, String>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			parseForm(exchange.getRequestURI().getRawQuery());
			parseForm(new String(StubServer.body(exchange), "ISO-8859-1"));
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}

		/** A form or query field, "" when absent. */
		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		String header(String name) {
			String value = exchange.getRequestHeaders().getFirst(name);
			return value == null ? "" : value;
		}

		/** Both signatures NetManager adds, checked against the current key. */
		boolean signedWith(String key) {
			Map<String, String> heads = new HashMap<String, String>();
			for (String name : SIGNED_HEADERS) {
				heads.put(name, header(name));
			}
			Map<String, String> args = new HashMap<String, String>(params);
			args.remove("postEncryption");
			return sign(heads, key).equals(header("headEncryption").trim())
					&& sign(args, key).equals(param("postEncryption").trim());
		}
	}

	/**
	 * NetManager.hashArgs: the non-empty values in key order, joined without separator, then the
	 * key; SHA-1 of that as lowercase hex; the hex text in Base64.
	 */
	static String sign(Map<String, String> values, String key) {
		List<String> names = new ArrayList<String>(values.keySet());
		Collections.sort(names);
		StringBuilder join = new StringBuilder();
		for (String name : names) {
			String value = values.get(name);
			if (value != null && !value.isEmpty()) {
				join.append(value);
			}
		}
		join.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(join.toString().getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return Base64.getEncoder().encodeToString(hex.toString().getBytes());
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A reply <response><code/><msg/>…</response>, written as compact XML. */
	static final class Reply {
		final Element root;

		Reply(String code, String msg) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				root = doc.createElement("response");
				doc.appendChild(root);
			} catch (javax.xml.parsers.ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
			add("code", code);
			add("msg", msg);
		}

		/** Appends <tag>text</tag> (no text when null) and gives it. */
		Element add(String tag, String text) {
			return ContentServer.add(root, tag, text);
		}

		/** Appends a deep copy of an element from a data file. */
		Element copy(Element from) {
			Element element = (Element) root.getOwnerDocument().importNode(from, true);
			root.appendChild(element);
			return element;
		}

		String xml() {
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			write(root, out);
			return out.toString();
		}

		private static void write(Node node, StringBuilder out) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				out.append(escape(node.getNodeValue()));
				return;
			}
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				return;
			}
			out.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				out.append(' ').append(attr.getNodeName()).append("=\"")
						.append(escape(attr.getNodeValue()).replace("\"", "&quot;")).append('"');
			}
			if (!node.hasChildNodes()) {
				out.append("/>");
				return;
			}
			out.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(child, out);
			}
			out.append("</").append(node.getNodeName()).append('>');
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
