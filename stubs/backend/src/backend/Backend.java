// Stand-in for the app's back-end (a server that can't be had here): HTTP server, routing, envelope, auth, state.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Routes by path only (requests arrive as an HTTP proxy would get them): /api.php/api/{controller}/{action},
 * /web/*.html, /sns/oauth2/access_token, /sns/userinfo, /public/items/{id}.html, the versions' url paths and the stored files
 * (uploads, report documents, /public/static/images/...). The whole state is the public {@link #db}.
 */
public class Backend {
    public static final String HOST = "http://api.example";
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Paths that need no token and carry no checked sign. */
    static final Set<String> OPEN = Set.of("user/login", "index/version", "user/upload");
    /** APIs the stand-in's own pages call (no sign: the pages can't compute it). */
    static final Set<String> PAGE_APIS = Set.of("index/createPdf", "contrast2/createPdf");

    /**
     * Arrays companies, users, plans (type "0" monitoring, "1" event), contrasts, items, collects, reports,
     * warnings, warning_logs, messages, feedbacks, sms, versions; objects sessions (token → user id) and
     * wx_tokens (WeChat access token → open id).
     */
    public final JSONObject db;
    /** Served files by path: uploads (/uploads/…), report documents (/public/reports/…), the share image. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final HttpServer server;
    final Api api = new Api(this);
    final Pages pages = new Pages(this);
    long lastId;

    Backend(JSONObject seed, int port) throws IOException {
        db = seed;
        for (String t : new String[]{"companies", "users", "plans", "contrasts", "items", "collects", "reports", "warnings",
                "warning_logs", "messages", "feedbacks", "sms", "versions"})
            if (!db.containsKey(t)) db.put(t, new JSONArray());
        db.put("sessions", new JSONObject());
        db.put("wx_tokens", new JSONObject());
        for (Object v : db.values())
            if (v instanceof JSONArray)
                for (Object o : (JSONArray) v) lastId = Math.max(lastId, num(((JSONObject) o).getString("id")));
        LocalDateTime now = LocalDateTime.now();
        int k = 0;
        for (JSONObject it : t("items")) {
            LocalDateTime day = now.toLocalDate().minusDays(it.getIntValue("days_ago")).atStartOfDay();
            int sec = Math.max(++k, now.toLocalTime().toSecondOfDay() - it.getIntValue("minutes_ago") * 60);
            it.put("datetime", day.plusSeconds(sec).format(DT));
            it.remove("days_ago");
            it.remove("minutes_ago");
            for (String f : new String[]{"summary", "content", "username", "author_id", "similar_docs", "similar_docs_num", "task_id",
                    "floor", "geo", "media_sub_type", "county", "area", "province", "city", "source", "media_type", "sentiment", "original_source"})
                if (!it.containsKey(f)) it.put(f, "");
            for (String f : new String[]{"read_num", "like_num", "repost_num", "comment_num"})
                if (!it.containsKey(f)) it.put(f, 0);
            if (!it.containsKey("country")) it.put("country", "中国");
            if (it.getString("summary").isEmpty()) it.put("summary", it.getString("content"));
            if (it.getString("original_source").isEmpty())
                it.put("original_source", it.getString("country") + it.getString("province") + it.getString("city"));
            if (!it.containsKey("url")) it.put("url", HOST + "/public/items/" + it.getString("id") + ".html");
        }
        for (JSONObject p : t("plans")) p.putIfAbsent("task_id", p.getString("id"));
        for (JSONObject w : t("warnings"))
            if (w.containsKey("hours_ago")) w.put("last_time", now.minusHours(w.getIntValue("hours_ago")).format(DT));
        JSONArray seedReports = (JSONArray) db.put("reports", new JSONArray());
        for (Object o : seedReports) {
            JSONObject r = (JSONObject) o;
            JSONObject user = byId("users", r.getString("user_id"));
            if (r.getString("kind").equals("contrast")) {
                JSONObject c = byId("contrasts", r.getString("contrast_id"));
                report("contrast", user, contrastPlans(c), "", "", c.getString("id"));
            } else {
                JSONObject plan = byId("plans", r.getString("plan_id"));
                String[] range = dateRange(r.getString("date"), "", "");
                report(plan.getString("type").equals("1") ? "event" : "plan", user, List.of(plan), range[0], range[1], "");
            }
        }
        files.put("/public/static/images/20190411130735.jpg", image());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port), seeded from stubs/backend/seed.json in the working directory. */
    public static Backend start(int port) throws IOException {
        return new Backend(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on 127.0.0.1:" + b.port() + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + b.port() + ")");
        Thread.currentThread().join();
    }

