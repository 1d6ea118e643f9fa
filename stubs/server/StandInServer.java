package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.StandInData.*;

/**
 * Stand-in for the app's backend, https://api.lodging.example: every call of net/api/*.kt plus the token
 * refresh URL of net/HttpInterceptor.kt, answered as {"status","message","data"} in the shapes of the app's
 * beans. A plain JDK HTTP server on 127.0.0.1 and a free port, for tests and local runs; its data comes from
 * stubs/server/data.json and every write changes the in-memory copy ({@link #data()}).
 */
public final class StandInServer {

    /** A refused call: answered with HTTP 200 and this status, message and data. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        Matcher m;
        JsonObject user;
        String token;

        String opt(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail(1, "缺少参数: " + k);
            return v;
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(opt(k, "0").trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + k);
            }
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(opt(k, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + k);
            }
        }

        String id() {
            return m.group(1);
        }
    }

    private static final String[] STATUS_LABELS = {"", "", "未上线", "已下线"};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;
    private static final String[] STATS_ITEM = {"checkin_date", "checkout_date", "income", "interval_days", "is_cross_month", "is_payed", "order_id",
            "order_total_clean_fee", "platform", "platform_name", "price_remark", "third_party_id", "amount", "date", "remark", "type_id", "type_name", "fee_type"};

    private final HttpServer http;
    private final File file;
    private final JsonObject data;
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {user id, issued millis}
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private volatile long tokenLifetimeMillis = 60 * 60 * 1000L;
    private int nextId = 20000;
    private final Map<String, int[]> faults = new java.util.concurrent.ConcurrentHashMap<>(); // path prefix -> {http code, status, delay}

    private StandInServer(File file, int port) throws Exception {
        this.file = file;
        this.data = load(file);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        routes();
        http.start();
    }

    public static StandInServer start() throws Exception {
        return start(defaultFile());
    }

    public static StandInServer start(File dataFile) throws Exception {
        return new StandInServer(dataFile, 0);
    }

    /** Starts on the given port (0 = a free one) and prints the base URL; stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(defaultFile(), port);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (the tree of data.json); read or change it inside synchronized (server.data()). */
    public JsonObject data() {
        return data;
    }

    /** Puts the data back as the data file gives it and ends every token (tests call it between jobs). */
    public void reset() throws Exception {
        JsonObject fresh = load(file);
        synchronized (data) {
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            for (Map.Entry<String, JsonElement> e : fresh.entrySet()) data.add(e.getKey(), e.getValue());
            tokens.clear();
            tokenLifetimeMillis = 60 * 60 * 1000L;
            faults.clear();
        }
    }

    /**
     * Until reset, calls whose path starts with the prefix wait delayMillis, then answer with the
     * HTTP code (0: the connection drops with no answer); a 200 with a nonzero status carries no data.
     * fault(prefix, 200, 0, 0) answers normally again.
     */
    public void fault(String pathPrefix, int httpCode, int status, int delayMillis) {
        faults.put(pathPrefix, new int[]{httpCode, status, delayMillis});
    }

    public void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** Makes every issued token count as expired (the next call answers 10005). */
    public void expireTokens() {
        synchronized (data) {
            for (Object[] t : tokens.values()) t[1] = 0L;
        }
    }

    // ---------------------------------------------------------------- plumbing

