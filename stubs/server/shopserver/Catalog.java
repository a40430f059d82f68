// Stand-in for the shop's backend and the analytics backend, which can't be had here: the
// catalogue side (home feed, categories, search, products, explore posts, notices, settings,
// offline page bundles) and the analytics recorder.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

final class Catalog {
    private final ShopServer s;
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> likedBy = new HashMap<>();

    Catalog(ShopServer server) {
        s = server;
        Map<String, Route> r = s.routes;
        r.put("/home", this::home);
        r.put("/home/dailydeal", (q, out) -> {
            out.add("skus", products(q, skus(s.seed.getAsJsonObject("home").getAsJsonObject("dailyDeal"), "skus")));
            out.addProperty("timeDeadline", String.valueOf(dealDeadline()));
        });
        r.put("/home/notice", this::notices);
        r.put("/explore/new_category", this::navTree);
        r.put("/explore/navProduct", (q, out) -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : visible()) if (inCategory(p, q.p("navId"))) found.add(p);
            out.add("skuList", products(q, page(q, found, 24, out)));
        });
        r.put("/explore/category", this::categoryList);
        r.put("/search", this::productList);
        r.put("/explore/category_link", this::productList);
        r.put("/explore/product", this::productList);
        r.put("/search/recommend", (q, out) -> out.add("hotWordList", s.seed.getAsJsonArray("hotWords").deepCopy()));
        r.put("/search/suggest", this::suggest);
        r.put("/product/list", (q, out) -> {
            List<JsonObject> found = new ArrayList<>();
            for (String sku : q.all("skus[]")) if (s.products.containsKey(sku)) found.add(s.products.get(sku));
            out.add("skus", products(q, page(q, found, Math.max(1, found.size()), out)));
        });
        r.put("/product/popCouponInfo", this::popCoupon);
        r.put("/product/review/add", this::addReview);
        r.put("/explore/celebrity/videoexplore", this::posts);
        r.put("/explore/celebrity/like", this::like);
        r.put("/explore/celebrity/comment", this::comment);
        r.put("/explore/celebrity/commentlist", (q, out) -> {
            post(q.p("trendsId"));
            List<JsonObject> list = new ArrayList<>(commentsOf(q.p("trendsId")));
            java.util.Collections.reverse(list);
            out.add("commentsList", array(page(q, list, 20, out)));
        });
        r.put("/other/launchScreen", (q, out) -> {
            JsonObject l = s.seed.getAsJsonObject("launchScreen");
            JsonArray a = new JsonArray();
            a.add(o("image", s(l, "image"), "jumpUrl", s(l, "jumpUrl"),
                    "endTime", String.valueOf(s.started + (long) d(l, "days") * 86400)));
            out.add("launchScreen", a);
        });
        r.put("/other/version", this::version);
        r.put("/other/currency", (q, out) -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : objects(s.seed.getAsJsonArray("currencies"))) list.add(o("label", s(c, "label")));
            out.addProperty("version", s(s.seed, "currencyVersion"));
            out.add("list", list);
        });
        r.put("/other/country", this::countries);
        r.put("/wap/versions", (q, out) -> {
            JsonArray list = new JsonArray();
            for (JsonObject h : objects(s.seed.getAsJsonArray("wapHosts"))) {
                list.add(o("hostId", s(h, "hostId"), "host", s(h, "host"), "version", s(s.seed, "wapVersion"),
                        "zipUrl", s.base + "/wap/" + s(h, "hostId") + ".zip"));
            }
            out.add("list", list);
        });
        r.put("/timeSynchronization", (q, out) -> { });
        for (String path : new String[]{"/theInstallationRecords", "/attributionOfRecord", "/incidentRecord",
                "/fbAttributionOfRecord"}) {
            r.put(path, (q, out) -> {
                JsonObject record = o("path", q.path, "deviceId", q.header("deviceId"), "cid", q.header("cid"),
                        "time", s.now());
                for (Map.Entry<String, List<String>> e : q.params.entrySet()) record.addProperty(e.getKey(), q.p(e.getKey()));
                s.analytics.add(record);
            });
        }
    }

    // ---------------------------------------------------------------- products

    List<JsonObject> visible() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.products.values()) if (!b(p, "hidden")) list.add(p);
        return list;
    }

    /** A product as the app's ProductEntity reads it, priced in the request's currency. */
    static JsonObject product(ShopServer s, Req r, JsonObject p) {
        double price = d(p, "price"), origin = d(p, "originPrice");
        String sku = s(p, "sku");
        return o("productId", s(p, "id"), "sku", sku, "title", s(p, "title"), "price", r.fmt(price),
                "originPrice", r.fmt(origin), "image", s.base + "/img/" + sku + ".png",
                "jumpUrl", productUrl(s, r, p),
                "score", String.format(Locale.US, "%.1f", d(p, "score")), "totalReviews", s(p, "reviews"),
                "off", origin > price ? "-" + Math.round((1 - price / origin) * 100) + "%" : "");
    }

    static String productUrl(ShopServer s, Req r, JsonObject p) {
        return s.base + "/product/" + s(p, "sku") + ".html?currency=" + s(r.cur, "label")
                + "&navigationTitle=" + encode(s(p, "title"));
    }

    JsonArray products(Req r, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(product(s, r, p));
        return a;
    }

    List<JsonObject> skus(JsonObject holder, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (holder != null && holder.has(key)) {
            for (JsonElement e : holder.getAsJsonArray(key)) {
                JsonObject p = s.products.get(e.getAsString());
                if (p != null) list.add(p);
            }
        }
        return list;
    }

    /** The daily deal ends at the end of the current deal period (counted from the server start). */
    long dealDeadline() {
        long period = (long) d(s.seed.getAsJsonObject("home").getAsJsonObject("dailyDeal"), "hours") * 3600;
        return s.started + ((s.now() - s.started) / period + 1) * period;
    }

    private void home(Req r, JsonObject out) {
        JsonObject h = s.seed.getAsJsonObject("home");
        if (r.pageNumber() == 1) {
            out.add("banner", o("bannerList", h.getAsJsonArray("banners").deepCopy()));
            out.add("bannerTop", h.getAsJsonArray("bannerTop").deepCopy());
            out.add("menusList", h.getAsJsonArray("menus").deepCopy());
            JsonArray bottom = new JsonArray();
            for (JsonObject block : objects(h.getAsJsonArray("bannerBottom"))) {
                JsonObject b = block.deepCopy();
                b.add("skus", products(r, skus(block, "skus")));
                if (!b.has("Advertisement")) b.add("Advertisement", new JsonArray());
                if (!b.has("productType")) b.addProperty("productType", "0");
                b.addProperty("timeDeadline", s(b, "productType").equals("1") ? String.valueOf(dealDeadline()) : "");
                bottom.add(b);
            }
            out.add("bannerBottom", bottom);
            out.add("suspensionAD", h.getAsJsonObject("suspensionAD").deepCopy());
        }
        List<JsonObject> best = visible();
        best.sort(Comparator.comparingInt((JsonObject p) -> -s.sold.getOrDefault(s(p, "sku"), 0))
                .thenComparingDouble(p -> -d(p, "reviews")));
        JsonObject sellers = h.getAsJsonObject("bestSellers").deepCopy();
        JsonObject ignored = new JsonObject();
        sellers.add("bestSellerList", products(r, page(r, best, 10, ignored)));
        out.add("bestSellers", sellers);
    }

    // ---------------------------------------------------------------- categories and lists

    private List<JsonObject> navs() {
        return objects(s.seed.getAsJsonArray("categories"));
    }

    /** The nav or sub-category with that id, or null. */
    private JsonObject category(String id) {
        for (JsonObject nav : navs()) {
            if (s(nav, "navId").equals(id)) return nav;
            for (JsonObject c : objects(nav.getAsJsonArray("children"))) if (s(c, "id").equals(id)) return c;
        }
        return null;
    }

    private boolean inCategory(JsonObject p, String id) {
        JsonObject c = category(id);
        if (c == null) return false;
        if (s(c, "showType").equals("3")) return b(p, "new");
        if (s(p, "cat").equals(id)) return true;
        for (JsonObject sub : objects(c.getAsJsonArray("children"))) if (s(sub, "id").equals(s(p, "cat"))) return true;
        return false;
    }

    private String link(JsonObject c) {
        String id = c.has("navId") ? s(c, "navId") : s(c, "id");
        return "myclient://Explorer/ClassifyList?classifyId=" + id + "&navigationTitle=" + encode(s(c, "title"));
    }

    private String categoryImage(String id) {
        for (JsonObject p : visible()) if (inCategory(p, id)) return s.base + "/img/" + s(p, "sku") + ".png";
        return s.base + "/img/category-" + id + ".png";
    }

    private void navTree(Req r, JsonObject out) {
        JsonArray nav = new JsonArray();
        for (JsonObject n : navs()) {
            JsonArray ads = new JsonArray(), children = new JsonArray();
            if (n.has("banner")) ads.add(o("bannerImage", s(n, "banner"), "jumpUrl", link(n)));
            for (JsonObject c : objects(n.getAsJsonArray("children"))) {
                children.add(o("classifyTitle", s(c, "title"), "classifyImage", categoryImage(s(c, "id")),
                        "jumpUrl", link(c), "children", new JsonArray()));
            }
            nav.add(o("navId", s(n, "navId"), "title", s(n, "title"), "showType", s(n, "showType"),
                    "adsBanner", ads, "children", children));
        }
        out.add("nav", nav);
    }

    private void categoryList(Req r, JsonObject out) {
        JsonArray list = new JsonArray();
        for (JsonObject n : navs()) {
            JsonArray children = new JsonArray();
            for (JsonObject c : objects(n.getAsJsonArray("children"))) {
                children.add(o("classifyTitle", s(c, "title"), "classifyId", s(c, "id"), "isShowTitle", "1",
                        "classifyImage", categoryImage(s(c, "id")), "jumpUrl", link(c)));
            }
            list.add(o("themeName", s(n, "title"), "themeTitle", s(n, "title"), "isShowTitle", "1",
                    "themeImage", n.has("banner") ? s(n, "banner") : categoryImage(s(n, "navId")),
                    "jumpUrl", link(n), "children", children));
        }
        out.add("CategoryList", list);
    }

    private boolean matches(JsonObject p, String key) {
        JsonObject c = category(s(p, "cat"));
        String text = (s(p, "title") + " " + s(p, "tags") + " " + s(c, "title") + (b(p, "new") ? " new" : ""))
                .toLowerCase(Locale.ROOT);
        for (String word : key.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return true;
    }

    /** /search, /explore/category_link and /explore/product: filter, sort and page the products. */
    private void productList(Req r, JsonObject out) {
        boolean search = r.path.equals("/search");
        String classifyId = r.p("classifyId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : visible()) {
            if (!classifyId.isEmpty() && !inCategory(p, classifyId)) continue;
            if (search && !matches(p, r.p("searchKey"))) continue;
            found.add(p);
        }
        JsonArray ranges = s.seed.getAsJsonArray("priceRanges");
        Map<String, String> priceLabels = new LinkedHashMap<>();
        for (JsonElement e : ranges) {
            double lo = e.getAsJsonArray().get(0).getAsDouble(), hi = e.getAsJsonArray().get(1).getAsDouble();
            priceLabels.put((int) lo + "-" + (hi > 0 ? String.valueOf((int) hi) : ""),
                    hi > 0 ? r.fmt(lo) + " - " + r.fmt(hi) : r.fmt(lo) + "+");
        }
        Map<String, String> catLabels = new LinkedHashMap<>();
        for (JsonObject p : found) {
            JsonObject c = category(s(p, "cat"));
            if (c != null) catLabels.put(s(p, "cat"), s(c, "title"));
        }
        JsonObject filter = r.json("filter");
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject p : found) if (priceIn(p, s(filter, "price")) && catIn(p, s(filter, "category"))) shown.add(p);
        String sort = r.p("orderById");
        Comparator<JsonObject> order = sort.equals("1") ? Comparator.comparing((JsonObject p) -> !b(p, "new"))
                .thenComparing(p -> -Integer.parseInt(s(p, "id")))
                : sort.equals("2") ? Comparator.comparingDouble(p -> d(p, "price"))
                : sort.equals("3") ? Comparator.comparingDouble(p -> -d(p, "price"))
                : sort.equals("4") ? Comparator.comparingDouble(p -> -d(p, "score")) : null;
        if (order != null) shown.sort(order);
        out.add("skuList", products(r, page(r, shown, 20, out)));
        JsonArray sorts = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("sortOptions")) {
            sorts.add(o("orderById", e.getAsJsonArray().get(0).getAsString(), "orderByName", e.getAsJsonArray().get(1).getAsString()));
        }
        out.add("orderByList", sorts);
        JsonArray filters = new JsonArray();
        filters.add(facet("Price", "price", priceLabels, found, true));
        if (catLabels.size() > 1) filters.add(facet("Category", "category", catLabels, found, false));
        out.add("filterList", filters);
        JsonObject c = category(classifyId);
        if (!search) out.addProperty("classifyName", c != null ? s(c, "title") : r.p("searchKey"));
        JsonArray themes = new JsonArray();
        if (c != null && c.has("banner")) themes.add(o("themImageUrl", s(c, "banner"), "jumpUrl", link(c)));
        out.add("themeImages", themes);
    }

    private JsonObject facet(String title, String code, Map<String, String> labels, List<JsonObject> found, boolean price) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : labels.entrySet()) {
            int count = 0;
            for (JsonObject p : found) if (price ? priceIn(p, e.getKey()) : catIn(p, e.getKey())) count++;
            if (count > 0) list.add(o("label", e.getValue(), "value", e.getKey(), "count", String.valueOf(count)));
        }
        return o("title", title, "code", code, "list", list);
    }

    private static boolean priceIn(JsonObject p, String range) {
        if (range.isEmpty()) return true;
        String[] bounds = (range + " ").split("-");
        double price = d(p, "price");
        return price >= Double.parseDouble(bounds[0].trim())
                && (bounds[1].trim().isEmpty() || price < Double.parseDouble(bounds[1].trim()));
    }

    private static boolean catIn(JsonObject p, String cat) {
        return cat.isEmpty() || s(p, "cat").equals(cat);
    }

    private void suggest(Req r, JsonObject out) {
        String key = r.p("searchKey").toLowerCase(Locale.ROOT);
        Set<String> words = new java.util.LinkedHashSet<>();
        if (!key.isEmpty()) {
            for (JsonElement w : s.seed.getAsJsonArray("hotWords")) if (w.getAsString().startsWith(key)) words.add(w.getAsString());
            for (JsonObject p : visible()) if (s(p, "title").toLowerCase(Locale.ROOT).contains(key)) words.add(s(p, "title"));
        }
        out.add("suggestWords", strings(new ArrayList<>(words).subList(0, Math.min(8, words.size()))));
    }

    private void popCoupon(Req r, JsonObject out) {
        JsonObject p = s.products.get(r.p("sku"));
        if (p == null || b(p, "hidden")) throw new Refused("This product is no longer available");
        JsonObject c = Orders.coupon(s, r.p("popCouponCode"));
        boolean usable = c != null && Orders.couponLive(s, c);
        out.addProperty("discountInfo", usable ? Orders.couponOff(r, c) : "");
        out.addProperty("code", usable ? s(c, "code") : "");
        out.addProperty("description", usable ? s(c, "describe") : "");
        out.addProperty("jumpUrl", productUrl(s, r, p));
    }

    private void addReview(Req r, JsonObject out) {
        JsonObject p = s.products.get(r.p("sku"));
        if (p == null) throw new Refused("This product is no longer available");
        double score;
        try {
            score = Double.parseDouble(r.p("reviewScore"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) throw new Refused("Please rate the product from 1 to 5 stars");
        if (r.p("reviewContent").isEmpty()) throw new Refused("Please write your review");
        if (r.p("displayName").isEmpty()) throw new Refused("Please enter a nickname");
        if (!isEmail(r.p("email"))) throw new Refused("Please enter a valid email address");
        int count = (int) d(p, "reviews");
        p.addProperty("score", round((d(p, "score") * count + score) / (count + 1)));
        p.addProperty("reviews", count + 1);
        s.reviews.add(o("sku", s(p, "sku"), "reviewTitle", r.p("reviewTitle"), "reviewContent", r.p("reviewContent"),
                "reviewScore", score, "displayName", r.p("displayName"), "email", r.p("email"),
                "cid", r.user == null ? "" : r.user.memberId, "time", s.now()));
    }

    static String productPage(ShopServer s, Req r, JsonObject p) {
        JsonObject cur = s.currency(r.p("currency"));
        String sku = s(p, "sku");
        String data = o("sku", sku, "productId", s(p, "id"), "revenue", amount(cur, d(p, "price")),
                "param", o("qty", 1)).toString();
        StringBuilder reviews = new StringBuilder();
        for (JsonObject rv : s.reviews) {
            if (s(rv, "sku").equals(sku)) {
                reviews.append("<p><b>").append(s(rv, "reviewTitle")).append("</b> ").append(s(rv, "reviewScore"))
                        .append("/5 ").append(s(rv, "reviewContent")).append(" - ").append(s(rv, "displayName")).append("</p>");
            }
        }
        String js = "<script>function bridge(n,d,cb){if(window.WebViewJavascriptBridge)"
                + "WebViewJavascriptBridge.callHandler(n,d,cb||function(){});}"
                + "window.onload=function(){bridge('v2addVisitHistory',JSON.stringify({sku:'" + sku + "'}));};"
                + "function add(){bridge('v2AddToCart','" + data + "',function(){"
                + "document.getElementById('msg').innerText='Added to bag';});}</script>";
        return ShopServer.page(js, s(p, "title"), "<img src=\"" + s.base + "/img/" + sku + ".png\" width=\"160\">"
                + "<p>" + money(cur, d(p, "price")) + " <s>" + money(cur, d(p, "originPrice")) + "</s></p>"
                + "<p>" + String.format(Locale.US, "%.1f", d(p, "score")) + " / 5 (" + s(p, "reviews") + " reviews)</p>"
                + "<button id=\"add\" onclick=\"add()\">Add to bag</button><p id=\"msg\"></p>" + reviews);
    }

    // ---------------------------------------------------------------- explore

    private JsonObject post(String id) {
        for (JsonObject e : objects(s.seed.getAsJsonArray("explore"))) if (s(e, "id").equals(id)) return e;
        throw new Refused("This post is no longer available");
    }

    private List<JsonObject> commentsOf(String id) {
        return comments.computeIfAbsent(id, k -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : post(k).getAsJsonArray("comments")) {
                JsonArray a = c.getAsJsonArray();
                list.add(0, o("userName", a.get(0).getAsString(), "content", a.get(1).getAsString(),
                        "commentTime", String.valueOf(s.started - a.get(2).getAsLong())));
            }
            list.sort(Comparator.comparingLong(x -> Long.parseLong(s(x, "commentTime"))));
            return list;
        });
    }

    private JsonObject postJson(Req r, JsonObject e) {
        String id = s(e, "id");
        Set<String> likes = likedBy.getOrDefault(id, new HashSet<>());
        List<JsonObject> all = commentsOf(id);
        JsonArray recent = new JsonArray();
        for (JsonObject c : all.subList(Math.max(0, all.size() - 3), all.size())) {
            recent.add(o("commentUser", s(c, "userName"), "commentContent", s(c, "content")));
        }
        JsonArray labels = new JsonArray();
        for (JsonElement t : e.getAsJsonArray("tags")) {
            JsonObject tag = tag(t.getAsString());
            labels.add(o("labelID", s(tag, "labelID"), "labelName", s(tag, "labelName")));
        }
        JsonArray images = new JsonArray();
        int n = 0;
        for (JsonObject img : objects(e.getAsJsonArray("images"))) {
            JsonArray tags = new JsonArray();
            for (JsonObject t : objects(img.getAsJsonArray("tags"))) {
                tags.add(o("axisX", s(t, "x"), "axisY", s(t, "y"), "leftRatio", String.valueOf(d(t, "x") / 400),
                        "topRatio", String.valueOf(d(t, "y") / 500), "tagDirection", "0", "tagTitle", s(t, "title")));
            }
            images.add(o("trendimageUrl", s.base + "/img/explore-" + id + "-" + (++n) + ".png",
                    "imageRatio", s(img, "ratio"), "trendsTags", tags));
        }
        JsonObject post = o("trendsId", id, "trendsTitle", s(e, "title"), "trendContent", s(e, "content"),
                "userImage", s.base + "/img/user-" + encode(s(e, "user")) + ".png", "userName", s(e, "user"),
                "thumbNumber", String.valueOf((int) d(e, "likes") + likes.size()),
                "previewPhotoUrl", s.base + "/img/explore-" + id + ".png", "imageRatio", s(e, "ratio"),
                "videoRatio", s(e, "ratio"), "isThumb", likes.contains(r.who.key) ? "1" : "0",
                "isCelebrityVideo", b(e, "video") ? "1" : "0", "commentNumber", String.valueOf(all.size()),
                "shareUrl", s.base + "/explore/" + id, "releaseTime", String.valueOf(s.started - (long) d(e, "ago")),
                "relatedItems", products(r, skus(e, "skus")), "trendClassflyLabels", labels,
                "commentList", recent, "trendImges", images);
        if (b(e, "video")) post.addProperty("videoUrl", s.base + "/video/" + id + ".mp4");
        return post;
    }

    private JsonObject tag(String id) {
        for (JsonObject t : objects(s.seed.getAsJsonArray("exploreTags"))) if (s(t, "labelID").equals(id)) return t;
        throw new Refused("This tag is no longer available");
    }

    private void posts(Req r, JsonObject out) {
        String tagId = r.p("tagId"), include = r.p("pageInfo[includeId]");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : objects(s.seed.getAsJsonArray("explore"))) {
            if (tagId.isEmpty() || e.getAsJsonArray("tags").contains(element(tagId))) list.add(e);
        }
        list.sort(Comparator.comparingDouble(e -> d(e, "ago")));
        int size = r.pageSize(10), number = r.pageNumber(), index = -1;
        for (int i = 0; i < list.size() && !include.isEmpty(); i++) {
            if (s(list.get(i), "id").equals(include)) {
                number = i / size + 1;
                index = i % size;
            }
        }
        int from = Math.min(list.size(), (number - 1) * size);
        JsonArray trends = new JsonArray();
        for (JsonObject e : list.subList(from, Math.min(list.size(), from + size))) trends.add(postJson(r, e));
        JsonObject pageInfo = o("pageNumber", String.valueOf(number), "pageSize", String.valueOf(size),
                "totalCount", String.valueOf(list.size()));
        if (index >= 0) pageInfo.addProperty("includeIdIndex", String.valueOf(index));
        out.add("pageInfo", pageInfo);
        out.add("trendsList", trends);
        if (!tagId.isEmpty()) {
            JsonObject t = tag(tagId);
            out.add("tagInfo", o("image", s(t, "image"), "imageRatio", s(t, "imageRatio"), "labelName", s(t, "labelName")));
        }
    }

    private void like(Req r, JsonObject out) {
        r.member();
        String id = s(post(r.p("trendsId")), "id");
        Set<String> likes = likedBy.computeIfAbsent(id, k -> new HashSet<>());
        if (!likes.remove(r.who.key)) likes.add(r.who.key);
    }

    private void comment(Req r, JsonObject out) {
        User u = r.member();
        String id = s(post(r.p("trendsId")), "id");
        String content = r.p("content");
        if (content.isEmpty()) throw new Refused("Please write a comment");
        if (content.length() > 500) throw new Refused("Comments can be at most 500 characters");
        commentsOf(id).add(o("userName", u.firstName, "content", content, "commentTime", String.valueOf(s.now())));
    }

    // ---------------------------------------------------------------- notices, settings, countries

    private void notices(Req r, JsonObject out) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : objects(s.seed.getAsJsonArray("notices"))) {
            list.add(o("noticeName", s(n, "noticeName"), "content", s(n, "content"),
                    "createdAt", String.valueOf(s.started - (long) d(n, "ago")), "jumpUrl", s(n, "jumpUrl")));
        }
        out.add("noticeList", array(page(r, list, 20, out)));
    }

    private void version(Req r, JsonObject out) {
        JsonObject urls = new JsonObject();
        for (String key : s.seed.getAsJsonObject("pages").keySet()) urls.addProperty(key, s.base + "/page/" + key);
        JsonObject v = s.seed.getAsJsonObject("version");
        out.add("urls", urls);
        out.addProperty("registerDiscountTip", s(s.seed, "registerDiscountTip"));
        out.addProperty("forceUpdateToAppVersion", s(v, "force"));
        out.addProperty("isNeedUpdateApp", r.header("version").compareTo(s(v, "latest")) < 0 ? "1" : "0");
        out.addProperty("updateDescription", s(v, "description"));
        out.addProperty("updateImageUrl", s(v, "image"));
    }

    /** Countries as CountryEntity reads them: states in subs, rules as regex lists with alertText. */
    private void countries(Req r, JsonObject out) {
        JsonArray common = new JsonArray(), others = new JsonArray();
        List<JsonObject> all = objects(s.seed.getAsJsonArray("countries"));
        all.sort(Comparator.comparing(c -> s(c, "label")));
        for (JsonObject c : all) {
            JsonObject rules = new JsonObject(), own = c.getAsJsonObject("rules");
            JsonObject defaults = s.seed.getAsJsonObject("addressRule");
            for (String field : defaults.keySet()) {
                JsonArray rule = own != null && own.has(field) ? own.getAsJsonArray(field) : defaults.getAsJsonArray(field);
                rules.add(field, o("verifyItem", field, "regular", strings(List.of(rule.get(0).getAsString())),
                        "alertText", rule.get(1).getAsString()));
            }
            JsonArray subs = new JsonArray();
            if (c.has("states")) {
                for (JsonElement st : c.getAsJsonArray("states")) {
                    subs.add(o("value", st.getAsJsonArray().get(0).getAsString(), "label", st.getAsJsonArray().get(1).getAsString()));
                }
            }
            (b(c, "common") ? common : others).add(o("value", s(c, "value"), "label", s(c, "label"),
                    "phone", s(c, "phone"), "addressRule", rules, "subs", subs));
        }
        out.addProperty("version", s(s.seed, "countryVersion"));
        out.add("commonList", common);
        out.add("list", others);
    }

    /**
     * An offline page bundle: a tiny index.html for the host. Its product route
     * (#/<lang>/product/<sku>, as JumpUrlManager builds it) goes on to this server's product page.
     */
    static byte[] wapBundle(ShopServer s, String hostId) throws java.io.IOException {
        for (JsonObject h : objects(s.seed.getAsJsonArray("wapHosts"))) {
            if (s(h, "hostId").equals(hostId)) {
                Map<String, String> files = new LinkedHashMap<>();
                String js = "<script>var m=location.hash.match(/product\\/([^\\/?#]+)/);"
                        + "if(m)location.replace('" + s.base + "/product/'+m[1]+'.html');</script>";
                files.put("index.html", ShopServer.page(js, s(h, "title"), "<p>" + s(h, "title") + "</p>"));
                return ShopServer.zip(files);
            }
        }
        return null;
    }
}
