// Replacement for the app's servers, which can't be had here: its own backend (infosys-app.example),
// the Youku open API (openapi.youku.com) and Baidu's news RSS (news.baidu.com), answered by Host.
package com.daldeto.benkeinfosys.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 on a free port and points the JVM's http proxy at itself, so every http://
 * request the app makes reaches it with its absolute URL and Host header unchanged. Its stores are
 * seeded from seed.json and live in memory; each instance starts fresh.
 */
public class ReplacementServer {

	/** One request as the handlers see it. */
	public static class Request {
		public String host;
		public String path;
		public String method;
		public Map<String, String> query = new HashMap<String, String>();
		public String body = "";
		/** The reply's content type; a handler may change it (its charset encodes the reply). */
		public String contentType = "application/json; charset=utf-8";

		/** The posted JSON body, or an empty object when the body is not JSON. */
		public JSONObject json() {
			try {
				return new JSONObject(body);
			} catch (Exception e) {
				return new JSONObject();
			}
		}
	}

	/** Computes the reply body of one request. */
	public interface Handler {
		String handle(Request request) throws Exception;
	}

	private static final String BACKEND_HOST = "infosys-app.example";
	private static final String YOUKU_HOST = "openapi.youku.com";
	private static final String BAIDU_HOST = "news.baidu.com";

	/** The seed data, one store per key; handlers read and change it. */
	public final JSONObject data;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final byte[] placeholder;
	private HttpServer server;

	public ReplacementServer() {
		try {
			data = new JSONObject(new String(read(getClass().getResourceAsStream("/seed.json")),
					StandardCharsets.UTF_8));
			placeholder = read(getClass().getResourceAsStream("/placeholder.png"));
		} catch (Exception e) {
			throw new IllegalStateException("seed data unreadable", e);
		}
		accountRoutes();
		companyRoutes();
		toolsAndGameRoutes();
		enterpriseRoutes();
		newsAndVideoRoutes();
	}