    private void routes() {
        on("POST", "/accounts/login/", this::login);
        on("GET", "/accounts/api_token_refresh/", this::refresh);
        on("GET", "/accounts/logout/", this::logout);
        on("POST", "/finance/bills/confirms/", this::confirmBills);
        on("GET", "/contract/cost_item_list/", this::landlordBills);
        on("GET", "/contract/payable_bills/(\\d+)/", this::payableBills);
        on("GET", "/contract/rent_room_bills/", this::rentBills);
        on("GET", "/contract/stats/overviews/", this::landlordStatistic);
        on("GET", "/finance/cost/overview/", this::costOverview);
        on("GET", "/finance/income_cost/list/", this::incomeCostList);
        on("GET", "/finance/income_cost/list/single_type/", this::incomeCostSingleType);
        on("GET", "/common/finance_type_list/", this::financeTypes);
        on("GET", "/common/category_list/", r -> data.get("categories"));
        on("GET", "/common/place_list/", r -> obj("list", data.get("place_groups")));
        on("GET", "/rooms/business_region_list/", r -> obj("business_region_list", data.get("business_regions")));
        on("GET", "/rooms/list/", this::roomList);
        on("GET", "/rooms/list_public/", this::roomList);
        on("GET", "/rooms/state/", this::roomStates);
        on("GET", "/rooms/availability_search/", this::availableRooms);
        on("GET", "/rooms/operator_list_public/", this::operators);
        on("GET", "/rooms/import_airbnb_calendar/", this::importAirbnb);
        on("GET", "/rooms/(\\d+)/", r -> baseInfo(room(r.id())));
        on("GET", "/rooms/(\\d+)/faq/", this::faq);
        on("GET", "/rooms/(\\d+)/photo_list/", this::photos);
        on("GET", "/rooms/(\\d+)/facility_list/", this::facilities);
        on("GET", "/rooms/(\\d+)/price_rules/", r -> obj("price_list", room(r.id()).get("price_rules")));
        on("POST", "/rooms/(\\d+)/shield_date_list/v2/", this::setShield);
        on("POST", "/rooms/(\\d+)/change_door_password/", this::changeDoorPassword);
        on("GET", "/orders/calendar/", this::orderCalendar);
        on("GET", "/orders/all/", this::orderStates);
        on("POST", "/orders/list/", this::saveOrder);
        on("GET", "/orders/cityhome_price_calendar/", this::cityhomePrices);
        on("POST", "/orders/cityhome_price_calendar/", this::setCityhomePrice);
        on("GET", "/platformhub/airbnb/price_calendar/", r -> directPrices(r, "airbnb"));
        on("GET", "/platformhub/tujia/price_calendar/", r -> directPrices(r, "tujia"));
        on("POST", "/platformhub/rooms/(\\d+)/calendar_range/", this::setAirbnbRange);
        on("POST", "/platformhub/tujia/rooms/(\\d+)/calendar_range/", this::setTujiaRange);
        on("GET", "/orders/(\\d+)/", r -> orderDetail(order(r.id())));
        on("POST", "/orders/(\\d+)/", this::cancelOrder);
        on("DELETE", "/orders/(\\d+)/", this::deleteOrder);
        on("GET", "/orders/(\\d+)/secret_qrcode/", r -> obj("qrcode_url", "http://img.lodging.example/qrcode/order-" + s(order(r.id()), "id") + ".png"));
        on("GET", "/orders/(\\d+)/generate_identity_collection_url/", r -> obj("order_id", l(order(r.id()), "id"),
                "url", "http://checkin.lodging.example/identity/" + s(order(r.id()), "id") + "?key=" + newToken().substring(0, 8)));
        on("GET", "/orders/(\\d+)/send_message/", this::messages);
        on("POST", "/orders/(\\d+)/send_message/", this::sendMessage);
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getPath();
            if (!path.endsWith("/")) path += "/";
            params(ex.getRequestURI().getRawQuery(), r.p);
            for (Map.Entry<String, int[]> f : faults.entrySet()) {
                if (!path.startsWith(f.getKey())) continue;
                int[] v = f.getValue();
                if (v[2] > 0) sleep(v[2]);
                if (v[0] == 0) {
                    ex.close();
                    return;
                }
                if (v[0] != 200 || v[1] != 0) {
                    send(ex, v[0], answer(v[0] != 200 ? v[0] : v[1], "错误", null));
                    return;
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = read(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) params(body, r.p);
            Route route = null;
            for (Route x : routes) {
                Matcher m = x.path.matcher(path);
                if (m.matches() && x.method.equalsIgnoreCase(ex.getRequestMethod())) {
                    route = x;
                    r.m = m;
                    break;
                }
            }
            synchronized (data) {
                if (route == null) {
                    code = 404;
                    reply = answer(404, "no such endpoint: " + ex.getRequestMethod() + " " + path, null);
                } else {
                    try {
                        if (!path.startsWith("/accounts/login/") && !path.startsWith("/accounts/api_token_refresh/"))
                            r.user = authorize(r, ex.getRequestHeaders().getFirst("Authorization"));
                        reply = answer(0, "", route.handler.handle(r));
                    } catch (Fail f) {
                        reply = answer(f.status, f.getMessage(), null);
                    }
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = answer(500, String.valueOf(e), null);
        }
        send(ex, code, reply);
    }

    private void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static JsonObject answer(int status, String message, Object payload) {
        return obj("status", status, "message", message, "data", payload);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void params(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The place of extra_info={"place":N} (percent-encoded once or twice by the app), or null. */
    private static Integer place(Req r) {
        String v = r.p.get("extra_info");
        for (int n = 0; v != null && n < 2 && v.contains("%"); n++) v = decode(v);
        Matcher m = Pattern.compile("\"?place\"?\\s*:\\s*\"?(\\d+)").matcher(v == null ? "" : v);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    // ---------------------------------------------------------------- accounts

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < 20; n++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private JsonObject authorize(Req r, String header) {
        r.token = header == null ? "" : header.replaceFirst("^Bearer\\s+", "").trim();
        Object[] t = tokens.get(r.token);
        if (t == null) throw new Fail(10010, "登录已失效，请重新登录");
        if (System.currentTimeMillis() - (Long) t[1] > tokenLifetimeMillis) throw new Fail(10005, "登录已过期");
        return user((Long) t[0]);
    }

    private JsonObject user(long id) {
        for (JsonObject u : list(data, "users")) if (l(u, "id") == id) return u;
        throw new Fail(10010, "用户不存在");
    }

    private String issue(JsonObject user) {
        String token = newToken();
        tokens.put(token, new Object[]{l(user, "id"), System.currentTimeMillis()});
        return token;
    }

    private Object login(Req r) {
        String name = r.need("username"), password = r.opt("password", "");
        for (JsonObject u : list(data, "users")) {
            if ((name.equals(s(u, "username")) || name.equalsIgnoreCase(s(u, "email"))) && password.equals(s(u, "password")))
                return obj("token", issue(u), "user", copy(u, "id", "username", "real_name", "email", "permission_list"));
        }
        throw new Fail(10001, "用户名或密码错误");
    }

    private Object refresh(Req r) {
        // The old token stays as it was (expired), so calls that failed with it together can each refresh it.
        Object[] old = tokens.get(r.opt("token", ""));
        if (old == null) throw new Fail(10010, "登录已失效，请重新登录");
        return obj("token", issue(user((Long) old[0])));
    }

    private Object logout(Req r) {
        tokens.remove(r.token);
        return obj();
    }

    private static boolean has(JsonObject user, int permission) {
        for (JsonElement e : user.getAsJsonArray("permission_list")) if (e.getAsInt() == permission) return true;
        return false;
    }

    private static void needRoomAccess(Req r) {
        if (r.user.has("room_access") && !b(r.user, "room_access")) throw new Fail(10004, "没有权限");
    }

    // ---------------------------------------------------------------- lookups

    /** Rooms the user sees: a landlord (11) only his own; filtered by the extra_info place. */
    private List<JsonObject> rooms(Req r) {
        Integer place = place(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject room : list(data, "rooms")) {
            if (has(r.user, 11) && l(room, "landlord") != l(r.user, "id")) continue;
            if (place != null && room.has("place") && i(room, "place") != place) continue;
            out.add(room);
        }
        return out;
    }

    private JsonObject room(String id) {
        for (JsonObject room : list(data, "rooms")) if (id.equals(s(room, "id"))) return room;
        throw new Fail(40004, "房源不存在: " + id);
    }

    private JsonObject order(String id) {
        for (JsonObject o : list(data, "orders")) if (id.equals(s(o, "id"))) return o;
        throw new Fail(30004, "订单不存在: " + id);
    }

    private JsonObject operator(String id) {
        for (JsonObject o : list(data, "operators")) if (id != null && id.equals(s(o, "id"))) return o;
        return null;
    }

    private JsonObject contract(JsonObject room) {
        for (JsonObject c : list(data, "contracts")) if (s(room, "id").equals(s(c, "room_id"))) return c;
        return null;
    }

    private JsonObject contractById(String id) {
        for (JsonObject c : list(data, "contracts")) if (id.equals(s(c, "id"))) return c;
        throw new Fail(50004, "合同不存在: " + id);
    }

    /** Active (not cancelled) orders of a room, by check-in date. */
    private List<JsonObject> orders(JsonObject room) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(data, "orders"))
            if (s(room, "id").equals(s(o, "room_id")) && i(o, "status") != 7) out.add(o);
        out.sort(Comparator.comparing(o -> date(o, "checkin_date")));
        return out;
    }

    /** 7 cancelled (stored); otherwise 0 booked, 1 staying, 2 finished, from the dates. */
    private static int orderStatus(JsonObject o) {
        if (i(o, "status") == 7) return 7;
        LocalDate today = LocalDate.now();
        return today.isAfter(date(o, "checkout_date")) ? 2 : today.isBefore(date(o, "checkin_date")) ? 0 : 1;
    }

    private static boolean overlaps(JsonObject o, LocalDate from, LocalDate toIncl) {
        return !date(o, "checkin_date").isAfter(toIncl) && !date(o, "checkout_date").isBefore(from);
    }

    private List<JsonObject> shields(JsonObject room, LocalDate from, LocalDate toIncl) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sh : list(data, "shields")) {
            LocalDate d = date(sh, "date");
            if (s(room, "id").equals(s(sh, "room_id")) && !d.isBefore(from) && !d.isAfter(toIncl)) out.add(sh);
        }
        return out;
    }

    private static String typeName(JsonObject data, int type) {
        for (String kind : new String[]{"income", "cost"})
            for (JsonObject t : list(data.getAsJsonObject("finance_types"), kind)) if (i(t, "id") == type) return s(t, "name");
        return "其他";
    }

    private static String platformName(JsonObject data, int platform) {
        if (platform == 0) return "线下";
        for (JsonObject c : list(data.getAsJsonObject("categories"), "platform_type_list")) if (i(c, "id") == platform) return s(c, "name");
        return "";
    }

    private static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsInt());
        return out;
    }

