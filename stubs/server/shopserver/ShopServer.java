// Stand-in for the shop's backend and the analytics backend, which can't be had here: a small
// HTTP server on 127.0.0.1 that answers the app's paths from its own state (seeded from
// seed.json) in the app's envelope {"response":{"header":{...}, ...fields}}.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The shop server. {@code ShopServer.start(0)} binds a free port; {@link #baseUrl()} is the
 * value for UrlManager.MainURL and AnalyticsBaseURL. Paths are served by the route table that
 * {@link Catalog}, {@link Accounts} and {@link Orders} fill in.
 */
public class ShopServer {

    /** Handles one path: reads the request, writes the answer's fields into out. */
    interface Route {
        void handle(Req r, JsonObject out) throws Exception;
    }

    /** A refused request: answered with rspCode "1" and this message as rspDesc. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static final class User {
        String memberId, email, password, firstName, lastName = "", gender = "3", currency = "";
        String promoEmail = "1", agreePolicy = "1", fcmToken = "";
        int passwordResets;
        String mergeRemark = "";
    }

    /** Whoever is asking: a member ("m:" + memberId) or a guest device ("g:" + deviceId). */
    static final class Person {
        final String key;
        String quoteId;
        final List<Line> cart = new ArrayList<>();
        String coupon = "";
        JsonObject shipTo;
        String fcmToken = "";
        final List<String> wishlist = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final Set<String> claimed = new LinkedHashSet<>();

        Person(String key) {
            this.key = key;
        }
    }

    static final class Line {
        String itemId, sku, cardText = "", cardSign = "";
        int qty;
        boolean gift;
        double price; // unit price in USD, fixed when the line goes into an order
    }

    static final class Order {
        String id, incrementId, owner, email, currency, status, paymentId, shippingId, coupon;
        long created, deadline;
        double subtotal, discount, shipping, insurance, grandTotal;
        JsonObject shippingAddress, billingAddress;
        final List<Line> items = new ArrayList<>();
        final List<JsonObject> nodes = new ArrayList<>();
        final List<JsonObject> payments = new ArrayList<>();
        String cancelReason = "";
    }

    final JsonObject seed;
    final String base;
    final long started = System.currentTimeMillis() / 1000;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Person> persons = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> facebookTokens = new HashMap<>();
    final Map<String, Integer> sold = new HashMap<>();
    final List<JsonObject> analytics = new ArrayList<>();
    final List<JsonObject> reviews = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final HttpServer http;
    private boolean paymentsAccepted;
    private int sequence = 10000;

