// Local stand-in for the app's backend: the HTTP, routing, storage and upload core of the local
// server (see LocalServer). Plain JDK HttpServer with Gson; all data lives in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

abstract class Core {
	/** Wire format of every date in replies (UTC). */
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	static final long DAY = 86400000L;
	/** Keys whose values are dates: requests send epoch ms, the seed may send days from now. */
	static final Set<String> DATE_KEYS = new HashSet<>(Arrays.asList("contactOn", "retouchOn", "shopVisitOn",
			"purchasedOn", "birthday", "scheduleDeliveryOn", "callOn", "replaceBuyOn", "buyOn", "orderOn", "postOn",
			"signOn", "exchangeOn", "createdOn", "modifiedOn", "latestContactOn", "scheduleDate", "statusOn",
			"publishOn", "messageOn", "deleteOn", "bespeakOn", "latestLoginTime", "startOn", "endOn", "bookOn"));

	interface Handler {
		Object run(Req r) throws Exception;
	}

	static class Route {
		final String verb;
		final Pattern pattern;
		final boolean open;
		final Handler handler;

		Route(String verb, Pattern pattern, boolean open, Handler handler) {
			this.verb = verb;
			this.pattern = pattern;
			this.open = open;
			this.handler = handler;
		}
	}

	/** One request: path params in p, query in q, JSON body in body, the token's user in user. */
	static class Req {
		String verb, path;
		String[] p;
		final Map<String, String> q = new HashMap<>();
		JsonObject body = new JsonObject();
		byte[] raw;
		Headers headers;
		JsonObject user;

		String q(String k) {
			return q.get(k);
		}

		int qi(String k, int def) {
			try {
				return Integer.parseInt(q.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		String b(String k) {
			return str(body, k);
		}
	}

	/** A non-2xx reply with the {status, message} body the app parses as ErrorDTO. */
	static class Fail extends RuntimeException {
		final int http;
		final String status;

		Fail(int http, String status, String message) {
			super(message);
			this.http = http;
			this.status = status;
		}
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, String body) {
			this(code, type, body.getBytes(StandardCharsets.UTF_8));
		}

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	final Map<String, List<JsonObject>> db = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> verifyCodes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, JsonObject> uploadTokens = new HashMap<>();
	final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
	final List<Route> routes = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	private long seq;
	private HttpServer http;
	private ExecutorService pool;

	// ---- server ----

	void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Registers a route; ":name" segments are path params, a path starting with "^" is a regex. */
	void on(String verb, String path, boolean open, Handler h) {
		String re = path.startsWith("^") ? path : path.replaceAll(":[A-Za-z]+", "([^/]+)");
		routes.add(new Route(verb, Pattern.compile(re), open, h));
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req();
			r.verb = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.headers = ex.getRequestHeaders();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String kv : query.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
					} else if (!kv.isEmpty()) {
						r.q.put(dec(kv), "");
					}
				}
			}
			r.raw = ex.getRequestBody().readAllBytes();
			String ct = r.headers.getFirst("Content-Type");
			if (r.raw.length > 0 && (ct == null || !ct.startsWith("multipart"))) {
				try {
					JsonElement e = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
					if (e.isJsonObject()) {
						r.body = e.getAsJsonObject();
					}
				} catch (Exception ignored) {
					// not JSON: upload chunks and the like
				}
			}
			synchronized (this) {
				reply = dispatch(r);
			}
		} catch (Fail f) {
			reply = json(f.http, obj("status", f.status, "message", f.getMessage()));
		} catch (Exception e) {
			reply = json(500, obj("status", "500", "message", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.body);
		}
	}

