/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of after the sale: order history, refunds, local and online orders, member links,
 * answered from the state seeded by shop.json and from what they are sent.
 * The orders and online orders live under "aftersale" in shop.json; the members and pay types are
 * the shop's ("members", "pay_types"). A seeded order's "paid_days_ago" and "paid_at" give its pay
 * time relative to the day the stand-in starts, so the seeded orders are the shop's orders of today
 * and the days before; one with "shift_of_pos" was taken in the shift open on that POS, and gets
 * that shift's id once the shift is open.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class AfterSaleApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ShopServer server;
    private final JsonObject data;

    AfterSaleApi(ShopServer server) {
        this.server = server;
        this.data = server.state.has("aftersale") ? server.state.getAsJsonObject("aftersale") : new JsonObject();
        for (String list : new String[]{"orders", "online_orders"}) {
            for (JsonObject order : list(list)) {
                if (order.has("paid_days_ago")) {
                    String day = LocalDate.now().minusDays(order.get("paid_days_ago").getAsInt()).toString();
                    order.addProperty("pay_success_date", day + " " + order.get("paid_at").getAsString());
                    order.addProperty("enterdate", order.get("pay_success_date").getAsString());
                }
            }
        }

        // Order history, the associate-member and the get-discounts pages: the store's orders
        // filtered as asked (order history also by POS, cashier, the end of the order number and
        // the wait number), newest first, one page from firstRow. Status 3 is a page (empty past
        // the end), -1 no order at all.
        server.on("/estores/Home/PosApi20/pos_order_listMore_4", r -> page(r, o -> true));
        server.on("/estores/Home/PosApi15/pos_relation_member_listMore_2", r -> page(r, o -> !o.has("member_info") && hasCustomer(o)));
        server.on("/estores/Home/PosApi15/pos_discount_member_listMore_2", r -> page(r, o -> o.has("member_info")));

        // Refunds: the paid orders found by wait number (2, in the current POS session) or by the
        // end of the order number (1).
        server.on("/estores/Home/PosApi20/orderTuihuoList_4", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            String key = r.str("keyword");
            int field = r.body.get("where_field").getAsInt();
            int session = r.body.get("now_pos_history_id").getAsInt();
            JsonArray found = new JsonArray();
            for (JsonObject o : storeOrders(r)) {
                boolean hit = field == 2
                        ? key.equals(o.get("wait_num").getAsString()) && (session == 0 || session == o.get("pos_history_id").getAsInt())
                        : o.get("parent_order_sn").getAsString().toUpperCase().endsWith(key);
                if (hit && o.get("order_status").getAsInt() != 1) {
                    found.add(o);
                }
            }
            JsonObject reply = reply(1, found.size() + " order(s) found");
            reply.add("list", found);
            return reply;
        });

        // What a refund of back_price goes back through: the order's payments in turn, each up to
        // what is left of it. Refused beyond what is left of the order.
        server.on("/estores/Home/PosApi2/get_tuikuan_pay_4", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.str("storeorder_id"));
            if (o == null) {
                return reply(0, "No such order");
            }
            double back = r.body.get("back_price").getAsDouble();
            double left = round(o.get("total_price").getAsDouble() - num(o, "defect_cust_org_price"));
            if (back <= 0 || back > left + 0.001) {
                return reply(0, "Refund " + money(back) + " is more than the " + money(left) + " left to refund");
            }
            JsonArray pays = new JsonArray();
            double rest = back;
            for (JsonObject p : payments(o)) {
                double part = Math.min(rest, round(p.get("price").getAsDouble() - num(p, "refunded")));
                if (part <= 0) {
                    continue;
                }
                JsonObject line = payLine(p);
                line.addProperty("price", round(part));
                pays.add(line);
                rest = round(rest - part);
            }
            JsonObject reply = reply(1, "ok");
            reply.addProperty("left_price", left);
            reply.add("pay_list", pays);
            reply.add("card_list", new JsonArray());
            return reply;
        });

        // Whole refund: what is sent back must be all that is left of the order.
        server.on("/estores/Home/PosApi/orderAllTuihuo_3", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null) {
                return reply(-1, "No such order");
            }
            double left = round(o.get("total_price").getAsDouble() - num(o, "defect_cust_org_price"));
            double sent = refundSent(r);
            if (Math.abs(sent - left) > 0.001) {
                return reply(-1, "The refund " + money(sent) + " does not match the " + money(left) + " left");
            }
            for (JsonObject item : items(o)) {
                item.addProperty("refunded_qty", item.get("goods_qty").getAsDouble());
            }
            return refunded(r, o, sent, 5);
        });

        // Part refund: the goods sent back, priced at the order's own prices, must match the money.
        server.on("/estores/Home/PosApi/orderPartTuihuo_3", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null) {
                return reply(-1, "No such order");
            }
            double goods = 0;
            List<Object[]> back = new ArrayList<>();
            for (JsonElement e : r.body.getAsJsonArray("list")) {
                JsonObject part = e.getAsJsonObject();
                JsonObject item = null;
                for (JsonObject i : items(o)) {
                    if (i.get("storeorder_item_id").getAsString().equals(part.get("storeorder_item_id").getAsString())) {
                        item = i;
                    }
                }
                double qty = part.get("tuihuo_qty").getAsDouble();
                if (item == null) {
                    return reply(-1, "The order has no such item");
                }
                double left = item.get("goods_qty").getAsDouble() - num(item, "refunded_qty");
                if (qty <= 0 || qty > left + 0.001) {
                    return reply(-1, "Only " + fmt(left) + " of " + item.get("goods_name").getAsString() + " can be refunded");
                }
                goods += qty * item.get("base_price").getAsDouble();
                back.add(new Object[]{item, qty});
            }
            goods = round(goods);
            double sent = refundSent(r);
            if (back.isEmpty() || Math.abs(sent - goods) > 0.001) {
                return reply(-1, "The refund " + money(sent) + " does not match the goods' " + money(goods));
            }
            boolean all = true;
            for (Object[] b : back) {
                JsonObject item = (JsonObject) b[0];
                item.addProperty("refunded_qty", num(item, "refunded_qty") + (Double) b[1]);
            }
            for (JsonObject item : items(o)) {
                all &= item.get("goods_qty").getAsDouble() - num(item, "refunded_qty") < 0.001;
            }
            return refunded(r, o, sent, all ? 5 : 6);
        });

        // Revoking a payment: the order goes back to unpaid, its payments are dropped.
        server.on("/estores/Home/PosApi9/tangshi_revoke_pay", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null || o.get("is_revoke_pay").getAsInt() != 1) {
                return reply(0, "This payment cannot be revoked");
            }
            o.add("revoked_pay_list", o.remove("pay_list"));
            o.add("pay_list", new JsonArray());
            o.addProperty("order_status", 1);
            o.addProperty("pay_status", "0");
            o.addProperty("is_revoke_pay", 0);
            o.addProperty("is_tuikuan", 0);
            o.addProperty("revoked_by", server.sessionUser(r));
            return reply(1, "Payment of " + o.get("parent_order_sn").getAsString() + " revoked");
        });

        // Whole refund of an order paid online (is_tuikuan 3), back through its own payments.
        server.on("/estores/Home/PosApi17/tangshi_online_order_all_tuihuo", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null || o.get("is_tuikuan").getAsInt() != 3) {
                return reply(0, "This order cannot be refunded online");
            }
            for (JsonObject item : items(o)) {
                item.addProperty("refunded_qty", item.get("goods_qty").getAsDouble());
            }
            return refunded(r, o, round(o.get("total_price").getAsDouble() - num(o, "defect_cust_org_price")), 5);
        });

        // Payment adjustment: the order's payments and the store's other pay types at 0; the new
        // split must add up to the order's total.
        server.on("/estores/Home/PosApi2/get_zftz_pay", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null) {
                return reply(0, "No such order");
            }
            JsonArray pays = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("pay_types")) {
                JsonObject type = e.getAsJsonObject();
                JsonObject line = payLine(type);
                line.add("pay_id", type.get("tplpay_id"));
                line.addProperty("price", 0);
                int payId = type.get("tplpay_id").getAsInt();
                for (JsonObject p : payments(o)) {
                    if (p.get("pay_id").getAsInt() == payId) {
                        line.addProperty("price", p.get("price").getAsDouble());
                    }
                }
                line.addProperty("isdefault", payId == o.get("pay_id").getAsInt() ? 1 : 0);
                pays.add(line);
            }
            JsonObject reply = reply(1, "ok");
            reply.add("pay_list", pays);
            return reply;
        });
        server.on("/estores/Home/PosApi2/set_zftz_pay", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject o = order(r.body.get("storeorder_id").getAsString());
            if (o == null) {
                return reply(0, "No such order");
            }
            double sum = 0;
            JsonArray pays = new JsonArray();
            JsonArray zftz = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("pay_data")) {
                JsonObject p = e.getAsJsonObject();
                sum += p.get("price").getAsDouble();
                if (Math.abs(p.get("price").getAsDouble()) < 0.001) {
                    continue;
                }
                pays.add(payLine(p));
                JsonObject z = new JsonObject();
                z.addProperty("pay_name", p.get("pay_name").getAsString());
                z.addProperty("price", p.get("price").getAsDouble());
                z.addProperty("type", 1);
                zftz.add(z);
            }
            double total = o.get("total_price").getAsDouble();
            if (Math.abs(round(sum) - total) > 0.001) {
                return reply(0, "The payments add up to " + money(sum) + ", the order is " + money(total));
            }
            o.add("pay_list", pays);
            o.add("zftz_list", zftz);
            JsonObject reply = reply(1, "Payments adjusted");
            reply.add("zftz_list", zftz);
            return reply;
        });

        // Linking members: whether an order's customer is a known member (1), none is (0) or the
        // order already has one (-1); the members like the customer; the link itself.
        server.on("/estores/Home/PosApi15/get_now_order_member_status", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            int table = r.body.get("table_flag").getAsInt();
            for (JsonObject o : storeOrders(r)) {
                if (o.get("table_flag").getAsInt() == table) {
                    JsonObject reply = reply(1, "ok");
                    reply.addProperty("member_status", o.has("member_info") ? -1 : likeCustomer(o.getAsJsonObject("tangshi_arr")).isEmpty() ? 0 : 1);
                    return reply;
                }
            }
            return reply(0, "No such order");
        });
        server.on("/estores/Home/PosApi/pos_relation_member_list", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonArray found = new JsonArray();
            likeCustomer(r.body).forEach(found::add);
            JsonObject reply = reply(found.size() > 0 ? 1 : -1, found.size() > 0 ? "ok" : "No member like this customer");
            reply.add("list", found);
            return reply;
        });
        server.on("/estores/Home/PosApi4/member_binding_order", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            JsonObject member = null;
            for (JsonObject m : members()) {
                if (m.get("memappid").getAsInt() == r.body.get("memappid").getAsInt()) {
                    member = m;
                }
            }
            JsonObject o = null;
            for (JsonObject each : storeOrders(r)) {
                if (each.get("parent_order_id").getAsString().equals(r.str("parent_order_id"))) {
                    o = each;
                }
            }
            if (member == null || o == null) {
                return reply(0, member == null ? "No such member" : "No such order");
            }
            o.add("member_info", member.deepCopy());
            o.addProperty("memappid", member.get("memappid").getAsInt());
            o.addProperty("member_status", -1);
            return reply(1, "Member linked");
        });

        // Online orders: the store's, filtered and paged, each with how often it was printed.
        server.on("/estores/Home/PosApi2/get_dai_list", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : list("online_orders")) {
                if (o.get("store_id").getAsInt() == r.body.get("stores_id").getAsInt()
                        && has(o, "parent_order_sn", r.str("order_sn")) && has(o, "buyer_vip_name", r.str("username"))
                        && has(o, "order_mark", r.str("keyword")) && inDays(o, r.str("enterdate1"), r.str("enterdate2"))
                        && (empty(r.str("wait_num")) || r.str("wait_num").equals(o.get("wait_num").getAsString()))) {
                    found.add(o);
                }
            }
            found.sort((a, b) -> b.get("enterdate").getAsString().compareTo(a.get("enterdate").getAsString()));
            if (found.isEmpty()) {
                return reply(-1, "");
            }
            JsonObject reply = reply(1, "");
            reply.add("list", slice(found, r));
            reply.addProperty("count", found.size());
            return reply;
        });
        server.on("/estores/Home/PosApi2/set_print_record", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            for (JsonElement id : r.body.getAsJsonArray("list")) {
                for (JsonObject o : list("online_orders")) {
                    if (o.get("storeorder_id").getAsString().equals(id.getAsString())) {
                        o.addProperty("print_count", o.get("print_count").getAsInt() + 1);
                    }
                }
            }
            return reply(1, "ok");
        });

        // A local (offline) order refunded on the POS before it was uploaded: kept as a refunded
        // order of its session, once.
        server.on("/estores/Home/PosApi4/pos_order_off_line_delete", r -> {
            if (server.sessionUser(r) == null) {
                return expired();
            }
            String sn = r.str("user_order_sn");
            for (JsonObject o : list("orders")) {
                if (o.get("parent_order_sn").getAsString().equals(sn)) {
                    return reply(0, "Order " + sn + " was uploaded already");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("storeorder_id", 8000 + list("orders").size());
            o.addProperty("store_id", r.body.get("stores_id").getAsInt());
            o.addProperty("parent_order_sn", sn);
            o.addProperty("parent_order_id", r.body.get("user_order_id").getAsString());
            o.addProperty("pos_history_id", r.body.get("pos_history_id").getAsInt());
            o.addProperty("pos_id", r.body.get("pos_id").getAsInt());
            o.addProperty("wait_num", r.body.get("wait_num").getAsInt());
            o.addProperty("total_price", r.body.get("pos_order_price").getAsDouble());
            o.addProperty("defect_cust_org_price", r.body.get("pos_order_price").getAsDouble());
            o.addProperty("pay_id", r.body.get("pay_id").getAsInt());
            o.addProperty("pay_name", r.str("pay_name"));
            o.addProperty("pay_success_date", r.str("enterdate"));
            o.addProperty("order_status", 5);
            o.addProperty("tuikuan_userid", r.str("userid"));
            o.addProperty("table_flag", 0);
            o.addProperty("is_revoke_pay", 0);
            o.addProperty("is_tuikuan", 0);
            o.add("goods_list", r.body.get("list"));
            data.getAsJsonArray("orders").add(o);
            return reply(1, "Refunded local order " + sn + " uploaded");
        });
    }

    /** One page of the store's orders that pass the page's own test and the filters sent. */
    private Object page(ShopServer.Request r, Predicate<JsonObject> pageTest) {
        if (server.sessionUser(r) == null) {
            return expired();
        }
        int status = r.body.get("status").getAsInt();
        int payId = r.body.get("pay_id").getAsInt();
        boolean history = "pos_history".equals(r.str("type"));
        String table = r.str("short_table_flag_sn");
        int posId = r.body.has("pos_id") ? r.body.get("pos_id").getAsInt() : 0;
        int cashierId = r.body.has("pos_cashier_userid") ? r.body.get("pos_cashier_userid").getAsInt() : 0;
        String sn = r.str("order_sn");
        String waitNum = r.str("wait_num");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : storeOrders(r)) {
            JsonObject dine = o.has("tangshi_arr") ? o.getAsJsonObject("tangshi_arr") : new JsonObject();
            if (pageTest.test(o) && inDays(o, r.str("startdate"), r.str("enddate"))
                    && (status <= 0 || o.get("order_status").getAsInt() == status)
                    && (payId <= 0 || paidWith(o, payId))
                    && (!history || o.get("pos_history_id").getAsInt() == r.body.get("pos_history_id").getAsInt())
                    && (posId <= 0 || o.get("pos_id").getAsInt() == posId)
                    && (cashierId <= 0 || cashierOf(o) == cashierId)
                    && (empty(sn) || o.get("parent_order_sn").getAsString().toUpperCase().endsWith(sn.trim().toUpperCase()))
                    && (empty(waitNum) || waitNum.trim().equals(o.get("wait_num").getAsString()))
                    && (empty(table) || dine.has("table_flag_sn") && dine.get("table_flag_sn").getAsString().endsWith(table))
                    && (empty(r.str("keyword")) || has(dine, "remark", r.str("keyword")) || has(o, "parent_order_sn", r.str("keyword")))) {
                found.add(o);
            }
        }
        if (found.isEmpty()) {
            return reply(-1, "No order matches");
        }
        found.sort((a, b) -> b.get("pay_success_date").getAsString().compareTo(a.get("pay_success_date").getAsString()));
        JsonObject reply = reply(3, "");
        reply.addProperty("firstRow", r.body.get("firstRow").getAsInt());
        reply.addProperty("listRows", r.body.get("listRows").getAsInt());
        reply.addProperty("count", found.size());
        reply.add("list", slice(found, r));
        return reply;
    }

    /** The user id of the cashier who took the order, the checker of its cashier_username (0 for none). */
    private int cashierOf(JsonObject o) {
        JsonObject c = has(o, "cashier_username") ? OfficeApi.find(server.state.getAsJsonArray("checkers"), "cashier_username", o.get("cashier_username").getAsString()) : null;
        return c == null ? 0 : c.get("cashier_userid").getAsInt();
    }

    /** Records a refund of the money sent back: amounts per payment, who, when, the new state. */
    private JsonObject refunded(ShopServer.Request r, JsonObject o, double amount, int orderStatus) {
        double rest = amount;
        for (JsonObject p : payments(o)) {
            double part = Math.min(rest, round(p.get("price").getAsDouble() - num(p, "refunded")));
            p.addProperty("refunded", round(num(p, "refunded") + part));
            rest = round(rest - part);
        }
        JsonArray methods = new JsonArray();
        for (JsonObject p : payments(o)) {
            if (num(p, "refunded") > 0) {
                JsonObject m = new JsonObject();
                m.addProperty("pay_name", p.get("pay_name").getAsString());
                m.addProperty("price", fmt(p.get("refunded").getAsDouble()));
                methods.add(m);
            }
        }
        String who = server.sessionUser(r);
        for (JsonElement u : server.state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id_user").getAsString().equals(who)) {
                who = u.getAsJsonObject().get("publishedname").getAsString();
            }
        }
        o.addProperty("defect_cust_org_price", round(num(o, "defect_cust_org_price") + amount));
        o.addProperty("order_status", orderStatus);
        o.addProperty("tuikuan_username", who);
        o.addProperty("defect_store_enterdate", LocalDateTime.now().format(TIME));
        o.addProperty("is_revoke_pay", 0);
        o.addProperty("is_tuikuan", orderStatus == 5 ? 0 : 1);
        o.add("tk_pay_list", methods);
        JsonObject reply = reply(1, "Refunded " + money(amount));
        reply.add("order_list", o.deepCopy());
        return reply;
    }

    /** The money a refund request sends back: its payments (sent as minus) and vouchers. */
    private static double refundSent(ShopServer.Request r) {
        double sent = 0;
        for (JsonElement e : r.body.getAsJsonArray("pay_data")) {
            sent -= e.getAsJsonObject().get("price").getAsDouble();
        }
        if (r.body.has("card_back_arr")) {
            for (JsonElement e : r.body.getAsJsonArray("card_back_arr")) {
                sent += e.getAsJsonObject().get("price").getAsDouble();
            }
        }
        return round(sent);
    }

    /** Members whose phone, e-mail or name is the customer's. */
    private List<JsonObject> likeCustomer(JsonObject customer) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : members()) {
            if (same(m, "mobilenum", customer, "phone") || same(m, "e_mail", customer, "eamil") || same(m, "fullname", customer, "user_name")) {
                found.add(m);
            }
        }
        return found;
    }

    private static boolean same(JsonObject a, String fa, JsonObject b, String fb) {
        return b != null && a.has(fa) && b.has(fb) && !b.get(fb).isJsonNull() && !empty(b.get(fb).getAsString())
                && a.get(fa).getAsString().equalsIgnoreCase(b.get(fb).getAsString().trim());
    }

    private static boolean hasCustomer(JsonObject o) {
        JsonObject c = o.has("tangshi_arr") ? o.getAsJsonObject("tangshi_arr") : null;
        return c != null && (has(c, "phone") || has(c, "eamil") || has(c, "user_name"));
    }

    private List<JsonObject> members() {
        List<JsonObject> all = new ArrayList<>();
        server.state.getAsJsonArray("members").forEach(e -> all.add(e.getAsJsonObject()));
        return all;
    }

    private List<JsonObject> storeOrders(ShopServer.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : orders()) {
            if (o.get("store_id").getAsInt() == r.body.get("stores_id").getAsInt()) {
                found.add(o);
            }
        }
        return found;
    }

    /**
     * The orders: these of "aftersale", those taken in a POS's open shift given that shift's id,
     * and the shop's orders made by the selling jobs ("orders"), given the fields the order
     * screens read where they lack them.
     */
    private List<JsonObject> orders() {
        List<JsonObject> all = list("orders");
        if (server.state.has("orders")) {
            for (JsonElement e : server.state.getAsJsonArray("orders")) {
                all.add(asOrder(e.getAsJsonObject()));
            }
        }
        for (JsonObject o : all) {
            if (o.has("shift_of_pos")) {
                for (JsonElement e : server.state.getAsJsonArray("pos")) {
                    JsonObject pos = e.getAsJsonObject();
                    if (pos.get("pos_id").equals(o.get("shift_of_pos")) && pos.get("history_status").getAsInt() == 1) {
                        o.add("pos_history_id", pos.get("pos_history_id"));
                        o.remove("shift_of_pos");
                    }
                }
            }
        }
        return all;
    }

    /** A selling job's order with the fields of an order of the history added where missing. */
    private static JsonObject asOrder(JsonObject o) {
        String sn = o.has("user_order_sn") ? o.get("user_order_sn").getAsString()
                : o.has("order_sn") ? o.get("order_sn").getAsString() : o.get("storeorder_id").getAsString();
        String[][] defaults = {{"parent_order_sn", sn}, {"parent_order_id", o.has("user_order_id") ? o.get("user_order_id").getAsString()
                : o.get("storeorder_id").getAsString()}, {"pay_success_date", o.has("enterdate") ? o.get("enterdate").getAsString() : ""}};
        for (String[] d : defaults) {
            if (!o.has(d[0])) {
                o.addProperty(d[0], d[1]);
            }
        }
        for (String f : new String[]{"wait_num", "table_flag", "is_revoke_pay", "member_status", "pay_id", "pos_history_id", "pos_id"}) {
            if (!o.has(f) || o.get(f).isJsonNull()) {
                o.addProperty(f, 0);
            }
        }
        if (!o.has("pay_list")) {
            JsonArray pays = new JsonArray();
            JsonObject pay = new JsonObject();
            pay.add("pay_id", o.get("pay_id"));
            pay.addProperty("pay_name", o.has("pay_name") ? o.get("pay_name").getAsString() : "");
            pay.addProperty("price", o.get("total_price").getAsDouble());
            pays.add(pay);
            o.add("pay_list", pays);
        }
        int n = 0;
        for (JsonObject item : items(o)) {
            if (!item.has("storeorder_item_id")) {
                item.addProperty("storeorder_item_id", o.get("storeorder_id").getAsString() + "-" + ++n);
            }
            if (!item.has("base_price")) {
                item.add("base_price", item.get("goods_price"));
            }
        }
        return o;
    }

    private JsonObject order(String storeorderId) {
        for (JsonObject o : orders()) {
            if (o.get("storeorder_id").getAsString().equals(storeorderId)) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        List<JsonObject> all = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> all.add(e.getAsJsonObject()));
        return all;
    }

    private static List<JsonObject> payments(JsonObject o) {
        List<JsonObject> all = new ArrayList<>();
        if (o.has("pay_list")) {
            o.getAsJsonArray("pay_list").forEach(e -> all.add(e.getAsJsonObject()));
        }
        return all;
    }

    private static List<JsonObject> items(JsonObject o) {
        List<JsonObject> all = new ArrayList<>();
        if (o.has("items")) {
            o.getAsJsonArray("items").forEach(e -> all.add(e.getAsJsonObject()));
        }
        return all;
    }

    private static boolean paidWith(JsonObject o, int payId) {
        for (JsonObject p : payments(o)) {
            if (p.get("pay_id").getAsInt() == payId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject payLine(JsonObject p) {
        JsonObject line = new JsonObject();
        for (String f : new String[]{"pay_id", "pay_name", "pos_type", "xrate_id", "price"}) {
            if (p.has(f)) {
                line.add(f, p.get(f));
            }
        }
        return line;
    }

    private static JsonArray slice(List<JsonObject> all, ShopServer.Request r) {
        int first = r.body.get("firstRow").getAsInt();
        int rows = r.body.get("listRows").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = first; i < all.size() && i < first + rows; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static boolean inDays(JsonObject o, String from, String to) {
        String day = (o.has("pay_success_date") ? o.get("pay_success_date") : o.get("enterdate")).getAsString();
        day = day.length() < 10 ? day : day.substring(0, 10);
        return (empty(from) || day.compareTo(from) >= 0) && (empty(to) || day.compareTo(to) <= 0);
    }

    private static boolean has(JsonObject o, String field, String part) {
        return empty(part) || o.has(field) && o.get(field).getAsString().toUpperCase().contains(part.trim().toUpperCase());
    }

    private static boolean has(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && !empty(o.get(field).getAsString());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double num(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsDouble() : 0;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(round(v));
    }

    private String money(double v) {
        return server.state.getAsJsonArray("stores").get(0).getAsJsonObject().get("currency1").getAsString() + String.format("%.2f", v);
    }

    private static JsonObject reply(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject expired() {
        return reply(-5, "Session expired, please log in again");
    }
}