    private ShopServer(HttpServer http) throws IOException {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(s(e.getAsJsonObject(), "sku"), e.getAsJsonObject());
        }
        new Catalog(this);
        new Accounts(this);
        new Orders(this);
        http.createContext("/", this::exchange);
    }

    /** Starts the server on 127.0.0.1 at port, or at a free port when port is 0. */
    public static ShopServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ShopServer server = new ShopServer(http);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- what tests may read or set

    /** Billing switch: card and PayPal charges are declined unless a test sets this to true. */
    public synchronized void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    synchronized boolean paymentsAccepted() {
        return paymentsAccepted;
    }

    /** Every install record, link param, event and FB campaign received, oldest first. */
    public synchronized List<JsonObject> analytics() {
        return copies(analytics);
    }

    public synchronized List<JsonObject> reviews() {
        return copies(reviews);
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    /** The accounts: userInfo fields plus password (plain), passwordResets and fcmToken. */
    public synchronized List<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        for (User u : users.values()) {
            JsonObject o = userInfo(u);
            o.addProperty("password", u.password == null ? "" : u.password);
            o.addProperty("passwordResets", u.passwordResets);
            o.addProperty("fcmToken", u.fcmToken);
            list.add(o);
        }
        return list;
    }

    /** Posts a notice now: it comes first in /home/notice. */
    public synchronized void addNotice(String name, String content, String jumpUrl) {
        seed.getAsJsonArray("notices").asList().add(0, o("noticeName", name, "content", content,
                "ago", started - now(), "jumpUrl", jumpUrl));
    }

    /** Takes every notice down. */
    public synchronized void clearNotices() {
        seed.getAsJsonArray("notices").asList().clear();
    }

    /** Orders with their state: orderId, incrementId, owner, status, totals (USD), items, payments. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> list = new ArrayList<>();
        for (Order o : orders.values()) {
            JsonArray items = new JsonArray();
            for (Line l : o.items) items.add(o("sku", l.sku, "qty", l.qty, "gift", l.gift));
            JsonArray payments = new JsonArray();
            o.payments.forEach(payments::add);
            list.add(o("orderId", o.id, "incrementId", o.incrementId, "owner", o.owner, "email", o.email,
                    "status", o.status, "paymentId", o.paymentId, "shippingId", o.shippingId, "coupon", o.coupon,
                    "subtotal", o.subtotal, "discount", o.discount, "shipping", o.shipping,
                    "insurance", o.insurance, "grandTotal", o.grandTotal, "cancelReason", o.cancelReason,
                    "items", items, "payments", payments));
        }
        return list;
    }

    /**
     * One person's state by memberId (a member) or deviceId (a guest): cart lines, coupon,
     * quoteId, wishlist, addresses, claimed coupons and push token. Null if never seen.
     */
    public synchronized JsonObject person(String memberIdOrDeviceId) {
        Person p = persons.get((users.containsKey(memberIdOrDeviceId) ? "m:" : "g:") + memberIdOrDeviceId);
        if (p == null) return null;
        JsonArray cart = new JsonArray();
        for (Line l : p.cart) {
            cart.add(o("itemId", l.itemId, "sku", l.sku, "qty", l.qty, "gift", l.gift,
                    "cardText", l.cardText, "cardSign", l.cardSign));
        }
        return o("quoteId", p.quoteId, "cart", cart, "coupon", p.coupon, "wishlist", strings(p.wishlist),
                "addresses", array(p.addresses), "claimedCoupons", strings(p.claimed), "fcmToken", p.fcmToken);
    }

    // ---------------------------------------------------------------- request handling

    /** One request's parameters and who sent it. */
    final class Req {
        final String path;
        final Map<String, List<String>> params;
        final Headers headers;
        final User user;
        final Person who;
        final JsonObject cur;

        Req(String path, Map<String, List<String>> params, Headers headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
            String cid = header("cid");
            user = users.get(cid);
            who = personFor(user != null ? "m:" + user.memberId : "g:" + header("deviceId"));
            cur = currency(header("currency").isEmpty() && user != null ? user.currency : header("currency"));
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        List<String> all(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        /** A parameter holding a JSON object; an empty object when absent or unreadable. */
        JsonObject json(String name) {
            try {
                JsonElement e = JsonParser.parseString(p(name));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        User member() {
            if (user == null) throw new Refused("Please sign in first");
            return user;
        }

        String fmt(double usd) {
            return money(cur, usd);
        }

        String raw(double usd) {
            return amount(cur, usd);
        }

        /** pageInfo[pageNumber]/[pageSize] or the pageInfo JSON field. */
        int pageNumber() {
            return Math.max(1, pageValue("pageNumber", 1));
        }

        int pageSize(int def) {
            return Math.max(1, pageValue("pageSize", def));
        }

        private int pageValue(String key, int def) {
            String v = p("pageInfo[" + key + "]");
            if (v.isEmpty()) v = s(json("pageInfo"), key);
            try {
                return v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                Req r = new Req(path, params, ex.getRequestHeaders());
                Route route = routes.get(path);
                Object[] content = route == null ? content(r) : null;
                if (content != null) {
                    type = (String) content[0];
                    body = (byte[]) content[1];
                } else if (route == null) {
                    status = 404;
                    body = ("No such path: " + path).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    JsonObject out = new JsonObject();
                    String code = "0", desc = "success";
                    try {
                        route.handle(r, out);
                    } catch (Refused e) {
                        code = "1";
                        desc = e.getMessage();
                    }
                    JsonObject response = o("header", o("rspCode", code, "rspDesc", desc,
                            "rspServerTime", String.valueOf(System.currentTimeMillis() / 1000)));
                    for (Map.Entry<String, JsonElement> e : out.entrySet()) response.add(e.getKey(), e.getValue());
                    body = o("response", response).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Non-JSON paths: images, product and info pages, PayPal pages, offline bundles. */
    private Object[] content(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/img/")) return new Object[]{"image/png", image(path)};
        if (path.startsWith("/video/")) return new Object[]{"video/mp4", new byte[0]};
        if (path.startsWith("/product/") && path.endsWith(".html")) {
            JsonObject p = products.get(path.substring(9, path.length() - 5));
            return p == null ? null : html(Catalog.productPage(this, r, p));
        }
        if (path.startsWith("/page/")) {
            JsonObject pages = seed.getAsJsonObject("pages");
            String key = path.substring(6);
            if (!pages.has(key)) return null;
            JsonArray page = pages.getAsJsonArray(key);
            return html(page("", page.get(0).getAsString(), "<p>" + page.get(1).getAsString() + "</p>"));
        }
        if (path.equals("/paypal/approve") || path.equals("/paypal/express")) {
            String page = Orders.paypalPage(this, r);
            return page == null ? null : html(page);
        }
        if (path.startsWith("/wap/") && path.endsWith(".zip")) {
            byte[] zip = Catalog.wapBundle(this, path.substring(5, path.length() - 4));
            return zip == null ? null : new Object[]{"application/zip", zip};
        }
        return null;
    }

    private static Object[] html(String page) {
        return new Object[]{"text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)};
    }

    static String page(String head, String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title>" + head + "</head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** A small PNG whose colour follows the name, so each image is distinct. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Math.abs(name.hashCode()) & 0xFFFFFF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- shared helpers

    synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    Person personFor(String key) {
        return persons.computeIfAbsent(key, k -> {
            Person p = new Person(k);
            p.quoteId = nextId();
            return p;
        });
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The currency of that label, or USD. */
    JsonObject currency(String label) {
        JsonObject usd = null;
        for (JsonElement e : seed.getAsJsonArray("currencies")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "label").equalsIgnoreCase(label)) return c;
            if (usd == null) usd = c;
        }
        return usd;
    }

    static String amount(JsonObject cur, double usd) {
        return String.format(Locale.US, "%.2f", usd * d(cur, "rate"));
    }

    static String money(JsonObject cur, double usd) {
        String a = amount(cur, Math.abs(usd));
        return (usd < -0.004 ? "-" : "") + s(cur, "symbol") + a;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** userInfo as the app's UserEntity reads it. */
    JsonObject userInfo(User u) {
        JsonObject vip = seed.getAsJsonObject("vip");
        double spent = 0;
        for (Order o : orders.values()) {
            if (o.owner.equals("m:" + u.memberId) && (o.status.equals("processing") || o.status.equals("complete"))) {
                spent += o.grandTotal;
            }
        }
        return o("memberId", u.memberId, "firstName", u.firstName, "lastName", u.lastName, "gender", u.gender,
                "email", u.email, "currency", u.currency, "isSelectCurrency", u.currency.isEmpty() ? "1" : "0",
                "isAlertPrivacyPolicy", u.promoEmail.equals("1") ? "0" : "1",
                "privacyPolicy", s(seed, "privacyPolicy"), "isagreePromoEmail", u.promoEmail,
                "isAgreePrivacyPolicy", u.agreePolicy,
                "beforeVipMemberCopywriting", s(vip, "before"), "afterVipMemberCopywriting", s(vip, "after"),
                "isVeryImportantPerson", spent >= d(vip, "threshold") ? "1" : "0",
                "userImage", base + "/img/user-" + u.memberId + ".png",
                "isMerge", !u.mergeRemark.isEmpty(), "mergeRemark", u.mergeRemark);
    }

    /** AES/CBC/PKCS5Padding with the caller's 16-character key and iv "0000000000000000". */
    static String decrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused("The request could not be read, please try again");
        }
    }

    static boolean isEmail(String email) {
        return email.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An object from key, value pairs; strings stay strings, numbers and booleans stay so. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], element(kv[i + 1]));
        return j;
    }

    static JsonElement element(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v == null) return JsonNull.INSTANCE;
        JsonObject box = new JsonObject();
        if (v instanceof Number) box.addProperty("v", (Number) v);
        else if (v instanceof Boolean) box.addProperty("v", (Boolean) v);
        else box.addProperty("v", v.toString());
        return box.get("v");
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }

    static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String key) {
        return s(o, key).equals("true");
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    /** One page of items, and the pageInfo the app reads (all strings). */
    static <T> List<T> page(Req r, List<T> all, int defSize, JsonObject out) {
        int number = r.pageNumber(), size = r.pageSize(defSize);
        out.add("pageInfo", o("pageNumber", String.valueOf(number), "pageSize", String.valueOf(size),
                "totalCount", String.valueOf(all.size())));
        int from = Math.min(all.size(), (number - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