	/** Starts a server on a free port and sets http.proxyHost/http.proxyPort to it. */
	public static ReplacementServer start() throws IOException {
		ReplacementServer s = new ReplacementServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s::serve);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void route(String host, String path, Handler handler) {
		routes.put(host + path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.method = exchange.getRequestMethod();
		r.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		r.path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
		String rawQuery = exchange.getRequestURI().getRawQuery();
		r.body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
		int status = 200;
		byte[] reply;
		try {
			Charset queryCharset = BAIDU_HOST.equals(r.host) ? Charset.forName("GB2312") : StandardCharsets.UTF_8;
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), queryCharset.name()));
					}
				}
			}
			Handler handler = routes.get(r.host + r.path);
			if (r.path.matches("(?i).*\\.(png|jpg|jpeg|gif)$")) {
				r.contentType = "image/png";
				reply = placeholder;
			} else if (handler == null) {
				status = 404;
				reply = ("no such page: " + r.host + r.path).getBytes(StandardCharsets.UTF_8);
			} else {
				String body = handler.handle(r);
				Charset charset = StandardCharsets.UTF_8;
				int at = r.contentType.indexOf("charset=");
				if (at >= 0) {
					charset = Charset.forName(r.contentType.substring(at + 8).trim());
				}
				reply = body.getBytes(charset);
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", r.contentType);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The items of a store whose field equals value ("" or null value: all of them). */
	public static JSONArray filter(JSONArray items, String field, String value) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (value == null || value.isEmpty() || value.equals(item.optString(field))) {
				out.put(item);
			}
		}
		return out;
	}

	// ---- account and customer service ----
	private void accountRoutes() {
		final JSONObject store = data.optJSONObject("account");
		// {"userName","passWord"}: error "0" for an unknown user, "1" for a wrong password, else the user's id
		// and company, each between two marks, as the app cuts them out
		route(BACKEND_HOST, "/handlerDB/Handler_login.ashx", r -> {
			JSONObject user = accountUser(store, "userName", r.json().optString("userName"));
			if (user == null) {
				return "{\"result\":{\"error\":\"0\"}}";
			}
			if (!user.getString("passWord").equals(r.json().optString("passWord"))) {
				return "{\"result\":{\"error\":\"1\"}}";
			}
			return new JSONObject().put("result", new JSONObject().put("success", "yes")
					.put("id", "<id>" + user.getString("id") + "<id>")
					.put("companyName", "<companyName>" + user.getString("companyName") + "<companyName>")).toString();
		});
		// {"userName","passWord","email","companyName"}: a new user, unless the name is empty or taken
		route(BACKEND_HOST, "/handlerDB/Handler_registor.ashx", r -> {
			JSONObject in = r.json();
			String name = in.optString("userName");
			if (name.isEmpty() || accountUser(store, "userName", name) != null) {
				return "{\"result\":{\"error\":\"用户名已存在\"}}";
			}
			JSONArray users = store.getJSONArray("users");
			users.put(new JSONObject().put("id", String.valueOf(users.length() + 1)).put("userName", name)
					.put("passWord", in.optString("passWord")).put("email", in.optString("email"))
					.put("companyName", in.optString("companyName")));
			return "{\"result\":{\"success\":\"注册成功\"}}";
		});
		// {"user_id","passWord"}: sets that user's password
		route(BACKEND_HOST, "/handlerDB/Handler_changePassWord.ashx", r -> {
			JSONObject user = accountUser(store, "id", r.json().optString("user_id"));
			String password = r.json().optString("passWord");
			if (user == null || password.isEmpty()) {
				return "{\"result\":{\"error\":\"0\"}}";
			}
			user.put("passWord", password);
			return "{\"result\":{\"success\":\"yes\"}}";
		});
		// {"user_id"}: that user's conversation, oldest first: their messages (their id) and the staff's ("0")
		route(BACKEND_HOST, "/handler/Handler_customerservice.ashx", r -> {
			String id = r.json().optString("user_id");
			JSONArray messages = store.getJSONArray("messages");
			JSONArray list = new JSONArray();
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.getString("owner").equals(id)) {
					list.put(new JSONObject().put("content", m.getString("content"))
							.put("releaseDate", m.getString("releaseDate")).put("user_id", m.getString("user_id")));
				}
			}
			return new JSONObject().put("customerservice", list).toString();
		});
		// {"user_id","content"}: stores a known user's message in their conversation
		route(BACKEND_HOST, "/handlerDB/Handler_customerservice.ashx", r -> {
			String id = r.json().optString("user_id");
			if (accountUser(store, "id", id) == null) {
				return "{\"result\":{\"error\":\"0\"}}";
			}
			store.getJSONArray("messages").put(new JSONObject().put("owner", id).put("user_id", id)
					.put("content", r.json().optString("content"))
					.put("releaseDate", now()));
			return "{\"result\":{\"success\":\"yes\"}}";
		});
	}

	/** The stored user whose field equals value, or null. */
	private static JSONObject accountUser(JSONObject store, String field, String value) throws Exception {
		return find(store.getJSONArray("users"), field, value);
	}

	/** The first item whose field equals value, or null. */
	private static JSONObject find(JSONArray items, String field, String value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(field).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** The time now, as the stores write their dates. */
	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	// ---- menu search and companies ----
	private void companyRoutes() {
		final JSONObject store = data.optJSONObject("company");
		// {"kw":...}: the companies whose name or app name holds the keyword; none gives exactly {"companylist":[]}
		route(BACKEND_HOST, "/handlerPHP/Handler_companySearch_Net.ashx", r -> {
			String kw = r.json().optString("kw");
			JSONArray companies = store.getJSONArray("companies");
			JSONArray found = new JSONArray();
			for (int i = 0; i < companies.length(); i++) {
				JSONObject c = companies.getJSONObject(i);
				if (c.getString("companyName").contains(kw) || c.getString("appName").contains(kw)) {
					found.put(pick(c, "img", "icon", "webUrl", "androidLink", "appName", "htmlFive"));
				}
			}
			return new JSONObject().put("companylist", found).toString();
		});
		route(BACKEND_HOST, "/handlerPHP/Handler_companyType.ashx",
				r -> new JSONObject().put("companyTypelist", store.getJSONArray("types")).toString());
		// {"type_id":...}: that type's companies, "0" for all of them
		route(BACKEND_HOST, "/handlerPHP/Handler_companyList.ashx", r -> {
			String typeId = r.json().optString("type_id");
			JSONArray companies = filter(store.getJSONArray("companies"), "type_id", "0".equals(typeId) ? null : typeId);
			return reply("companylist", companies, "appName", "androidLink", "webUrl", "htmlFive", "isOutCompany");
		});
	}

	/** A copy of item holding only the given keys. */
	private static JSONObject pick(JSONObject item, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, item.getString(key));
		}
		return out;
	}

	// ---- tools and games ----
	private void toolsAndGameRoutes() {
		final JSONObject store = data.optJSONObject("toolsAndGame");
		// by the key posted: {"promotion"|"isRecommended"|"isHot":"1"} the flagged tools, {"category":tools_id} that
		// type's tools, {"":"1"} (the ranking key the app holds) all tools, most downloaded first
		route(BACKEND_HOST, "/handler/Handler_tools_Android.ashx", r -> {
			JSONObject q = r.json();
			JSONArray tools = q.has("") ? ranking(store.getJSONArray("tools")) : byKeys(store.getJSONArray("tools"), q,
					"promotion", "isRecommended", "isHot", "category");
			return reply("tools", tools, "title", "picUrl", "app_id");
		});
		route(BACKEND_HOST, "/handler/Handler_toolsType_Android.ashx",
				r -> reply("tools", store.getJSONArray("toolTypes"), "title", "picUrl", "tools_id"));
		// by the key posted: {"isRecommended"|"isHot":"1"}, {"category":type_id}, {"theme":theme_id}
		route(BACKEND_HOST, "/handler/Handler_game_Android.ashx", r -> reply("games",
				byKeys(store.getJSONArray("games"), r.json(), "isRecommended", "isHot", "category", "theme"), "title", "picUrl"));
		route(BACKEND_HOST, "/handler/Handler_gamesPromotion_Android.ashx",
				r -> reply("games", filter(store.getJSONArray("games"), "promotion", "1"), "title", "picUrl"));
		route(BACKEND_HOST, "/handler/Handler_gameType_Android.ashx",
				r -> reply("types", store.getJSONArray("gameTypes"), "title", "picUrl", "type_id"));
		route(BACKEND_HOST, "/handler/Handler_gameTheme_Android.ashx",
				r -> reply("themes", store.getJSONArray("gameThemes"), "title", "picUrl", "theme_id"));
	}

	/** The items matching every one of keys that the query holds, on the value posted. */
	private static JSONArray byKeys(JSONArray items, JSONObject query, String... keys) {
		for (String key : keys) {
			if (query.has(key)) {
				items = filter(items, key, query.optString(key));
			}
		}
		return items;
	}

	/** The items by their "downloads", most first. */
	private static JSONArray ranking(JSONArray items) {
		java.util.List<JSONObject> sorted = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			sorted.add(items.optJSONObject(i));
		}
		sorted.sort((a, b) -> b.optInt("downloads") - a.optInt("downloads"));
		return new JSONArray(sorted);
	}

	/** {"name":[items holding only the given keys]} as text. */
	private static String reply(String name, JSONArray items, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			out.put(pick(items.getJSONObject(i), keys));
		}
		return new JSONObject().put(name, out).toString();
	}

	// ---- enterprise board and letters ----
	private void enterpriseRoutes() {
		final JSONObject store = data.optJSONObject("enterprise");
		final String success = "{\"result\":{\"success\":\"yes\"}}";
		final String error = "{\"result\":{\"error\":\"0\"}}";
		// ids are never reused, even after a delete
		final int[] lastId = { 0 };
		for (int i = 0; i < store.optJSONArray("topics").length(); i++) {
			lastId[0] = Math.max(lastId[0], store.optJSONArray("topics").optJSONObject(i).optInt("topic_id"));
		}
		// the board, newest first: supply topics under "supplies" with supply_id, buy topics under "buys" with buy_id
		route(BACKEND_HOST, "/handler/Handler_supply.ashx", r -> enterpriseBoard(store, "supply", "", "supplies"));
		route(BACKEND_HOST, "/handler/Handler_buy.ashx", r -> enterpriseBoard(store, "buy", "", "buys"));
		// {"kw","type"}: that type's topics whose title or content holds the keyword, under "result"
		route(BACKEND_HOST, "/handler/Handler_SupplyAndBuy_search.ashx", r -> enterpriseBoard(store,
				r.json().optString("type"), r.json().optString("kw").trim(), "result"));
		// {"title","content","user_id"}: a new topic of that type; supply and buy topics share one id space
		for (final String type : new String[] { "supply", "buy" }) {
			route(BACKEND_HOST, "/handlerDB/Handler_" + type + ".ashx", r -> {
				JSONObject in = r.json();
				if (in.optString("user_id").isEmpty() || in.optString("title").isEmpty() || in.optString("content").isEmpty()) {
					return error;
				}
				store.getJSONArray("topics").put(new JSONObject().put("topic_id", String.valueOf(++lastId[0])).put("type", type)
						.put("user_id", in.getString("user_id")).put("title", in.getString("title"))
						.put("content", in.getString("content")).put("releaseDate", now()));
				return success;
			});
		}
		// {"user_id" sender,"content","letter_id" topic,"anotherUser_id" recipient}: a letter between the topic's
		// owner and someone else; its type is the topic's own, whatever "ctype" says
		route(BACKEND_HOST, "/handlerDB/Handler_letter_re.ashx", r -> {
			JSONObject in = r.json();
			JSONObject topic = enterpriseTopic(store, in.optString("letter_id"));
			String from = in.optString("user_id");
			String to = in.optString("anotherUser_id");
			if (topic == null || from.isEmpty() || to.isEmpty() || in.optString("content").isEmpty()
					|| !(topic.getString("user_id").equals(from) || topic.getString("user_id").equals(to))) {
				return error;
			}
			store.getJSONArray("letters").put(new JSONObject().put("topic_id", topic.getString("topic_id"))
					.put("user_id", from).put("anotherUser_id", to).put("content", in.getString("content"))
					.put("releaseDate", now()));
			return success;
		});
		// {"user_id"}: the topics that user published, newest first
		route(BACKEND_HOST, "/handler/Handler_letter.ashx", r -> {
			JSONArray topics = store.getJSONArray("topics");
			JSONArray rows = new JSONArray();
			for (int i = topics.length() - 1; i >= 0; i--) {
				if (topics.getJSONObject(i).getString("user_id").equals(r.json().optString("user_id"))) {
					rows.put(pick(topics.getJSONObject(i), "topic_id", "type", "title", "content", "releaseDate"));
				}
			}
			return new JSONObject().put("letter", rows).toString();
		});
		// {"login_id"}: the others' topics that user exchanged letters on, with the owner's id and name
		route(BACKEND_HOST, "/handler/Handler_letter_re_titlelist.ashx", r -> {
			String me = r.json().optString("login_id");
			JSONArray topics = store.getJSONArray("topics");
			JSONArray rows = new JSONArray();
			for (int i = topics.length() - 1; i >= 0; i--) {
				JSONObject topic = topics.getJSONObject(i);
				String owner = topic.getString("user_id");
				if (!owner.equals(me) && enterpriseLetters(store, topic.getString("topic_id"), me, owner).length() > 0) {
					rows.put(pick(topic, "topic_id", "type", "title", "content", "releaseDate")
							.put("anotherUser_id", owner).put("userName", enterpriseUserName(owner)));
				}
			}
			return new JSONObject().put("letter", rows).toString();
		});
		// {"topic_id"}: removes the topic and its letters
		route(BACKEND_HOST, "/handlerDB/Handler_letter_delete.ashx", r -> {
			String id = r.json().optString("topic_id");
			if (enterpriseTopic(store, id) == null) {
				return error;
			}
			for (String name : new String[] { "topics", "letters" }) {
				JSONArray kept = new JSONArray();
				for (int i = 0; i < store.getJSONArray(name).length(); i++) {
					if (!store.getJSONArray(name).getJSONObject(i).getString("topic_id").equals(id)) {
						kept.put(store.getJSONArray(name).getJSONObject(i));
					}
				}
				store.put(name, kept);
			}
			return success;
		});
		// {"topic_id","user_id" owner}: the people the owner exchanged letters with on that topic
		route(BACKEND_HOST, "/handler/Handler_letter_userlist.ashx", r -> {
			JSONObject topic = enterpriseTopic(store, r.json().optString("topic_id"));
			JSONArray rows = new JSONArray();
			java.util.Set<String> seen = new java.util.HashSet<String>();
			if (topic != null && topic.getString("user_id").equals(r.json().optString("user_id"))) {
				JSONArray letters = enterpriseLetters(store, topic.getString("topic_id"), topic.getString("user_id"), null);
				for (int i = 0; i < letters.length(); i++) {
					String other = letters.getJSONObject(i).getString("user_id");
					if (other.equals(topic.getString("user_id"))) {
						other = letters.getJSONObject(i).getString("anotherUser_id");
					}
					if (!other.equals(topic.getString("user_id")) && seen.add(other)) {
						rows.put(new JSONObject().put("user_id", other).put("user_name", enterpriseUserName(other))
								.put("topic_id", topic.getString("topic_id")));
					}
				}
			}
			return new JSONObject().put("letter_userlist", rows).toString();
		});
		// {"login_id","user_id" the other party,"topic_id"}: their letters on the topic both ways, oldest first,
		// each with its sender's user_id
		Handler conversation = r -> {
			JSONObject in = r.json();
			JSONArray letters = enterpriseLetters(store, in.optString("topic_id"), in.optString("login_id"),
					in.optString("user_id"));
			return reply("letter_userletterlist", letters, "content", "releaseDate", "user_id");
		};
		route(BACKEND_HOST, "/handler/Handler_letter_userletterlist.ashx", conversation);
		route(BACKEND_HOST, "/handler/Handler_letter_re_titleuserlist.ashx", conversation);
	}

	/** {key:[topics of type holding kw, newest first, each with its id under type_id]} as text. */
	private static String enterpriseBoard(JSONObject store, String type, String kw, String key) throws Exception {
		JSONArray topics = store.getJSONArray("topics");
		JSONArray rows = new JSONArray();
		for (int i = topics.length() - 1; i >= 0; i--) {
			JSONObject t = topics.getJSONObject(i);
			if (t.getString("type").equals(type) && (t.getString("title").contains(kw) || t.getString("content").contains(kw))) {
				rows.put(pick(t, "user_id", "title", "content", "releaseDate").put(type + "_id", t.getString("topic_id")));
			}
		}
		return new JSONObject().put(key, rows).toString();
	}

	/** The stored topic of that id, or null. */
	private static JSONObject enterpriseTopic(JSONObject store, String id) throws Exception {
		return find(store.getJSONArray("topics"), "topic_id", id);
	}

	/** The letters on a topic between a and b either way (b null: a and anyone), oldest first. */
	private static JSONArray enterpriseLetters(JSONObject store, String topicId, String a, String b) throws Exception {
		JSONArray letters = store.getJSONArray("letters");
		JSONArray out = new JSONArray();
		for (int i = 0; i < letters.length(); i++) {
			JSONObject l = letters.getJSONObject(i);
			String from = l.getString("user_id");
			String to = l.getString("anotherUser_id");
			if (l.getString("topic_id").equals(topicId) && (from.equals(a) && (b == null || to.equals(b))
					|| to.equals(a) && (b == null || from.equals(b)))) {
				out.put(l);
			}
		}
		return out;
	}

	/** The name of the account store's user of that id ("" when there is none). */
	private String enterpriseUserName(String id) throws Exception {
		JSONObject user = accountUser(data.getJSONObject("account"), "id", id);
		return user == null ? "" : user.getString("userName");
	}

	// ---- news, navigator, read and video ----
	private void newsAndVideoRoutes() {
		final JSONObject store = data.optJSONObject("newsAndVideo");
		route(BACKEND_HOST, "/handler/Handler_news.ashx",
				r -> new JSONObject().put("news", store.getJSONArray("news")).toString());
		route(BACKEND_HOST, "/uc/uc.aspx", r -> htmlPage(r, "导购"));
		route(BACKEND_HOST, "/uc/default.aspx", r -> htmlPage(r, "阅读"));
		route(BAIDU_HOST, "/ns", r -> newsRss(store.getJSONArray("rss"), r));
		route(YOUKU_HOST, "/v2/shows/by_category.json", r -> youkuShows(store.getJSONArray("shows"), r));
		route(YOUKU_HOST, "/v2/schemas/show/category.json",
				r -> new JSONObject().put("categories", store.getJSONArray("categories")).toString());
	}

	private static String htmlPage(Request r, String title) {
		r.contentType = "text/html; charset=utf-8";
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	/** Baidu's news RSS: the items whose title or description holds word (at most rn), in GB2312; an item marked plain has no CDATA. */
	private static String newsRss(JSONArray items, Request r) throws Exception {
		String word = r.query.containsKey("word") ? r.query.get("word") : "";
		int max = r.query.containsKey("rn") ? Integer.parseInt(r.query.get("rn")) : 20;
		r.contentType = "text/xml; charset=gb2312";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title><![CDATA[百度新闻搜索 " + word + "]]></title>\n");
		for (int i = 0, n = 0; i < items.length() && n < max; i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("title").contains(word) || item.getString("description").contains(word)) {
				n++;
				xml.append("<item>");
				boolean cdata = !item.optBoolean("plain");
				for (String tag : new String[] { "title", "link", "pubDate", "description" }) {
					xml.append('<').append(tag).append(cdata ? "><![CDATA[" : ">").append(item.getString(tag))
							.append(cdata ? "]]></" : "</").append(tag).append('>');
				}
				xml.append("</item>\n");
			}
		}
		return xml.append("</channel></rss>").toString();
	}

	/** Youku's shows of a category (全部: all) and genre, sorted by orderby's count, count (default 2) a page. */
	private static String youkuShows(JSONArray shows, Request r) throws Exception {
		String category = r.query.get("category");
		String genre = r.query.get("genre");
		String orderField = String.valueOf(r.query.get("orderby")).replace('-', '_');
		int page = r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 1;
		int count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : 2;
		java.util.List<JSONObject> matched = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < shows.length(); i++) {
			JSONObject show = shows.getJSONObject(i);
			if (("全部".equals(category) || show.getString("category").equals(category))
					&& (genre == null || show.getString("genre").equals(genre))) {
				matched.add(show);
			}
		}
		matched.sort((a, b) -> Long.compare(b.optLong(orderField), a.optLong(orderField)));
		JSONArray pageShows = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < matched.size() && i < page * count; i++) {
			pageShows.put(matched.get(i));
		}
		return new JSONObject().put("total", matched.size()).put("shows", pageShows).toString();
	}
}
