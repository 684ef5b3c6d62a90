/*
 * Stand-in for the app's backend (the real one is not available here): a small working HTTP server on 127.0.0.1
 * that serves every path the app's HttpUtil sends to (login and SMS codes, the salesman's stores, store sign-up and
 * binding, sales figures, messages, delivered and returned orders, the region tree). Its data is the seed file
 * /server/seed.json (class-path resource; relative dates resolved against today), held in memory and changed by
 * requests. Requests are form POSTs checked by their "sign" (as HttpUtil.md5Url makes it); the salesman is named by
 * the "sessionid" header (given out by login) or the "id" + "passwd" headers. SMS codes are printed to System.out.
 *
 * Start: BackendServer.start(0) in a test (then set Constant.BASE_URI to "http://127.0.0.1:" + getPort()), or
 *   java -cp <classes>:<gson jar> server.BackendServer [port]   (default port 8080)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {

    private interface Route {
        JsonObject run(Map<String, String> p, JsonObject me);
    }

    private static final String LOGIN = "/deliveryman/login.do";
    private static final String PERFORMANCE = "/deliveryman/my_performance.do";
    /** Paths answered without a salesman: 501, 502, 503, 608, 999, 1011. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(LOGIN, "/app/sms_authcode.do",
            "/app/check_sms_authcode.do", "/app/sms_authcode_for_unfamiliar_phone.do",
            "/app/administrative_region.do", "/deliveryman/reset_login_passwd.do"));
    private static final long CODE_LIFE = 5 * 60 * 1000L;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private HttpServer server;

    private BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("/server/seed.json not on the class path");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject s : list("stores")) s.addProperty("addDate", when(s).toString());
        for (JsonObject o : list("orders")) o.addProperty("date", when(o).toString());
        for (JsonObject m : list("messages")) m.addProperty("createTime", when(m) + " " + m.remove("at").getAsString() + ":00");
        routes.put(LOGIN, this::login);
        routes.put("/app/sms_authcode.do", this::smsCode);
        routes.put("/app/sms_authcode_for_unfamiliar_phone.do", this::smsCodeAnyPhone);
        routes.put("/app/check_sms_authcode.do", this::checkCode);
        routes.put("/deliveryman/reset_login_passwd.do", this::resetPassword);
        routes.put("/store/my_store_info.do", this::userInfo);
        routes.put("/deliveryman/modify_deliveryman.do", this::changePhone);
        routes.put("/app/updatepushid.do", this::pushId);
        routes.put("/deliveryman/my_bind_stores.do", this::boundStores);
        routes.put("/deliveryman/government_stores.do", this::approvedStores);
        routes.put("/deliveryman/check_pending_stores.do", this::pendingStores);
        routes.put("/deliveryman/new_stores_one_month.do", this::monthStores);
        routes.put("/deliveryman/add_store.do", this::addStore);
        routes.put("/deliveryman/store_info.do", this::storeInfo);
        routes.put("/deliveryman/relevance_store.do", this::bindStore);
        routes.put(PERFORMANCE, this::performance);
        routes.put("/deliveryman/my_messages.do", this::messages);
        routes.put("/deliveryman/delete_message.do", this::deleteMessages);
        routes.put("/deliveryman/set_read_flag_for_message.do", this::readMessage);
        routes.put("/deliveryman/finished_deliver_orders.do", this::deliveredOrders);
        routes.put("/deliveryman/finished_return_orders.do", this::returnedOrders);
        routes.put("/app/administrative_region.do", this::regions);
    }

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live data: the parsed seed as changed by requests (plus "codes" and "sessions"). */
    public synchronized JsonObject data() {
        return data;
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer: http://127.0.0.1:" + b.getPort());
    }

    // ------------------------------------------------------------------ request handling

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> p = form(ex.getRequestBody());
            JsonObject res;
            Headers h = ex.getRequestHeaders();
            JsonObject me = salesmanOf(h);
            if (!sign(path, p).equals(p.get("sign"))) {
                res = state(-32768);
            } else if (me == null && !OPEN.contains(path)) {
                boolean named = h.getFirst("sessionid") != null || h.getFirst("id") != null;
                res = state(PERFORMANCE.equals(path) && named ? -13 : 0);
            } else {
                try {
                    res = route.run(p, me);
                } catch (RuntimeException e) {
                    res = state(-30000);
                }
            }
            if (LOGIN.equals(path) && res.get("state").getAsInt() == 1) {
                String sid = UUID.randomUUID().toString().replace("-", "");
                data.getAsJsonObject("sessions").addProperty(sid, res.getAsJsonObject("store").get("id").getAsString());
                lowerCaseHeader(ex.getResponseHeaders(), "sessionid", sid);
            }
            byte[] body = res.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        } finally {
            ex.close();
        }
    }

    /**
     * The JDK server writes header names with a capital first letter, but the app looks the session header up as
     * exactly "sessionid"; so the header goes straight into the Headers' own map (via Unsafe, as the module system
     * does not open it), falling back to the normal (capitalised) header if that is not possible.
     */
    @SuppressWarnings("unchecked")
    private static void lowerCaseHeader(Headers headers, String name, String value) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class)
                    .invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass
                    .getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
            map.put(name, new ArrayList<String>(Collections.singletonList(value)));
        } catch (Exception e) {
            headers.set(name, value);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    /** md5 of path + "?" + sorted "key=value" pairs joined by "&" (keys starting "_" and sign left out). */
    private static String sign(String path, Map<String, String> p) {
        StringBuilder s = new StringBuilder(path);
        char sep = '?';
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (e.getKey().startsWith("_") || e.getKey().equals("sign")) continue;
            s.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject salesmanOf(Headers h) {
        String sid = h.getFirst("sessionid");
        JsonElement id = sid == null ? null : data.getAsJsonObject("sessions").get(sid);
        if (id != null) return find("salesmen", "id", id.getAsString());
        JsonObject s = find("salesmen", "id", h.getFirst("id"));
        return s != null && str(s, "password").equals(h.getFirst("passwd")) ? s : null;
    }

    // ------------------------------------------------------------------ login, codes, account

    private JsonObject login(Map<String, String> p, JsonObject me) {
        JsonObject s = find("salesmen", "telephone", p.get("username"));
        if (s == null) return state(-13);
        if ("1".equals(p.get("type"))) {
            String c = useCode(p.get("username"), p.get("passwd"), true);
            if (!c.equals("ok")) return state(c.equals("expired") ? -7 : -6);
        } else if (!str(s, "password").equals(p.get("passwd"))) {
            return state(-5);
        }
        return with(state(1), "store", user(s));
    }

    private JsonObject smsCode(Map<String, String> p, JsonObject me) {
        if (find("salesmen", "telephone", p.get("phone")) == null) return state(-3);
        return smsCodeAnyPhone(p, me);
    }

    /** Stands for the SMS gateway: a fresh 6-digit code for the phone, valid five minutes, printed. */
    private JsonObject smsCodeAnyPhone(Map<String, String> p, JsonObject me) {
        String phone = p.get("phone"), code = String.format("%06d", random.nextInt(1000000));
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("expires", System.currentTimeMillis() + CODE_LIFE);
        data.getAsJsonObject("codes").add(phone, c);
        System.out.println("SMS to " + phone + ": " + code);
        return state(1);
    }

    private JsonObject checkCode(Map<String, String> p, JsonObject me) {
        String c = useCode(p.get("phone"), p.get("authcode"), false);
        return state(c.equals("ok") ? 1 : c.equals("wrong") ? -5 : -6);
    }

    /**
     * "ok", "wrong", "expired" or "none". A code that logs its phone in stays good for later logins (the app saves
     * it as the password), with no expiry, until a new code is sent; any other use uses the code up.
     */
    private String useCode(String phone, String given, boolean login) {
        JsonObject codes = data.getAsJsonObject("codes");
        JsonObject c = phone == null ? null : (JsonObject) codes.get(phone);
        boolean loggedIn = c != null && c.has("loggedIn");
        if (c == null || loggedIn && !login) return "none";
        if (!loggedIn && c.get("expires").getAsLong() < System.currentTimeMillis()) return "expired";
        if (!str(c, "code").equals(given)) return "wrong";
        if (login) c.addProperty("loggedIn", true);
        else codes.remove(phone);
        return "ok";
    }

    private JsonObject resetPassword(Map<String, String> p, JsonObject me) {
        JsonObject s = find("salesmen", "telephone", p.get("phone"));
        if (s == null) return state(-13);
        s.addProperty("password", p.get("passwd"));
        return state(1);
    }

    private JsonObject userInfo(Map<String, String> p, JsonObject me) {
        return with(state(1), "store", user(me));
    }

    private JsonObject changePhone(Map<String, String> p, JsonObject me) {
        JsonObject other = find("salesmen", "telephone", p.get("telephone"));
        if (other != null && other != me) return state(-8);
        me.addProperty("telephone", p.get("telephone"));
        return state(1);
    }

    private JsonObject pushId(Map<String, String> p, JsonObject me) {
        JsonObject s = find("salesmen", "id", p.get("userid"));
        (s != null ? s : me).addProperty("pushID", p.get("pushID"));
        return state(1);
    }

    // ------------------------------------------------------------------ stores

    private JsonObject boundStores(Map<String, String> p, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list("stores")) if (binding(s, me) == 2) a.add(shop(s, me));
        return with(state(1), "stores", a);
    }

    private JsonObject approvedStores(Map<String, String> p, JsonObject me) {
        return storesAddedBy(me, "approved", "");
    }

    private JsonObject pendingStores(Map<String, String> p, JsonObject me) {
        return storesAddedBy(me, "pending", "");
    }

    private JsonObject monthStores(Map<String, String> p, JsonObject me) {
        return storesAddedBy(me, null, month(p));
    }

    /** Stores the salesman signed up, of the audit state (null: any) and with a sign-up date starting so. */
    private JsonObject storesAddedBy(JsonObject me, String audit, String datePrefix) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list("stores")) {
            if (str(s, "addedBy").equals(str(me, "id")) && (audit == null || audit.equals(str(s, "audit")))
                    && str(s, "addDate").startsWith(datePrefix)) a.add(shop(s, me));
        }
        return with(state(1), "stores", a);
    }

    private JsonObject addStore(Map<String, String> p, JsonObject me) {
        int max = 0;
        for (JsonObject s : list("stores")) {
            if (str(s, "name").equals(p.get("name")) && str(s, "address").equals(p.get("address"))) return state(-10);
            if (str(s, "principalPhone").equals(p.get("principalPhone"))) return state(-8);
            max = Math.max(max, Integer.parseInt(str(s, "id")));
        }
        JsonObject s = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("sign")) s.addProperty(e.getKey(), e.getValue());
        s.addProperty("id", String.valueOf(max + 1));
        s.addProperty("lat", number(p.get("lat")));
        s.addProperty("lng", number(p.get("lng")));
        s.addProperty("doorHeadPicture", "");
        s.addProperty("audit", "pending");
        s.addProperty("addedBy", str(me, "id"));
        s.addProperty("addDate", LocalDate.now().toString());
        s.add("bindings", new JsonObject());
        data.getAsJsonArray("stores").add(s);
        return state(1);
    }

    private JsonObject storeInfo(Map<String, String> p, JsonObject me) {
        JsonObject s = find("stores", "id", p.get("storeid"));
        return s == null ? state(-11) : with(state(1), "store", shop(s, me));
    }

    /** 607 / 1012: asks to bind the salesman to the store (1 = waiting for the store's confirmation). */
    private JsonObject bindStore(Map<String, String> p, JsonObject me) {
        JsonObject s = find("stores", "id", p.get("storeid"));
        if (s == null) return state(-11);
        if (binding(s, me) == 0) s.getAsJsonObject("bindings").addProperty(str(me, "id"), 1);
        return state(1);
    }

    // ------------------------------------------------------------------ figures, messages, orders

    private JsonObject performance(Map<String, String> p, JsonObject me) {
        String m = month(p);
        double deliverMoney = 0, returnMoney = 0;
        int deliverGoods = 0, returnGoods = 0, added = 0;
        for (JsonObject o : list("orders")) {
            if (!str(o, "salesman").equals(str(me, "id")) || !str(o, "date").startsWith(m)) continue;
            if (str(o, "kind").equals("deliver")) {
                deliverMoney += o.get("totalMoney").getAsDouble();
                deliverGoods += o.get("goodCount").getAsInt();
            } else {
                returnMoney += o.get("totalMoney").getAsDouble();
                returnGoods += o.get("goodCount").getAsInt();
            }
        }
        for (JsonObject s : list("stores")) {
            if (str(s, "addedBy").equals(str(me, "id")) && str(s, "addDate").startsWith(m)) added++;
        }
        int ratio = me.get("divideRatio").getAsInt();
        JsonObject r = state(1);
        r.addProperty("deliverMoney", money(deliverMoney));
        r.addProperty("deliverGoods", deliverGoods);
        r.addProperty("returnMoney", money(returnMoney));
        r.addProperty("returnGoods", returnGoods);
        r.addProperty("governmentStores", approvedStores(p, me).getAsJsonArray("stores").size());
        r.addProperty("newAddStores", added);
        r.addProperty("divideRatio", ratio);
        r.addProperty("pushMoney", (float) money(deliverMoney * ratio / 100));
        r.addProperty("totalMoney", money(deliverMoney - returnMoney));
        return r;
    }

    private JsonObject messages(Map<String, String> p, JsonObject me) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject m : newestFirst(list("messages"), "createTime")) {
            if (str(m, "salesman").equals(str(me, "id"))) mine.add(m);
        }
        JsonArray a = new JsonArray();
        for (JsonObject m : page(mine, p)) a.add(pick(m, "id", "title", "content", "type", "createTime", "isRead"));
        return with(state(1), "msgs", a);
    }

    private JsonObject deleteMessages(Map<String, String> p, JsonObject me) {
        Set<String> ids = new HashSet<String>(Arrays.asList(String.valueOf(p.get("msgids")).split("\\s*,\\s*")));
        JsonArray all = data.getAsJsonArray("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (ids.contains(str(m, "id")) && str(m, "salesman").equals(str(me, "id"))) all.remove(i);
        }
        return state(1);
    }

    private JsonObject readMessage(Map<String, String> p, JsonObject me) {
        JsonObject m = find("messages", "id", p.get("id"));
        if (m == null || !str(m, "salesman").equals(str(me, "id"))) return state(-190);
        m.addProperty("isRead", 1);
        return state(1);
    }

    private JsonObject deliveredOrders(Map<String, String> p, JsonObject me) {
        return orders(p, me, "deliver");
    }

    private JsonObject returnedOrders(Map<String, String> p, JsonObject me) {
        return orders(p, me, "return");
    }

    /** The salesman's orders of that kind, newest first, one page; totals over all of them. */
    private JsonObject orders(Map<String, String> p, JsonObject me, String kind) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        int goods = 0;
        double total = 0;
        for (JsonObject o : newestFirst(list("orders"), "date")) {
            if (!str(o, "salesman").equals(str(me, "id")) || !str(o, "kind").equals(kind)) continue;
            mine.add(o);
            goods += o.get("goodCount").getAsInt();
            total += o.get("totalMoney").getAsDouble();
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : page(mine, p)) {
            JsonObject r = pick(o, "id", "orderid", "typeCount", "goodCount", "totalMoney", "state");
            JsonObject s = find("stores", "id", str(o, "store"));
            r.addProperty("name", s == null ? "" : str(s, "name"));
            r.addProperty("address", s == null ? "" : str(s, "address"));
            r.addProperty("doorHeadPicture", s == null ? "" : str(s, "doorHeadPicture"));
            a.add(r);
        }
        JsonObject r = with(state(1), "orders", a);
        r.addProperty("totalGoodCount", goods);
        r.addProperty("totalMoney", money(total));
        return r;
    }

    private JsonObject regions(Map<String, String> p, JsonObject me) {
        return with(state(1), "provinces", data.get("provinces").deepCopy());
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String key, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(key)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject state(int state) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    /** A salesman as the app's ShopUser. */
    private static JsonObject user(JsonObject s) {
        return pick(s, "id", "name", "telephone");
    }

    /** A store as the app's ShopUser; state = this salesman's binding (0 none, 1 waiting, 2 bound). */
    private static JsonObject shop(JsonObject s, JsonObject me) {
        JsonObject o = pick(s, "id", "name", "address", "principalName", "licenseNumber", "licenseCompany",
                "doorHeadPicture", "lat", "lng");
        o.addProperty("telephone", str(s, "principalPhone"));
        o.addProperty("state", binding(s, me));
        return o;
    }

    private static int binding(JsonObject store, JsonObject me) {
        JsonElement b = store.getAsJsonObject("bindings").get(str(me, "id"));
        return b == null ? 0 : b.getAsInt();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> l, final String dateKey) {
        Collections.sort(l, (a, b) -> {
            int c = str(b, dateKey).compareTo(str(a, dateKey));
            return c != 0 ? c : Integer.compare(Integer.parseInt(str(b, "id")), Integer.parseInt(str(a, "id")));
        });
        return l;
    }

    /** startIndex / fetchRows (defaults: from the start, all rows). */
    private static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
        int from = Math.min(l.size(), count(p.get("startIndex"), 0));
        return l.subList(from, Math.min(l.size(), from + count(p.get("fetchRows"), l.size())));
    }

    private static int count(String s, int def) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The "date" parameter ("yyyy-MM"), or this month. */
    private static String month(Map<String, String> p) {
        String m = p.get("date");
        return m == null || m.isEmpty() ? YearMonth.now().toString() : m;
    }

    /** Resolves a seed entry's relative date: "daysAgo", or "monthsAgo" + "day" (kept within the month and today). */
    private static LocalDate when(JsonObject o) {
        LocalDate today = LocalDate.now();
        if (o.has("daysAgo")) return today.minusDays(o.remove("daysAgo").getAsInt());
        int months = o.remove("monthsAgo").getAsInt(), day = o.remove("day").getAsInt();
        LocalDate first = today.withDayOfMonth(1).minusMonths(months);
        return first.withDayOfMonth(Math.max(1, Math.min(day, months == 0 ? today.getDayOfMonth() : first.lengthOfMonth())));
    }
}
