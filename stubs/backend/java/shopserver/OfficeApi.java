/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the back office: stores, POS
 * terminals, shifts, data update, checkers and version check, answered from the state
 * seeded by shop.json and from what they are sent.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers one handler per back-office path on the given ShopServer. The handlers read and change
 * the server's shared state object in place, so a later request sees what an earlier one did. All
 * of them except the version check first look up the session user and answer status -5 when there
 * is none. Opening a shift adds a history record and marks its POS open; closing it checks the
 * cash taken out against cashInDrawer and writes the remainder back to the POS. The statement and
 * drawer figures are summed from the shift's paid orders through the static helpers below.
 */
class OfficeApi {

    OfficeApi(ShopServer server) {
        JsonObject state = server.state;

        // The stores the logged-in user runs; status -5 tells the app that its session is gone.
        server.on("/estores/Home/PosApi/storesList", request -> {
            JsonObject reply = new JsonObject();
            if (server.sessionUser(request) == null) {
                reply.addProperty("status", -5);
                reply.addProperty("msg", "Session expired, please log in again");
                return reply;
            }
            String user = request.str("userid");
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("stores")) {
                if (e.getAsJsonObject().get("a_userid").getAsString().equals(user)) {
                    list.add(e);
                }
            }
            reply.addProperty("status", list.size() > 0 ? 1 : 0);
            reply.addProperty("msg", list.size() > 0 ? "ok" : "No store for this user");
            reply.add("list", list);
            return reply;
        });

        // Offers the newest app when the app's version code is older; its file is on the download site.
        DownloadSite site = DownloadSite.get();
        server.on("/site/public/rest_api/getNewVersion.php", request -> {
            JsonObject app = state.getAsJsonObject("app");
            int newest = app.get("version_code").getAsInt();
            JsonObject reply = ShopServer.reply(true, "ok");
            reply.addProperty("need", Integer.parseInt(request.str("v")) < newest);
            reply.addProperty("v", app.get("version_name").getAsString());
            reply.addProperty("scopeid", request.str("scopeid"));
            reply.addProperty("url", site.publish(app.get("file").getAsString(), appFile(app)));
            reply.addProperty("status", 1);
            return reply;
        });

