/*
 * Server stand-in: the app's server (and fir.im's latest-version API) on 127.0.0.1, answering the
 * requests of RequestEnum with real logic over the seed data in seed.json, in the form the app reads
 * ({"code", "msg", "data"}; code 0 done, 8 no session). SMS can't be sent: an issued check code is
 * printed and readable through issuedCode.
 */
package server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.leaf.library.util.Md5Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valvanex.android.sale_help.constants.Configs;

public class AppServer {
	public static final String CONTEXT = "/zqhelper";
	private static final Gson GSON = new Gson();

	private final HttpServer http;
	private final JsonObject seed;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Each session's account; a session of an account that signed in again moves to expired. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Set<String> expired = new HashSet<String>();
	private final Survey survey;

	public AppServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(in, JsonObject.class);
		}
		survey = new Survey(seed.getAsJsonObject("survey"), this::user);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(CONTEXT, this::handle);
		http.createContext("/apps/latest/", ex -> send(ex, linked(seed.getAsJsonObject("firLatest"), "installUrl"), null));
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
	}

	/** Points the app's settings (its server, the AZW server, fir.im) at this server. */
	public AppServer pointSettings() {
		System.setProperty("sale_help.server", url());
		System.setProperty("sale_help.azw_server", url());
		System.setProperty("fir.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/apps/latest/");
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** A copy of item whose link in field, a path of this server in the seed, is a full URL as a real server's links are. */
	private JsonObject linked(JsonObject item, String field) {
		JsonObject copy = item.deepCopy();
		if (copy.has(field)) {
			copy.addProperty(field, url() + copy.get(field).getAsString());
		}
		return copy;
	}

	/** Publishes a build of the app on the fir.im stand-in, with its change log. */
	public synchronized void publish(int build, String changelog) {
		seed.getAsJsonObject("firLatest").addProperty("build", String.valueOf(build));
		seed.getAsJsonObject("firLatest").addProperty("changelog", changelog);
	}

	/** The last check code sent to account by SMS, or null. */
	public synchronized String issuedCode(String account) {
		return codes.get(account);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static JsonObject reply(int code, String msg, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		reply.add("data", data);
		return reply;
	}

	private static void send(HttpExchange ex, JsonObject body, String cookie) throws IOException {
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		if (cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		}
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendFile(HttpExchange ex, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		ex.getResponseHeaders().add("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The user of that account, or of that staff alias name (as the app sends it after a lookup), or null. */
	private JsonObject user(String account) {
		for (JsonElement user : seed.getAsJsonArray("users")) {
			if (user.getAsJsonObject().get("account").getAsString().equals(account)) {
				return user.getAsJsonObject();
			}
			for (JsonElement alias : user.getAsJsonObject().getAsJsonArray("aliases")) {
				if (alias.getAsJsonObject().get("aliasName").getAsString().equals(account)) {
					return user.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static boolean hasAlias(JsonObject user, String staffAliasId) {
		for (JsonElement alias : user.getAsJsonArray("aliases")) {
			if (alias.getAsJsonObject().get("staffAliasId").getAsString().equals(staffAliasId)) {
				return true;
			}
		}
		return false;
	}

	/** The request's session id, known or not, or null. */
	private static String sessionId(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith("JSESSIONID=")) {
					return cookie.substring(11);
				}
			}
		}
		return null;
	}

	/** The upper-case MD5 of the user's password, as the app sends it when the password changes. */
	private static String passwordHash(JsonObject user) {
		return user.has("passwordMd5") ? user.get("passwordMd5").getAsString() : Md5Util.string2MD5(user.get("password").getAsString()).toUpperCase();
	}

	private static boolean matches(JsonObject user, String password) {
		return password != null && passwordHash(user).equals(Md5Util.string2MD5(password).toUpperCase());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> form = form(ex);
		String account = form.get("j_username");
		JsonObject user = user(account);
		if (path.startsWith("/icon/")) {
			sendFile(ex, Paths.get("stubs/server" + path));
			return;
		}
		switch (path) {
		case "/login/usernameCheck":
			send(ex, reply(0, "", user == null ? new JsonArray() : user.get("aliases")), null);
			return;
		case "/login/getVerificationCode":
			if (user == null || !matches(user, form.get("j_password"))) {
				send(ex, reply(1, "帐号或密码错误", null), null);
				return;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			account = user.get("account").getAsString();
			codes.put(account, code);
			System.out.println("[server] SMS to " + account + ": 您的验证码是" + code);
			send(ex, reply(0, "验证码已发送", null), null);
			return;
		case "/j_spring_security_check":
			login(ex, form, user);
			return;
		case "/j_spring_security_logout":
			sessions.remove(sessionId(ex));
			send(ex, reply(0, "已登出", null), "JSESSIONID=; Path=/; Max-Age=0");
			return;
		}
		String signedIn = sessions.get(sessionId(ex));
		if (path.startsWith("/pages/")) {
			page(ex, path, signedIn);
		} else if (signedIn == null) {
			send(ex, reply(8, "会话超时，请重新登录", null), null);
		} else if (path.startsWith("/wz/")) {
			send(ex, survey.answer(path, form), null);
		} else if (path.equals("/personal/changePassword")) {
			JsonObject me = user(signedIn);
			if (!passwordHash(me).equals(form.get("oldPass"))) {
				send(ex, reply(1, "原密码错误", null), null);
				return;
			}
			me.addProperty("passwordMd5", form.get("newPass"));
			send(ex, reply(0, "密码修改成功", null), null);
		} else {
			send(ex, reply(1, "未知请求", null), null);
		}
	}

	/** A module's page; without a session, a redirect to the page that says why. */
	private void page(HttpExchange ex, String path, String signedIn) throws IOException {
		if (signedIn == null) {
			String why = expired.contains(sessionId(ex)) ? Configs.SESSION_EXPIRED : Configs.SESSION_TIME_OUT;
			ex.getResponseHeaders().add("Location", url() + "/" + why);
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		byte[] bytes = ("<html><body><h1>" + path + "</h1><p>" + signedIn + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void login(HttpExchange ex, Map<String, String> form, JsonObject user) throws IOException {
		String captcha = form.get("j_captcha");
		if (user == null || !matches(user, form.get("j_password"))) {
			send(ex, reply(1, "帐号或密码错误", null), null);
			return;
		}
		String account = user.get("account").getAsString();
		if (!hasAlias(user, form.get("j_staffuid"))) {
			send(ex, reply(3, "请选择工号", null), null);
			return;
		}
		boolean relogin = "USE_DEFAULT_CAPTCHA".equals(captcha) && "APP_V2".equals(form.get("j_client_type"));
		if (!relogin && (captcha == null || !captcha.equals(codes.get(account)))) {
			send(ex, reply(2, "验证码错误", null), null);
			return;
		}
		codes.remove(account);
		String session = Long.toHexString(random.nextLong());
		for (Map.Entry<String, String> old : sessions.entrySet()) {
			if (old.getValue().equals(account)) {
				expired.add(old.getKey());
			}
		}
		sessions.values().removeIf(account::equals);
		sessions.put(session, account);
		JsonObject staff = new JsonObject();
		staff.addProperty("staffName", user.get("staffName").getAsString());
		JsonObject data = new JsonObject();
		data.add("staff", staff);
		JsonArray modules = new JsonArray();
		for (JsonElement module : seed.getAsJsonArray("modules")) {
			modules.add(linked(module.getAsJsonObject(), "andriod_url"));
		}
		data.add("appList", modules);
		send(ex, reply(0, "登录成功", data), "JSESSIONID=" + session + "; Path=/");
	}
}
