/*
 * Stand-in for the analytics agent's receiving server (com.zendarel.uem's UploadTask/HttpPoster).
 * The agent keeps its upload address encrypted and its own code decrypts it at run time; nothing
 * here knows or reads that address: the stand-in takes the fallback route, so an agent upload
 * reaches it at whatever path it names (HttpPoster follows the JVM proxy StubServer sets). It
 * unpacks each field as the agent packs it (UTF-8, deflated, AES/ECB with the day's key, hex) and
 * keeps the reports; requests that are not agent uploads get the usual "no stand-in" 404.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AnalyticsServer implements HttpHandler {

	/** Each upload received, unpacked: its appKey, data (the report JSON) and version. */
	public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void install() {
		StubServer.route("/", new AnalyticsServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(StubServer.body(exchange), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (!"POST".equals(exchange.getRequestMethod()) || !form.containsKey("appKey") || !form.containsKey("data")) {
			StubServer.reply(exchange, 404, "text/plain", "no stand-in for " + exchange.getRequestURI().getPath());
			return;
		}
		try {
			Map<String, String> upload = new HashMap<String, String>();
			for (String field : new String[] {"appKey", "data", "version"}) {
				upload.put(field, unpack(form.get(field)));
			}
			RECEIVED.add(upload);
			StubServer.reply(exchange, 200, "application/json", "{\"result\":\"ok\"}");
		} catch (Exception e) {
			StubServer.reply(exchange, 400, "text/plain", "cannot unpack: " + e);
		}
	}

	/** Hex → AES/ECB (key: base64 of today's yyyyMMdd, padded with "0" to 16) → inflate → UTF-8. */
	private static String unpack(String hex) throws Exception {
		byte[] sealed = new byte[hex.length() / 2];
		for (int i = 0; i < sealed.length; i++) {
			sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		String key = Base64.getEncoder().encodeToString(new SimpleDateFormat("yyyyMMdd").format(new Date()).getBytes());
		while (key.length() < 16) {
			key += "0";
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"));
		Inflater inflater = new Inflater();
		inflater.setInput(cipher.doFinal(sealed));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && inflater.needsInput()) {
				break;
			}
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toString("UTF-8");
	}
}