	private Reply dispatch(Req r) throws Exception {
		boolean pathFound = false;
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(r.path);
			if (!m.matches()) {
				continue;
			}
			pathFound = true;
			if (!route.verb.equals("*") && !route.verb.equals(r.verb)) {
				continue;
			}
			r.p = new String[m.groupCount()];
			for (int i = 0; i < r.p.length; i++) {
				r.p[i] = m.group(i + 1) == null ? null : dec(m.group(i + 1));
			}
			String token = token(r);
			r.user = token == null ? null : byId("users", tokens.get(token));
			if (!route.open && r.user == null) {
				// An empty message for a missing token is what the app maps to "codeExpired".
				throw new Fail(401, "401", token == null ? "" : "登录已失效，请重新登录");
			}
			Object out = route.handler.run(r);
			return out instanceof Reply ? (Reply) out : json(200, out == null ? obj("status", 0) : json(out));
		}
		throw new Fail(pathFound ? 405 : 404, pathFound ? "405" : "404", "no such endpoint: " + r.verb + " " + r.path);
	}

	static String token(Req r) {
		String t = r.q("auth");
		if (t == null || t.isEmpty()) {
			t = r.headers.getFirst("auth");
		}
		if (t == null || t.isEmpty()) {
			t = r.headers.getFirst("Authorization");
			if (t != null) {
				t = t.replaceFirst("^(Bearer|UpToken) ", "");
			}
		}
		return t == null || t.isEmpty() ? null : t;
	}

	static Reply json(int code, Object body) {
		return new Reply(code, "application/json; charset=utf-8", json(body).toString());
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- store ----

	/** A stored collection (live list), e.g. "customers", "histories", "leads". */
	public synchronized List<JsonObject> list(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	List<JsonObject> where(String coll, Predicate<JsonObject> f) {
		return list(coll).stream().filter(f).collect(Collectors.toList());
	}

	JsonObject first(String coll, Predicate<JsonObject> f) {
		return list(coll).stream().filter(f).findFirst().orElse(null);
	}

	JsonObject byId(String coll, String id) {
		return id == null ? null : first(coll, o -> id.equals(str(o, "id")));
	}

	String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
	}

	JsonObject insert(String coll, JsonObject o) {
		if (str(o, "id") == null) {
			o.addProperty("id", newId());
		}
		o.addProperty("_id", str(o, "id"));
		if (!o.has("createdOn")) {
			o.addProperty("createdOn", iso(now()));
		}
		list(coll).add(o);
		return o;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	void loadSeed(String resource) throws IOException {
		try (InputStreamReader in = new InputStreamReader(LocalServer.class.getResourceAsStream(resource),
				StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			for (String coll : seed.keySet()) {
				for (JsonElement e : seed.getAsJsonArray(coll)) {
					JsonObject o = e.getAsJsonObject();
					dates(o, true);
					seeded(coll, o);
				}
			}
		}
	}

	/** Stores one seed record; subclasses route records through their own logic (e.g. histories). */
	void seeded(String coll, JsonObject o) {
		insert(coll, o);
	}

	/** Turns the date keys of o (and of nested objects) into wire dates; seed numbers are days from now. */
	static void dates(JsonObject o, boolean seed) {
		for (String k : new ArrayList<>(o.keySet())) {
			JsonElement v = o.get(k);
			if (v.isJsonObject()) {
				dates(v.getAsJsonObject(), seed);
			} else if (DATE_KEYS.contains(k) && v.isJsonPrimitive()) {
				long t = ms(v);
				if (seed && v.getAsJsonPrimitive().isNumber() && Math.abs(t) <= 3650) {
					t = now() + t * DAY;
				}
				if (t == 0) {
					o.remove(k);
				} else {
					o.addProperty(k, iso(t));
				}
			}
		}
	}

	// ---- values ----

	static long now() {
		return System.currentTimeMillis();
	}

	static String iso(long ms) {
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(ms);
	}

	/** Epoch ms of a JSON number, a decimal string or a date string; 0 when absent or unreadable. */
	static long ms(JsonElement e) {
		if (e == null || !e.isJsonPrimitive()) {
			return 0;
		}
		String s = e.getAsString().trim();
		if (s.matches("-?\\d+(\\.0+)?")) {
			return (long) Double.parseDouble(s);
		}
		for (String p : new String[] { DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			if (p.endsWith("'Z'")) {
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			try {
				return f.parse(s).getTime();
			} catch (ParseException ignored) {
				// try the next pattern
			}
		}
		return 0;
	}

	static long ms(JsonObject o, String k) {
		return o == null ? 0 : ms(o.get(k));
	}

	/** Local midnight of the day of t. */
	static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long monthStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(t));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean bool(JsonObject o, String k) {
		String s = str(o, k);
		return "true".equals(s) || "1".equals(s);
	}

	static double num(JsonObject o, String k) {
		try {
			return Double.parseDouble(str(o, k));
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) {
				a.add(json(x));
			}
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	static JsonObject copy(JsonObject o, String... drop) {
		JsonObject c = o.deepCopy();
		for (String k : drop) {
			c.remove(k);
		}
		return c;
	}

	/** The code's Page form: {data, total, totalCount, time}, with start (1-based page) and limit. */
	static JsonObject page(Req r, List<? extends JsonElement> items) {
		int limit = r.qi("limit", 0);
		int from = Math.min(items.size(), limit > 0 ? Math.max(0, r.qi("start", 1) - 1) * limit : 0);
		int to = limit > 0 ? Math.min(items.size(), from + limit) : items.size();
		List<JsonElement> data = new ArrayList<>(items.subList(from, to));
		return obj("data", data, "total", items.size(), "totalCount", items.size(), "time", iso(now()));
	}

	// ---- uploads (the app's Qiniu SDK posts to its upload host through the JVM proxy) ----

	/** Issues an upload token in the SDK's format (ak:sign:base64(policy)); the upload checks it. */
	String uploadToken(String key, String kind, String ref, JsonObject user) {
		String policy = obj("scope", "sa-local:" + key, "deadline", now() / 1000 + 3600).toString();
		String token = "local:" + randomHex(10) + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		uploadTokens.put(token, obj("key", key, "kind", kind, "ref", ref, "userId", str(user, "id")));
		return token;
	}

	String fileUrl(String key) {
		return "http://127.0.0.1:" + port() + "/files/" + enc(key);
	}

	/** Called once a file is stored under an upload token. */
	abstract void uploaded(JsonObject grant, String key);

	void uploadRoutes() {
		on("POST", "/", true, r -> {
			Map<String, byte[]> form = multipart(r);
			String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
			return store(grant(form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null, key),
					key, form.get("file"));
		});
		on("POST", "/mkblk/:size", true, r -> chunk(r, null, 0));
		on("POST", "/bput/:ctx/:offset", true, r -> chunk(r, r.p[0], Long.parseLong(r.p[1])));
		on("POST", "^/mkfile/\\d+(/.*)?", true, r -> {
			Matcher m = Pattern.compile("/key/([^/]+)").matcher(r.path);
			String key = m.find() ? new String(Base64.getUrlDecoder().decode(m.group(1)), StandardCharsets.UTF_8) : null;
			JsonObject grant = grant(token(r), key);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String ctx : new String(r.raw, StandardCharsets.UTF_8).split(",")) {
				ByteArrayOutputStream b = blocks.remove(ctx.trim());
				if (b == null) {
					throw new Fail(400, "400", "unknown ctx");
				}
				b.writeTo(all);
			}
			return store(grant, key, all.toByteArray());
		});
		on("GET", "/files/:key", true, r -> {
			byte[] b = files.get(r.p[0]);
			if (b == null) {
				throw new Fail(404, "404", "no such file");
			}
			return new Reply(200, "application/octet-stream", b);
		});
	}

	private JsonObject grant(String token, String key) {
		JsonObject grant = token == null ? null : uploadTokens.get(token);
		if (grant == null || (key != null && !key.equals(str(grant, "key")))) {
			throw new Fail(401, "401", "bad token");
		}
		return grant;
	}

	private Object store(JsonObject grant, String key, byte[] data) throws Exception {
		if (data == null) {
			throw new Fail(400, "400", "file is missing");
		}
		key = key == null ? str(grant, "key") : key;
		files.put(key, data);
		uploaded(grant, key);
		StringBuilder hash = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
			hash.append(String.format("%02x", x));
		}
		return obj("hash", hash.toString(), "key", key);
	}

	/** mkblk (ctx null) starts a block, bput appends at offset; replies carry ctx and the chunk's crc32. */
	private Object chunk(Req r, String ctx, long offset) {
		grant(token(r), null);
		ByteArrayOutputStream b = ctx == null ? new ByteArrayOutputStream() : blocks.get(ctx);
		if (b == null || b.size() != offset) {
			throw new Fail(400, "400", "bad block");
		}
		if (ctx == null) {
			ctx = randomHex(12);
			blocks.put(ctx, b);
		}
		b.write(r.raw, 0, r.raw.length);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(r.raw);
		return obj("ctx", ctx, "checksum", ctx, "crc32", crc.getValue(), "offset", b.size(), "host", "http://127.0.0.1:" + port());
	}

	/** Fields of a multipart/form-data body by name (bytes kept as sent). */
	static Map<String, byte[]> multipart(Req r) {
		Map<String, byte[]> form = new HashMap<>();
		String ct = r.headers.getFirst("Content-Type");
		Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (bm == null || !bm.find()) {
			throw new Fail(400, "400", "not a multipart form");
		}
		String body = new String(r.raw, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(bm.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher nm = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (nm.find()) {
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				form.put(nm.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}
}
