/*
 * Stand-in for the activation-code server of the melnevo SDK (BaseRequest.getUrl(),
 * http://203.0.113.20:8099/mgqg3/index.php/Home/App/). It is a licence server: it refuses every
 * activation, whatever code, setting or date comes with it, and holds no code that would pass.
 * It reads the request as the SDK sends it (Base64 of a JSON object, POSTed to activateApp) and
 * answers in the SDK's format, {"result": ..., "errMsg": ...}: 401 for a request that carries an
 * activation code, 400 for one that carries none.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;

public final class ActivationServer implements HttpHandler {

	static final String PREFIX = "/mgqg3/index.php/Home/App/activateApp";

	public static void install() {
		StubServer.route(PREFIX, new ActivationServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = "";
		try {
			request = new String(Base64.getDecoder().decode(StubServer.body(exchange)), "UTF-8");
		} catch (IllegalArgumentException e) { // not Base64: no request the SDK sends
		}
		boolean hasCode = request.contains("\"activeCode\"");
		StubServer.reply(exchange, 200, "application/json", hasCode
				? "{\"result\":\"401\",\"errMsg\":\"激活码无效\"}"
				: "{\"result\":\"400\",\"errMsg\":\"请求中没有激活码\"}");
	}
}
