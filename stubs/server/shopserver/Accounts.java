// Stand-in for the shop's backend and the analytics backend, which can't be had here: the
// account side (sign up, sign in, Facebook sign-in, profile, password, currency, promo email,
// feedback, push token, addresses, wishlist, channel coupons).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

final class Accounts {
    /** The key LoginActivity and ChangePasswordActivity encrypt with. */
    static final String LOGIN_KEY = "YOUR_AES_KEY_16B";
    /** The key SignUpActivity and PaymentFormCheckActivity encrypt with. */
    static final String SIGNUP_KEY = "AES_KEY_16_CHARS";
    private final ShopServer s;

    Accounts(ShopServer server) {
        s = server;
        Map<String, Route> r = s.routes;
        r.put("/passport/register", this::register);
        r.put("/passport/login", (q, out) -> {
            User u = byEmail(q.p("email"));
            if (u == null || u.password == null || !u.password.equals(decrypt(q.p("password"), LOGIN_KEY))) {
                throw new Refused("Incorrect email or password");
            }
            signIn(q, u, out);
        });
        r.put("/passport/loginwithfacebook", this::facebook);
        r.put("/passport/forget", (q, out) -> {
            User u = byEmail(q.p("email"));
            if (u == null) throw new Refused("We could not find an account with this email");
            u.passwordResets++;
        });
        r.put("/customer/info", (q, out) -> out.add("userInfo", s.userInfo(q.member())));
        r.put("/customer/edit", this::edit);
        r.put("/customer/reset", (q, out) -> {
            User u = q.member();
            String old = decrypt(q.p("oldPassword"), LOGIN_KEY), set = decrypt(q.p("setPassword"), LOGIN_KEY);
            if (u.password == null || !u.password.equals(old)) throw new Refused("The current password is incorrect");
            if (set.length() < 6) throw new Refused("Passwords must be at least 6 characters");
            if (set.equals(old)) throw new Refused("The new password must be different from the current one");
            u.password = set;
        });
        r.put("/customer/currency", (q, out) -> {
            User u = q.member();
            JsonObject c = s.currency(q.p("currency"));
            if (!s(c, "label").equalsIgnoreCase(q.p("currency"))) throw new Refused("This currency is not supported");
            u.currency = s(c, "label");
        });
        r.put("/customer/promotionemail", (q, out) -> {
            User u = q.member();
            String agree = q.p("isagreePromoEmail").equals("1") ? "1" : "0";
            u.promoEmail = agree;
            u.agreePolicy = agree;
        });
        r.put("/customer/feedback", (q, out) -> {
            String email = q.p("email").isEmpty() && q.user != null ? q.user.email : q.p("email");
            if (q.p("remark").isEmpty()) throw new Refused("Please tell us what you think");
            if (!isEmail(email)) throw new Refused("Please enter a valid email address");
            s.feedback.add(o("remark", q.p("remark"), "email", email, "cid", q.user == null ? "" : q.user.memberId,
                    "deviceId", q.header("deviceId"), "time", s.now()));
        });
        r.put("/other/fcm", (q, out) -> {
            if (q.p("token").isEmpty()) throw new Refused("Missing push token");
            q.who.fcmToken = q.p("token");
            if (q.user != null) q.user.fcmToken = q.p("token");
        });
        r.put("/customer/address", (q, out) -> {
            q.member();
            out.add("addressList", array(q.who.addresses));
        });
        r.put("/customer/address/edit", this::editAddress);
        r.put("/customer/address/delete", (q, out) -> {
            q.member();
            JsonObject a = address(q.who, q.p("addressId"));
            q.who.addresses.remove(a);
            if (s(a, "isDefaultShipping").equals("1") && !q.who.addresses.isEmpty()) {
                q.who.addresses.get(0).addProperty("isDefaultShipping", "1");
            }
        });
        r.put("/wishlist", (q, out) -> {
            q.member();
            List<JsonObject> list = new ArrayList<>();
            for (String sku : q.who.wishlist) list.add(s.products.get(sku));
            out.add("wishList", products(q, page(q, list, 20, out)));
        });
        r.put("/wishlist/recommend/product", (q, out) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : s.products.values()) {
                boolean inCart = q.who.cart.stream().anyMatch(l -> l.sku.equals(s(p, "sku")));
                if (!b(p, "hidden") && !inCart) list.add(p);
            }
            list.sort(Comparator.comparingDouble(p -> -d(p, "score")));
            out.add("skus", products(q, page(q, list, 10, out)));
        });
        r.put("/wishlist/fromcart", (q, out) -> {
            q.member();
            Orders.checkQuote(q);
            Line line = Orders.line(q.who, q.p("itemId"));
            if (line.gift) throw new Refused("Free gifts cannot be moved to the wishlist");
            q.who.cart.remove(line);
            q.who.wishlist.remove(line.sku);
            q.who.wishlist.add(0, line.sku);
        });
        r.put("/activity/getChannelCoupon", (q, out) -> {
            JsonObject ch = channel(q.p("channel"));
            JsonArray coupons = new JsonArray();
            for (JsonObject c : channelCoupons(q.p("channel"))) {
                if (q.who.claimed.contains(s(c, "code"))) continue;
                boolean percent = s(c, "type").equals("percent");
                coupons.add(o("code", s(c, "code"), "CouponType", percent ? "1" : "2",
                        "offTitle", percent ? (int) d(c, "value") + "%" : q.raw(d(c, "value")),
                        "overTitle", d(c, "min") > 0 ? "Orders over " + q.fmt(d(c, "min")) : "No minimum spend"));
            }
            out.addProperty("subject", s(ch, "subject"));
            out.addProperty("text", s(ch, "text"));
            out.addProperty("buttonText", s(ch, "buttonText"));
            out.add("coupons", coupons);
        });
        r.put("/activity/setChannelCoupon", (q, out) -> {
            List<String> codes = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(q.p("code")).getAsJsonArray()) codes.add(e.getAsString());
            } catch (RuntimeException e) {
                throw new Refused("No coupon to claim");
            }
            if (codes.isEmpty()) throw new Refused("No coupon to claim");
            JsonObject ch = null;
            for (String code : codes) {
                JsonObject c = Orders.coupon(s, code);
                if (c == null || !c.has("channel") || !Orders.couponLive(s, c)) throw new Refused("This coupon has expired");
                ch = channel(s(c, "channel"));
            }
            for (String code : codes) q.who.claimed.add(s(Orders.coupon(s, code), "code"));
            out.addProperty("subject", s(ch, "subject"));
            out.addProperty("text1", s(ch, "text1"));
            out.addProperty("text2", s(ch, "text2"));
            out.addProperty("buttonText", s(ch, "doneButton"));
        });
    }

    private JsonArray products(Req r, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(Catalog.product(s, r, p));
        return a;
    }

    private JsonObject channel(String name) {
        JsonObject ch = s.seed.getAsJsonObject("channels").getAsJsonObject(name);
        if (ch == null) throw new Refused("This campaign has ended");
        return ch;
    }

    private List<JsonObject> channelCoupons(String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objects(s.seed.getAsJsonArray("coupons"))) {
            if (s(c, "channel").equals(channel) && Orders.couponLive(s, c)) list.add(c);
        }
        return list;
    }

    // ---------------------------------------------------------------- accounts

    private User byEmail(String email) {
        for (User u : s.users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User create(String email, String password, String firstName) {
        User u = new User();
        u.memberId = s.nextId();
        u.email = email.trim().toLowerCase(Locale.ROOT);
        u.password = password;
        u.firstName = firstName.isEmpty() ? email.split("@")[0] : firstName;
        s.users.put(u.memberId, u);
        return u;
    }

    /** Signs u in: a guest bag on this device joins the member's bag, and userInfo is answered. */
    private void signIn(Req r, User u, JsonObject out) {
        Person member = s.personFor("m:" + u.memberId);
        if (r.who != member && !r.who.cart.isEmpty()) {
            for (Line l : r.who.cart) {
                if (l.gift) continue;
                Line same = member.cart.stream().filter(m -> m.sku.equals(l.sku) && !m.gift).findFirst().orElse(null);
                if (same != null && l.cardText.isEmpty()) same.qty += l.qty;
                else member.cart.add(l);
            }
            r.who.cart.clear();
            r.who.coupon = "";
            u.mergeRemark = "The items in your guest bag were added to your bag.";
        }
        out.add("userInfo", s.userInfo(u));
        u.mergeRemark = "";
    }

    private void register(Req r, JsonObject out) {
        String email = r.p("email");
        if (!isEmail(email)) throw new Refused("Please enter a valid email address");
        if (byEmail(email) != null) throw new Refused("This email is already registered");
        String password = decrypt(r.p("password"), SIGNUP_KEY);
        if (password.length() < 6) throw new Refused("Passwords must be at least 6 characters");
        User u = create(email, password, r.p("firstName"));
        u.lastName = r.p("lastName");
        if (!r.p("gender").isEmpty()) u.gender = r.p("gender");
        u.agreePolicy = r.p("isAgreePrivacyPolicy").equals("0") ? "0" : "1";
        signIn(r, u, out);
    }

    /**
     * An unknown token needs an email (isNeedSupplement); an email that has an account needs its
     * password (isEmailOccupied); with the right password, or a new email, the token is linked.
     */
    private void facebook(Req r, JsonObject out) {
        String token = r.p("facebookToken"), email = r.p("email");
        if (token.isEmpty()) throw new Refused("Facebook sign-in failed, please try again");
        User u = s.users.get(s.facebookTokens.get(token));
        out.addProperty("isNeedSupplement", "0");
        out.addProperty("isEmailOccupied", "0");
        if (u == null) {
            if (email.isEmpty()) {
                out.addProperty("isNeedSupplement", "1");
                return;
            }
            if (!isEmail(email)) throw new Refused("Please enter a valid email address");
            u = byEmail(email);
            if (u != null && r.p("password").isEmpty()) {
                out.addProperty("isEmailOccupied", "1");
                out.addProperty("facebookEmail", u.email);
                return;
            }
            String password = r.p("password").isEmpty() ? null : decrypt(r.p("password"), LOGIN_KEY);
            if (u == null) u = create(email, password, "");
            else if (u.password == null || !u.password.equals(password)) throw new Refused("Incorrect email or password");
            s.facebookTokens.put(token, u.memberId);
        }
        signIn(r, u, out);
    }

    private void edit(Req r, JsonObject out) {
        User u = r.member();
        String email = r.p("email");
        if (r.p("firstName").isEmpty()) throw new Refused("Please enter your first name");
        if (!isEmail(email)) throw new Refused("Please enter a valid email address");
        User other = byEmail(email);
        if (other != null && other != u) throw new Refused("This email is already registered");
        u.firstName = r.p("firstName");
        u.lastName = r.p("lastName");
        u.email = email.toLowerCase(Locale.ROOT);
        if (r.p("gender").matches("[1-5]")) u.gender = r.p("gender");
        out.add("userInfo", s.userInfo(u));
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject address(Person who, String id) {
        for (JsonObject a : who.addresses) if (s(a, "addressId").equals(id)) return a;
        throw new Refused("This address no longer exists");
    }

    private void editAddress(Req r, JsonObject out) {
        r.member();
        JsonObject a = new JsonObject();
        for (String k : new String[]{"firstName", "lastName", "street", "city", "region", "regionId", "postcode",
                "telephone", "fax", "countryId"}) {
            a.addProperty(k, r.p(k));
        }
        a = checkAddress(s, a);
        List<JsonObject> list = r.who.addresses;
        String id = r.p("addressId");
        JsonObject old = id.isEmpty() ? null : address(r.who, id);
        a.addProperty("addressId", old == null ? s.nextId() : id);
        boolean makeDefault = r.p("isDefaultShipping").equals("1") || list.isEmpty()
                || (old != null && s(old, "isDefaultShipping").equals("1"));
        if (makeDefault) for (JsonObject x : list) x.addProperty("isDefaultShipping", "0");
        a.addProperty("isDefaultShipping", makeDefault ? "1" : "0");
        if (old != null) list.set(list.indexOf(old), a);
        else list.add(a);
        if (makeDefault) {
            list.remove(a);
            list.add(0, a);
        }
        out.add("address", a.deepCopy());
    }

    /**
     * Checks an address against its country's rules (the regex lists and alert texts that
     * /other/country gives) and fills in country and region names. Refuses with the alert text.
     */
    static JsonObject checkAddress(ShopServer s, JsonObject in) {
        JsonObject country = null;
        for (JsonObject c : objects(s.seed.getAsJsonArray("countries"))) {
            if (s(c, "value").equals(s(in, "countryId"))) country = c;
        }
        if (country == null) throw new Refused("Please choose a country");
        JsonObject a = new JsonObject();
        for (String k : new String[]{"addressId", "firstName", "lastName", "street", "city", "region", "regionId",
                "postcode", "telephone", "fax", "countryId", "isDefaultShipping"}) {
            a.addProperty(k, s(in, k));
        }
        a.addProperty("country", s(country, "label"));
        if (country.has("states")) {
            String region = "";
            for (JsonElement st : country.getAsJsonArray("states")) {
                JsonArray pair = st.getAsJsonArray();
                if (pair.get(0).getAsString().equals(s(in, "regionId")) || pair.get(1).getAsString().equalsIgnoreCase(s(in, "region"))) {
                    a.addProperty("regionId", pair.get(0).getAsString());
                    region = pair.get(1).getAsString();
                }
            }
            if (region.isEmpty()) throw new Refused("Please choose a state / province");
            a.addProperty("region", region);
        }
        for (String k : new String[]{"firstName", "lastName", "street", "city", "postcode", "telephone"}) {
            if (s(a, k).isEmpty()) throw new Refused("Please fill in all required information");
        }
        JsonObject rules = s.seed.getAsJsonObject("addressRule"), own = country.getAsJsonObject("rules");
        for (String field : rules.keySet()) {
            JsonArray rule = own != null && own.has(field) ? own.getAsJsonArray(field) : rules.getAsJsonArray(field);
            String[] values = field.equals("firstNameAndLastName")
                    ? new String[]{s(a, "firstName"), s(a, "lastName")} : new String[]{s(a, field)};
            for (String v : values) {
                if (!v.matches(rule.get(0).getAsString())) throw new Refused(rule.get(1).getAsString());
            }
        }
        return a;
    }
}