    /** A failure answered in the envelope with this status and message. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: its parameters in the order received, and the caller once the token is checked. */
    static class Req {
        final List<String[]> pairs = new ArrayList<>();
        final Map<String, String> map = new LinkedHashMap<>();
        JSONObject user;
        String contentType = "";
        byte[] body;

        String get(String k) {
            String v = map.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return map.containsKey(k);
        }

        int page() {
            return Math.max(1, (int) num(get("page")));
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            r.body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            parse(r, ex.getRequestURI().getRawQuery());
            if (r.contentType.startsWith("application/x-www-form-urlencoded"))
                parse(r, new String(r.body, StandardCharsets.UTF_8));
            synchronized (this) {
                if (path.startsWith("/api.php/api/")) {
                    api(ex, path.substring("/api.php/api/".length()), r);
                } else if (path.startsWith("/web/") && path.endsWith(".html")) {
                    send(ex, 200, "text/html; charset=utf-8", pages.page(path.substring(5, path.length() - 5), r, user(r.get("token"))));
                } else if (path.equals("/sns/oauth2/access_token") || path.equals("/sns/userinfo")) {
                    send(ex, 200, "application/json; charset=utf-8", api.wechatOAuth(path, r).toJSONString());
                } else if (path.startsWith("/public/items/") && path.endsWith(".html") && byId("items", path.substring(14, path.length() - 5)) != null) {
                    send(ex, 200, "text/html; charset=utf-8", pages.item(byId("items", path.substring(14, path.length() - 5))));
                } else if (t("versions").stream().anyMatch(v -> s(v, "url").equals(HOST + path))) {
                    // a placeholder for the update's download: a few bytes, never opened by the app
                    send(ex, 200, type(path), "placeholder apk");
                } else if (files.containsKey(path)) {
                    send(ex, 200, type(path), files.get(path));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        }
    }

    void api(HttpExchange ex, String route, Req r) throws IOException {
        JSONObject env = new JSONObject(true);
        int http = 200;
        try {
            if (!OPEN.contains(route)) {
                r.user = user(r.get("token"));
                if (r.user == null) throw new Fail(401, "登录已失效，请重新登录");
                if (!PAGE_APIS.contains(route) && !md5(signString(r) + SIGN_KEY).equals(r.get("sign")))
                    throw new Fail(400, "签名错误");
                evaluateWarnings();
            }
            Object data = api.call(route, r);
            env.put("status", 200);
            env.put("msg", "成功");
            env.put("data", data);
        } catch (Fail f) {
            env.put("status", f.status);
            env.put("msg", f.getMessage());
            env.put("data", new JSONObject());
            if (route.equals("user/upload")) http = f.status;
        }
        send(ex, http, "application/json; charset=utf-8", env.toJSONString());
    }

    static void parse(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
            r.pairs.add(new String[]{k, v});
            r.map.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** "k1=v1&k2=v2…" over the received parameters in their order, raw values, without token and sign. */
    static String signString(Req r) {
        return r.pairs.stream().filter(p -> !p[0].equals("token") && !p[0].equals("sign"))
                .map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(131, 131, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 131; x++) for (int y = 0; y < 131; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? 0x386fb7 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- state helpers ----

    @SuppressWarnings("unchecked")
    List<JSONObject> t(String table) {
        return (List<JSONObject>) (List<?>) db.getJSONArray(table);
    }

    JSONObject byId(String table, String id) {
        return t(table).stream().filter(o -> o.getString("id").equals(id)).findFirst().orElse(null);
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String s(JSONObject o, String k) {
        String v = o.getString(k);
        return v == null ? "" : v;
    }

    JSONObject user(String token) {
        String id = db.getJSONObject("sessions").getString(token);
        JSONObject u = id == null ? null : byId("users", id);
        return u == null || !"1".equals(u.getString("status")) ? null : u;
    }

    JSONObject company(JSONObject user) {
        return byId("companies", user.getString("company_id"));
    }

    /** The company's plans of a type ("0" monitoring, "1" event), newest first. */
    List<JSONObject> plans(String companyId, String type) {
        return t("plans").stream().filter(p -> p.getString("company_id").equals(companyId) && p.getString("type").equals(type))
                .sorted(Comparator.comparingLong((JSONObject p) -> num(p.getString("id"))).reversed()).collect(Collectors.toList());
    }

    /** A plan, event or compare plan of the caller's company, or a 404 failure. */
    JSONObject own(String table, String id, JSONObject user, String type) {
        JSONObject o = byId(table, id);
        if (o == null || !o.getString("company_id").equals(user.getString("company_id")) || (type != null && !type.equals(o.getString("type"))))
            throw new Fail(404, table.equals("contrasts") ? "竞品方案不存在" : table.equals("warnings") ? "预警不存在" : "方案不存在");
        return o;
    }

    static List<String> words(String list) {
        return Arrays.stream(list.split("[,，]")).map(String::trim).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    /** The keywords a plan uses: its main and secondary ones, or an event's tokens. */
    static List<String> keywords(JSONObject plan) {
        if (plan.getString("type").equals("1"))
            return Arrays.stream(plan.getString("primary_keyword").trim().split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
        List<String> all = new ArrayList<>(words(plan.getString("primary_keyword")));
        all.addAll(words(plan.getString("else_keyword")));
        return all;
    }

    /** Keyword quota used: main + secondary keywords of every monitoring plan, 1 per event plan. */
    int keyCount(String companyId, String exceptPlanId) {
        int n = 0;
        for (JSONObject p : t("plans"))
            if (p.getString("company_id").equals(companyId) && !p.getString("id").equals(exceptPlanId))
                n += p.getString("type").equals("1") ? 1 : keywords(p).size();
        return n;
    }

    static String text(JSONObject item) {
        return item.getString("title") + " " + item.getString("content") + " " + item.getString("summary");
    }

    /**
     * A monitoring plan matches an item holding one of its main keywords and, when it has secondary ones, one of
     * those too; an event plan matches its text as a whole or all of its whitespace-separated tokens.
     */
    static boolean matches(JSONObject plan, JSONObject item) {
        String text = text(item);
        if (plan.getString("type").equals("1")) {
            List<String> tokens = keywords(plan);
            return !tokens.isEmpty() && (text.contains(plan.getString("primary_keyword").trim()) || tokens.stream().allMatch(text::contains));
        }
        List<String> main = words(plan.getString("primary_keyword")), second = words(plan.getString("else_keyword"));
        return main.stream().anyMatch(text::contains) && (second.isEmpty() || second.stream().anyMatch(text::contains));
    }

    /** 10 × the share of the plan's keywords found in the item. */
    static float score(JSONObject plan, JSONObject item) {
        List<String> k = keywords(plan);
        String text = text(item);
        return k.isEmpty() ? 0 : 10f * k.stream().filter(text::contains).count() / k.size();
    }

    /** The plan's items, newest first. */
    List<JSONObject> matched(JSONObject plan) {
        return t("items").stream().filter(i -> matches(plan, i))
                .sorted(Comparator.comparing((JSONObject i) -> i.getString("datetime")).reversed()).collect(Collectors.toList());
    }

    /** The first of the plans matching the item, or null. */
    static JSONObject planOf(List<JSONObject> plans, JSONObject item) {
        return plans.stream().filter(p -> matches(p, item)).findFirst().orElse(null);
    }

    /** An item as the lists show it: with plan_id, task_id, relevance, score and the caller's collect flag. */
    JSONObject itemOut(JSONObject item, JSONObject plan, JSONObject user) {
        JSONObject o = new JSONObject(new LinkedHashMap<>(item));
        float sc = plan == null ? 0 : score(plan, item);
        o.put("plan_id", plan == null ? "" : plan.getString("id"));
        o.put("task_id", plan == null ? "" : plan.getString("task_id"));
        o.put("relevance", sc);
        o.put("score", sc);
        o.put("collect", collected(user, item.getString("id")) == null ? 0 : 1);
        return o;
    }

    JSONObject collected(JSONObject user, String itemId) {
        return t("collects").stream().filter(c -> c.getString("user_id").equals(user.getString("id")) && c.getString("item_id").equals(itemId))
                .findFirst().orElse(null);
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]" (also 年月日) as "yyyy-MM-dd HH:mm:ss"; a bare date at the start or end of the day. */
    static String bound(String v, boolean end) {
        v = v.trim().replace('年', '-').replace('月', '-').replace("日", "").replace('/', '-');
        if (v.isEmpty()) return "";
        if (v.length() == 10) return v + (end ? " 23:59:59" : " 00:00:00");
        return v.length() == 16 ? v + ":00" : v;
    }

    /** Whether the datetime lies in [from, to], both inclusive, either one empty = open, swapped when reversed. */
    static boolean inRange(String dt, String from, String to) {
        String a = bound(from, false), b = bound(to, true);
        if (!a.isEmpty() && !b.isEmpty() && a.compareTo(b) > 0) {
            a = bound(to, false);
            b = bound(from, true);
        }
        return (a.isEmpty() || dt.compareTo(a) >= 0) && (b.isEmpty() || dt.compareTo(b) <= 0);
    }

    /** The page date codes: 1 today, 2 yesterday, 3 the last two days, 4 the last seven days, 5 from–to; else all time. */
    static String[] dateRange(String date, String from, String to) {
        LocalDate d = LocalDate.now();
        switch (date == null ? "" : date) {
            case "1": return new String[]{d.toString(), d.toString()};
            case "2": return new String[]{d.minusDays(1).toString(), d.minusDays(1).toString()};
            case "3": return new String[]{d.minusDays(1).toString(), d.toString()};
            case "4": return new String[]{d.minusDays(6).toString(), d.toString()};
            case "5": return new String[]{from, to};
            default: return new String[]{"", ""};
        }
    }

    /** A plan as ModelMyPlan.Plans, with count = its matched items. */
    JSONObject planOut(JSONObject p) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"id", "name", "user_id", "task_id", "primary_keyword", "else_keyword", "type", "status", "created", "company_id"})
            o.put(f, s(p, f));
        o.put("count", String.valueOf(matched(p).size()));
        return o;
    }

    List<JSONObject> contrastPlans(JSONObject c) {
        List<JSONObject> l = new ArrayList<>();
        for (String f : new String[]{"plan1_id", "plan2_id", "plan3_id"}) {
            JSONObject p = byId("plans", s(c, f));
            if (p != null) l.add(p);
        }
        return l;
    }

    /**
     * Makes a report document from the plans' items in the range ("" = all time: then from the first item's day
     * to today), serves it under /public/reports/{id}.html and records it (kind plan, event or contrast).
     */
    JSONObject report(String kind, JSONObject user, List<JSONObject> plans, String from, String to, String contrastId) {
        if (from.isEmpty() || to.isEmpty()) {
            String first = plans.stream().flatMap(p -> matched(p).stream()).map(i -> i.getString("datetime").substring(0, 10))
                    .min(String::compareTo).orElse(today());
            if (from.isEmpty()) from = first;
            if (to.isEmpty()) to = today();
        }
        JSONObject p1 = plans.get(0);
        String id = newId(), url = HOST + "/public/reports/" + id + ".html";
        JSONObject r = new JSONObject(true);
        r.put("id", id);
        r.put("kind", kind);
        r.put("company_id", user.getString("company_id"));
        r.put("user_id", user.getString("id"));
        r.put("plan_id", p1.getString("id"));
        r.put("plan2_id", plans.size() > 1 ? plans.get(1).getString("id") : "");
        r.put("plan3_id", plans.size() > 2 ? plans.get(2).getString("id") : "");
        r.put("contrast_id", contrastId);
        r.put("task_id", p1.getString("task_id"));
        r.put("name", kind.equals("contrast") ? plans.stream().map(p -> p.getString("name")).collect(Collectors.joining("、")) + "的对比报告" : p1.getString("name"));
        r.put("primary_keyword", p1.getString("primary_keyword"));
        r.put("else_keyword", p1.getString("else_keyword"));
        r.put("type", kind.equals("contrast") ? "1" : "0");
        r.put("from", from);
        r.put("to", to);
        r.put("createtime", now());
        r.put("url", url);
        r.put("plans", plans.stream().map(this::planOut).collect(Collectors.toList()));
        files.put("/public/reports/" + id + ".html", pages.document(r, plans).getBytes(StandardCharsets.UTF_8));
        t("reports").add(r);
        return r;
    }

    /**
     * For each warning whose period has passed since last_time: counts its plan's items in that period and
     * triggers (type "0": count ≥ line; type "1": growth over the last period ≥ line %) a warning log and a
     * type "0" message; then moves last_time on by the period.
     */
    void evaluateWarnings() {
        LocalDateTime now = LocalDateTime.now();
        for (JSONObject w : t("warnings")) {
            JSONObject plan = byId("plans", w.getString("plan_id"));
            if (plan == null) continue;
            int hours = (int) Math.max(1, num(w.getString("zhouqi")));
            LocalDateTime last = LocalDateTime.parse(w.getString("last_time"), DT);
            while (!last.plusHours(hours).isAfter(now)) {
                String from = last.format(DT), to = last.plusHours(hours).format(DT);
                List<JSONObject> items = matched(plan).stream()
                        .filter(i -> i.getString("datetime").compareTo(from) >= 0 && i.getString("datetime").compareTo(to) < 0).collect(Collectors.toList());
                int c = items.size(), prev = (int) num(w.getString("last_count"));
                double line = Double.parseDouble(w.getString("line"));
                boolean percent = w.getString("type").equals("1");
                if (percent ? prev > 0 && (c - prev) * 100.0 / prev >= line : c >= line) {
                    JSONObject log = new JSONObject(true);
                    log.put("id", newId());
                    log.put("company_id", w.getString("company_id"));
                    log.put("warning_id", w.getString("id"));
                    log.put("warning_name", w.getString("name"));
                    log.put("plan_id", plan.getString("id"));
                    log.put("plan_name", plan.getString("name"));
                    log.put("from", from);
                    log.put("to", to);
                    log.put("count", c);
                    log.put("last_count", prev);
                    log.put("items", items.stream().map(i -> i.getString("id")).collect(Collectors.toList()));
                    t("warning_logs").add(log);
                    JSONObject m = new JSONObject(true);
                    m.put("id", newId());
                    m.put("company_id", w.getString("company_id"));
                    m.put("type", "0");
                    m.put("title", "预警：" + w.getString("name"));
                    m.put("content", "方案" + plan.getString("name") + "在" + from + "至" + to + "期间舆情" + c + "条，"
                            + (percent ? "较上周期增长" + Math.round((c - prev) * 100.0 / prev) + "%，达到预警值" + w.getString("line") + "%"
                            : "达到预警值" + w.getString("line")));
                    m.put("warning_id", log.getString("id"));
                    m.put("created", to);
                    t("messages").add(m);
                }
                w.put("last_count", String.valueOf(c));
                last = last.plusHours(hours);
                w.put("last_time", last.format(DT));
            }
        }
    }
}
