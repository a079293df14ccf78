/*
 * Stand-in for the music server that the app talks to (the real one can't be had). Test scope: it is
 * not part of the app. A small HTTP server on 127.0.0.1, at a port chosen at start, serving both of the
 * app's client stacks from catalogue.json and from what earlier calls stored:
 *  - the screens' stack (InterfaceController -> HttpComm -> JsonParser): POST <HttpProtocol.SERVER_HOST or
 *    FREE_SERVER_HOST>/<HttpProtocol path>, form field "content" = DESUtils-encrypted "k=v&...";
 *    JSON replies with "code" ("0000" on success), "returnCode"/"description" on the ring (MGP) paths;
 *  - the services' stack (Cmd classes through NetworkManager): GET <NetConfig httpUrl>?method=<cmdId>&...;
 *    JSON replies with "resCode" ("0" on success) and the fields each Response reads;
 *  - the files its answers point at: /media/* (tone.mp3 for every song, ring and MV) and /img/* (cover.png).
 * Users are told apart by mobile, else by the imsi (on the Cmd stack, the imsi its user_authorize sent).
 * Billing answers unpaid (the app's billing stand-ins do), so every order and payment is refused after its
 * verify code is checked; nothing is ever ordered, and the order and package queries answer empty lists but for
 * the plans the operator's SIM records give a subscriber (the records also tell a SIM's number).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telmerex.net.util.DESUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MusicServer {

	/** Length of tone.mp3 in seconds. */
	private static final int SECONDS = 2;
	/** A dialog button that closes the dialog as failed. */
	private static final String CLOSE = "msg://{\"type\":\"finish\",\"return\":1}";
	private static final String REFUSED = "扣费未成功，订购没有完成";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	static class Song { long id, singer, album; String title, lrc; boolean hq; int price; Ring ring; } // price: fen a piece, 0 free
	static class Ring { long id; int price; String until; }
	static class Singer { long id; String name, py, country, type; }
	/** An album, billboard, song list or topic (a topic has children lists instead of songs). */
	static class Lst { long id, singer; int price; String group, title, desc = ""; long[] songs = {}, children = {}; }
	static class Mv { long id, song; }
	static class Product { String id, name, kind, desc, province; int price, mode; }
	static class Catalogue {
		String version, notes; Singer[] singers; Song[] songs; Lst[] lists; long[] banners; Mv[] mvs;
		String[] hotWords; Map<String, List<String>> greetings; Product[] products; Sim[] sims;
	}
	/** The operator's record of a SIM card: its number and the plans (product ids) its subscriber has. */
	static class Sim { String imsi, mobile; String[] plans = {}; }

	static class Playlist { long id; String name, desc = ""; int isPublic; final List<Long> songs = new ArrayList<>(); }
	static class User {
		final Set<Long> favs = new LinkedHashSet<>();
		final List<Playlist> playlists = new ArrayList<>(); // newest first
		final Map<String, Map<String, Object>> collected = new LinkedHashMap<>(); // song lists by favCode
		final List<Long> heard = new ArrayList<>(); // newest first
		final List<Map<String, Object>> notices = new ArrayList<>(); // newest first
		String playMode = "1";
	}

	private class Req {
		final Map<String, String> p;
		final String user;
		Req(Map<String, String> p, String user) { this.p = p; this.user = user; }
		String s(String k) { return p.getOrDefault(k, ""); }
		long l(String k) { return num(s(k)); }
		int i(String k, int def) { long v = num(s(k)); return v > 0 ? (int) v : def; }
		User u() { return users.computeIfAbsent(user, k -> new User()); }
	}

	private final Catalogue cat;
	private final Map<Long, Song> songs = new LinkedHashMap<>(), ringSongs = new HashMap<>();
	private final Map<Long, Singer> singers = new LinkedHashMap<>();
	private final Map<Long, Lst> lists = new LinkedHashMap<>();
	private final byte[] tone, cover;
	private final Map<String, Function<Req, Map<String, Object>>> paths = new HashMap<>(), methods = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> phoneOf = new HashMap<>(); // imsi or third-party account -> mobile
	private final Map<String, String> codes = new ConcurrentHashMap<>(); // mobile -> verify code sent (read by tests too)
	private final Map<Integer, String> sessions = new HashMap<>(); // sid -> imsi
	private final Map<String, Integer> counts = new HashMap<>(); // listens, praises and shares
	private final Set<String> crbtUsers = new java.util.HashSet<>(); // mobiles with the colour ring service open
	private final Random random = new Random();
	private long nextId = 600000;
	private HttpServer http;
	private String base;
	/** Set by a test: files go out in chunks with no length, as some servers send them. */
	public volatile boolean filesWithoutLength;

	public MusicServer() throws IOException {
		cat = GSON.fromJson(new String(resource("catalogue.json"), UTF_8), Catalogue.class);
		for (Song s : cat.songs) {
			songs.put(s.id, s);
			if (s.ring != null) ringSongs.put(s.ring.id, s);
		}
		for (Singer s : cat.singers) singers.put(s.id, s);
		for (Lst l : cat.lists) lists.put(l.id, l);
		for (Sim sim : cat.sims) phoneOf.put(sim.imsi, sim.mobile);
		tone = resource("tone.mp3");
		cover = resource("cover.png");
		screens();
		services();
	}

	/** Starts listening on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40123. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		http.start();
		return base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Opens the colour ring service of a mobile, as if paid elsewhere; only a test's own call does this. */
	public void setCrbtUserForTests(String mobile) {
		crbtUsers.add(mobile);
	}

	/** The last verify code the server "sent by SMS" to this mobile. */
	public String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** A user's playlists as kept here, name -> song ids (newest list first); read by tests. */
	public Map<String, List<Long>> playlistsOf(String mobile) {
		Map<String, List<Long>> out = new LinkedHashMap<>();
		for (Playlist pl : users.getOrDefault(mobile, new User()).playlists) out.put(pl.name, new ArrayList<>(pl.songs));
		return out;
	}

	/** A user's favourite songs as kept here; read by tests. */
	public Set<Long> favouritesOf(String mobile) {
		return new LinkedHashSet<>(users.getOrDefault(mobile, new User()).favs);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = MusicServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/media/") || path.startsWith("/img/")) {
				file(ex, path.startsWith("/img/") ? cover : tone, path.startsWith("/img/") ? "image/png" : "audio/mpeg");
				return;
			}
			Map<String, String> p;
			Function<Req, Map<String, Object>> handler;
			String user;
			if ("POST".equals(ex.getRequestMethod())) {
				String content = form(new String(ex.getRequestBody().readAllBytes(), UTF_8), false).get("content");
				p = form(new DESUtils().decrypt(content), true);
				String[] seg = path.split("/");
				handler = seg.length < 2 ? null : paths.get(seg[seg.length - 2] + "/" + seg[seg.length - 1]);
				user = userKey(p.getOrDefault("mobile", "").isEmpty() ? p.get("mdn") : p.get("mobile"), p.get("imsi"));
			} else {
				p = form(ex.getRequestURI().getRawQuery(), false);
				handler = methods.get(p.get("method"));
				user = userKey(null, sessions.get((int) num(p.get("sid"))));
			}
			if (handler == null) {
				send(ex, 404, "text/plain", ("no such service: " + path).getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(handler.apply(new Req(p, user))).getBytes(UTF_8));
			}
		} catch (Exception e) { // no content, or content that is not DES-encrypted
			send(ex, 400, "text/plain", e.toString().getBytes(UTF_8));
		}
	}

	/** Serves a whole file, or its tail from a "Range: bytes=N-" request (downloads resume that way). */
	private void file(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : (int) Math.min(num(range.replaceAll("\\D*(\\d*)-.*", "$1")), data.length);
		if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		byte[] body = new byte[data.length - from];
		System.arraycopy(data, from, body, 0, body.length);
		send(ex, from > 0 ? 206 : 200, type, body, filesWithoutLength ? 0 : body.length);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		send(ex, status, type, body, body.length);
	}

	/** A length of 0 sends the body in chunks. */
	private static void send(HttpExchange ex, int status, String type, byte[] body, int length) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * k=v&... pairs: a URL-encoded query or form, or HttpComm's decrypted content, whose values the
	 * screens send raw ("null" for none), URL-encoded once or twice.
	 */
	private static Map<String, String> form(String s, boolean content) {
		Map<String, String> p = new HashMap<>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				String k = pair.substring(0, eq), v = pair.substring(eq + 1);
				if (!content) {
					k = URLDecoder.decode(k, UTF_8);
					v = URLDecoder.decode(v, UTF_8);
				} else if (v.equals("null")) {
					v = "";
				} else {
					v = plain(v);
				}
				p.putIfAbsent(k, v); // a CmdGetDialog URL carries its own method before the empty one appended
			}
		}
		return p;
	}

	/** Decodes once what is URL-encoded, and again what that leaves as still-encoded text. */
	private static String plain(String v) {
		for (int n = 0; n < 2 && v.matches(n == 0 ? "(?s).*(%[0-9A-Fa-f]{2}|\\+).*" : "[\\w.*-]*(%[0-9A-Fa-f]{2}|\\+)[\\w.*+%-]*"); n++) {
			try {
				v = URLDecoder.decode(v, UTF_8);
			} catch (IllegalArgumentException e) {
				break;
			}
		}
		return v;
	}

	private String userKey(String mobile, String imsi) {
		if (mobile != null && !mobile.isEmpty()) return mobile;
		return imsi != null && phoneOf.containsKey(imsi) ? phoneOf.get(imsi) : "imsi:" + imsi;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Song ids in "1,2", "1|2" or "1_5_0,2_5_0" (resId_resType_parentId). */
	private static List<Long> ids(String s) {
		List<Long> out = new ArrayList<>();
		for (String t : s.split("[,|]")) {
			if (num(t.split("_")[0]) > 0) out.add(num(t.split("_")[0]));
		}
		return out;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(page - 1, 0) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static <T> List<Object> map(Stream<T> items, Function<T, Object> f) {
		return items.map(f).collect(Collectors.toList());
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> with(Map<String, Object> head, Object... kv) {
		head.putAll(m(kv));
		return head;
	}

	/** Screens: success, and failure with its reason. */
	private static Map<String, Object> ok(Object... kv) {
		return with(m("code", "0000", "desc", "成功"), kv);
	}

	private static Map<String, Object> no(String code, String desc) {
		return m("code", code, "desc", desc);
	}

	/** Screens' ring (MGP) paths. */
	private static Map<String, Object> mgp(String code, String desc, Object... kv) {
		return with(m("returnCode", code, "description", desc), kv);
	}

	/** Cmd stack: success, and failure with its reason. */
	private static Map<String, Object> res(Object... kv) {
		return with(m("resCode", "0", "resInfo", ""), kv);
	}

	private static Map<String, Object> refuse(String info, Object... kv) {
		return with(m("resCode", "1", "resInfo", info), kv);
	}

	private static Map<String, Object> dialog(String title, String message, String button, String url) {
		return m("title", title, "message", message, "type", 0, "displayPlayer", 0,
				"buttons", List.of(m("text", button, "url", url, "isDefault", true, "useable", true)));
	}

	// ---- the catalogue

	/** A song by its id (also its contentId, trackId and mdmcMusicId) or by its colour ring's id. */
	private Song find(long... ids) {
		for (long id : ids) {
			Song s = songs.containsKey(id) ? songs.get(id) : ringSongs.get(id);
			if (s != null) return s;
		}
		return null;
	}

	private List<Song> songsOf(Lst l) {
		Set<Long> ids = new LinkedHashSet<>();
		for (long id : l.songs) ids.add(id);
		for (long child : l.children) for (long id : lists.get(child).songs) ids.add(id);
		return ids.stream().map(songs::get).collect(Collectors.toList());
	}

	private List<Song> songsOf(List<Long> ids) {
		return ids.stream().map(songs::get).collect(Collectors.toList());
	}

	private List<Lst> group(String key) {
		return lists.values().stream().filter(l -> key.equals(l.group)).collect(Collectors.toList());
	}

	private String singer(Song s) {
		return singers.get(s.singer).name;
	}

	private String album(Song s) {
		return lists.containsKey(s.album) ? lists.get(s.album).title : "";
	}

	private String img(String kind, long id) {
		return base + "/img/" + kind + id + ".png";
	}

	private String media(Song s, int bitRate) {
		return base + "/media/" + s.id + "-" + bitRate + ".mp3";
	}

	private static int[] rates(Song s) {
		return s.hq ? new int[] {128, 192, 320} : new int[] {128, 192};
	}

	public int count(String key) {
		return counts.getOrDefault(key, 0);
	}

	private int add(String key) {
		return counts.merge(key, 1, Integer::sum);
	}

	private String code(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		return code;
	}

	/** A verify code order: the code sent must be the one given; billing then refuses the charge. */
	private Map<String, Object> order(String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) return no("0003", "验证码错误");
		codes.remove(mobile);
		return no("0005", REFUSED);
	}

	// ---- shapes of the screens' replies

	/** A song in a billboard or topic (JsonParser.parseToSongList, TopicModel's musicList). */
	private Map<String, Object> track(Song s) {
		Map<String, Object> t = priced(s, "trackId", s.id, "title", s.title, "creator", singer(s), "mdmcMusicId", "" + s.id,
				"ringMdmcId", s.ring == null ? "" : "" + s.ring.id, "hasHQ", s.hq ? "1" : "0", "creatorPicture", img("singer", s.singer));
		return s.ring == null ? t : with(t, "buzzMdmcId", "" + s.ring.id, "buzzPrice", "" + s.ring.price, // its ring clip
				"buzzSource", List.of(m("bitRate", "128", "format", "mp3", "sourceUrl", base + "/media/ring" + s.ring.id + ".mp3")));
	}

	/** A song found by search (QuerySingerSongResponse, the search screens). */
	private Map<String, Object> hit(Song s) {
		return priced(s, "id", s.id, "title", s.title, "singer", singer(s), "hasHQ", s.hq ? "1" : "0", "quanQuId", s.id,
				"cmsBizMusicList", List.of(m("contentId", "" + s.id, "mdmcId", s.ring == null ? "" : "" + s.ring.id, "mdmcMusicId", "" + s.id)));
	}

	/** A song sold by the piece carries its prices (fen) and the flag that turns the client's purchase on. */
	private static Map<String, Object> priced(Song s, Object... kv) {
		Map<String, Object> m = m(kv);
		return s.price == 0 ? m : with(m, "appClientvalid", "1", "listenPrice", "" + s.price, "trackPrice", "" + s.price,
				"quanQuPrice", "" + s.price);
	}

	/** The operator (spid) of a mobile number by its prefix: 001 China Telecom, 002 China Mobile, 003 China Unicom. */
	private static String spid(String mobile) {
		return mobile.matches("1(33|49|53|7[37]|8[019]|99)\\d{8}") ? "001"
				: mobile.matches("1(3[4-9]|4[78]|5[0-27-9]|78|8[2-478]|98)\\d{8}") ? "002"
				: mobile.matches("1(3[0-2]|45|5[56]|66|7[56]|8[56])\\d{8}") ? "003" : "";
	}

	/** A song in the user's favourites or playlist. */
	private Map<String, Object> item(Song s) {
		return m("contentId", "" + s.id, "mdmcMusicId", "" + s.id, "song", s.title, "musicName", s.title,
				"singerName", singer(s), "fileUrl", media(s, 128));
	}

	private Map<String, Object> board(Lst l) {
		return m("radioId", "" + l.id, "title", l.title, "annotation", l.desc, "image", img("list", l.id),
				"listenCount", count("listen" + l.id), "praiseCount", count("praise" + l.id));
	}

	private Map<String, Object> detail(Lst l, User u, int page, int size) {
		return with(board(l), "isFav", u != null && u.collected.containsKey("" + l.id) ? 1 : 0,
				"playList", map(page(songsOf(l), page, size).stream(), this::track));
	}

	private Map<String, Object> topic(Lst l) {
		return m("topicId", "" + l.id, "topicName", l.title, "topicCode", l.group, "descript", l.desc,
				"imgUrl", img("list", l.id), "smallImgUrl", img("list", l.id));
	}

	private Map<String, Object> control(Lst l) {
		return m("controlType", 4, "controlId", "" + l.id, "controlName", l.title, "description", l.desc,
				"imgUrl", img("list", l.id), "musicList", map(songsOf(l).stream(), this::track));
	}

	private Map<String, Object> banner(long id) {
		Lst l = lists.get(id);
		return m("componentId", "" + id, "name", l.title, "imgUrl", img("list", id), "linkUrl", "", "type", "1",
				"target", ("4823".equals(l.group) ? "topic/" : "billbord/") + id);
	}

	private Map<String, Object> mv(Mv v) {
		Song s = songs.get(v.song);
		String url = base + "/media/mv" + v.id;
		return m("fileUrl", url, "singer_picture", img("singer", s.singer), "singerId", "" + s.singer, "singerName", singer(s),
				"songId", "" + s.id, "songName", s.title,
				"fileList", List.of(m("fileUrl", url, "type", "1", "mvVersion", "标清", "singer_picture", img("singer", s.singer))));
	}

	private Map<String, Object> playlists(User u) {
		return ok("albumInfoList", map(u.playlists.stream(), pl -> m("albumId", pl.id, "albumName", URLEncoder.encode(pl.name, UTF_8),
				"description", pl.desc, "image", img("playlist", pl.id), "totalSong", pl.songs.size())));
	}

	private Playlist playlist(User u, long id) {
		return u.playlists.stream().filter(pl -> pl.id == id).findFirst().orElse(null);
	}

	private Playlist newPlaylist(User u, String name) {
		Playlist pl = new Playlist();
		pl.id = nextId++;
		pl.name = name;
		u.playlists.add(0, pl);
		return pl;
	}

	private Stream<Product> products(String kind) {
		return Stream.of(cat.products).filter(p -> kind.equals(p.kind));
	}

	private void screen(String path, Function<Req, Map<String, Object>> handler) {
		paths.put(path, handler);
	}

	/** The screens' stack: HttpProtocol's paths that InterfaceController's callers reach. */
	private void screens() {
		screen("zte_client/query_index_info", r -> ok( // the recommend page
				"bannerList", map(Arrays.stream(cat.banners).boxed(), this::banner),
				"billboardListItems", List.of(detail(group("685").get(0), null, 1, 50)),
				"handPickbillboardList", map(group("1081").stream(), this::board),
				"topicListItems", map(group("1085").stream(), this::topic),
				"qryBillboardResponse", m("list", map(Stream.of(cat.mvs), this::mv)),
				"albumTopicListItems", map(group("4823").stream(), this::topic)));
		screen("ott_client/query_billboard_by_billboardId", r -> ok("count", cat.mvs.length,
				"list", map(page(List.of(cat.mvs), r.i("pageNo", 1), r.i("pageSize", 20)).stream(), this::mv)));
		screen("am_client/get_startup_srceen", r -> ok("ans", List.of(m("content", img("list", cat.banners[0]),
				"target", banner(cat.banners[0]).get("target")))));
		screen("zte_client/get_loading_pic", r -> ok("data", List.of(with(banner(cat.banners[0]), "content", lists.get(cat.banners[0]).desc))));
		screen("am_client/query_billboard", r -> {
			List<Lst> all = group(r.s("cacheKey"));
			return ok("billboardItemTotal", all.size(), "listItems", map(page(all, r.i("pageNo", 1), r.i("pageSize", 20)).stream(), this::board));
		});
		screen("am_client/query_billboard_by_id", r -> {
			Lst l = lists.get(r.l("radioId"));
			return l == null ? no("0001", "榜单不存在") : ok("listItems", List.of(detail(l, r.u(), r.i("pageIndex", 1), r.i("pageSize", 50))));
		});
		screen("am_client/query_topic", r -> {
			List<Lst> all = group(r.s("cacheKey"));
			return ok("count", all.size(), "listItems", map(page(all, r.i("pageNo", 1), r.i("pageSize", 20)).stream(), this::topic));
		});
		screen("am_client/query_topic_by_id", r -> {
			Lst t = lists.get(r.l("controlId") > 0 ? r.l("controlId") : r.l("topicId"));
			if (t == null) return no("0001", "专题不存在");
			List<Object> controls = t.children.length == 0 ? List.of(control(t))
					: map(Arrays.stream(t.children).boxed(), id -> control(lists.get(id)));
			return ok("listItems", List.of(with(topic(t), "price", "" + t.price, "isBuy", t.price > 0 ? 1 : 0,
					"isFav", r.u().collected.containsKey("" + t.id) ? 1 : 0, "controlList", controls)));
		});
		screen("zte_client/listen_action", r -> ok("result", "" + add("listen" + r.s("listenId"))));
		screen("zte_client/praise_action", r -> ok("result", "" + add("praise" + r.s("praiseId"))));

		// songs and their files
		screen("am_client/query_lrcsource_singerimg", r -> {
			Song s = find(r.l("mdmcMusicId"), r.l("contentId"));
			if (s == null) return no("0001", "歌曲不存在");
			r.u().heard.remove(s.id);
			r.u().heard.add(0, s.id);
			List<Object> sources = new ArrayList<>();
			for (int rate : rates(s)) sources.add(m("bitRate", "" + rate, "format", "mp3", "sourceUrl", media(s, rate)));
			return ok("lrc", s.lrc, "singerImg", img("singer", s.singer), "trackSource", sources);
		});
		screen("music_product/query_musicfile_by_contentId", r -> {
			Song s = find(r.l("mdmcMusicId"), r.l("contentId"), r.l("mdmcId"));
			if (s == null) return no("0001", "无相关资源");
			List<Object> files = new ArrayList<>(); // bizType 4: the song to download; else a ring or ringtone clip
			for (int rate : "4".equals(r.s("bizType")) ? rates(s) : new int[] {128}) {
				files.add(m("bitRate", rate, "format", "mp3", "fileAddress", media(s, rate), "fileSize", "" + tone.length,
						"mdmcId", "" + (s.ring == null ? s.id : s.ring.id), "mdmcMusicId", "" + s.id));
			}
			return ok("cmsBizMusicFileList", files);
		});
		screen("music_product/query_all_product", r -> { // the song's products: 4 full song, 2 ringtone, 1 colour ring
			Song s = find(r.l("contentId"));
			for (Song x : songs.values()) {
				if (s == null && x.title.equals(r.s("songName")) && singer(x).equals(r.s("singerName"))) s = x;
			}
			if (s == null) return no("0001", "无相关产品");
			List<Object> items = new ArrayList<>();
			for (int biz : new int[] {4, 2, 1}) {
				if ((r.i("bizType", 0) == 0 || r.i("bizType", 0) == biz) && (biz != 1 || s.ring != null)) {
					items.add(m("content_id", "" + s.id, "bizType", biz, "songName", s.title, "singerName", singer(s),
							"mdmcId", "" + (biz == 1 ? s.ring.id : s.id), "mdmcMusicId", "" + s.id,
							"price", biz == 1 ? s.ring.price : 0, "invalidTime", biz == 1 ? s.ring.until : "", "memberType", 0));
				}
			}
			return ok("productInfoItemList", items);
		});
		screen("cms_music_content/query_musicinfo_by_mdmcmusicid", r -> {
			Song s = find(r.l("mdmcMusicId"));
			return ok("cmsBizMusic", s == null || s.ring == null ? List.of() : List.of(m("contentId", s.id, "mdmcId", "" + s.ring.id,
					"mdmcMusicId", "" + s.id, "provinceCode", "", "price", s.ring.price)));
		});
		screen("new_songstore/query_lyric", r -> {
			String[] k = (r.s("keyWord") + "##").split("##");
			List<Object> found = map(songs.values().stream().filter(s -> s.title.contains(k[0]) && singer(s).contains(k.length > 1 ? k[1] : "")),
					s -> m("songName", s.title, "singer", singer(s), "text", s.lrc));
			return found.isEmpty() ? no("003", "查询不到该歌曲相关歌词") : ok("lyricList", found);
		});

		// search, hot words and singers
		screen("search/query_music", r -> {
			String k = r.s("keyword").toLowerCase();
			List<Song> found = songs.values().stream()
					.filter(s -> (s.title + "\n" + singer(s) + "\n" + album(s)).toLowerCase().contains(k)).collect(Collectors.toList());
			return ok("totalNum", found.size(), "qryMusicItemList", map(page(found, r.i("pageIndex", 1), r.i("pageSize", 10)).stream(), this::hit));
		});
		screen("search/query_singer", r -> ok("qrySingerItem", map(page(singers.values().stream()
				.filter(x -> x.name.toLowerCase().contains(r.s("keyword").toLowerCase())).collect(Collectors.toList()),
				r.i("pageIndex", 1), r.i("pageSize", 10)).stream(),
				x -> m("id", "" + x.id, "name", x.name, "singer_pic_href1", img("singer", x.id)))));
		screen("am_client/query_hotword", r -> ok("listItems", List.of(m("listContent",
				map(Stream.of(cat.hotWords), w -> m("displayName", w))))));
		screen("am_client/query_hotwords", r -> ok("qryHotWordsItemList", map(Stream.concat(Stream.of(cat.hotWords),
				Stream.concat(songs.values().stream().map(s -> s.title), singers.values().stream().map(x -> x.name)))
				.filter(w -> w.toLowerCase().contains(r.s("keyword").toLowerCase())).distinct().limit(r.i("returnCount", 5)),
				w -> m("hotword", w))));
		screen("am_client/query_singer", r -> ok("hotListItems", map(singers.values().stream()
				.filter(x -> x.country.equals(r.s("country")) && x.type.equals(r.s("type"))).sorted(Comparator.comparing(x -> x.py)),
				x -> m("radioId", "" + x.id, "title", x.name, "creator", x.py, "image", img("singer", x.id)))));

		// the user: sign-in by SMS code, favourites, playlists, collected song lists
		screen("am_client/send_message", r -> r.s("mobile").isEmpty() ? mgp("0001", "手机号码有误")
				: mgp("0000", "验证码已发送", "randomNum", code(r.s("mobile"))));
		screen("zte_client/user_register", r -> {
			String mobile = r.s("mobile").matches("1\\d{10}") ? r.s("mobile") : "", account = r.s("thirdPartyId"), imsi = r.s("imsi");
			if (!mobile.isEmpty()) {
				if (!imsi.isEmpty()) phoneOf.put(imsi, mobile);
				if (!account.isEmpty()) phoneOf.put(account, mobile);
			} else {
				mobile = phoneOf.getOrDefault(account, phoneOf.getOrDefault(imsi, ""));
			}
			return ok("bfqUserInfo", m("mobile", mobile, "userId", account, "userName", r.s("userName"), "spid", spid(mobile)));
		});
		screen("mobile_info/find_mobile_by_imsi", r -> Stream.of(cat.sims).filter(sim -> sim.imsi.equals(r.s("imsi"))).findFirst() // the operator's records only
				.map(sim -> ok("mobile", sim.mobile)).orElse(no("0001", "未找到该手机卡的号码")));
		screen("am_client/query_music_collect", r -> r.u().favs.isEmpty() ? no("0001", "还没有收藏的歌曲")
				: ok("count", "" + r.u().favs.size(), "userCollectItem", map(songsOf(new ArrayList<>(r.u().favs)).stream(), this::item)));
		screen("am_client/add_music_collect", r -> {
			Song s = find(r.l("mdmcId"));
			return s == null ? no("0001", "歌曲不存在") : r.u().favs.add(s.id) ? ok() : no("4", "已收藏过该歌曲");
		});
		screen("am_client/delete_music_collect", r -> r.u().favs.remove(r.l("mdmcId")) ? ok() : no("0001", "没有收藏该歌曲"));
		screen("zte_client/query_album", r -> playlists(r.u()));
		screen("zte_client/create_album", r -> { // with albumId: a rename
			if (r.s("albumName").trim().isEmpty()) return no("0001", "歌单名不能为空");
			Playlist pl = playlist(r.u(), r.l("albumId"));
			if (pl == null && r.l("albumId") > 0) return no("0002", "歌单不存在");
			if (pl == null) newPlaylist(r.u(), r.s("albumName"));
			else pl.name = r.s("albumName");
			return playlists(r.u());
		});
		screen("zte_client/delete_album", r -> r.u().playlists.remove(playlist(r.u(), r.l("albumId"))) ? ok("desc", "删除歌单成功")
				: no("0002", "歌单不存在"));
		screen("zte_client/query_album_detail", r -> {
			Playlist pl = playlist(r.u(), r.l("albumId"));
			return pl == null ? no("0002", "歌单不存在") : ok("albumMusicInfoList", map(songsOf(pl.songs).stream(), this::item));
		});
		screen("zte_client/create_album_detail", r -> {
			Playlist pl = playlist(r.u(), r.l("albumId"));
			if (pl == null) return no("0002", "歌单不存在");
			for (long id : ids(r.s("contentId"))) if (songs.containsKey(id) && !pl.songs.contains(id)) pl.songs.add(id);
			return ok();
		});
		screen("zte_client/delete_album_detail", r -> {
			Playlist pl = playlist(r.u(), r.l("albumId"));
			if (pl == null) return no("0002", "歌单不存在");
			pl.songs.removeAll(ids(r.s("contentIdArray")));
			return ok();
		});
		screen("zte_client/collect_songlist", r -> {
			r.u().collected.put(r.s("favCode"), m("favCode", r.s("favCode"), "name", r.s("name"), "description", r.s("description"),
					"image", r.s("image"), "type", r.i("type", 1)));
			return ok();
		});
		screen("zte_client/cancel_collect_songlist", r -> r.u().collected.remove(r.s("favCode")) != null ? ok() : no("0001", "没有收藏该歌单"));
		screen("zte_client/query_collect_songlist", r -> ok("collectSongListList", new ArrayList<>(r.u().collected.values()).stream()
				.filter(c -> r.s("favCode").isEmpty() || r.s("favCode").equals(c.get("favCode"))).collect(Collectors.toList())));

		// colour rings: everything bought is refused, so the user has none and no default; the service is open
		// only where a test opened it
		screen("mgp_package/iscrbtuser", r -> crbtUsers.contains(r.user) ? mgp("0000", "已开通彩铃业务") : mgp("0001", "未开通彩铃业务"));
		screen("am_client/open_crbt", r -> no("0005", "开通彩铃业务" + REFUSED));
		screen("mgp_package/ordercrbt", r -> mgp(find(r.l("toneId")) == null ? "0002" : "0005", find(r.l("toneId")) == null ? "彩铃不存在" : REFUSED));
		screen("mgp_package/query_personalcrbt", r -> mgp("0000", "成功", "returnBean", m("rspResultBean", List.of())));
		screen("mgp_package/query_defaultring", r -> mgp("0001", "未设置默认彩铃"));
		screen("mgp_package/setdefaultcrbt", r -> mgp("0003", "您没有订购该彩铃"));
		screen("mgp_package/delete_crbtbox", r -> mgp("0003", "您没有订购该彩铃"));
		screen("mgp_package/query_playmode", r -> mgp("0000", "成功", "playMode", r.u().playMode));
		screen("mgp_package/setplaymode", r -> {
			if (!r.s("playMode").matches("[12]")) return mgp("0002", "播放模式有误");
			r.u().playMode = r.s("playMode");
			return mgp("0000", "设置成功");
		});
		screen("cm_crbt/query_crbt_song", r -> ok("cmSearchMusicInfoList", map(songs.values().stream()
				.filter(s -> s.ring != null && s.title.contains(r.s("keyWord"))),
				s -> m("chinaMobileRingId", "" + s.ring.id, "songName", s.title, "singerName", singer(s), "crbtType", 1,
						"ringPrice", s.ring.price, "ringInvalidTime", s.ring.until, "auditionUrl", media(s, 128)))));
		screen("unicom_crbt/query_musicInfo_by_name", r -> m("code", "000000", "desc", "成功", "unicomMusicInfoList", map(songs.values().stream()
				.filter(s -> s.ring != null && s.title.equals(r.s("songName")) && singer(s).equals(r.s("singerName"))),
				s -> m("toneId", "" + s.ring.id, "price", s.ring.price, "ringValidDate", s.ring.until, "auditionUrl", media(s, 128)))));
		screen("unicom_crbt/send_code", r -> {
			code(r.s("mobile"));
			return no("000000", "验证码已发送");
		});
		screen("cm_crbt/get_valid_code", paths.get("unicom_crbt/send_code"));
		screen("unicom_crbt/order_crbt_by_code", r -> order(r.s("mobile"), r.s("validCode")));
		screen("cm_crbt/order_code", paths.get("unicom_crbt/order_crbt_by_code"));

		// packages and payments: offered from the catalogue, every order refused
		screen("custom_client/query_feeinfo", r -> ok("clientFeeInfoList", map(Stream.of(cat.products),
				p -> m("paidName", p.name, "paidId", p.id, "productId", p.id, "productName", p.name, "chargeModeType", p.mode))));
		screen("zte_client/query_pay_tips", r -> ok("payTipsList", map(products("hq"), p -> m("productId", p.id, "price", "" + p.price / 100,
				"monthType", 1, "month", 1, "months", "1", "saveTips", p.desc, "unSubTips", "退订后下月生效", "state", 1))));
		screen("ccg_package/query_ccg_by_mobile", r -> ok("ccgPackageItemList", map(products("ccg"),
				p -> m("productId", p.id, "price", p.price, "province", p.province, "packageDesc", p.desc))));
		screen("zte_client/fee_point_info", r -> ok("feePointList", map(products("flow"), p -> m("feeId", p.id))));
		screen("emp_package/pay_launched", r -> {
			if (r.s("mobile").isEmpty()) return no("0002", "请先绑定手机号");
			code(r.s("mobile"));
			return ok("desc", "验证码已发送");
		});
		screen("emp_package/pay_confirm", r -> order(r.s("mobile"), r.s("verifyCode")));
		screen("newccg_package/order_ccg", r -> with(paths.get("emp_package/pay_launched").apply(r), "feeType", 2));
		screen("newccg_package/verify_code", paths.get("emp_package/pay_confirm"));
		screen("ismp_package/order_business", r -> no("0005", REFUSED));
		screen("flow/order_freeflow_callback", r -> no("0005", REFUSED));
		screen("alipay/create_order_form", r -> { // the order is made; paying it is the billing stand-in's, which answers unpaid
			String trade = "T" + nextId++;
			return m("returnCode", "0", "desc", "成功", "outTrade", trade,
					"orderFormString", "out_trade_no=" + trade + "&subject=" + r.s("subject") + "&total_fee=" + r.s("totalFee"));
		});
		screen("monthly_pay/create_order_form", r -> {
			String trade = "M" + nextId++;
			return ok("outTrade", trade, "orderFormString", "out_trade_no=" + trade + "&product_id=" + r.s("productId"));
		});
		screen("zte_client/save_pay_record", r -> ok());
		screen("zte_client/query_pay_record", r -> ok("payRecordList", List.of()));
		screen("ismp_package/find_all_packages", r -> ok("orderPackageRecordItemList", Stream.of(cat.sims) // the subscriber's plans
				.filter(sim -> sim.mobile.equals(r.s("mobile"))).flatMap(sim -> Stream.of(sim.plans))
				.filter(plan -> r.s("productId").isEmpty() || List.of(r.s("productId").split(",")).contains(plan))
				.map(plan -> m("productId", plan, "state", 1)).collect(Collectors.toList())));
		screen("ismp_package/find_by_productids", paths.get("ismp_package/find_all_packages"));
		screen("ismp_package/find_special_packages", r -> ok("hqInfoList", List.of(), "freeFlowInfoList", List.of()));
		screen("newccg_package/query_ccg", r -> ok("ccgPackageList", List.of()));
		screen("monthly_pay/query_protocol", r -> ok("protocolList", List.of()));
		screen("monthly_pay/cancel_protocol", r -> no("0006", "没有签约的免密支付"));
		screen("emp_package/unsubscibe_monthly", r -> no("0006", "您没有订购该产品"));
		screen("newccg_package/unsubscribe_ccg", paths.get("emp_package/unsubscibe_monthly"));
		screen("zte_client/freeUrl", r -> ok("urlInfoList", List.of()));

		// the app itself
		screen("am_client/get_version", r -> ok("versionId", cat.version, "content", cat.notes, "isNeed", "1",
				"apkAddress", base + "/app/imusic-" + cat.version + ".apk"));
		screen("zte_client/login_notice", r -> ok());
		screen("am_client/add_suggestion", r -> r.s("suggestion").isEmpty() ? no("0001", "内容为空") : ok());
	}

	// ---- shapes of the Cmd stack's replies

	private Map<String, Object> ring(Song s) {
		return m("resId", s.id, "resType", 5, "resName", s.title, "singer", singer(s), "singerId", s.singer, "album", album(s),
				"albumId", s.album, "playTime", SECONDS, "resPic", img("singer", s.singer),
				"flag", m("listenFlag", 1, "downFlag", 1, "crFlag", s.ring == null ? 0 : 1, "hqFlag", s.hq ? 1 : 0));
	}

	private Map<String, Object> playlistRes(Playlist pl) {
		return m("resId", pl.id, "resType", 34, "resName", pl.name, "resDesc", pl.desc, "isPublic", pl.isPublic, "childrenType", 5,
				"childrenCount", pl.songs.size(), "childrens", map(songsOf(pl.songs).stream(), this::ring));
	}

	private Map<String, Object> paged(String key, List<Song> all, int page, int size) {
		return res(key, map(page(all, page, size).stream(), this::ring), "pageNum", page, "totalPage", (all.size() + size - 1) / size);
	}

	/** The first step of a purchase: a dialog whose button asks the server (CmdGetDialog) to order. */
	private Map<String, Object> purchase(Req r, boolean ring) {
		Song s = find(r.l("resId"));
		String no = s == null ? "资源不存在" : ring && s.ring == null ? "该歌曲没有彩铃" : null;
		if (no != null) return refuse(no, "result", dialog("订购失败", no, "确定", CLOSE));
		return res("result", dialog("订购确认", "订购《" + s.title + "》" + (ring ? "彩铃，" + s.ring.price / 100.0 + "元，有效期至" + s.ring.until : ""),
				"确认订购", base + "/?method=order_confirm&resId=" + s.id));
	}

	/** Recommends a song or its ring to a phone: a notice for that user. */
	private Map<String, Object> commend(Req r, int kind) {
		Song s = find(r.l("resId"));
		if (s == null || r.s("phone").isEmpty()) return refuse("号码或歌曲有误");
		if (kind == 1 && s.ring == null) return refuse("该歌曲没有彩铃");
		users.computeIfAbsent(r.s("phone"), k -> new User()).notices.add(0, m("id", (int) nextId++, "kind", kind, "displayType", 1,
				"message", r.s("nickName") + "：" + r.s("message"), "url", media(s, 128), "resId", s.id, "resType", kind == 1 ? 4 : 5,
				"resName", s.title, "image", List.of(img("singer", s.singer)), "isRead", 0, "canDelete", 1));
		return res();
	}

	private void cmd(String method, Function<Req, Map<String, Object>> handler) {
		methods.put(method, handler);
	}

	/** The services' stack: the Cmd classes the code sends. */
	private void services() {
		cmd("user_authorize", r -> {
			int sid = sessions.size() + 1;
			sessions.put(sid, r.s("imsi"));
			return res("sid", sid, "sessionId", "S" + sid + "-" + random.nextInt(1000000), "config", m(),
					"actionList", List.of(), "topCatalogs", List.of(), "pluginList", List.of());
		});
		cmd("get_mobile", r -> phoneOf.containsKey(r.s("imsi")) ? res("mobile", phoneOf.get(r.s("imsi"))) : refuse("未找到该手机卡的号码"));

		// favourites, playlists, listen history
		cmd("favorite", r -> {
			Song s = find(r.l("resId"));
			return s == null ? refuse("歌曲不存在") : r.u().favs.add(s.id) ? res("resInfo", "已成功添加到收藏", "resObject", ring(s))
					: refuse("歌曲已在收藏过");
		});
		cmd("del_favorite", r -> {
			Song s = find(r.l("resId"));
			return s != null && r.u().favs.remove(s.id) ? res("resObject", ring(s)) : refuse("没有收藏该歌曲");
		});
		cmd("batch_favorite", r -> res("result", map(ids(r.s("resList")).stream()
				.filter(id -> songs.containsKey(id) && r.u().favs.add(id)), id -> ring(songs.get(id)))));
		cmd("batch_del_favorite", r -> {
			r.u().favs.removeAll(ids(r.s("resId")));
			return res();
		});
		cmd("get_favorite_list", r -> paged("resList", songsOf(new ArrayList<>(r.u().favs)), r.i("pageNum", 1), r.i("maxRows", 20)));
		cmd("get_my_listen_list", r -> paged("resList", songsOf(r.u().heard), r.i("pageNum", 1), r.i("maxRows", 20)));
		cmd("delete_my_listen_song", r -> r.u().heard.remove(r.l("resId")) ? res() : refuse("收听记录中没有该歌曲"));
		cmd("get_my_playlist_list", r -> res("playlist", map(r.u().playlists.stream(), this::playlistRes), "pageNum", 1, "totalPage", 1));
		cmd("user_playlist_issue", r -> {
			if (r.s("name").trim().isEmpty()) return refuse("歌单名不能为空");
			Playlist pl = newPlaylist(r.u(), r.s("name"));
			pl.desc = r.s("describe");
			pl.isPublic = r.i("isPublic", 0);
			for (long id : ids(r.s("songId"))) if (songs.containsKey(id) && !pl.songs.contains(id)) pl.songs.add(id);
			return res("playlist", playlistRes(pl));
		});
		cmd("modify_playlist", r -> {
			Playlist pl = playlist(r.u(), r.l("resId"));
			if (pl == null) return refuse("歌单不存在");
			if (!r.s("name").trim().isEmpty()) pl.name = r.s("name");
			pl.desc = r.s("describe");
			pl.isPublic = r.i("isPublic", 0);
			return res("playlist", playlistRes(pl));
		});
		Function<Req, Map<String, Object>> addSongs = r -> {
			Playlist pl = playlist(r.u(), r.l("resId"));
			if (pl == null) return refuse("歌单不存在");
			List<Long> add = ids(r.s("songId") + "," + r.s("songList"));
			add.removeIf(id -> !songs.containsKey(id) || pl.songs.contains(id));
			if (add.isEmpty()) return refuse("歌曲已经存在于该歌单");
			pl.songs.addAll(add);
			return res("playlist", playlistRes(pl));
		};
		cmd("add_song_to_playlist", addSongs);
		cmd("batch_add_song_to_playlist", addSongs);
		cmd("user_delete_playlist", r -> r.u().playlists.remove(playlist(r.u(), r.l("resId"))) ? res() : refuse("歌单不存在"));
		cmd("user_batch_delete_playlist", r -> r.u().playlists.removeIf(pl -> ids(r.s("resIdList")).contains(pl.id)) ? res() : refuse("歌单不存在"));

		// songs, radio, search keys
		cmd("get_ring_url", r -> {
			Song s = find(r.l("resId"));
			return s == null ? refuse("歌曲不存在") : res("singger", singer(s), "songer", s.title, "singerId", s.singer, "albumId", s.album,
					"result", m("url", media(s, r.i("kbps", 128)), "fileSize", "" + tone.length, "playTime", SECONDS));
		});
		cmd("get_radio_info", r -> {
			Lst l = lists.get(r.l("radioId"));
			if (l == null) return refuse("电台不存在");
			Map<String, Object> page = paged("result", songsOf(l), r.i("page", 1), r.i("maxRows", 20));
			return with(page, "totalRows", songsOf(l).size());
		});
		cmd("get_search_keys_new", r -> {
			List<String> words = List.of(cat.hotWords);
			int size = r.i("maxRows", 20);
			return res("searchKindList", map(page(words, r.i("pageNum", 1), size).stream(),
					w -> m("resId", words.indexOf(w) + 1, "resType", 3, "resName", w)),
					"pageNum", r.i("pageNum", 1), "totalPage", (words.size() + size - 1) / size);
		});

		// colour rings and purchases: the user owns no ring; every purchase ends refused
		cmd("cr_list", r -> res("colorRingList", List.of(), "ringBoxList", List.of(), "isOpen", 0, "playmode", num(r.u().playMode)));
		cmd("cr_set_default", r -> refuse("您没有订购该彩铃"));
		cmd("get_ringbox", r -> refuse("音乐盒不存在")); // the catalogue holds no ring boxes
		cmd("cr_purchase_local", r -> purchase(r, true));
		cmd("cr_present_local", r -> purchase(r, true));
		cmd("cr_diy_config_local", r -> purchase(r, true));
		cmd("res_present_local", r -> purchase(r, false));
		cmd("sms_subscribe_local", r -> purchase(r, false));
		cmd("order_confirm", r -> res("status", 0, "dialogElement", dialog("订购失败", REFUSED, "确定", CLOSE)));
		cmd("sms_subscribe_feedback", r -> refuse(REFUSED, "result", dialog("订购失败", REFUSED, "确定", CLOSE)));
		cmd("cr_commend", r -> commend(r, 1));
		cmd("res_commend", r -> commend(r, 3));
		cmd("get_present_commend_list", r -> res("result", cat.greetings.getOrDefault(r.s("type"), List.of())));

		// notices
		cmd("get_notifies", r -> {
			List<Map<String, Object>> all = r.u().notices;
			int size = r.i("maxRows", 20);
			return res("notifies", page(all, r.i("pageNum", 1), size), "pageNum", r.i("pageNum", 1),
					"totalPage", (all.size() + size - 1) / size, "unreadCount", all.stream().filter(n -> n.get("isRead").equals(0)).count());
		});
		cmd("read_notify", r -> {
			for (Map<String, Object> n : r.u().notices) {
				if (n.get("id").toString().equals(r.s("id"))) {
					n.put("isRead", 1);
					return res();
				}
			}
			return refuse("消息不存在");
		});

		// sharing
		cmd("get_ring_share_url", r -> {
			Song s = find(r.l("resId"));
			if (s == null) return refuse("歌曲不存在");
			add("share" + s.id);
			return res("song", s.title, "singer", singer(s), "musicUrl", media(s, 128), "shareUrl", base + "/share/song" + s.id,
					"pic", img("singer", s.singer), "content", "分享歌曲《" + s.title + "》- " + singer(s), "shareClientDownUrl", base + "/app");
		});
		cmd("get_album_share_url", r -> {
			Lst l = lists.get(r.l("albumId"));
			return l == null ? refuse("专辑不存在") : res("album", l.title, "desc", l.desc, "shareUrl", base + "/share/list" + l.id, "pic", img("list", l.id),
					"content", "分享专辑《" + l.title + "》", "shareClientDownUrl", base + "/app");
		});
		cmd("share_feedback", r -> res("resInfo", "已分享" + add("share" + r.l("resId")) + "次"));
		cmd("get_client_share_url", r -> res("shareClientTitle", "音乐播放器 " + cat.version, "shareClientText", cat.notes,
				"shareClientPic", img("list", cat.banners[0]), "shareClientDownUrl", base + "/app", "shareWebUrl", base + "/app"));

		// start-up picture; skins, apps and activities, which the catalogue does not hold
		cmd("get_loading_data_new", r -> res("hasNew", !r.s("id").equals("" + cat.banners[0]), "result",
				List.of(m("id", cat.banners[0], "picUrl", List.of(img("list", cat.banners[0])), "content", lists.get(cat.banners[0]).title))));
		cmd("get_skin_list", r -> res("result", List.of(), "pageNum", 1, "totalPage", 0));
		cmd("get_app_download", r -> refuse("应用不存在"));
		cmd("get_active_list", r -> res("activeList", List.of(), "advertiseList", List.of()));
		cmd("get_active_info", r -> refuse("活动不存在"));
	}
}
