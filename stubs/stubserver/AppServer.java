/*
 * Stand-in for the app's server, which is not part of this project: a small working replacement
 * written from what the app's task classes send and read. It serves POST at /reversetime/service
 * (MainActivity.ServerName) on 127.0.0.1, keeps users and picture halves in memory, and reads the
 * autocomplete list from autocomplete.json beside it. A validation code is printed, not sent.
 * Run alone: java stubserver.AppServer <port>; tests start it in-process.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AppServer {

	static final String PATH = "/reversetime/service";
	static final long CODE_LIFE = 30 * 60 * 1000L;

	static class User {
		String pass, device, openId, key, code;
		long codeTime;
	}

	static class Picture {
		String uid, upper;
	}

	private final Gson gson = new Gson();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Picture> pictures = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		AppServer app = new AppServer();
		server.createContext(PATH, app::handle);
		server.start();
		System.out.println("server on http://127.0.0.1:" + args[0] + PATH);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Object reply;
		try {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String[] v = form.containsKey("JSON:") ? gson.fromJson(form.get("JSON:"), String[].class) : new String[0];
			reply = answer(String.valueOf(form.get("actionmethod")), v);
		} catch (RuntimeException e) {
			reply = "FAIL";
		}
		byte[] out = (reply instanceof JsonArray ? reply.toString() : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private Object answer(String method, String[] v) {
		User user = v.length > 0 ? users.get(v[0]) : null;
		boolean passOk = user != null && v.length > 1 && Objects.equals(user.pass, v[1]);
		switch (method) {
		case "user_regist": {
			User u = new User();
			u.pass = v[0];
			u.device = v[1];
			String uid = UUID.randomUUID().toString();
			users.put(uid, u);
			return uid;
		}
		case "item_new": {// upper half, passuid, uid
			if (!users.containsKey(v[2]) || pictures.containsKey(v[1]))
				return 0;
			Picture p = new Picture();
			p.uid = v[2];
			p.upper = v[0];
			pictures.put(v[1], p);
			return pictures.size();
		}
		case "item_acquire": {// uid, pass, passuid, device
			Picture p = pictures.get(v[2]);
			return passOk && Objects.equals(user.device, v[3]) && p != null && p.uid.equals(v[0]) ? p.upper : "FAIL";
		}
		case "item_delete": {// uid, pass, passuid
			Picture p = pictures.get(v[2]);
			if (!passOk || p == null || !p.uid.equals(v[0]))
				return "false";
			pictures.remove(v[2]);
			return "true";
		}
		case "acquire_autocomlist":
			return JsonParser.parseReader(new InputStreamReader(
					AppServer.class.getResourceAsStream("autocomplete.json"), StandardCharsets.UTF_8)).getAsJsonArray();
		case "backup":// uid, key
			if (user == null)
				return "FAIL";
			user.key = v[1];
			return "SUCCESS";
		case "getkey":// uid, pass, device
			return passOk && Objects.equals(user.device, v[2]) && user.key != null ? user.key : "FAIL";
		case "asknewvalidate":// uid, pass
			if (!passOk)
				return "FAIL";
			user.code = String.format("%06d", random.nextInt(1000000));
			user.codeTime = System.currentTimeMillis();
			System.out.println("validation code for " + v[0] + ": " + user.code);
			return "SUCCESS";
		case "updatedeviceid":// uid, pass, code, device
			if (!passOk || user.code == null || !user.code.equals(v[2])
					|| System.currentTimeMillis() - user.codeTime > CODE_LIFE)
				return "FAIL";
			user.device = v[3];
			user.code = null;
			return "SUCCESS";
		case "registmm":// uid, pass, open id
			if (!passOk)
				return "FAIL";
			user.openId = v[2];
			return "SUCCESS";
		default:
			return null;
		}
	}
}