    private static List<LocalDate> days(LocalDate from, LocalDate toIncl) {
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(toIncl); d = d.plusDays(1)) out.add(d);
        return out;
    }

    private static LocalDate[] range(Req r) {
        LocalDate from = day(r.need("start_date")), to = day(r.need("end_date"));
        if (to.isBefore(from)) throw new Fail(1, "结束日期早于开始日期");
        return new LocalDate[]{from, to};
    }

    private static <T> List<T> page(List<T> all, int cursor, int count) {
        return all.subList(Math.min(Math.max(cursor, 0), all.size()), Math.min(Math.max(cursor, 0) + count, all.size()));
    }

    private static boolean search(JsonObject room, String words) {
        return words == null || words.isEmpty() || s(room, "name").contains(words) || s(room, "title", "").contains(words) || s(room, "id").equals(words);
    }

    // ---------------------------------------------------------------- occupancy

    /** Booked nights over available nights in [from, toIncl]; blocked days that affect the rate are not available. */
    private double rate(JsonObject room, LocalDate from, LocalDate toIncl) {
        Set<LocalDate> booked = new HashSet<>();
        for (JsonObject o : orders(room))
            for (LocalDate d = date(o, "checkin_date"); d.isBefore(date(o, "checkout_date")); d = d.plusDays(1))
                if (!d.isBefore(from) && !d.isAfter(toIncl)) booked.add(d);
        long available = ChronoUnit.DAYS.between(from, toIncl) + 1;
        for (JsonObject sh : shields(room, from, toIncl))
            if (b(sh, "is_shield") && b(sh, "is_affected_occupancy_rate") && !booked.contains(date(sh, "date"))) available--;
        return available <= 0 ? 0 : (double) booked.size() / available;
    }

    /** "未上线" / "已下线" / "未开始" for rooms that cannot be booked, else null. */
    private static String statusLabel(JsonObject room) {
        int status = i(room, "status");
        if (status == 2 || status == 3) return STATUS_LABELS[status];
        LocalDate published = date(room, "date_published");
        return published == null || published.isAfter(LocalDate.now()) ? "未开始" : null;
    }

    private Set<LocalDate> busy(JsonObject room, LocalDate from, LocalDate toIncl) {
        Set<LocalDate> out = new HashSet<>();
        for (JsonObject o : orders(room))
            for (LocalDate d = date(o, "checkin_date"); d.isBefore(date(o, "checkout_date")); d = d.plusDays(1)) out.add(d);
        for (JsonObject sh : shields(room, from, toIncl)) if (b(sh, "is_shield")) out.add(date(sh, "date"));
        return out;
    }

    // ---------------------------------------------------------------- beans

    private JsonObject shieldBean(JsonObject room, JsonObject sh) {
        return obj("room_id", l(room, "id"), "remark", s(sh, "remark"), "room_name", s(room, "name"), "date", s(sh, "date"),
                "id", l(sh, "id"), "is_shield", b(sh, "is_shield"), "is_affected_occupancy_rate", b(sh, "is_affected_occupancy_rate"));
    }

    private List<JsonObject> shieldBeans(JsonObject room, LocalDate from, LocalDate toIncl) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sh : shields(room, from, toIncl)) out.add(shieldBean(room, sh));
        return out;
    }

    /** OrderData: one room's thumbnail calendar for [from, toIncl]. */
    private JsonObject orderData(JsonObject room, LocalDate from, LocalDate toIncl) {
        JsonArray calendar = new JsonArray();
        for (JsonObject o : orders(room))
            if (overlaps(o, from, toIncl)) calendar.add(arr(Arrays.asList(s(o, "checkin_date"), s(o, "checkout_date"))));
        String label = statusLabel(room);
        double rate = label == null ? round2(rate(room, from, toIncl)) : 0;
        return obj("id", l(room, "id"), "name", s(room, "name"), "rate", rate, "occupancy_description", label == null ? "入住率 " + percent(rate) : label,
                "order_calendar", calendar, "status", i(room, "status"), "title", s(room, "title"), "management_type", i(room, "management_type"),
                "shield_date_list", shieldBeans(room, from, toIncl));
    }

    private JsonObject orderInfo(JsonObject o) {
        return obj("room_id", l(o, "room_id"), "remark", s(o, "remark"), "real_name", s(o, "real_name"), "id", s(o, "id"),
                "checkin_date", s(o, "checkin_date"), "checkout_date", s(o, "checkout_date"), "checkinAndout", false,
                "platform", i(o, "platform"), "status", orderStatus(o), "price", money(d(o, "price")));
    }

    private JsonObject houseOrderInfo(JsonObject o, JsonObject room) {
        return obj("checkin_date", s(o, "checkin_date"), "checkout_date", s(o, "checkout_date"), "room_id", l(room, "id"),
                "mobile_num", s(o, "mobile_num"), "room_name", s(room, "name"), "citizenship", i(o, "citizenship"), "real_name", s(o, "real_name"),
                "is_cleaner", !s(room, "cleaner_name", "").isEmpty(), "cleaner_phone", s(room, "cleaner_phone", ""), "checkin_time", s(o, "checkin_time"),
                "checkout_time", s(o, "checkout_time"), "id", s(o, "id"), "cleaner_name", s(room, "cleaner_name", ""),
                "room", obj("status", i(room, "status"), "management_type", i(room, "management_type")));
    }

    private JsonObject principal(JsonObject person) {
        return person == null ? null : copy(person, "username", "id", "real_name", "mobile_num");
    }

    private JsonObject payee(String operatorId) {
        JsonObject op = operator(operatorId);
        return op == null ? null : copy(op, "username", "real_name", "id");
    }

    private String operatorName(String id) {
        JsonObject op = operator(id);
        return op == null ? "" : s(op, "real_name");
    }

    private JsonObject operatorBean(String id) {
        JsonObject op = operator(id);
        return op == null ? null : copy(op, "username", "id", "email", "is_active", "real_name", "name");
    }

    private JsonObject cover(JsonObject room) {
        return obj("cover_url", s(room, "cover_url"), "cover_url_l", s(room, "cover_url"), "cover_url_m", s(room, "cover_url_m"), "cover_url_s", s(room, "cover_url_s"));
    }

    /** net.bean.Room (house list rows). */
    private JsonObject roomBean(JsonObject room) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"id", "name", "title", "cover_url_m", "door_password_last_modified", "max_people", "management_type", "lat", "lng",
                "checkin_time", "checkout_time", "address", "route_url", "rent_type", "toilet_count", "toilet_type", "category", "lock_type", "lock_remark",
                "area", "checkout_notice", "room_rule_url", "kitchen_count", "bedroom_count", "parlor_count", "balcony_count", "price", "price_remark",
                "price_changed_description", "door_password", "turn_towards", "date_added", "status"})
            out.add(k, json(s(room, k)));
        out.addProperty("cover", s(room, "cover_url"));
        List<String> platforms = new ArrayList<>();
        for (int p : ints(room, "platforms")) platforms.add(String.valueOf(p));
        out.add("platforms", arr(platforms));
        JsonObject landlord = user(l(room, "landlord"));
        out.add("user", copy(landlord, "id", "username", "real_name", "email", "permission_list"));
        out.add("landlord", copy(landlord, "id", "username", "real_name", "mobile_num"));
        out.add("operator", json(operatorBean(s(room, "operator"))));
        out.add("operator_aider", json(operatorBean(s(room, "operator_aider"))));
        return out;
    }

    /** RoomBaseInfo (house detail). */
    private JsonObject baseInfo(JsonObject room) {
        JsonObject out = room.deepCopy();
        for (String k : new String[]{"photos", "facilities", "faq", "price_rules", "channels", "status", "price", "price_remark", "price_changed_description",
                "cover_url_s", "date_added", "door_password_last_modified", "route_url", "room_rule_url", "checkout_notice", "airbnb_synced_at"})
            out.remove(k);
        out.addProperty("place", s(room, "place"));
        out.add("landlord", principal(user(l(room, "landlord"))));
        for (String k : new String[]{"operator", "operator_aider", "offline_maintenance", "builder"}) out.add(k, json(principal(operator(s(room, k)))));
        JsonObject c = contract(room);
        out.add("contract", c == null ? null : obj("id", l(c, "id"), "room_name", s(room, "name"), "contract_type", i(c, "contract_type"),
                "start_date", s(c, "start_date"), "end_date", s(c, "end_date")));
        return out;
    }

    private JsonObject orderDetail(JsonObject o) {
        JsonObject room = room(s(o, "room_id"));
        List<JsonObject> prices = new ArrayList<>(), costs = new ArrayList<>();
        double income = d(o, "price");
        for (JsonObject x : list(o, "extra_prices")) {
            prices.add(obj("price", s(x, "price"), "payee", payee(s(x, "payee")), "date", s(x, "date"), "remark", s(x, "remark", "")));
            income += d(x, "price");
        }
        for (JsonObject x : list(o, "extra_costs")) {
            costs.add(obj("price", s(x, "price"), "payer", payee(s(x, "payer")), "date", s(x, "date"), "remark", s(x, "remark", "")));
            income -= d(x, "price");
        }
        int status = orderStatus(o);
        JsonObject out = copy(o, "id", "third_party_id", "real_name", "country_num", "mobile_num", "identity_num", "checkin_date", "checkout_date",
                "checkin_time", "checkout_time", "people_count", "gender", "has_review_from_other", "citizenship", "comment_score", "remark",
                "price_pay_date", "price_remark", "date_added", "other_guests");
        for (Map.Entry<String, JsonElement> e : out.entrySet())
            if (e.getValue().isJsonPrimitive()) e.setValue(json(e.getValue().getAsString()));
        return merge(out, obj("room_name", s(room, "name"), "title", s(room, "title"), "status", String.valueOf(status), "is_completed", status == 2 ? "1" : "0",
                "platform", s(o, "platform"), "platform_name", platformName(data, i(o, "platform")), "address", s(room, "address"), "room_id", s(room, "id"),
                "cleaner_name", s(room, "cleaner_name"), "cleaner_phone", s(room, "cleaner_phone"), "is_cleaner", String.valueOf(!s(room, "cleaner_name", "").isEmpty()),
                "clean_price", "0.00", "platform_price", money(d(o, "price")), "price", money(d(o, "price")), "income", money(income),
                "extra_prices", prices, "extra_costs", costs, "payee", payee(s(o, "payee")),
                "room", obj("name", s(room, "name"), "id", s(room, "id"), "date_published", s(room, "date_published"), "date_offline", s(room, "date_offline"),
                        "platforms", ints(room, "platforms"), "title", s(room, "title"), "status", s(room, "status"), "management_type", i(room, "management_type"),
                        "cover_url_s", s(room, "cover_url_s"))));
    }

    private static JsonObject merge(JsonObject into, JsonObject more) {
        for (Map.Entry<String, JsonElement> e : more.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    // ---------------------------------------------------------------- rooms

    private Object roomList(Req r) {
        boolean isPublic = r.m.pattern().pattern().contains("list_public");
        if (!isPublic) needRoomAccess(r);
        String status = r.opt("status", ""), words = r.opt("search", "");
        Set<String> excluded = new HashSet<>(Arrays.asList(r.opt("exclude_management_types", "").split(",")));
        List<JsonObject> matching = new ArrayList<>();
        int published = 0;
        for (JsonObject room : rooms(r)) {
            if (i(room, "status") == 1) published++;
            if ((status.isEmpty() || status.equals(s(room, "status"))) && search(room, words) && !excluded.contains(s(room, "management_type")))
                matching.add(room);
        }
        int cursor = r.num("cursor", 0), count = r.num("count", PAGE);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject room : page(matching, cursor, count)) rows.add(roomBean(room));
        return obj("total_count", matching.size(), "room_list", rows, "more", cursor + count < matching.size(),
                "cursor", String.valueOf(Math.min(cursor + count, matching.size())), "total_published_count", published);
    }

    private Object roomStates(Req r) {
        needRoomAccess(r);
        LocalDate day = r.p.containsKey("date") && !r.p.get("date").isEmpty() ? day(r.p.get("date")) : LocalDate.now();
        int cursor = r.num("cursor", 0), count = r.num("count", 30);
        List<JsonObject> rooms = rooms(r), thumbs = new ArrayList<>();
        for (JsonObject room : page(rooms, cursor, count))
            thumbs.add(orderData(room, day.withDayOfMonth(1), YearMonth.from(day).atEndOfMonth()));
        return obj("room_calendar", obj("room_list", thumbs, "more", cursor + count < rooms.size(), "cursor", Math.min(cursor + count, rooms.size())),
                "room_state", houses(rooms, day, cursor, count), "room_next_state", houses(rooms, day.plusDays(1), cursor, count));
    }

    /** IndexHouseData: rooms with a check-in or check-out on the day. */
    private JsonObject houses(List<JsonObject> rooms, LocalDate day, int cursor, int count) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject room : rooms) {
            JsonObject in = null, out = null;
            for (JsonObject o : orders(room)) {
                if (day.equals(date(o, "checkin_date"))) in = houseOrderInfo(o, room);
                if (day.equals(date(o, "checkout_date"))) out = houseOrderInfo(o, room);
            }
            if (in != null || out != null)
                all.add(obj("id", l(room, "id"), "name", s(room, "name"), "title", s(room, "title"), "checkin_order", in, "checkout_order", out));
        }
        return obj("more", cursor + count < all.size(), "cursor", Math.min(cursor + count, all.size()), "total_count", all.size(),
                "room_list", page(all, cursor, count));
    }

    private Object availableRooms(Req r) {
        LocalDate[] range = range(r);
        LocalDate last = range[1].isAfter(range[0]) ? range[1].minusDays(1) : range[0]; // nights
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject room : rooms(r)) {
            if (i(room, "status") != 1) continue;
            Set<LocalDate> busy = busy(room, range[0], last);
            List<String> free = new ArrayList<>();
            JsonArray ranges = new JsonArray();
            LocalDate start = null;
            for (LocalDate d : days(range[0], last.plusDays(1))) {
                boolean isFree = !d.isAfter(last) && !busy.contains(d);
                if (isFree) free.add(iso(d));
                if (isFree && start == null) start = d;
                if (!isFree && start != null) {
                    ranges.add(arr(Arrays.asList(iso(start), iso(d.minusDays(1)))));
                    start = null;
                }
            }
            if (!free.isEmpty())
                all.add(obj("id", l(room, "id"), "name", s(room, "name"), "cover_url", s(room, "cover_url"), "cover_url_m", s(room, "cover_url_m"),
                        "availability_date_list", free, "availability_range_list", ranges, "rent_type", s(room, "rent_type"), "title", s(room, "title"),
                        "management_type", i(room, "management_type")));
        }
        int cursor = r.num("cursor", 0), count = r.num("count", 30);
        return obj("room_list", page(all, cursor, count), "more", cursor + count < all.size(), "cursor", Math.min(cursor + count, all.size()));
    }

    private Object operators(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject op : list(data, "operators")) all.add(operatorBean(s(op, "id")));
        return obj("operator_list", page(all, 0, r.num("count", 1000)));
    }

    private Object importAirbnb(Req r) {
        JsonObject room = room(r.need("room_id"));
        if (!room.getAsJsonObject("channels").has("airbnb")) throw new Fail(84001, "该房源未关联Airbnb");
        room.addProperty("airbnb_synced_at", LocalDateTime.now().format(STAMP));
        return obj("room_id", s(room, "id"), "synced_at", s(room, "airbnb_synced_at"));
    }

    private Object faq(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : list(room(r.id()), "faq")) out.add(merge(f.deepCopy(), obj("isExpand", false)));
        return obj("faq_list", out);
    }

    private Object photos(Req r) {
        JsonObject room = room(r.id());
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject cat : list(data.getAsJsonObject("categories"), "photo_category_list")) {
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject p : list(room, "photos")) {
                if (i(p, "category") != i(cat, "id")) continue;
                String url = "http://img.lodging.example/rooms/" + s(room, "id") + "/" + s(p, "name");
                photos.add(obj("height", 800, "width", 1200, "photo_url", url + ".jpg", "photo_url_s", url + "_s.jpg", "photo_url_m", url + "_m.jpg",
                        "photo_url_l", url + "_l.jpg"));
            }
            if (!photos.isEmpty()) groups.add(obj("category_name", s(cat, "name"), "photos", photos));
        }
        return obj("photo_list", groups);
    }

    private Object facilities(Req r) {
        JsonObject room = room(r.id());
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject cat : list(data.getAsJsonObject("categories"), "facility_category_list")) {
            List<JsonObject> items = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (JsonObject f : list(room, "facilities")) {
                if (i(f, "category") != i(cat, "id")) continue;
                items.add(obj("id", i(f, "id"), "name", s(f, "name")));
                names.add(s(f, "name"));
            }
            if (!items.isEmpty())
                groups.add(obj("category_id", i(cat, "id"), "category", s(cat, "name"), "items", items, "categoryConetn", String.join("、", names)));
        }
        return obj("facility_list", groups);
    }

    private Object setShield(Req r) {
        JsonObject room = room(r.id());
        JsonArray dates = parseArray(r.need("dates"));
        boolean shield = !r.p.containsKey("is_shield") || Boolean.parseBoolean(r.p.get("is_shield")) || "1".equals(r.p.get("is_shield"));
        String remark = r.p.get("remark");
        boolean affects = !"false".equals(r.opt("is_affected_occupancy_rate", "true")) && !"0".equals(r.p.get("is_affected_occupancy_rate"));
        JsonArray all = array(data, "shields");
        for (JsonElement e : dates) {
            String d = iso(day(e.getAsString()));
            String keptRemark = remark;
            for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); ) {
                JsonObject sh = it.next().getAsJsonObject();
                if (s(room, "id").equals(s(sh, "room_id")) && d.equals(s(sh, "date"))) {
                    if (keptRemark == null) keptRemark = s(sh, "remark");
                    it.remove();
                }
            }
            if (shield || (keptRemark != null && !keptRemark.isEmpty()))
                all.add(obj("id", ++nextId, "room_id", s(room, "id"), "date", d, "is_shield", shield, "remark", keptRemark == null ? "" : keptRemark,
                        "is_affected_occupancy_rate", affects));
        }
        return obj("room_id", s(room, "id"), "count", dates.size());
    }

    private Object changeDoorPassword(Req r) {
        JsonObject room = room(r.id());
        String password = r.need("password");
        if (!password.matches("\\d{4,12}")) throw new Fail(40010, "密码须为4到12位数字");
        room.addProperty("door_password", password);
        room.addProperty("door_password_last_modified", LocalDateTime.now().format(STAMP));
        return obj("door_password", password, "door_password_last_modified", s(room, "door_password_last_modified"));
    }

    // ---------------------------------------------------------------- calendars and prices

    private Object orderCalendar(Req r) {
        LocalDate[] range = range(r);
        List<JsonObject> rooms = new ArrayList<>();
        if (r.p.containsKey("room_id")) rooms.add(room(r.need("room_id")));
        else for (JsonObject room : rooms(r)) if (search(room, r.opt("search", ""))) rooms.add(room);
        int cursor = r.p.containsKey("room_id") ? 0 : r.num("cursor", 0), count = r.p.containsKey("room_id") ? 1 : r.num("count", 30);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject room : page(rooms, cursor, count)) out.add(orderData(room, range[0], range[1]));
        return obj("room_list", out, "more", cursor + count < rooms.size(), "cursor", Math.min(cursor + count, rooms.size()));
    }

    private Object orderStates(Req r) {
        LocalDate[] range = range(r);
        JsonObject room = room(r.need("room_id"));
        List<JsonObject> infos = new ArrayList<>(), cleans = new ArrayList<>();
        for (JsonObject o : orders(room)) {
            if (!overlaps(o, range[0], range[1])) continue;
            infos.add(orderInfo(o));
            cleans.add(obj("date", s(o, "checkout_date")));
        }
        return obj("room_list", Collections.singletonList(obj("order_list", infos, "clean_date_list", cleans, "platforms", ints(room, "platforms"),
                "shield_date_list", shieldBeans(room, range[0], range[1]), "management_type", i(room, "management_type"),
                "cover_url_m", s(room, "cover_url_m"), "title", s(room, "title"), "status", i(room, "status"), "price", s(room, "price"))));
    }

    private JsonObject channelRoom(String id, String channel, int status) {
        JsonObject room = room(id);
        if (!room.getAsJsonObject("channels").has(channel)) throw new Fail(status, "该房源未开通此渠道价格");
        return room;
    }

    private int price(JsonObject room, String channel, LocalDate day) {
        int price = i(room.getAsJsonObject("channels"), channel);
        for (JsonObject p : list(data, "prices"))
            if (s(room, "id").equals(s(p, "room_id")) && channel.equals(s(p, "channel")) && day.equals(date(p, "date"))) price = i(p, "price");
        return price;
    }

    private void setPrice(JsonObject room, String channel, LocalDate day, int price) {
        JsonArray all = array(data, "prices");
        for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); ) {
            JsonObject p = it.next().getAsJsonObject();
            if (s(room, "id").equals(s(p, "room_id")) && channel.equals(s(p, "channel")) && day.equals(date(p, "date"))) it.remove();
        }
        all.add(obj("room_id", s(room, "id"), "channel", channel, "date", iso(day), "price", price));
    }

    private Object cityhomePrices(Req r) {
        LocalDate[] range = range(r);
        JsonObject room = channelRoom(r.need("room_id"), "cityhome", 22006);
        List<JsonObject> prices = new ArrayList<>(), orders = new ArrayList<>(), shields = new ArrayList<>();
        for (LocalDate d : days(range[0], range[1])) prices.add(obj("date", iso(d), "price", price(room, "cityhome", d)));
        for (JsonObject o : orders(room)) if (overlaps(o, range[0], range[1])) orders.add(orderInfo(o));
        for (JsonObject sh : shields(room, range[0], range[1])) if (b(sh, "is_shield")) shields.add(shieldBean(room, sh));
        return obj("room_list", Collections.singletonList(obj("shield_date_list", shields, "price_list", prices, "order_list", orders)));
    }

    private Object directPrices(Req r, String channel) {
        LocalDate[] range = range(r);
        JsonObject room = channelRoom(r.need("room_id"), channel, channel.equals("airbnb") ? 84001 : 84002);
        Set<LocalDate> booked = busy(room, range[0], range[1]);
        List<JsonObject> out = new ArrayList<>();
        for (LocalDate d : days(range[0], range[1])) {
            int price = price(room, channel, d);
            boolean free = !booked.contains(d) && !d.isBefore(LocalDate.now());
            out.add(obj("availability", free ? "available" : "unavailable", "availability_type", free ? "" : d.isBefore(LocalDate.now()) ? "past" : "booked_or_blocked",
                    "date", iso(d), "daily_price", price, "final_price", price));
        }
        return obj("room_list", Collections.singletonList(obj("days", out)));
    }

    private static int priceValue(String s, int min) {
        try {
            int v = (int) Double.parseDouble(s);
            if (v >= min && v <= 999999) return v;
        } catch (RuntimeException ignored) {
        }
        throw new Fail(1, "价格无效: " + s);
    }

    private Object setCityhomePrice(Req r) {
        JsonObject room = channelRoom(r.need("room_id"), "cityhome", 22006);
        int price = priceValue(r.need("price"), 1);
        JsonArray dates = parseArray(r.need("dates"));
        for (JsonElement e : dates) setPrice(room, "cityhome", day(e.getAsString()), price);
        return obj("room_id", s(room, "id"), "count", dates.size());
    }

    private Object setAirbnbRange(Req r) {
        LocalDate[] range = range(r);
        int count = 0;
        for (JsonElement e : parseArray(r.need("datas"))) {
            JsonObject x = e.getAsJsonObject();
            String channel = i(x, "platform") == 3 ? "tujia" : "airbnb";
            JsonObject room = channelRoom(r.id(), channel, channel.equals("airbnb") ? 84001 : 84002);
            int price = priceValue(s(x, "daily_price"), 1);
            for (LocalDate d : days(range[0], range[1])) setPrice(room, channel, d, price);
            count++;
        }
        if (count == 0) throw new Fail(1, "缺少参数: datas");
        return obj("room_id", r.id(), "start_date", iso(range[0]), "end_date", iso(range[1]));
    }

    private Object setTujiaRange(Req r) {
        LocalDate[] range = range(r);
        JsonObject room = channelRoom(r.id(), "tujia", 84002);
        int price = priceValue(r.need("price"), 1);
        for (LocalDate d : days(range[0], range[1])) setPrice(room, "tujia", d, price);
        return obj("room_id", r.id(), "start_date", iso(range[0]), "end_date", iso(range[1]));
    }

    // ---------------------------------------------------------------- orders

    private Object saveOrder(Req r) {
        JsonObject room = room(r.need("room"));
        LocalDate in = day(r.need("checkin_date")), out = day(r.need("checkout_date"));
        if (!out.isAfter(in)) throw new Fail(30001, "退房日期须晚于入住日期");
        String id = r.opt("id", "");
        JsonObject order = id.isEmpty() ? new JsonObject() : order(id);
        for (JsonObject o : orders(room))
            if (o != order && date(o, "checkin_date").isBefore(out) && date(o, "checkout_date").isAfter(in))
                throw new Fail(30002, "该时间段已有订单: " + s(o, "id"));
        String name = r.need("real_name");
        for (String k : new String[]{"third_party_id", "country_num", "mobile_num", "identity_num", "checkin_time", "checkout_time", "people_count",
                "gender", "has_review_from_other", "remark", "comment_score", "payee", "price_pay_date", "price_remark"})
            order.addProperty(k, r.opt(k, ""));
        if (id.isEmpty()) {
            order.addProperty("id", String.valueOf(++nextId));
            order.addProperty("date_added", LocalDateTime.now().format(STAMP));
            array(data, "orders").add(order);
        }
        order.addProperty("room_id", s(room, "id"));
        order.addProperty("real_name", name);
        order.addProperty("platform", r.num("platform", 0));
        order.addProperty("citizenship", r.num("citizenship", 0));
        order.addProperty("price", r.dbl("price"));
        order.addProperty("checkin_date", iso(in));
        order.addProperty("checkout_date", iso(out));
        order.add("extra_prices", parseArray(r.p.get("extra_prices")));
        order.add("extra_costs", parseArray(r.p.get("extra_costs")));
        order.add("other_guests", parseArray(r.p.get("other_guests")));
        return obj("id", s(order, "id"));
    }

    private Object cancelOrder(Req r) {
        JsonObject order = order(r.id());
        if (!"1".equals(r.p.get("cancle_order"))) throw new Fail(1, "缺少参数: cancle_order");
        order.addProperty("status", 7);
        return obj("id", s(order, "id"), "status", 7);
    }

    private Object deleteOrder(Req r) {
        JsonObject order = order(r.id());
        array(data, "orders").remove(order);
        return obj("id", s(order, "id"));
    }

    private List<JsonObject> templates(JsonObject o) {
        JsonObject room = room(s(o, "room_id"));
        Map<String, String> values = new LinkedHashMap<>();
        values.put("{guest}", s(o, "real_name"));
        values.put("{room}", s(room, "name"));
        values.put("{address}", s(room, "address", ""));
        values.put("{password}", s(room, "door_password", ""));
        for (String k : new String[]{"checkin", "checkout"}) {
            values.put("{" + k + "}", s(o, k + "_date"));
            values.put("{" + k + "_time}", s(o, k + "_time", ""));
        }
        List<JsonObject> out = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        for (JsonObject t : list(data, "message_templates")) {
            String content = s(t, "content");
            for (Map.Entry<String, String> v : values.entrySet()) content = content.replace(v.getKey(), v.getValue());
            if ("all".equals(s(t, "key"))) content = all.toString().trim();
            else all.append(content).append('\n');
            out.add(obj("value", s(t, "value"), "content", content, "key", s(t, "key")));
        }
        return out;
    }

    private Object messages(Req r) {
        JsonObject o = order(r.id());
        return obj("message_templates", templates(o), "mobile_num", s(o, "mobile_num"));
    }

    private Object sendMessage(Req r) {
        JsonObject o = order(r.id());
        String mobile = r.need("mobile_num"), key = r.opt("key", ""), content = r.opt("content", ""), schedule = r.opt("schedule", "");
        if (!schedule.isEmpty() && !schedule.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}")) throw new Fail(1, "发送时间格式错误");
        if (content.isEmpty())
            for (JsonObject t : templates(o)) if (key.equals(s(t, "key"))) content = s(t, "content");
        if (content.isEmpty()) throw new Fail(1, "缺少参数: content");
        array(data, "sent_messages").add(obj("order_id", s(o, "id"), "mobile_num", mobile, "key", key, "content", content,
                "schedule", schedule, "sent_at", LocalDateTime.now().format(STAMP)));
        return obj("order_id", s(o, "id"), "scheduled", !schedule.isEmpty());
    }

    // ---------------------------------------------------------------- finance

    /** Ledger entries of a room: data "ledger" plus order income (4), extra order income (5) and extra order costs (6). */
    private List<JsonObject> entries(JsonObject room) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : list(data, "ledger")) if (s(room, "id").equals(s(e, "room_id"))) out.add(e);
        for (JsonObject o : orders(room)) {
            String id = s(o, "id");
            out.add(obj("id", "o" + id, "order_id", id, "room_id", s(room, "id"), "kind", "income", "type", 4, "amount", d(o, "price"),
                    "date", s(o, "checkin_date"), "person", operator(s(o, "payee")) == null ? platformName(data, i(o, "platform")) : operatorName(s(o, "payee")),
                    "remark", "订单" + id + " " + s(o, "real_name")));
            int n = 0;
            for (JsonObject x : list(o, "extra_prices"))
                out.add(obj("id", "p" + id + "-" + n++, "order_id", id, "room_id", s(room, "id"), "kind", "income", "type", 5, "amount", d(x, "price"),
                        "date", s(x, "date", s(o, "checkin_date")), "person", operatorName(s(x, "payee")), "remark", s(x, "remark")));
            for (JsonObject x : list(o, "extra_costs"))
                out.add(obj("id", "c" + id + "-" + n++, "order_id", id, "room_id", s(room, "id"), "kind", "cost", "type", 6, "amount", d(x, "price"),
                        "date", s(x, "date", s(o, "checkin_date")), "person", operatorName(s(x, "payer")), "remark", s(x, "remark"), "expend_type", "订单支出"));
        }
        out.sort(Comparator.comparing((JsonObject e) -> s(e, "date")).reversed());
        return out;
    }

    private static List<JsonObject> within(List<JsonObject> entries, LocalDate[] period) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : entries) {
            LocalDate d = date(e, "date");
            if (!d.isBefore(period[0]) && !d.isAfter(period[1])) out.add(e);
        }
        return out;
    }

    /** The fdt/fdv period of a room: 4 month yyyy-MM, 3 year yyyy, 2 since online, 1 whole contract. */
    private LocalDate[] period(Req r, JsonObject room) {
        String type = r.opt("filter_date_type", r.opt("fdt", "4")), value = r.opt("filter_date_value", r.opt("fdv", ""));
        LocalDate today = LocalDate.now();
        switch (type) {
            case "4":
                YearMonth ym = value.isEmpty() ? YearMonth.from(today) : month(value);
                return new LocalDate[]{ym.atDay(1), ym.atEndOfMonth()};
            case "3":
                int year = value.isEmpty() ? today.getYear() : month(value + "-1").getYear();
                return new LocalDate[]{LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31)};
            case "1":
            case "2":
                JsonObject c = type.equals("1") ? contract(room) : null;
                if (c != null) return new LocalDate[]{date(c, "start_date"), date(c, "end_date")};
                LocalDate since = date(room, "date_published");
                return new LocalDate[]{since == null || since.isAfter(today) ? today : since, today};
            default:
                throw new Fail(1, "filter_date_type 无效: " + type);
        }
    }

    private static void months(List<JsonObject> entries, Set<String> months, Set<String> years) {
        for (JsonObject e : entries) {
            months.add(s(e, "date").substring(0, 7));
            years.add(s(e, "date").substring(0, 4));
        }
        months.add(YearMonth.now().toString());
        years.add(String.valueOf(LocalDate.now().getYear()));
    }

    private JsonObject balanceDetail(JsonObject e, JsonObject room) {
        boolean cost = "cost".equals(s(e, "kind"));
        String name = typeName(data, i(e, "type")), image = s(e, "image");
        JsonObject person = obj("real_name", s(e, "person"));
        return obj("cost_id", cost ? s(e, "id") : null, "cost_type", cost ? s(e, "type") : null, "cost_name", cost ? name : null, "payer", cost ? person : null,
                "income_id", cost ? null : s(e, "id"), "income_type", cost ? null : s(e, "type"), "income_name", cost ? null : name, "payee", cost ? null : person,
                "pay_date", s(e, "date"), "room", obj("id", s(room, "id"), "name", s(room, "name")), "remark", s(e, "remark"), "remark_image", image,
                "remark_image_url_s", image == null ? null : image.replace(".jpg", "_s.jpg"), "remark_image_url_l", image == null ? null : image.replace(".jpg", "_l.jpg"),
                "type_name", name, "price", money(d(e, "amount")), "expend_type", s(e, "expend_type"));
    }

    private static Set<String> types(Req r) {
        Set<String> out = new HashSet<>();
        for (String t : r.opt("type", "").split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    private Object incomeCostList(Req r) {
        JsonObject room = room(r.need("room_id"));
        Set<String> types = types(r);
        List<JsonObject> all = entries(room), entries = new ArrayList<>();
        for (JsonObject e : within(all, period(r, room))) if (types.isEmpty() || types.contains(s(e, "type"))) entries.add(e);
        double income = 0, cost = 0;
        List<JsonObject> groups = new ArrayList<>();
        for (String kind : new String[]{"income", "cost"}) {
            double sum = 0;
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject t : list(data.getAsJsonObject("finance_types"), kind)) {
                List<JsonObject> details = new ArrayList<>();
                double typeSum = 0;
                for (JsonObject e : entries)
                    if (kind.equals(s(e, "kind")) && i(e, "type") == i(t, "id")) {
                        details.add(balanceDetail(e, room));
                        typeSum += d(e, "amount");
                    }
                if (details.isEmpty()) continue;
                subs.add(obj("name", s(t, "name"), "count", details.size(), "sum", money(typeSum), "type", s(t, "id"), "detail", details));
                sum += typeSum;
            }
            if (kind.equals("income")) income = sum;
            else cost = sum;
            if (!subs.isEmpty()) groups.add(obj("type_name", kind.equals("income") ? "收入" : "支出", "price", money(sum), "sub_types", subs));
        }
        Set<String> months = new TreeSet<>(), years = new TreeSet<>();
        months(all, months, years);
        return obj("elements", groups, "summary", obj("profit", money(income - cost), "income", money(income), "cost", money(cost)),
                "available_months", months, "available_years", years,
                "room_info", obj("name", s(room, "name"), "title", s(room, "title"), "cover_url_m", s(room, "cover_url_m")));
    }

    private Object incomeCostSingleType(Req r) {
        JsonObject room = room(r.need("room_id"));
        Set<String> types = types(r);
        List<JsonObject> details = new ArrayList<>();
        for (JsonObject e : within(entries(room), period(r, room)))
            if (types.isEmpty() || types.contains(s(e, "type"))) details.add(balanceDetail(e, room));
        int cursor = r.num("cursor", 0), count = r.num("count", PAGE);
        return obj("detail_list", page(details, cursor, count), "more", cursor + count < details.size(),
                "cursor", String.valueOf(Math.min(cursor + count, details.size())));
    }

    private Object financeTypes(Req r) {
        JsonObject types = data.getAsJsonObject("finance_types");
        List<JsonObject> elements = new ArrayList<>();
        Map<String, String> ids = new HashMap<>();
        for (String kind : new String[]{"income", "cost"}) {
            List<String> all = new ArrayList<>();
            for (JsonObject t : list(types, kind)) all.add(s(t, "id"));
            ids.put(kind, String.join(",", all));
            elements.add(obj("name", kind.equals("income") ? "收入" : "支出", "items", types.get(kind)));
        }
        return obj("elements", elements, "cost_types", ids.get("cost"), "income_types", ids.get("income"));
    }

    /** One room's figures over a period: income, cost, commission, profit, occupancy. */
    private double[] figures(JsonObject room, LocalDate[] period) {
        double income = 0, cost = 0;
        for (JsonObject e : within(entries(room), period))
            if ("income".equals(s(e, "kind"))) income += d(e, "amount");
            else cost += d(e, "amount");
        JsonObject c = contract(room);
        double commission = round2(income * (c == null ? 0 : d(c, "commission_rate")));
        return new double[]{income, cost, commission, income - cost, rate(room, period[0], period[1])};
    }

    private static String roi(double profit, double cost) {
        return cost == 0 ? "0.0%" : percent(profit / cost);
    }

    private Object costOverview(Req r) {
        if (!has(r.user, 12)) throw new Fail(10004, "没有权限");
        List<JsonObject> rooms = new ArrayList<>();
        Set<String> contractTypes = types(r.opt("filter_by_contract_type", ""));
        if (r.p.containsKey("room_id")) rooms.add(room(r.need("room_id")));
        else for (JsonObject room : rooms(r)) {
            JsonObject c = contract(room);
            if (search(room, r.opt("search_room_name", "")) && (contractTypes.isEmpty() || contractTypes.contains(c == null ? "0" : s(c, "contract_type"))))
                rooms.add(room);
        }
        List<JsonObject> rows = new ArrayList<>();
        Set<String> months = new TreeSet<>(), years = new TreeSet<>();
        double[] total = new double[4];
        for (JsonObject room : rooms) {
            double[] f = figures(room, period(r, room));
            for (int n = 0; n < 4; n++) total[n] += f[n];
            months(entries(room), months, years);
            String label = statusLabel(room);
            JsonObject c = contract(room);
            rows.add(obj("cost", money(f[1]), "income", money(f[0]), "profit", money(f[3]), "profit_rate", roi(f[3], f[1]), "commission", money(f[2]),
                    "occupancy_rate", label == null ? percent(f[4]) : label, "contract_type", c == null ? 0 : i(c, "contract_type"),
                    "room", obj("name", s(room, "name"), "id", l(room, "id"), "status", i(room, "status"), "cover_url_s", s(room, "cover_url_s")),
                    "occupancy_rate_decimal", label == null ? (float) round2(f[4] * 100) : 0f));
        }
        String[] order = r.opt("order_by_type", "").split(",", -1);
        if (!order[0].isEmpty()) {
            String key = order[0].equals("1") ? "occupancy_rate_decimal" : order[0].equals("2") ? "profit" : "profit_rate";
            Comparator<JsonObject> by = Comparator.comparingDouble(x -> Double.parseDouble(s(x, key).replace("%", "")));
            rows.sort(order.length > 1 && order[1].trim().equals("desc") ? by.reversed() : by);
        }
        int cursor = r.num("cursor", 0), count = r.num("count", PAGE);
        return obj("more", cursor + count < rows.size(), "cursor", Math.min(cursor + count, rows.size()), "available_months", months, "available_years", years,
                "list", page(rows, cursor, count), "statistic_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "summary", obj("total_cost", money(total[1]), "total_profit", money(total[3]), "total_income", money(total[0]),
                        "total_profit_rate", roi(total[3], total[1]), "total_commission", money(total[2])));
    }

    private static Set<String> types(String list) {
        Set<String> out = new HashSet<>();
        for (String t : list.split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    // ---------------------------------------------------------------- contracts and bills

    private List<JsonObject> contracts(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject room : rooms(r)) if (contract(room) != null) out.add(contract(room));
        return out;
    }

    private List<JsonObject> landlordBills(Req r, String month) {
        List<JsonObject> contracts = contracts(r), out = new ArrayList<>();
        for (JsonObject bill : list(data, "landlord_bills"))
            for (JsonObject c : contracts)
                if (s(c, "id").equals(s(bill, "contract_id")) && (month == null || month.equals(s(bill, "bill_month")))) out.add(bill);
        return out;
    }

    /** BillDetailData of a contract's room over [from, toIncl]. */
    private JsonObject billDetail(JsonObject contract, LocalDate from, LocalDate toIncl) {
        JsonObject room = room(s(contract, "room_id"));
        double orderIncome = 0, extraIncome = 0, orderCost = 0, operateCost = 0;
        int nights = 0, orderNights = 0;
        List<JsonObject> orders = new ArrayList<>();
        Map<Integer, List<JsonObject>> byType = new LinkedHashMap<>();
        for (JsonObject e : within(entries(room), new LocalDate[]{from, toIncl})) {
            double amount = d(e, "amount");
            int type = i(e, "type");
            if (type == 4) {
                JsonObject o = order(s(e, "order_id"));
                LocalDate in = date(o, "checkin_date"), out = date(o, "checkout_date");
                int n = (int) ChronoUnit.DAYS.between(in, out);
                orderIncome += amount;
                orderNights += n;
                nights += (int) ChronoUnit.DAYS.between(in, out.isAfter(toIncl) ? toIncl.plusDays(1) : out);
                orders.add(merge(copy(new JsonObject(), STATS_ITEM), obj("checkin_date", iso(in),
                        "checkout_date", iso(out), "income", money(amount), "interval_days", n, "is_cross_month", in.getMonthValue() != out.minusDays(1).getMonthValue(),
                        "is_payed", !s(o, "price_pay_date", "").isEmpty(), "order_id", l(o, "id"), "order_total_clean_fee", 0.0, "platform", i(o, "platform"),
                        "platform_name", platformName(data, i(o, "platform")), "price_remark", s(o, "price_remark"), "third_party_id", s(o, "third_party_id"))));
                continue;
            }
            boolean income = "income".equals(s(e, "kind"));
            if (income) extraIncome += amount;
            else if (type == 6) orderCost += amount;
            else operateCost += amount;
            byType.computeIfAbsent(type, k -> new ArrayList<>()).add(merge(copy(new JsonObject(), STATS_ITEM), obj("amount", money(amount), "date", s(e, "date"),
                    "remark", s(e, "remark"), "type_id", String.valueOf(type), "type_name", typeName(data, type), "fee_type", income ? "收入" : "支出")));
        }
        double totalIncome = orderIncome + extraIncome, totalCost = orderCost + operateCost;
        double fee = round2(totalIncome * d(contract, "service_fee_rate")), payable = round2(totalIncome - totalCost - fee);
        int monthDays = (int) ChronoUnit.DAYS.between(from, toIncl) + 1;
        List<JsonObject> orderItems = new ArrayList<>(), otherItems = new ArrayList<>();
        if (!orders.isEmpty()) orderItems.add(statsItems(typeName(data, 4), 4, orders, "income"));
        for (Map.Entry<Integer, List<JsonObject>> g : byType.entrySet())
            otherItems.add(statsItems(typeName(data, g.getKey()), g.getKey(), g.getValue(), "amount"));
        return obj("room_name", s(room, "name"),
                "overview_stats", obj("avg_room_price", orderNights == 0 ? 0.0 : round2(orderIncome / orderNights), "occupancy_rate", percent((double) nights / monthDays),
                        "payable_amount", payable, "total_cost", round2(totalCost), "total_extra_income", round2(extraIncome), "total_income", round2(totalIncome),
                        "total_interval_days", nights, "total_operate_cost", round2(operateCost), "total_order_cost", round2(orderCost),
                        "total_order_income", round2(orderIncome), "total_service_fee", fee, "total_month_days", monthDays,
                        "display_formulas", Arrays.asList(
                                "应付金额 " + money(payable) + " = 总收入 " + money(totalIncome) + " - 总支出 " + money(totalCost) + " - 服务费 " + money(fee),
                                "总收入 " + money(totalIncome) + " = 订单收入 " + money(orderIncome) + " + 额外收入 " + money(extraIncome),
                                "总支出 " + money(totalCost) + " = 订单支出 " + money(orderCost) + " + 运营支出 " + money(operateCost),
                                "服务费 " + money(fee) + " = 总收入 × " + percent(d(contract, "service_fee_rate")))),
                "order_stats", obj("name", "订单收入", "items", orderItems),
                "other_stats", obj("name", "其他收支", "items", otherItems));
    }

    private static JsonObject statsItems(String name, int typeId, List<JsonObject> list, String amountKey) {
        double sum = 0;
        for (JsonObject x : list) sum += d(x, amountKey);
        return obj("name", name, "type_id", String.valueOf(typeId), "total_count", list.size(), "total_amount", money(sum), "list", list);
    }

    private JsonObject billRow(JsonObject bill) {
        JsonObject c = contractById(s(bill, "contract_id")), room = room(s(c, "room_id"));
        YearMonth ym = month(s(bill, "bill_month"));
        JsonObject stats = billDetail(c, ym.atDay(1), ym.atEndOfMonth()).getAsJsonObject("overview_stats");
        return obj("item_id", s(bill, "item_id"), "room_name", s(room, "name"), "landlord_confirmed", b(bill, "landlord_confirmed"),
                "start_date", iso(ym.atDay(1)), "end_date", iso(ym.atEndOfMonth()), "type_name", s(bill, "type_name"), "room_incomes", d(stats, "total_income"),
                "pay_date", s(bill, "pay_date"), "operate_costs", d(stats, "total_cost"), "service_fees", d(stats, "total_service_fee"),
                "is_payed", b(bill, "is_payed"), "contract_id", l(c, "id"), "contract_type", i(c, "contract_type"), "income_cost_type", l(bill, "income_cost_type"),
                "operator_confirmed", b(bill, "operator_confirmed"), "settlement_price", d(stats, "payable_amount"), "room_cover", cover(room));
    }

    private static JsonObject billSummary(List<JsonObject> rows) {
        double receivable = 0, income = 0, cost = 0, fee = 0;
        int settled = 0, unconfirmed = 0;
        for (JsonObject x : rows) {
            receivable += d(x, "settlement_price");
            income += d(x, "room_incomes");
            cost += d(x, "operate_costs");
            fee += d(x, "service_fees");
            if (b(x, "is_payed")) settled++;
            if (!b(x, "landlord_confirmed")) unconfirmed++;
        }
        return obj("total_receivable_amount", round2(receivable), "settled_count", settled, "unsettled_count", rows.size() - settled,
                "total_income_amount", round2(income), "total_cost_amount", round2(cost), "total_service_fee", round2(fee), "landlord_unconfirm_count", unconfirmed);
    }

    private Object landlordBills(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject bill : landlordBills(r, month(r.need("bill_month")).toString())) rows.add(billRow(bill));
        return obj("summary", billSummary(rows), "list", rows);
    }

    private Object payableBills(Req r) {
        JsonObject c = contractById(r.id());
        YearMonth now = YearMonth.now();
        LocalDate from = r.p.containsKey("from_date") ? day(r.need("from_date")) : now.atDay(1);
        LocalDate to = r.p.containsKey("to_date") ? day(r.need("to_date")) : now.atEndOfMonth();
        if (to.isBefore(from)) throw new Fail(1, "结束日期早于开始日期");
        return billDetail(c, from, to);
    }

    private Object confirmBills(Req r) {
        JsonArray items = parseArray(r.need("bills_to_confirm"));
        if (items.size() == 0) throw new Fail(1, "缺少参数: bills_to_confirm");
        List<JsonObject> mine = landlordBills(r, null), found = new ArrayList<>();
        for (JsonElement e : items) {
            String id = e.isJsonObject() ? s(e.getAsJsonObject(), "item_id") : e.getAsString();
            JsonObject hit = null;
            for (JsonObject bill : mine) if (s(bill, "item_id").equals(id)) hit = bill;
            if (hit == null) throw new Fail(50005, "账单不存在: " + id);
            found.add(hit);
        }
        for (JsonObject bill : found) bill.addProperty("landlord_confirmed", true);
        return obj("item_id", s(found.get(0), "item_id"));
    }

    private List<JsonObject> rentBills(Req r, String month) {
        List<JsonObject> contracts = contracts(r), out = new ArrayList<>();
        for (JsonObject bill : list(data, "rent_bills"))
            for (JsonObject c : contracts)
                if (s(c, "id").equals(s(bill, "contract_id")) && (month == null || month.equals(s(bill, "pay_month")))) out.add(bill);
        return out;
    }

    private Object rentBills(Req r) {
        YearMonth ym = month(r.need("pay_month"));
        double total = 0;
        List<JsonObject> rows = new ArrayList<>();
        Set<String> months = new TreeSet<>();
        for (JsonObject bill : rentBills(r, null)) months.add(s(bill, "pay_month"));
        for (JsonObject bill : rentBills(r, ym.toString())) {
            JsonObject c = contractById(s(bill, "contract_id")), room = room(s(c, "room_id"));
            List<JsonObject> methods = new ArrayList<>();
            for (JsonObject m : list(c, "payment_method_list"))
                methods.add(copy(m, "ali_account", "ali_name", "wechat_account", "ziroom_account", "ziroom_mobile_num", "bankcard_number", "bank",
                        "province", "city", "name", "method"));
            total += d(bill, "amount");
            rows.add(obj("contract_name", s(room, "name"), "start_date", iso(ym.atDay(1)), "end_date", iso(ym.atEndOfMonth()),
                    "income_cost_type", s(bill, "income_cost_type"), "type_name", s(bill, "type_name"), "pay_date", s(bill, "pay_date"),
                    "settlement_price", money(d(bill, "amount")), "room_cover", cover(room), "payment_method_list", methods));
        }
        return obj("summary", obj("total_rent_amount", money(total), "available_months", months), "rent_bills", rows);
    }

    private JsonObject reportBill(List<JsonObject> rooms, YearMonth ym) {
        double[] total = new double[4];
        for (JsonObject room : rooms) {
            double[] f = figures(room, new LocalDate[]{ym.atDay(1), ym.atEndOfMonth()});
            for (int n = 0; n < 4; n++) total[n] += f[n];
        }
        return obj("total_commission", money(total[2]), "total_cost", money(total[1]), "total_income", money(total[0]),
                "total_profit", money(total[3]), "total_profit_rate", roi(total[3], total[1]));
    }

    private Object landlordStatistic(Req r) {
        List<JsonObject> contracts = contracts(r), rooms = new ArrayList<>();
        if (contracts.isEmpty() && has(r.user, 11)) throw new Fail(80007, "暂无统计数据");
        for (JsonObject c : contracts) rooms.add(room(s(c, "room_id")));
        YearMonth now = YearMonth.now();
        double rent = 0;
        Set<String> rentMonths = new TreeSet<>(), billMonths = new TreeSet<>();
        for (JsonObject bill : rentBills(r, null)) {
            rentMonths.add(s(bill, "pay_month"));
            if (now.toString().equals(s(bill, "pay_month"))) rent += d(bill, "amount");
        }
        List<JsonObject> lastRows = new ArrayList<>();
        for (JsonObject bill : landlordBills(r, null)) {
            billMonths.add(s(bill, "bill_month"));
            if (now.minusMonths(1).toString().equals(s(bill, "bill_month"))) lastRows.add(billRow(bill));
        }
        return obj("manage_stats", obj("current_month", reportBill(rooms, now), "last_month", reportBill(rooms, now.minusMonths(1))),
                "rent_bill_stats", obj("current_month", obj("total_rent_amount", round2(rent)), "available_months", rentMonths),
                "landlord_receivable_stats", obj("available_months", billMonths, "last_month", billSummary(lastRows)));
    }
}
