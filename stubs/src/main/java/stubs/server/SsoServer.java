/*
 * Stand-in for the sign-in server of the sign-in SDK (com.cmcc.migusso): the four /client/*
 * endpoints its request classes call. Requests carry their fields in one header
 * ("TYPE k="v",..."; Authorization, query or UserManage); answers go back in the resultCode,
 * WWW-Authenticate, mac and Query-Result headers. Accounts, SMS codes, sessions and devices are
 * kept in memory and changed by the requests; passwords, numbers and nonces arrive RSA-encrypted
 * under the server key (private half in stubs/data/sso/server_private_key.pem, public half shipped
 * as the app's asset server_public_key.pem); user data goes back encrypted under the client public
 * key (asset client_public_key.pem), whose private half only the real native key library holds.
 * An SMS "sent" here lands in an inbox read by smsCode(number).
 *
 * It never lets the app-signature check pass: the app check (CK) answers with no package and
 * certificate registration (empty epackage/esign). It does not check the request signature
 * header: the client's signing key lives in the native library, whose stand-in holds none. The
 * carrier paths (WAP gateway one-tap, data-SMS handshake) have no carrier here and answer that
 * no number was found.
 */
package stubs.server;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class SsoServer implements HttpHandler {

	static final String OK = "103000";
	static final String USER_NOT_EXIST = "103103";
	static final String WRONG_PASSWORD = "103105";
	static final String WRONG_CODE = "103108";
	static final String CODE_EXPIRED = "103109";
	static final String USER_EXISTS = "103265";
	static final String OLD_PASSWORD_WRONG = "103213";
	static final String SAME_PASSWORD = "103130";
	static final String TOO_SIMPLE = "103131";
	static final String NO_BTID = "103122";
	static final String NO_RAND = "103204";
	static final String NO_WAP_NUMBER = "103134";
	static final String CODE_TOO_OFTEN = "103506";
	static final String BAD_REQUEST = "103414";

	static final long CODE_LIFETIME = 5 * 60 * 1000L;
	static final long CODE_INTERVAL = 60 * 1000L;
	static final long SESSION_LIFETIME = 24 * 3600L;

	private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class Account {
		String username;
		String passid;
		String msisdn;
		String email;
		String password;
		String nickname = "";
		byte[] avatar;
		boolean implicit;
	}

	static final class Code {
		String code;
		long sentAt;
	}

	static final class Session {
		String passid;
		long sqn;
		long expires;
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Codes by number and business type (1 register, 2 reset, 3 SMS login, 6 bind, 7 verify old phone). */
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, String> inbox = new HashMap<String, String>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final PrivateKey serverKey;
	private final PublicKey clientKey;

	private static SsoServer instance;
	private static volatile boolean sFailNextBind;

	private SsoServer() throws IOException {
		try {
			KeyFactory rsa = KeyFactory.getInstance("RSA");
			serverKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pem(new File(new File(
					System.getProperty("stubs.data", "stubs/data"), "sso"), "server_private_key.pem"))));
			clientKey = rsa.generatePublic(new X509EncodedKeySpec(pem(new File(
					"src/main/assets/client_public_key.pem"))));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Registers the four endpoints and points the SDK's server address at this machine. */
	static synchronized void install() throws IOException {
		if (instance == null) {
			instance = new SsoServer();
		}
		StubServer.route("/client/", instance);
		// The SDK's HTTP client does not go through the JVM proxy: its own host setting is used.
		UrlConfig.setServer("127.0.0.1:" + StubServer.port(), UrlConfig.getAppId());
	}

	/** The last SMS code the server sent to a number (the phone's inbox), or null. */
	public static synchronized String smsCode(String msisdn) {
		return instance == null ? null : instance.inbox.get(msisdn);
	}

	/** The next number-binding request (BD) finds the server busy: HTTP 503, no answer. */
	public static void failNextBind() {
		sFailNextBind = true;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/client/avatar/")) {
			Account account = byPassid(path.substring("/client/avatar/".length()));
			if (account == null || account.avatar == null) {
				StubServer.reply(exchange, 404, "text/plain", "no avatar");
			} else {
				StubServer.reply(exchange, 200, "image/jpeg", account.avatar);
			}
			return;
		}
		String header = path.endsWith("/authRequest") ? "Authorization"
				: path.endsWith("/userManage") ? "UserManage" : "query";
		String value = exchange.getRequestHeaders().getFirst(header);
		if (sFailNextBind && value != null && value.startsWith("BD ")) {
			sFailNextBind = false;
			StubServer.reply(exchange, 503, "text/plain", "busy");
			return;
		}
		Map<String, String> answer = new HashMap<String, String>();
		if (value == null || value.indexOf(' ') < 0) {
			answer.put("resultCode", BAD_REQUEST);
		} else {
			String type = value.substring(0, value.indexOf(' '));
			Map<String, String> f = fields(value);
			if ("AS".equals(type)) {
				f.putAll(form(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
			}
			answer.put("resultCode", answer(type, f, answer));
		}
		for (Map.Entry<String, String> e : answer.entrySet()) {
			exchange.getResponseHeaders().set(e.getKey(), e.getValue());
		}
		StubServer.reply(exchange, 200, "text/plain", "");
	}

	private String answer(String type, Map<String, String> f, Map<String, String> out) {
		if ("CK".equals(type)) {
			// The stand-in holds no registration of the app's package and signing certificate.
			out.put("Query-Result", "CK sourceId=\"" + f.get("appid") + "\",isSipApp=\"1\",epackage=\"\",esign=\"\"");
			return OK;
		}
		if ("UP".equals(type)) {
			Account a = find(f.get("username"));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			if (a.password == null || !a.password.equals(decrypt(f.get("encpasswd")))) {
				return WRONG_PASSWORD;
			}
			return signIn(type, a, f, out);
		}
		if ("DUP".equals(type)) {
			String msisdn = f.get("username");
			String result = useCode(msisdn, "3", f.get("verificationcode"));
			if (!OK.equals(result)) {
				return result;
			}
			Account a = find(msisdn);
			if (a == null) {
				a = create(msisdn, null);
				a.implicit = true;
			}
			return signIn(type, a, f, out);
		}
		if ("TPL".equals(type)) {
			String id = f.get("openIDType") + ":" + f.get("openID");
			Account a = find(f.get("openID"));
			if (a == null) {
				a = create(null, null);
				a.username = f.get("openID");
				a.nickname = decodeText(f.get("nickname"));
				a.implicit = true;
				accounts.put(id, a);
			}
			return signIn(type, a, f, out);
		}
		if ("WP".equals(type)) {
			return NO_WAP_NUMBER;
		}
		if ("HS".equals(type)) {
			return NO_RAND;
		}
		if ("LT".equals(type)) {
			Session s = sessions.get(f.get("btid"));
			if (s == null || s.expires < System.currentTimeMillis() / 1000) {
				sessions.remove(f.get("btid"));
				return NO_BTID;
			}
			return OK;
		}
		if ("VC".equals(type)) {
			return sendCode(f.get("msisdn"), f.get("msgtype"));
		}
		if ("RG".equals(type)) {
			String msisdn = f.get("msisdn");
			if (find(msisdn) != null) {
				return USER_EXISTS;
			}
			String password = decrypt(f.get("encpasswd"));
			if (password == null || password.length() < 6) {
				return TOO_SIMPLE;
			}
			String result = useCode(msisdn, "1", f.get("validcode"));
			if (OK.equals(result)) {
				create(msisdn, password);
			}
			return result;
		}
		if ("RP".equals(type)) {
			Account a = find(f.get("msisdn"));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			String password = decrypt(f.get("encpasswd"));
			if (password == null || password.length() < 6) {
				return TOO_SIMPLE;
			}
			String result = useCode(f.get("msisdn"), "2", f.get("validcode"));
			if (OK.equals(result)) {
				a.password = password;
			}
			return result;
		}
		if ("CP".equals(type) || "UG".equals(type)) {
			Account a = find(f.get("msisdn"));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			String password = decrypt(f.get("encpasswd"));
			if (password == null || password.length() < 6) {
				return TOO_SIMPLE;
			}
			if ("CP".equals(type) && a.password != null) {
				if (!a.password.equals(decrypt(f.get("encoldpasswd")))) {
					return OLD_PASSWORD_WRONG;
				}
				if (a.password.equals(password)) {
					return SAME_PASSWORD;
				}
			}
			a.password = password;
			a.implicit = false;
			return OK;
		}
		if ("QU".equals(type)) {
			Account a = find(decrypt(f.get("encloginid")));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			StringBuilder json = new StringBuilder("{\"nickname\":\"")
					.append(Base64.getEncoder().encodeToString(a.nickname.getBytes(StandardCharsets.UTF_8)))
					.append("\",\"avatar\":\"").append(a.avatar == null ? "" : avatarUrl(a))
					.append("\",\"implicit\":\"").append(a.implicit ? "1" : "0").append('"');
			if (a.msisdn != null) {
				json.append(",\"msisdn\":\"").append(encrypt(a.msisdn)).append('"');
			}
			if (a.email != null) {
				json.append(",\"email\":\"").append(encrypt(a.email)).append('"');
			}
			out.put("Query-Result", json.append('}').toString());
			return OK;
		}
		if ("NS".equals(type)) {
			Account a = find(decrypt(f.get("encloginid")));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			a.nickname = decodeText(f.get("nickname"));
			return OK;
		}
		if ("CV_UBD".equals(type)) {
			String msisdn = decrypt(f.get("encmsisdn"));
			return find(msisdn) == null ? USER_NOT_EXIST : useCode(msisdn, "7", f.get("validcode"));
		}
		if ("BD".equals(type)) {
			Account a = find(decrypt(f.get("encID")));
			String msisdn = decrypt(f.get("encmsisdnNew"));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			if (find(msisdn) != null) {
				return USER_EXISTS;
			}
			String result = useCode(msisdn, "6", f.get("validcode"));
			if (OK.equals(result)) {
				accounts.remove(a.msisdn);
				a.msisdn = msisdn;
				accounts.put(msisdn, a);
			}
			return result;
		}
		if ("QG".equals(type)) {
			String device = f.get("imei") != null ? f.get("imei") : f.get("pseudouniqueid");
			String customer = devices.get(device);
			if (customer == null) {
				customer = "c" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
				devices.put(device, customer);
			}
			out.put("Query-Result", "{\"customerid\":\"" + encrypt(customer) + "\",\"deviceid\":\"" + device
					+ "\",\"deviceidtype\":\"" + (f.get("imei") != null ? "imei" : "pseudouniqueid") + "\"}");
			return OK;
		}
		if ("AS".equals(type)) {
			Account a = find(decrypt(f.get("encloginid")));
			if (a == null) {
				return USER_NOT_EXIST;
			}
			String data = f.get("encavatar");
			if (data == null) {
				return BAD_REQUEST;
			}
			a.avatar = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
			out.put("Query-Result", encrypt(avatarUrl(a)));
			return OK;
		}
		return BAD_REQUEST;
	}

	/** A session for the account: a new btid, nonce and sqn, reported as the SDK reads them. */
	private String signIn(String type, Account a, Map<String, String> f, Map<String, String> out) {
		Session s = new Session();
		s.passid = a.passid;
		s.sqn = 1;
		s.expires = System.currentTimeMillis() / 1000 + SESSION_LIFETIME;
		String btid = hex(16);
		sessions.put(btid, s);
		String nonce = hex(16);
		StringBuilder auth = new StringBuilder(type).append(" Nonce=\"").append(nonce).append("\",BTID=\"").append(btid)
				.append("\",lifetime=\"").append(SESSION_LIFETIME).append("\",sqn=\"").append(s.sqn)
				.append("\",username=\"").append(a.username).append("\",passid=\"").append(a.passid)
				.append("\",authtype=\"").append(type).append('"');
		if (a.msisdn != null) {
			auth.append(",msisdn=\"").append(a.msisdn).append('"');
		}
		out.put("WWW-Authenticate", auth.toString());
		// The reply's check value over the exchange, for the client's key library to verify.
		out.put("mac", md5(nonce + ":" + f.get("enccnonce") + ":" + btid + ":" + s.sqn));
		return OK;
	}

	private String sendCode(String msisdn, String busiType) {
		if (msisdn == null || !msisdn.matches("1\\d{10}")) {
			return "103125";
		}
		boolean exists = find(msisdn) != null;
		if (("1".equals(busiType) || "6".equals(busiType)) && exists) {
			return USER_EXISTS;
		}
		if (("2".equals(busiType) || "7".equals(busiType)) && !exists) {
			return USER_NOT_EXIST;
		}
		Code old = codes.get(msisdn + "/" + busiType);
		long now = System.currentTimeMillis();
		if (old != null && now - old.sentAt < CODE_INTERVAL) {
			return CODE_TOO_OFTEN;
		}
		Code code = new Code();
		code.code = String.format("%06d", RANDOM.nextInt(1000000));
		code.sentAt = now;
		codes.put(msisdn + "/" + busiType, code);
		inbox.put(msisdn, code.code);
		return OK;
	}

	/** Checks and spends the code last sent to the number for this business type. */
	private String useCode(String msisdn, String busiType, String given) {
		Code code = codes.get(msisdn + "/" + busiType);
		if (code == null || !code.code.equals(given)) {
			return WRONG_CODE;
		}
		codes.remove(msisdn + "/" + busiType);
		return System.currentTimeMillis() - code.sentAt > CODE_LIFETIME ? CODE_EXPIRED : OK;
	}

	private Account create(String msisdn, String password) {
		Account a = new Account();
		a.username = msisdn;
		a.msisdn = msisdn;
		a.password = password;
		a.passid = "5" + String.format("%015d", RANDOM.nextLong() & 0xffffffffffffL);
		if (msisdn != null) {
			accounts.put(msisdn, a);
		}
		return a;
	}

	/** An account by any of its login names: number, e-mail or third-party open id. */
	private Account find(String loginId) {
		if (loginId == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (loginId.equals(a.msisdn) || loginId.equals(a.email) || loginId.equals(a.username)) {
				return a;
			}
		}
		return null;
	}

	private Account byPassid(String passid) {
		for (Account a : accounts.values()) {
			if (a.passid.equals(passid)) {
				return a;
			}
		}
		return null;
	}

	private static String avatarUrl(Account a) {
		return "http://127.0.0.1:" + StubServer.port() + "/client/avatar/" + a.passid;
	}

	static Map<String, String> fields(String header) {
		Map<String, String> f = new HashMap<String, String>();
		Matcher m = FIELD.matcher(header);
		while (m.find()) {
			f.put(m.group(1), m.group(2));
		}
		return f;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	/** RSA-decrypts a field sent under the server key (Base64, maybe broken by spaces); null if it is not. */
	private String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, serverKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(value.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** RSA-encrypts a value for the client (its public key), Base64. */
	private String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, clientKey);
			return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decodeText(String base64) {
		try {
			return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static byte[] pem(File file) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII)) {
			if (!line.startsWith("-")) {
				b.append(line.trim());
			}
		}
		return Base64.getDecoder().decode(b.toString());
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte x : d) {
				s.append(String.format("%02x", x & 0xff));
			}
			return s.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
