/*
 * Stand-in for the content server's endpoints of the web, share, push, update, questionnaire and
 * feedback screens: checkVersion (NetManager.getLastestClientInfo), fetchIntroduction
 * (VersionInfoLoader), pushMessage (ScreenBroadReceiver), getQuestion (QuestionnaireLoader),
 * subQuestion (SubQuestionnaireLoader), receiveSuggestion (SuggestLoader), the share report
 * executeCampaign (ShareItemDataHolder) and the H5 token getToken (FetchH5TokenLoader). Every
 * request must carry NetManager's signatures (else 40303). The answers come from the files under
 * stubs/data/content/web/; what the app sends (answers, feedback, share reports) is kept in
 * RECEIVED, and each H5 token handed out is kept against the session it was given to. The update
 * package and the introduction page are served under FILE_PATH.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ContentWeb implements HttpHandler {

	/** The update package and the introduction page, as http://203.0.113.10:8081/appInterface/web/NAME. */
	static final String FILE_PATH = "/appInterface/web/";

	/** Requests the app sent to a recording endpoint, oldest first: the path's last part and its fields. */
	public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** H5 tokens handed out, by the session (usessionid header) they were asked for. */
	public static final Map<String, String> TOKENS = Collections.synchronizedMap(new HashMap<String, String>());

	private static final Map<String, String> ANSWERS = new LinkedHashMap<String, String>();
	static {
		ANSWERS.put("/miguInterface/api/service/checkVersion", "checkVersion");
		ANSWERS.put("/appInterface/api/service/checkVersion", "checkVersion");
		ANSWERS.put("/miguInterface/api/migu/fetchIntroduction", "fetchIntroduction");
		ANSWERS.put("/miguInterface/api/service/pushMessage", "pushMessage");
		ANSWERS.put("/miguInterface/api/service/getQuestion", "getQuestion");
		ANSWERS.put("/miguInterface/api/service/subQuestion", null);
		ANSWERS.put("/miguInterface/api/migu/receiveSuggestion", null);
		ANSWERS.put("/campaignInterface/api/campaign/executeCampaign", null);
		ANSWERS.put("/miguInterface/api/migu/executeCampaign", null);
		ANSWERS.put("/h5/api/migu/getToken", null);
	}

	public static void install() {
		ContentWeb web = new ContentWeb();
		for (String path : ANSWERS.keySet()) {
			StubServer.route(path, web);
		}
		StubServer.route(FILE_PATH, web);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(FILE_PATH)) {
			String name = path.substring(FILE_PATH.length());
			File file = ContentServer.safeName(name.replace(".", "_")) ? ContentServer.dataFile("web/" + name) : null;
			if (file == null || !file.isFile()) {
				StubServer.reply(exchange, 404, "text/plain", "no file " + name);
			} else {
				StubServer.reply(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive"
						: "text/html;charset=UTF-8", Files.readAllBytes(file.toPath()));
			}
			return;
		}
		try {
			ContentServer.Request request = new ContentServer.Request(exchange);
			ContentServer.Reply reply;
			if (!ContentServer.signed(request)) {
				reply = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable");
			} else if (path.endsWith("/getToken")) {
				String session = request.header("usessionid");
				if (session.isEmpty()) {
					reply = new ContentServer.Reply(ContentServer.CODE_BAD_REQUEST, "not signed in");
				} else {
					String token = UUID.randomUUID().toString().replace("-", "");
					TOKENS.put(session, token);
					reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
					reply.add("returnMsg", token);
				}
			} else if (ANSWERS.get(path) == null) {
				Map<String, String> received = new LinkedHashMap<String, String>(request.params);
				received.remove("postEncryption");
				received.put("path", path.substring(path.lastIndexOf('/') + 1));
				RECEIVED.add(received);
				reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
			} else {
				reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
				Element root = ContentServer.load(ContentServer.dataFile("web/" + ANSWERS.get(path) + ".xml"));
				for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element) {
						reply.copy((Element) child);
					}
				}
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", reply.xml());
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}
}
