// Stand-in for the shop's backend and the analytics backend, which can't be had here: the
// buying side (bag, coupons, gifts, greeting card, checkout, orders, payments, PayPal pages).
// Charging a card or confirming PayPal is billing: it is declined unless a test has called
// ShopServer.setPaymentsAccepted(true).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

final class Orders {
    private static final String CARD = "credit_card", PAYPAL = "paypal_rest", COD = "cashondelivery";
    private final ShopServer s;

    /** Amounts of one bag, in USD. */
    private static final class Totals {
        double subtotal, discount;
        boolean freeShipping;
        int count;
    }

    Orders(ShopServer server) {
        s = server;
        Map<String, Route> r = s.routes;
        r.put("/cart", this::cart);
        r.put("/cart/add", this::add);
        r.put("/cart/update", (q, out) -> {
            checkQuote(q);
            Line l = line(q.who, q.p("itemId"));
            if (l.gift) throw new Refused("The quantity of a free gift cannot be changed");
            l.qty = quantity(q.p("qty"));
        });
        r.put("/cart/delete", (q, out) -> q.who.cart.remove(line(q.who, q.p("itemId"))));
        r.put("/cart/delete/all", (q, out) -> {
            q.who.cart.clear();
            q.who.coupon = "";
        });
        r.put("/cart/recommend", this::recommend);
        r.put("/cart/coupon/list", (q, out) -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : objects(s.seed.getAsJsonArray("coupons"))) {
                if (couponLive(s, c) && (b(c, "public") || q.who.claimed.contains(s(c, "code")))
                        && used(q.who, s(c, "code")) < d(c, "perCustomer")) {
                    list.add(couponJson(c));
                }
            }
            out.add("couponCodeList", list);
        });
        r.put("/cart/coupon/add", (q, out) -> {
            checkQuote(q);
            JsonObject c = coupon(s, q.p("code"));
            String problem = couponProblem(q.who, c, totals(q.who).subtotal);
            if (problem != null) throw new Refused(problem);
            q.who.coupon = s(c, "code");
        });
        r.put("/cart/coupon/delete", (q, out) -> {
            checkQuote(q);
            if (q.who.coupon.isEmpty() || !q.who.coupon.equalsIgnoreCase(q.p("code"))) {
                throw new Refused("This coupon is not applied to your bag");
            }
            q.who.coupon = "";
        });
        r.put("/checkout/express/start", (q, out) -> {
            checkQuote(q);
            if (q.who.cart.isEmpty()) throw new Refused("Your bag is empty");
            out.addProperty("approveUrl", s.base + "/paypal/express?quoteId=" + q.who.quoteId + "&navigationTitle=PayPal");
        });
        r.put("/checkout", this::checkout);
        r.put("/checkout/shipping", this::shipping);
        r.put("/checkout/saveorder", this::saveOrder);
        r.put("/checkout/payment", this::payment);
        r.put("/checkout/payment/card", this::card);
        r.put("/checkout/payment/paypal", (q, out) -> {
            Order o = payable(order(q, q.p("orderId")), PAYPAL);
            JsonObject confirmation = q.json("paypalConfirmation").getAsJsonObject("response");
            if (s(confirmation, "id").isEmpty()) throw new Refused("The PayPal payment could not be confirmed");
            charge(o, "paypal", s(confirmation, "id"));
        });
        r.put("/paypal/confirm", this::paypalConfirm);
        r.put("/order", (q, out) -> {
            List<Order> mine = new ArrayList<>();
            for (Order o : s.orders.values()) if (o.owner.equals(q.who.key)) mine.add(0, expire(o));
            JsonArray list = new JsonArray();
            for (Order o : page(q, mine, 10, out)) {
                JsonObject a = o.shippingAddress;
                list.add(o("orderId", o.id, "incrementId", o.incrementId, "date", String.valueOf(o.created),
                        "stateLabel", statusLabel(o), "shipTo", (s(a, "firstName") + " " + s(a, "lastName")).trim(),
                        "grandTotal", money(s.currency(o.currency), o.grandTotal), "status", o.status,
                        "paymentCode", paymentCode(o.paymentId), "paymentTips", paymentTips(o)));
            }
            out.add("orderList", list);
        });
        r.put("/order/detail", this::detail);
        r.put("/order/payment", (q, out) -> {
            Order o = pending(order(q, q.p("orderId")));
            JsonObject m = method(q.p("paymentId"));
            if (!available(m, o.shippingAddress)) throw new Refused("This payment method is not available for your address");
            o.paymentId = s(m, "id");
        });
        r.put("/order/cancel/tips", (q, out) -> out.add("orderCancel", s.seed.getAsJsonArray("cancelReasons").deepCopy()));
        r.put("/order/cancel", (q, out) -> {
            Order o = order(q, q.p("orderId"));
            if (!o.status.equals("pending")) throw new Refused("Only unpaid orders can be canceled");
            String reason = "";
            for (JsonObject c : objects(s.seed.getAsJsonArray("cancelReasons"))) {
                if (s(c, "reasonId").equals(q.p("reasonId"))) reason = s(c, "title");
            }
            if (reason.isEmpty()) throw new Refused("Please choose a reason");
            cancel(o, reason);
        });
        r.put("/order/reorder", (q, out) -> {
            Order o = order(q, q.p("orderId"));
            int added = 0;
            for (Line l : o.items) {
                JsonObject p = s.products.get(l.sku);
                if (l.gift || p == null || b(p, "hidden")) continue;
                addLine(q.who, l.sku, l.qty);
                added++;
            }
            if (added == 0) throw new Refused("These items are no longer available");
        });
        r.put("/order/billing", (q, out) -> {
            Order o = order(q, q.p("orderId"));
            o.billingAddress = Accounts.checkAddress(s, q.json("address"));
        });
        r.put("/other/sometotal", (q, out) -> {
            int unpaid = 0;
            for (Order o : s.orders.values()) {
                if (o.owner.equals(q.who.key) && expire(o).status.equals("pending") && !o.paymentId.equals(COD)) unpaid++;
            }
            out.add("totals", o("cartCount", totals(q.who).count, "unPayOrderCount", unpaid));
        });
    }

    // ---------------------------------------------------------------- coupons

    static JsonObject coupon(ShopServer s, String code) {
        for (JsonObject c : objects(s.seed.getAsJsonArray("coupons"))) if (s(c, "code").equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    static boolean couponLive(ShopServer s, JsonObject c) {
        return expiry(s, c) > s.now();
    }

    private static long expiry(ShopServer s, JsonObject c) {
        return s.started + (long) (d(c, "days") * 86400);
    }

    static String couponOff(Req r, JsonObject c) {
        String type = s(c, "type");
        return type.equals("percent") ? (int) d(c, "value") + "% OFF"
                : type.equals("fixed") ? r.fmt(d(c, "value")) + " OFF" : "FREE SHIPPING";
    }

    private JsonObject couponJson(JsonObject c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(expiry(s, c) * 1000);
        return o("couponCode", s(c, "code"), "couponDescribe", s(c, "describe"),
                "expiryDate", String.format("%1$tm/%1$td/%1$tY", cal));
    }

    private int used(Person who, String code) {
        int n = 0;
        for (Order o : s.orders.values()) {
            if (o.owner.equals(who.key) && code.equalsIgnoreCase(o.coupon) && !o.status.equals("canceled")) n++;
        }
        return n;
    }

    /** Why the coupon can't go on this bag, or null when it can. */
    private String couponProblem(Person who, JsonObject c, double subtotal) {
        if (c == null || (c.has("channel") && !who.claimed.contains(s(c, "code")))) return "This coupon code is not valid";
        if (!couponLive(s, c)) return "This coupon has expired";
        if (used(who, s(c, "code")) >= d(c, "perCustomer")) return "You have already used this coupon";
        if (subtotal < d(c, "min")) return "This coupon needs a subtotal of at least $" + String.format("%.2f", d(c, "min"));
        return null;
    }

    // ---------------------------------------------------------------- bag

    static void checkQuote(Req r) {
        if (!r.p("quoteId").equals(r.who.quoteId)) throw new Refused("Your bag has changed, please refresh it");
    }

    static Line line(Person who, String itemId) {
        for (Line l : who.cart) if (l.itemId.equals(itemId)) return l;
        throw new Refused("This item is no longer in your bag");
    }

    private static int quantity(String qty) {
        try {
            int n = Integer.parseInt(qty.trim());
            if (n >= 1 && n <= 99) return n;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused("Please choose a quantity from 1 to 99");
    }

    private void addLine(Person who, String sku, int qty) {
        for (Line l : who.cart) {
            if (l.sku.equals(sku) && !l.gift) {
                l.qty = Math.min(99, l.qty + qty);
                return;
            }
        }
        Line l = new Line();
        l.itemId = s.nextId();
        l.sku = sku;
        l.qty = qty;
        who.cart.add(l);
    }

    /** Bag totals; a coupon or a free gift the bag no longer qualifies for is taken off. */
    private Totals totals(Person who) {
        Totals t = new Totals();
        for (Line l : who.cart) {
            t.count += l.qty;
            if (!l.gift) t.subtotal += d(s.products.get(l.sku), "price") * l.qty;
        }
        t.subtotal = round(t.subtotal);
        if (t.subtotal < d(s.seed.getAsJsonObject("gifts"), "over")) who.cart.removeIf(l -> l.gift);
        JsonObject c = coupon(s, who.coupon);
        if (!who.coupon.isEmpty() && couponProblem(who, c, t.subtotal) != null) who.coupon = "";
        if (!who.coupon.isEmpty()) {
            String type = s(c, "type");
            t.discount = round(type.equals("percent") ? t.subtotal * d(c, "value") / 100
                    : type.equals("fixed") ? Math.min(d(c, "value"), t.subtotal) : 0);
            t.freeShipping = type.equals("freeShipping");
        }
        return t;
    }

    private double shippingPrice(JsonObject m, Totals t) {
        boolean free = b(m, "freeOver") && (t.freeShipping || t.subtotal - t.discount >= d(s.seed, "freeShippingOver"));
        return free ? 0 : d(m, "price");
    }

    private String freeShippingText(Req r, Totals t) {
        double left = d(s.seed, "freeShippingOver") - (t.subtotal - t.discount);
        return t.freeShipping || left <= 0 ? "You've got free standard shipping!"
                : "Spend " + r.fmt(left) + " more for free standard shipping";
    }

    private void cart(Req r, JsonObject out) {
        Person who = r.who;
        Totals t = totals(who);
        double giftOver = d(s.seed.getAsJsonObject("gifts"), "over");
        out.add("paypalExpressCheckout", o("quoteId", who.quoteId, "isActive", who.cart.isEmpty() ? 0 : 1));
        JsonArray items = new JsonArray();
        for (Line l : who.cart) {
            JsonObject p = s.products.get(l.sku);
            double price = l.gift ? 0 : d(p, "price");
            items.add(o("itemId", l.itemId, "productId", s(p, "id"), "sku", l.sku,
                    "title", s(p, "title") + (l.cardText.isEmpty() ? "" : ": " + l.cardText + " - " + l.cardSign),
                    "image", s.base + "/img/" + l.sku + ".png", "discountPrice", r.fmt(price),
                    "rowTotal", r.fmt(price * l.qty), "quantity", String.valueOf(l.qty), "isFreeGift", l.gift ? "1" : "0",
                    "jumpUrl", Catalog.productUrl(s, r, p)));
        }
        out.add("skuList", items);
        JsonArray gifts = new JsonArray();
        for (JsonObject p : s.products.values()) {
            if (!b(p, "gift")) continue;
            boolean chosen = who.cart.stream().anyMatch(l -> l.gift && l.sku.equals(s(p, "sku")));
            gifts.add(o("productId", s(p, "id"), "sku", s(p, "sku"), "title", s(p, "title"),
                    "image", s.base + "/img/" + s(p, "sku") + ".png", "price", r.fmt(0),
                    "originPrice", r.fmt(d(p, "originPrice")), "giftDesc", "FREE",
                    "isSelected", chosen ? "1" : "0", "isCanSelected", t.subtotal >= giftOver ? "1" : "0"));
        }
        JsonArray groups = new JsonArray();
        groups.add(gifts);
        out.add("selectableGift", o("desc", t.subtotal >= giftOver ? "Choose your free gift"
                : "Spend " + r.fmt(giftOver - t.subtotal) + " more to get a free gift", "giftList", groups));
        out.add("priceDetail", o("subtotalTitle", "Subtotal", "subtotalPrice", r.fmt(t.subtotal),
                "grandTotalTitle", "Total", "grandTotalPrice", r.fmt(t.subtotal - t.discount),
                "shippingFreeTxt", freeShippingText(r, t), "discountTitle", "Discount", "discountPrice", r.fmt(-t.discount),
                "havingCount", String.valueOf(t.count), "subtotal", r.raw(t.subtotal),
                "grandTotal", r.raw(t.subtotal - t.discount), "discount", r.raw(t.discount)));
        if (who.coupon.isEmpty()) out.addProperty("couponDetail", "");
        else out.add("couponDetail", couponJson(coupon(s, who.coupon)));
        JsonObject card = s.products.get(s(s.seed.getAsJsonObject("gifts"), "greetingCard"));
        out.add("greetingCardDetail", o("sku", s(card, "sku"), "productId", s(card, "id"), "title", s(card, "title"),
                "price", r.raw(d(card, "price")), "priceLabel", "Add to Cart " + r.fmt(d(card, "price")),
                "image", s.base + "/img/" + s(card, "sku") + ".png"));
    }

    /**
     * productId with param {"qty"} (a product, a free gift, or the greeting card with its
     * message and signature), or only param as the product page sends it:
     * {"sku","productId","revenue","param":{"qty"}}.
     */
    private void add(Req r, JsonObject out) {
        JsonObject param = r.json("param");
        JsonObject inner = param.has("param") && param.get("param").isJsonObject() ? param.getAsJsonObject("param") : param;
        String productId = r.p("productId").isEmpty() ? s(param, "productId") : r.p("productId");
        JsonObject p = null;
        for (JsonObject x : s.products.values()) {
            if (s(x, "id").equals(productId) || (productId.isEmpty() && s(x, "sku").equals(s(param, "sku")))) p = x;
        }
        if (p == null) throw new Refused("This product is no longer available");
        String sku = s(p, "sku");
        int qty = s(inner, "qty").isEmpty() ? 1 : quantity(s(inner, "qty"));
        JsonObject gifts = s.seed.getAsJsonObject("gifts");
        if (b(p, "gift")) {
            if (totals(r.who).subtotal < d(gifts, "over")) {
                throw new Refused("Spend " + r.fmt(d(gifts, "over")) + " or more to get a free gift");
            }
            r.who.cart.removeIf(l -> l.gift);
            Line l = new Line();
            l.itemId = s.nextId();
            l.sku = sku;
            l.qty = 1;
            l.gift = true;
            r.who.cart.add(l);
        } else if (sku.equals(s(gifts, "greetingCard"))) {
            String text = s(inner, "cardmessageText").trim(), sign = s(inner, "cardmessageSign").trim();
            if (text.isEmpty() || sign.isEmpty()) throw new Refused("Please write a message and a signature");
            if (text.length() > 350) throw new Refused("The message can be at most 350 characters");
            if (sign.length() > 50) throw new Refused("The signature can be at most 50 characters");
            r.who.cart.removeIf(l -> l.sku.equals(sku));
            addLine(r.who, sku, 1);
            Line l = r.who.cart.get(r.who.cart.size() - 1);
            l.cardText = text;
            l.cardSign = sign;
        } else {
            if (b(p, "hidden")) throw new Refused("This product is no longer available");
            addLine(r.who, sku, qty);
        }
    }

    private void recommend(Req r, JsonObject out) {
        List<String> cats = new ArrayList<>();
        for (Line l : r.who.cart) cats.add(s(s.products.get(l.sku), "cat"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.products.values()) {
            if (!b(p, "hidden") && r.who.cart.stream().noneMatch(l -> l.sku.equals(s(p, "sku")))) list.add(p);
        }
        list.sort((a, b) -> Boolean.compare(!cats.contains(s(a, "cat")), !cats.contains(s(b, "cat"))) * 10
                + Double.compare(d(b, "score"), d(a, "score")));
        JsonArray a = new JsonArray();
        for (JsonObject p : list.subList(0, Math.min(8, list.size()))) a.add(Catalog.product(s, r, p));
        out.addProperty("recommendTitle", "You may also like");
        out.add("recommendList", a);
    }

    // ---------------------------------------------------------------- checkout

    private JsonObject method(String id) {
        for (JsonObject m : objects(s.seed.getAsJsonArray("payments"))) if (s(m, "id").equals(id)) return m;
        throw new Refused("Please choose a payment method");
    }

    private static boolean available(JsonObject m, JsonObject address) {
        return !m.has("countries") || m.getAsJsonArray("countries").contains(element(s(address, "countryId")));
    }

    /** The payment methods for an address; those not available there only when all is set. */
    private JsonArray paymentList(JsonObject address, boolean all) {
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(s.seed.getAsJsonArray("payments"))) {
            boolean ok = available(m, address);
            if (!ok && !all) continue;
            JsonArray cards = new JsonArray();
            if (m.has("cards")) for (String c : strings(m.getAsJsonArray("cards"))) cards.add(o("iconType", "1", "iconName", c));
            list.add(o("paymentId", s(m, "id"), "paymentCode", s(m, "code"), "paymentName", s(m, "name"),
                    "paymentIcon", s.base + "/img/pay-" + s(m, "id") + ".png", "paymentIconStyle", "1",
                    "canBeSelected", ok ? "1" : "0", "jumpUrl", "", "submitOrderBtnTxt", s(m, "btn"),
                    "tipsInfo", o("tipsTxt", ok ? "" : s(m, "name") + " is not available for this address",
                            "tipsOkBtn", "OK", "tipsNoBtn", ""), "creditTypeList", cards));
        }
        return list;
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private JsonObject defaultAddress(Person who) {
        return who.addresses.isEmpty() ? null : who.addresses.get(0);
    }

    private void checkout(Req r, JsonObject out) {
        if (r.who.cart.isEmpty()) throw new Refused("Your bag is empty");
        Totals t = totals(r.who);
        if (r.user != null) {
            JsonObject a = defaultAddress(r.who);
            out.add("defaultAddress", a == null ? new JsonObject() : a.deepCopy());
            if (r.who.shipTo == null && a != null) r.who.shipTo = a.deepCopy();
        }
        out.add("priceDetail", o("subtotalTitle", "Subtotal", "subtotal", r.raw(t.subtotal), "subtotalPrice", r.fmt(t.subtotal),
                "grandTotalTitle", "Total", "grandTotal", r.raw(t.subtotal - t.discount),
                "grandTotalPrice", r.fmt(t.subtotal - t.discount), "discountTitle", "Discount", "discount", r.raw(t.discount),
                "discountPrice", r.fmt(-t.discount), "shippingTitle", "Shipping", "shipping", r.raw(0),
                "shippingPrice", r.fmt(0), "insuranceTitle", "Shipping Insurance", "insurance", r.raw(0),
                "insurancePrice", r.fmt(0), "shippingFreeTxt", freeShippingText(r, t), "localCode", "en_US",
                "numberFormat", "#0.00", "currencyCode", s(r.cur, "label"), "currencySymbol", s(r.cur, "symbol"),
                "itemCount", String.valueOf(t.count)));
        JsonObject ins = s.seed.getAsJsonObject("insurance");
        out.add("shippingInsurance", o("title", s(ins, "title") + " " + r.fmt(d(ins, "price")),
                "value", r.raw(d(ins, "price")), "desc", s(ins, "desc")));
    }

    /** The address of an order: one of the member's saved addresses by id, or a checked new one. */
    private JsonObject orderAddress(Req r, JsonObject given) {
        for (JsonObject a : r.who.addresses) {
            if (!s(given, "addressId").isEmpty() && s(a, "addressId").equals(s(given, "addressId"))) return a.deepCopy();
        }
        return Accounts.checkAddress(s, given);
    }

    private void shipping(Req r, JsonObject out) {
        if (r.who.cart.isEmpty()) throw new Refused("Your bag is empty");
        JsonObject address = r.json("address");
        if (!s(address, "countryId").isEmpty() || !s(address, "addressId").isEmpty()) {
            address = orderAddress(r, address);
            r.who.shipTo = address;
        }
        Totals t = totals(r.who);
        out.add("paymentMethodList", paymentList(address, true));
        JsonArray methods = new JsonArray();
        for (JsonObject m : objects(s.seed.getAsJsonArray("shipping"))) {
            double price = shippingPrice(m, t);
            methods.add(o("isSelect", "0", "shippingId", s(m, "id"), "shippingName", s(m, "name"),
                    "shippingDesc", s(m, "desc"), "shippingPirce", price == 0 ? "FREE" : r.fmt(price),
                    "shippingPirceValue", r.raw(price), "shippingTime", s(m, "time"), "speedEnum", s(m, "speed")));
        }
        out.add("shippingMethodList", methods);
        out.addProperty("shippingTip", freeShippingText(r, t));
    }

    private void saveOrder(Req r, JsonObject out) {
        Person who = r.who;
        if (who.cart.isEmpty()) throw new Refused("Your bag is empty");
        JsonObject billing = orderAddress(r, r.json("billingAddress"));
        JsonObject shipTo = who.shipTo != null ? who.shipTo : billing;
        JsonObject ship = null;
        for (JsonObject m : objects(s.seed.getAsJsonArray("shipping"))) if (s(m, "id").equals(r.p("shippingId"))) ship = m;
        if (ship == null) throw new Refused("Please choose a shipping method");
        JsonObject pay = method(r.p("paymentMethodId"));
        if (!available(pay, shipTo)) throw new Refused("This payment method is not available for your address");
        String email = r.user != null ? r.user.email : r.p("email");
        if (!isEmail(email)) throw new Refused("Please enter a valid email address");
        Order o = place(who, shipTo, billing, ship, s(pay, "id"), email, r.p("isChoiceShippingInsurance").equals("1"),
                s(r.cur, "label"));
        out.addProperty("orderId", o.id);
    }

    /** Turns the bag into a pending order and starts a new bag. */
    private Order place(Person who, JsonObject shipTo, JsonObject billing, JsonObject ship, String paymentId,
                        String email, boolean insured, String currency) {
        Totals t = totals(who);
        Order o = new Order();
        o.id = s.nextId();
        o.incrementId = "100" + o.id;
        o.owner = who.key;
        o.email = email;
        o.currency = currency;
        o.status = "pending";
        o.paymentId = paymentId;
        o.shippingId = s(ship, "id");
        o.coupon = who.coupon;
        o.created = s.now();
        o.deadline = o.created + (long) d(s.seed, "paymentHours") * 3600;
        o.shippingAddress = shipTo.deepCopy();
        o.billingAddress = billing.deepCopy();
        for (Line l : who.cart) {
            l.price = l.gift ? 0 : d(s.products.get(l.sku), "price");
            o.items.add(l);
        }
        o.subtotal = t.subtotal;
        o.discount = t.discount;
        o.shipping = shippingPrice(ship, t);
        o.insurance = insured ? d(s.seed.getAsJsonObject("insurance"), "price") : 0;
        o.grandTotal = round(o.subtotal - o.discount + o.shipping + o.insurance);
        o.nodes.add(0, o("status", "Order placed", "time", String.valueOf(o.created)));
        s.orders.put(o.id, o);
        who.cart.clear();
        who.coupon = "";
        who.shipTo = null;
        who.quoteId = s.nextId();
        return o;
    }

    // ---------------------------------------------------------------- orders and payments

    private Order order(Req r, String id) {
        Order o = s.orders.get(id);
        if (o == null || !o.owner.equals(r.who.key)) throw new Refused("Order not found");
        return expire(o);
    }

    /** An unpaid online-payment order past its payment deadline is canceled. */
    private Order expire(Order o) {
        if (o.status.equals("pending") && !o.paymentId.equals(COD) && s.now() > o.deadline) {
            cancel(o, "Payment time expired");
        }
        return o;
    }

    private void cancel(Order o, String reason) {
        o.status = "canceled";
        o.cancelReason = reason;
        o.nodes.add(0, o("status", "Canceled: " + reason, "time", String.valueOf(s.now())));
    }

    private static Order pending(Order o) {
        if (!o.status.equals("pending")) throw new Refused("This order has already been paid or canceled");
        return o;
    }

    private static Order payable(Order o, String paymentId) {
        pending(o);
        if (!o.paymentId.equals(paymentId)) throw new Refused("Please change the payment method of this order first");
        return o;
    }

    private static String paymentCode(String paymentId) {
        return paymentId.equals(PAYPAL) ? "1" : paymentId.equals(CARD) ? "2" : "3";
    }

    private static String statusLabel(Order o) {
        switch (o.status) {
            case "pending":
                return o.paymentId.equals(COD) ? "Pending (Cash on Delivery)" : "Pending Payment";
            case "processing":
                return "Processing";
            case "canceled":
                return "Canceled";
            default:
                return "Complete";
        }
    }

    private String paymentTips(Order o) {
        if (!o.status.equals("pending")) return "";
        return o.paymentId.equals(COD) ? "Please have the amount ready when your parcel arrives."
                : "Please pay within " + (int) d(s.seed, "paymentHours") + " hours or the order will be canceled.";
    }

    /** Billing: declined (the order stays unpaid) unless a test has switched payments on. */
    private void charge(Order o, String method, String reference) {
        boolean accepted = s.paymentsAccepted();
        o.payments.add(o("method", method, "reference", reference, "accepted", accepted, "time", s.now()));
        if (!accepted) throw new Refused("Payment declined");
        o.status = "processing";
        o.nodes.add(0, o("status", "Payment received", "time", String.valueOf(s.now())));
        for (Line l : o.items) s.sold.merge(l.sku, l.qty, Integer::sum);
    }

    private JsonObject orderPrices(Order o) {
        JsonObject c = s.currency(o.currency);
        return o("subtotal", amount(c, o.subtotal), "discountAmount", amount(c, o.discount),
                "shippingAmount", amount(c, o.shipping), "grandTotal", amount(c, o.grandTotal),
                "shippingInsurance", amount(c, o.insurance), "subtotalLabel", money(c, o.subtotal),
                "discountAmountLabel", money(c, -o.discount), "shippingAmountLabel", money(c, o.shipping),
                "grandTotalLabel", money(c, o.grandTotal), "shippingInsuranceLabel", money(c, o.insurance));
    }

    private void payment(Req r, JsonObject out) {
        Order o = pending(order(r, r.p("orderId")));
        JsonObject m = method(o.paymentId);
        JsonArray cards = new JsonArray();
        if (m.has("cards")) for (String c : strings(m.getAsJsonArray("cards"))) cards.add(o("iconType", "1", "iconName", c));
        out.addProperty("orderNumber", o.incrementId);
        out.addProperty("revenue", amount(s.currency(o.currency), o.grandTotal));
        out.addProperty("paypalUrl", s.base + "/paypal/approve?orderId=" + o.id + "&navigationTitle=PayPal");
        out.addProperty("isCashOnDelivery", o.paymentId.equals(COD) ? 1 : 0);
        out.add("creditInfo", o("paymentCode", o.paymentId, "billingAddress", o.billingAddress.deepCopy(),
                "priceDetail", orderPrices(o), "creditTypeList", cards));
        if (o.paymentId.equals(COD) && o.nodes.size() == 1) {
            o.nodes.add(0, o("status", "Cash on delivery confirmed", "time", String.valueOf(s.now())));
        }
    }

    private void card(Req r, JsonObject out) {
        Order o = payable(order(r, r.p("orderId")), CARD);
        String key = Accounts.SIGNUP_KEY;
        if (!decrypt(r.p("paymentCode"), key).equals(CARD)) throw new Refused("Please change the payment method of this order first");
        String number = decrypt(r.p("cardNumber"), key).replaceAll("[\\s-]", "");
        String cvv = decrypt(r.p("CVV"), key), expire = decrypt(r.p("expireDate"), key);
        if (decrypt(r.p("cardHolderName"), key).isEmpty()) throw new Refused("Please enter the card holder's name");
        if (!luhn(number)) throw new Refused("The card number is not valid");
        if (!cvv.matches("\\d{3,4}")) throw new Refused("The security code is not valid");
        if (!expire.matches("\\d{2}/\\d{4}")) throw new Refused("The expiry date is not valid");
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(expire.substring(0, 2)), year = Integer.parseInt(expire.substring(3));
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            throw new Refused("The card has expired");
        }
        charge(o, "card", "**** " + number.substring(number.length() - 4));
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The PayPal pages' confirm button: an order's payment, or express checkout of a bag. */
    private void paypalConfirm(Req r, JsonObject out) {
        Order o = s.orders.get(r.p("orderId"));
        if (o == null) {
            Person who = null;
            for (Person p : s.persons.values()) if (p.quoteId.equals(r.p("quoteId"))) who = p;
            if (who == null || who.cart.isEmpty()) throw new Refused("Your bag has changed, please refresh it");
            JsonObject address = who.shipTo != null ? who.shipTo : defaultAddress(who);
            User u = who.key.startsWith("m:") ? s.users.get(who.key.substring(2)) : null;
            o = place(who, address == null ? new JsonObject() : address, address == null ? new JsonObject() : address,
                    objects(s.seed.getAsJsonArray("shipping")).get(0), PAYPAL, u == null ? "" : u.email, false,
                    r.p("currency").isEmpty() ? "USD" : s(s.currency(r.p("currency")), "label"));
        }
        out.addProperty("orderId", o.id);
        out.addProperty("revenue", amount(s.currency(o.currency), o.grandTotal));
        charge(payable(expire(o), PAYPAL), "paypal", "PAYPAL-" + o.id);
    }

    static String paypalPage(ShopServer s, Req r) {
        String field;
        double total;
        JsonObject cur;
        if (r.path.equals("/paypal/approve")) {
            Order o = s.orders.get(r.p("orderId"));
            if (o == null) return null;
            field = "orderId=" + o.id;
            total = o.grandTotal;
            cur = s.currency(o.currency);
        } else {
            Person who = null;
            for (Person p : s.persons.values()) if (p.quoteId.equals(r.p("quoteId"))) who = p;
            if (who == null) return null;
            field = "quoteId=" + who.quoteId;
            total = 0;
            for (Line l : who.cart) if (!l.gift) total += d(s.products.get(l.sku), "price") * l.qty;
            cur = s.currency("USD");
        }
        String js = "<script>function pay(){var x=new XMLHttpRequest();x.open('POST','/paypal/confirm');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText).response,ok=r.header.rspCode=='0';"
                + "var d={status:ok?'1':'0',orderID:r.orderId||'',callbackName:'',Revenue:r.revenue||'',"
                + "errDescription:r.header.rspDesc};document.getElementById('msg').innerText=r.header.rspDesc;"
                + "if(window.WebViewJavascriptBridge)WebViewJavascriptBridge.callHandler('v2PayPalCheckResult',"
                + "JSON.stringify(d),function(){});};x.send('" + field + "');}</script>";
        return ShopServer.page(js, "PayPal", "<p>Total: " + money(cur, total) + "</p>"
                + "<button id=\"pay\" onclick=\"pay()\">Pay with PayPal</button><p id=\"msg\"></p>");
    }

    private void detail(Req r, JsonObject out) {
        Order o = order(r, r.p("orderId"));
        JsonObject c = s.currency(o.currency);
        JsonArray items = new JsonArray();
        for (Line l : o.items) {
            JsonObject p = s.products.get(l.sku);
            items.add(o("itemName", s(p, "title") + (l.gift ? " (free gift)" : ""), "price", money(c, l.price),
                    "quantity", String.valueOf(l.qty), "sku", l.sku, "rowTotal", money(c, l.price * l.qty)));
        }
        String shippingName = "";
        for (JsonObject m : objects(s.seed.getAsJsonArray("shipping"))) if (s(m, "id").equals(o.shippingId)) shippingName = s(m, "name");
        out.addProperty("incrementId", o.incrementId);
        out.addProperty("date", String.valueOf(o.created));
        out.addProperty("status", o.status);
        out.addProperty("statusLabel", statusLabel(o));
        out.addProperty("subTotal", money(c, o.subtotal));
        out.addProperty("shippingAmount", money(c, o.shipping));
        out.addProperty("discountAmount", money(c, -o.discount));
        out.addProperty("insurance", money(c, o.insurance));
        out.addProperty("grandTotal", money(c, o.grandTotal));
        out.addProperty("shippingMethod", shippingName);
        out.addProperty("countDown", String.valueOf(o.deadline));
        out.addProperty("paymentId", o.paymentId);
        out.addProperty("paymentCode", paymentCode(o.paymentId));
        out.addProperty("paymentTips", paymentTips(o));
        out.add("paymentList", paymentList(o.shippingAddress, false));
        out.add("items", items);
        out.add("trackingInfo", o("trackingNumber", "", "shippingCompany", "", "shippingDate", "",
                "nodes", array(o.nodes)));
        out.add("shippingAddress", o.shippingAddress.deepCopy());
        out.add("billingAddress", o.billingAddress.deepCopy());
    }
}
