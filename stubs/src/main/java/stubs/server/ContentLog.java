/*
 * Stand-in for the content server's behaviour-log endpoint customBehaviorLog (CatchLog, on
 * http://203.0.113.14:8081/appInterface/api/service/). Every request must carry NetManager's
 * signatures (else 40303). Each accepted report is kept in RECEIVED: its customBehavior text (the
 * common fields and the event, "key_@_value" joined by "_,_"; several lines joined by "_EMAG_")
 * and its type.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContentLog implements HttpHandler {

	/** The reports received, oldest first: fields customBehavior and type. */
	public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static void install() {
		StubServer.route("/appInterface/api/service/customBehaviorLog", new ContentLog());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			ContentServer.Request request = new ContentServer.Request(exchange);
			ContentServer.Reply reply;
			if (!ContentServer.signed(request)) {
				reply = new ContentServer.Reply(ContentServer.CODE_KEY_UNAVAIL, "key unavailable");
			} else {
				Map<String, String> received = new LinkedHashMap<String, String>();
				received.put("customBehavior", request.params.get("customBehavior"));
				received.put("type", request.params.get("type"));
				RECEIVED.add(received);
				reply = new ContentServer.Reply(ContentServer.CODE_OK, "ok");
			}
			StubServer.reply(exchange, 200, "text/xml;charset=UTF-8", reply.xml());
		} catch (Exception e) {
			StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}
}