        // The POS terminals of a store, filtered by the name typed in the search box.
        server.on("/estores/Home/PosApi/retail_pos_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String name = request.str("pos_name");
            JsonArray list = new JsonArray();
            for (JsonObject pos : storeRecords(state, "pos", request)) {
                if (name == null || name.isEmpty() || pos.get("pos_name").getAsString().toLowerCase().contains(name.toLowerCase())) {
                    list.add(pos);
                }
            }
            JsonObject reply = status(list.size() > 0 ? 1 : -1, list.size() > 0 ? "ok" : "No POS found");
            reply.add("list", list);
            return reply;
        });

        // The POS terminals of a store by id and name (the shift list's filter).
        server.on("/estores/Home/PosApi/get_pos", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject pos : storeRecords(state, "pos", request)) {
                JsonObject one = new JsonObject();
                one.add("pos_id", pos.get("pos_id"));
                one.add("pos_name", pos.get("pos_name"));
                list.add(one);
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // The cash now in a POS drawer, shown before a shift is opened on it.
        server.on("/estores/Home/PosApi2/get_pos_cash_sum", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", request.str("pos_id"));
            if (pos == null) {
                return status(-1, "No such POS: " + request.str("pos_id"));
            }
            JsonObject reply = status(1, "ok");
            reply.add("cash_sum", pos.get("cash_sum"));
            return reply;
        });

        // Opens a shift on a POS: the float entered goes into the drawer; the new shift's id comes
        // back with status 2, with the store's pay types.
        server.on("/estores/Home/PosApi/open_retail_pos_history_3", request -> {
            String userId = server.sessionUser(request);
            if (userId == null) {
                return expired();
            }
            JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", request.str("pos_id"));
            if (pos == null) {
                return status(-1, "No such POS: " + request.str("pos_id"));
            }
            double price = request.body.get("price").getAsDouble();
            if (price < 0) {
                return status(-1, "The float cannot be negative");
            }
            if (pos.get("history_status").getAsInt() == 1) {
                return status(3, pos.get("pos_name").getAsString() + " is already open by " + pos.get("pos_history_create_username").getAsString());
            }
            JsonObject user = find(state.getAsJsonArray("users"), "id_user", userId);
            JsonArray histories = state.getAsJsonArray("pos_histories");
            int id = 501;
            for (JsonElement e : histories) {
                id = Math.max(id, e.getAsJsonObject().get("pos_history_id").getAsInt() + 1);
            }
            double cash = pos.get("cash_sum").getAsDouble() + price;
            String now = now();
            JsonObject history = new JsonObject();
            history.addProperty("pos_history_id", id);
            history.add("pos_id", pos.get("pos_id"));
            history.add("stores_id", pos.get("stores_id"));
            history.add("pos_name", pos.get("pos_name"));
            history.addProperty("open_date", now);
            history.addProperty("close_date", "");
            history.addProperty("open_price", cash);
            history.addProperty("close_price", 0);
            history.addProperty("cun_price_sum", 0);
            history.addProperty("qu_price_sum", 0);
            history.addProperty("isactive", 0);
            history.addProperty("pos_login_userid", userId);
            history.add("pos_login_username", user.get("username"));
            history.addProperty("intro", request.str("intro"));
            history.addProperty("type", request.body.get("pos_type").getAsInt());
            histories.add(history);
            pos.addProperty("history_status", 1);
            pos.addProperty("pos_history_id", id);
            pos.addProperty("cash_sum", cash);
            pos.addProperty("open_date", now);
            pos.add("pos_history_create_username", user.get("username"));
            JsonObject reply = status(2, "ok");
            reply.addProperty("pos_history_id", id);
            reply.addProperty("history_status", 1);
            reply.addProperty("cash_sum", cash);
            reply.add("cash_control", pos.get("cash_control"));
            reply.add("pos_list", state.getAsJsonArray("pay_types").deepCopy());
            reply.add("cco_list", new JsonArray());
            return reply;
        });

        // The pay types a POS takes in its open shift.
        server.on("/estores/Home/PosApi2/get_now_pos_history_pay", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject reply = status(1, "ok");
            reply.add("pos_list", state.getAsJsonArray("pay_types").deepCopy());
            return reply;
        });

        // The device state a POS reports when it is entered (IP, Wi-Fi, app version).
        server.on("/estores/Home/PosApi2/insert_pos_log", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", request.str("pos_id"));
            if (pos == null) {
                return status(-1, "No such POS: " + request.str("pos_id"));
            }
            pos.addProperty("pos_json", request.str("pos_json"));
            return status(1, "ok");
        });

        // Data update: table categories, goods categories, the goods of one category, checkers, coupons.
        server.on("/estores/Home/PosApi3/tangshi_table_category", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject category : storeRecords(state, "table_categories", request)) {
                list.add(category);
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        server.on("/estores/Home/PosApi/goods_category", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject category : storeRecords(state, "goods_categories", request)) {
                list.add(category);
            }
            if (list.size() == 0) {
                return status(-1, "No goods categories set up for this store");
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("count", list.size());
            reply.add("list", list);
            return reply;
        });

        server.on("/estores/Home/PosApi6/goods_category_list_4", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            int category = request.body.get("pos_cate_id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject goods : storeRecords(state, "goods", request)) {
                if (goods.get("pos_cate_id").getAsInt() == category) {
                    list.add(goods);
                }
            }
            JsonObject store = find(state.getAsJsonArray("stores"), "stores_id", request.str("stores_id"));
            JsonObject reply = status(1, "ok");
            reply.addProperty("count", list.size());
            reply.add("list", list);
            reply.add("pos_member_rentprice", store.get("pos_member_rentprice"));
            return reply;
        });

        server.on("/estores/Home/PosApi/pos_cashier", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject checker : storeRecords(state, "checkers", request)) {
                list.add(checker);
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("count", list.size());
            reply.add("data", list);
            return reply;
        });

        server.on("/estores/Home/PosApi4/get_pos_voucher", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject voucher : storeRecords(state, "vouchers", request)) {
                if (voucher.get("isactive").getAsInt() == 1) {
                    list.add(voucher);
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // The shift list, filtered by POS, state (0 open, 1 closed) and opening dates, newest
        // first, one page at a time.
        server.on("/estores/Home/PosApi/pos_history_listMore", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            int posId = request.body.get("pos_id").getAsInt();
            int active = request.body.get("isactive").getAsInt();
            String from = request.str("startdate");
            String to = request.str("enddate");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : storeRecords(state, "pos_histories", request)) {
                String day = h.get("open_date").getAsString().substring(0, 10);
                if ((posId == -1 || h.get("pos_id").getAsInt() == posId)
                        && (active == -1 || h.get("isactive").getAsInt() == active)
                        && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                        && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
                    found.add(h);
                }
            }
            found.sort((a, b) -> b.get("pos_history_id").getAsInt() - a.get("pos_history_id").getAsInt());
            int first = request.body.get("firstRow").getAsInt();
            int rows = request.body.get("listRows").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = first; i < found.size() && i < first + rows; i++) {
                JsonObject h = found.get(i);
                JsonObject one = new JsonObject();
                for (String f : new String[]{"pos_history_id", "pos_id", "pos_name", "open_date", "close_date", "isactive", "type"}) {
                    one.add(f, h.get(f));
                }
                one.add("username", h.get("pos_login_username"));
                list.add(one);
            }
            JsonObject reply = status(found.isEmpty() ? -1 : 1, found.isEmpty() ? "No shift found" : "ok");
            reply.addProperty("count", found.size());
            reply.addProperty("firstRow", first);
            reply.addProperty("listRows", rows);
            reply.add("list", list);
            return reply;
        });

        // One shift's statement, computed from the orders taken in it.
        server.on("/estores/Home/PosApi/get_pos_history_ttj", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject history = find(state.getAsJsonArray("pos_histories"), "pos_history_id", request.str("pos_history_id"));
            if (history == null) {
                return status(-1, "No such shift: " + request.str("pos_history_id"));
            }
            return statement(state, history);
        });

        // Closes a shift: the cash taken out is checked against the drawer and recorded.
        server.on("/estores/Home/PosApi/close_retail_pos_history", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject history = find(state.getAsJsonArray("pos_histories"), "pos_history_id", request.str("pos_history_id"));
            if (history == null || history.get("isactive").getAsInt() == 1) {
                return status(-1, "This shift is not open");
            }
            double out = request.body.get("price").getAsDouble();
            double cash = cashInDrawer(state, history);
            if (out < 0 || out > cash) {
                return status(-1, "The cash taken out must be between 0 and " + cash);
            }
            double left = cash - out;
            String now = now();
            history.addProperty("qu_price_sum", history.get("qu_price_sum").getAsDouble() + out);
            history.addProperty("close_price", left);
            history.addProperty("close_date", now);
            history.addProperty("close_intro", request.str("intro"));
            history.addProperty("isactive", 1);
            JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", history.get("pos_id").getAsString());
            pos.addProperty("history_status", 2);
            pos.addProperty("cash_sum", left);
            pos.addProperty("close_date", now);
            JsonObject reply = status(1, "Shift closed");
            reply.addProperty("cash_sum", left);
            reply.add("cash_control", pos.get("cash_control"));
            reply.addProperty("close_date", now);
            reply.addProperty("history_status", 2);
            return reply;
        });
    }

    /** The paid orders of a shift (refunded ones included); unpaid (1) and deleted ones are not sales. */
    static List<JsonObject> shiftOrders(JsonObject state, JsonObject history) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("pos_history_id").getAsInt() == history.get("pos_history_id").getAsInt()
                    && order.get("order_status").getAsInt() != 1 && !flag(order, "is_delete")) {
                list.add(order);
            }
        }
        return list;
    }

    static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsInt() == 1;
    }

    /** An order's refunded amount: all of it when fully refunded, else its tuikuan_price. */
    static double refunded(JsonObject order) {
        if (order.get("order_status").getAsInt() == 5) {
            return order.get("total_price").getAsDouble();
        }
        return order.has("tuikuan_price") ? order.get("tuikuan_price").getAsDouble() : 0;
    }

    static boolean paidInCash(JsonObject state, JsonObject order) {
        JsonObject type = find(state.getAsJsonArray("pay_types"), "tplpay_id", order.get("pay_id").getAsString());
        return type != null && type.get("pos_type").getAsInt() == 1;
    }

    /** The cash now in the drawer of a shift: what its POS drawer holds (the float and the cash sales add to it), plus cash paid in, net of cash refunds, less cash taken out. */
    static double cashInDrawer(JsonObject state, JsonObject history) {
        if (history.get("isactive").getAsInt() == 1) {
            return history.get("close_price").getAsDouble();
        }
        double cash = find(state.getAsJsonArray("pos"), "pos_id", history.get("pos_id").getAsString()).get("cash_sum").getAsDouble()
                + history.get("cun_price_sum").getAsDouble() - history.get("qu_price_sum").getAsDouble();
        for (JsonObject order : shiftOrders(state, history)) {
            if (paidInCash(state, order)) {
                cash -= refunded(order);
            }
        }
        return cash;
    }

    /** The statement of a shift: totals, then the orders summed by order type and by pay type. */
    static JsonObject statement(JsonObject state, JsonObject history) {
        double sales = 0, discounts = 0, refunds = 0, received = 0;
        int refundOrders = 0, deleted = 0;
        Map<String, JsonObject> byType = new LinkedHashMap<>();
        Map<String, JsonObject> byPay = new LinkedHashMap<>();
        List<JsonObject> orders = shiftOrders(state, history);
        for (JsonObject order : orders) {
            double back = refunded(order);
            double net = order.get("total_price").getAsDouble() - back;
            double discount = order.get("order_discount").getAsDouble();
            sales += order.get("org_price").getAsDouble();
            discounts += discount;
            refunds += back;
            received += net;
            refundOrders += back > 0 ? 1 : 0;

            JsonObject type = byType.computeIfAbsent(order.get("order_type").getAsString(), name -> {
                JsonObject t = new JsonObject();
                t.add("id", order.get("goods_type_id"));
                t.addProperty("name", name);
                t.addProperty("count", 0);
                t.addProperty("yingye_price", 0.0);
                t.addProperty("gwk_price", 0.0);
                return t;
            });
            inc(type, "count", 1);
            add(type, "yingye_price", net);
            add(type, "gwk_price", discount);

            JsonObject pay = byPay.computeIfAbsent(order.get("pay_id").getAsString(), id -> {
                JsonObject p = new JsonObject();
                JsonObject payType = find(state.getAsJsonArray("pay_types"), "tplpay_id", id);
                p.add("tplpay_id", order.get("pay_id"));
                p.add("pos_type", payType == null ? null : payType.get("pos_type"));
                p.add("pay_name", order.get("pay_name"));
                p.addProperty("shiji_price_sum", 0.0);
                p.addProperty("shiji_tuikuan_price_sum", 0.0);
                p.addProperty("shiji_tuikuan_order", 0);
                p.addProperty("all_order_id", 0);
                p.addProperty("gouwuka_price", 0.0);
                return p;
            });
            add(pay, "shiji_price_sum", net);
            add(pay, "shiji_tuikuan_price_sum", back);
            inc(pay, "shiji_tuikuan_order", back > 0 ? 1 : 0);
            inc(pay, "all_order_id", 1);
            add(pay, "gouwuka_price", discount);
        }
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("pos_history_id").getAsInt() == history.get("pos_history_id").getAsInt() && flag(order, "is_delete")) {
                deleted++;
            }
        }
        JsonObject reply = status(1, "ok");
        reply.addProperty("sell_price", sales);
        reply.addProperty("gwk_all_price", discounts);
        reply.addProperty("tuikuan_org_price", refunds);
        reply.addProperty("jing_org_price", received);
        reply.addProperty("shiji_org_price", received);
        reply.addProperty("all_order", orders.size());
        reply.addProperty("tuikuan_order", refundOrders);
        reply.addProperty("del_order_count", deleted);
        reply.addProperty("cash_sum", cashInDrawer(state, history));
        reply.addProperty("online_date", "");
        JsonObject info = history.deepCopy();
        reply.add("pos_history_info", info);
        JsonArray types = new JsonArray();
        double typesTotal = 0;
        for (JsonObject t : byType.values()) {
            types.add(t);
            typesTotal += t.get("yingye_price").getAsDouble();
        }
        JsonObject typeArr = new JsonObject();
        typeArr.add("list", types);
        typeArr.addProperty("yingye_price", typesTotal);
        typeArr.addProperty("gwk_price", discounts);
        reply.add("order_type_arr", typeArr);
        JsonArray pays = new JsonArray();
        byPay.values().forEach(pays::add);
        reply.add("list", pays);
        return reply;
    }

    static void add(JsonObject o, String field, double amount) {
        o.addProperty(field, o.get(field).getAsDouble() + amount);
    }

    static void inc(JsonObject o, String field, int count) {
        o.addProperty(field, o.get(field).getAsInt() + count);
    }

    /** The app file of a version: generated bytes that stand for the APK. */
    static byte[] appFile(JsonObject app) {
        byte[] bytes = new byte[200 * 1024];
        new Random(app.get("version_code").getAsInt()).nextBytes(bytes);
        return bytes;
    }

    /** The reply to a request whose session is gone: status -5 sends the app back to login. */
    static JsonObject expired() {
        return status(-5, "Session expired, please log in again");
    }

    static JsonObject status(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The record of an array whose field has the given value (compared as text), or null. */
    static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The records of a state array that belong to the store the request names. */
    static List<JsonObject> storeRecords(JsonObject state, String key, ShopServer.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(key)) {
            JsonElement store = e.getAsJsonObject().get("stores_id");
            if (store == null || store.getAsString().equals(request.str("stores_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
