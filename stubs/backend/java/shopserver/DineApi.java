/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of dine-in: tables, carts, kitchen transfer, dine checkout, take-out and QR orders (issue 16),
 * answered from the state seeded by shop.json and from what they are sent.
 *
 * A table's guests are one "dine record" (a table flag) in state.dine_records: its table, people, remark,
 * state (status 1 unpaid, 3 QR order awaiting confirmation, 4 take-out waiting to be picked up, 2 picked up),
 * and its cart lines (cartstatus_id 0 new, 1 sent to the kitchen). A paid record leaves the table and
 * becomes an order in state.orders; the table's state and totals are computed from its open records.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class DineApi {

    private final ShopServer server;
    private final JsonObject state;

    DineApi(ShopServer server) {
        this.server = server;
        this.state = server.state;

        // The tables of one category, each with its state and totals from its open records.
        server.on("/estores/Home/PosApi3/tangshi_table_index2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject store = store(request);
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("tables")) {
                JsonObject table = e.getAsJsonObject();
                if (table.get("table_cate_id").getAsInt() == integer(request.body, "table_cate_id")) {
                    list.add(tableView(table));
                }
            }
            JsonObject reply = status(list.size() > 0 ? 1 : -1, list.size() > 0 ? "ok" : "No tables in this category");
            reply.addProperty("num_type", 0);
            reply.add("pos_tangshi_service_charge", store.get("pos_tangshi_service_charge"));
            reply.add("pos_waimai_service_charge", store.get("pos_waimai_service_charge"));
            reply.addProperty("waimai_order_count", takeoutCount());
            reply.add("list", list);
            return reply;
        });

        // The open take-out orders, counted for the title bar.
        server.on("/estores/Home/PosApi8/tangshi_waimai2_index", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("waimai_order_count", takeoutCount());
            reply.add("list", new JsonArray());
            return reply;
        });

        // Open orders per table category.
        server.on("/estores/Home/PosApi11/tangshi_table_category_order_count", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("table_categories")) {
                JsonObject cate = e.getAsJsonObject();
                int count = 0;
                int unsure = 0;
                for (JsonObject r : openRecords()) {
                    if (r.get("table_cate_id").getAsInt() == cate.get("table_cate_id").getAsInt()) {
                        count++;
                        if (r.get("status").getAsInt() == 3) {
                            unsure++;
                        }
                    }
                }
                JsonObject one = new JsonObject();
                one.add("table_cate_id", cate.get("table_cate_id"));
                one.add("category_name", cate.get("category_name"));
                one.addProperty("order_count", count);
                one.addProperty("order_count2", unsure);
                list.add(one);
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // The records of one table (list1: those not yet paid).
        server.on("/estores/Home/PosApi5/tangshi_get_table_flag_list_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            int tableId = integer(request.body, "table_id");
            JsonArray list = new JsonArray();
            for (JsonObject r : openRecords()) {
                if (r.get("table_id").getAsInt() == tableId) {
                    list.add(recordView(r));
                }
            }
            if (list.size() == 0) {
                return status(-1, "No orders on this table");
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("all_count", list.size());
            reply.addProperty("table_pay_type", 1);
            reply.add("list1", list);
            reply.addProperty("list1_count", list.size());
            reply.add("list2", new JsonArray());
            reply.add("list3", new JsonArray());
            reply.addProperty("count1", list.size());
            reply.addProperty("count2", list.size());
            return reply;
        });

        // Opens a table: a new record for the guests, ordered by the staff (type 0) or by the guests' QR code (type 1).
        server.on("/estores/Home/PosApi4/tangshi_create_qr2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject table = find(state.getAsJsonArray("tables"), "table_id", request.str("table_id"));
            if (table == null) {
                return status(-1, "No such table: " + request.str("table_id"));
            }
            JsonObject record = newRecord(table, request, integer(request.body, "type"));
            if (record.get("type").getAsInt() == 0) {
                record.addProperty("start_time", now());
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("url", server.baseUrl() + "/qr/" + record.get("table_flag_sn").getAsString());
            reply.addProperty("qr", record.get("table_flag_sn").getAsString());
            reply.add("record", recordView(record));
            reply.add("Orderqr_header", store(request).get("Orderqr_header"));
            return reply;
        });

        // Opens a table for ordering at once, with no guest count.
        server.on("/estores/Home/PosApi3/tangshi_add_user_cart", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject table = find(state.getAsJsonArray("tables"), "table_id", request.str("table_id"));
            if (table == null) {
                return status(-1, "No such table: " + request.str("table_id"));
            }
            JsonObject record = newRecord(table, request, 2);
            record.addProperty("start_time", now());
            JsonObject reply = status(1, "ok");
            reply.add("table_flag", record.get("table_flag"));
            return reply;
        });

        // The cart of one record, with its totals and lock.
        server.on("/estores/Home/PosApi10/tangshi_cart_details_4", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null) {
                return status(-1, "No such order: " + request.str("table_flag"));
            }
            JsonObject reply = status(1, "");
            reply.add("list", record.getAsJsonArray("lines").deepCopy());
            reply.add("index_info", indexInfo(record));
            reply.add("printing_arr", new JsonArray());
            if (record.has("lock")) {
                reply.add("lock_info", record.get("lock").deepCopy());
            }
            return reply;
        });

        // Adds goods to a record's cart: new goods from the menu, or a sent line ordered again.
        server.on("/estores/Home/PosApi3/tangshi_add_product", this::addLines);
        server.on("/estores/Home/PosApi3/tangshi_add_product3", this::addLines);

        // Sends new lines to the kitchen.
        server.on("/estores/Home/PosApi8/tangshi_transfer_kitchen_3", this::transferKitchen);

        // Before checkout: the amount to pay, after the service charge and the vouchers used, rounded
        // to whole dollars; refused (-2) when the POS works with service charges the store no longer has.
        server.on("/estores/Home/PosApi9/check_pay_card2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            JsonObject store = store(request);
            if (request.body.get("pos_tangshi_service_charge").getAsDouble() != store.get("pos_tangshi_service_charge").getAsDouble()
                    || request.body.get("pos_waimai_service_charge").getAsDouble() != store.get("pos_waimai_service_charge").getAsDouble()) {
                JsonObject reply = status(-2, "The service charge has changed, please check the bill again");
                reply.add("pos_tangshi_service_charge", store.get("pos_tangshi_service_charge"));
                reply.add("pos_waimai_service_charge", store.get("pos_waimai_service_charge"));
                return reply;
            }
            double exact = goodsTotal(record) + serviceCharge(record) - cardsTotal(record);
            double pay = Math.max(0, Math.round(exact));
            JsonObject reply = status(1, "ok");
            reply.addProperty("pos_order_price", pay);
            reply.addProperty("round_price", round(pay - Math.max(0, exact)));
            reply.addProperty("card_price_all", cardsTotal(record));
            reply.addProperty("gwk_all_money", 0);
            return reply;
        });

        // Sets the count of cart lines.
        server.on("/estores/Home/PosApi3/tangshi_update_num", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            JsonArray back = new JsonArray();
            for (JsonElement e : request.body.getAsJsonArray("cart_arr")) {
                JsonObject change = e.getAsJsonObject();
                JsonObject line = find(record.getAsJsonArray("lines"), "cart_id", change.get("cart_id").getAsString());
                if (line == null) {
                    return status(-1, "No such line: " + change.get("cart_id").getAsString());
                }
                if (change.get("num").getAsInt() <= 0) {
                    return status(-1, "The count must be at least 1");
                }
                line.addProperty("goods_qty", change.get("num").getAsInt());
                total(line);
                JsonObject one = new JsonObject();
                one.add("cart_id", line.get("cart_id"));
                one.add("num", change.get("num"));
                one.addProperty("status", 1);
                one.add("total_price", line.get("total_price"));
                back.add(one);
            }
            JsonObject reply = status(1, "");
            reply.add("return_cart_arr", back);
            reply.addProperty("all_total_price", goodsTotal(record) + serviceCharge(record));
            reply.addProperty("card_price_all", 0);
            reply.add("card_arr", new JsonArray());
            return reply;
        });

        // Removes cart lines.
        server.on("/estores/Home/PosApi3/tangshi_delete_product", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            JsonArray lines = record.getAsJsonArray("lines");
            for (JsonElement id : request.body.getAsJsonArray("cart_id_arr")) {
                JsonObject line = find(lines, "cart_id", id.getAsString());
                if (line == null) {
                    return status(-1, "No such line: " + id.getAsString());
                }
                lines.remove(line);
            }
            JsonObject reply = status(1, "");
            reply.addProperty("all_total_price", goodsTotal(record) + serviceCharge(record));
            reply.addProperty("card_price_all", 0);
            reply.add("card_arr", new JsonArray());
            return reply;
        });

        // A new unit price for one line.
        server.on("/estores/Home/PosApi3/tangshi_edit_goods_price", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject line = line(request.str("cart_id"));
            if (line == null) {
                return status(-1, "No such line: " + request.str("cart_id"));
            }
            double price = request.body.get("new_price").getAsDouble();
            if (price < 0) {
                return status(-1, "The price cannot be negative");
            }
            line.addProperty("goods_price", price);
            line.addProperty("base_price", price);
            line.addProperty("is_pos_change_price", 1);
            total(line);
            JsonObject reply = status(1, "");
            reply.addProperty("card_price_all", 0);
            reply.add("card_arr", new JsonArray());
            return reply;
        });

        // New flavours (and, if sent, a new unit price) for one line.
        server.on("/estores/Home/PosApi3/tangshi_edit_goods_flavor", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject line = line(request.str("cart_id"));
            if (line == null) {
                return status(-1, "No such line: " + request.str("cart_id"));
            }
            JsonArray tags = request.body.has("tag_arr") && request.body.get("tag_arr").isJsonArray()
                    ? request.body.getAsJsonArray("tag_arr") : new JsonArray();
            line.add("goods_tags_select", tags);
            StringBuilder text = new StringBuilder();
            for (JsonElement t : tags) {
                text.append(text.length() > 0 ? ";" : "").append(t.getAsString());
            }
            line.addProperty("str_goods_tags", text.toString());
            if (request.body.has("base_price") && request.body.get("base_price").getAsDouble() > 0) {
                line.add("base_price", request.body.get("base_price"));
                line.add("goods_price", request.body.get("base_price"));
                total(line);
            }
            return status(1, "");
        });
    }

    /**
     * Sends the chosen new lines of a record to the kitchen: they are marked sent with the time,
     * and one kitchen ticket (its kitchen_id) is kept with the lines it holds.
     */
    private Object transferKitchen(ShopServer.Request request) {
        if (server.sessionUser(request) == null) {
            return expired();
        }
        JsonObject record = record(request);
        if (record == null || record.get("paid").getAsBoolean()) {
            return status(-1, "This order is not open");
        }
        JsonArray ids = request.body.has("cart_id_arr") && request.body.get("cart_id_arr").isJsonArray()
                ? request.body.getAsJsonArray("cart_id_arr") : new JsonArray();
        if (ids.size() == 0) {
            return status(-1, "No dishes chosen for the kitchen");
        }
        String time = now();
        JsonArray done = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject line = find(record.getAsJsonArray("lines"), "cart_id", id.getAsString());
            if (line == null) {
                return status(-1, "No such line: " + id.getAsString());
            }
            line.addProperty("cartstatus_id", 1);
            line.addProperty("transfer_kitchen_time", time);
            done.add(id.getAsString());
        }
        String kitchenId = request.str("kitchen_id") != null && !request.str("kitchen_id").isEmpty()
                ? request.str("kitchen_id") : "K" + nextId("kitchen_id");
        if (!record.has("kitchen_tickets")) {
            record.add("kitchen_tickets", new JsonArray());
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("kitchen_id", kitchenId);
        ticket.addProperty("date", time);
        ticket.add("cart_id_arr", done);
        ticket.addProperty("type", integer(request.body, "type"));
        record.getAsJsonArray("kitchen_tickets").add(ticket);
        JsonObject reply = status(1, "");
        reply.addProperty("success_date", time);
        reply.addProperty("kitchen_id", kitchenId);
        reply.add("done_cart_id_arr", done);
        return reply;
    }

    /** Adds the goods of a request's list to its record's cart, each a new line not yet sent to the kitchen. */
    private Object addLines(ShopServer.Request request) {
        if (server.sessionUser(request) == null) {
            return expired();
        }
        JsonObject record = record(request);
        if (record == null) {
            return status(-1, "No such order: " + request.str("table_flag"));
        }
        if (record.get("paid").getAsBoolean()) {
            return status(-1, "This order is already paid");
        }
        JsonArray lines = record.getAsJsonArray("lines");
        JsonArray ids = new JsonArray();
        int lastId = 0;
        for (JsonElement e : request.body.getAsJsonArray("list")) {
            JsonObject goods = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            lastId = nextId("cart_id");
            line.addProperty("cart_id", lastId);
            for (String field : new String[]{"goods_id", "goods_itemid", "goods_sn", "goods_name", "goods_uuid", "str_goods_tags",
                    "goods_type_id", "goods_type_name", "print_pos_id_str", "is_set_meal", "set_meal_flag"}) {
                if (goods.has(field)) {
                    line.add(field, goods.get(field));
                }
            }
            double price = goods.get("base_price").getAsDouble();
            line.addProperty("goods_qty", request.body.has("goods_qty") ? request.body.get("goods_qty").getAsDouble() : goods.get("goods_qty").getAsDouble());
            line.addProperty("base_price", price);
            line.addProperty("goods_price", price);
            line.addProperty("cartstatus_id", 0);
            line.add("goods_tags_select", goods.has("tag_arr") && goods.get("tag_arr").isJsonArray() ? goods.get("tag_arr") : new JsonArray());
            line.add("unitname", goods.get("sale_unit_name"));
            line.addProperty("update_time", now());
            total(line);
            lines.add(line);
            JsonObject id = new JsonObject();
            id.add("goods_uuid", line.get("goods_uuid"));
            id.addProperty("cart_id", lastId);
            ids.add(id);
        }
        if (record.get("start_time").isJsonNull()) {
            record.addProperty("start_time", now());
        }
        JsonObject reply = status(1, "");
        reply.addProperty("cart_id", lastId);
        reply.add("cart_id_arr", ids);
        reply.addProperty("success_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        reply.addProperty("card_price_all", 0);
        reply.add("card_arr", new JsonArray());
        return reply;
    }

    /** A cart line of an open record, by its id. */
    private JsonObject line(String cartId) {
        for (JsonObject r : openRecords()) {
            JsonObject line = find(r.getAsJsonArray("lines"), "cart_id", cartId);
            if (line != null) {
                return line;
            }
        }
        return null;
    }

    // ---- the records ----

    private JsonArray records() {
        if (!state.has("dine_records")) {
            state.add("dine_records", new JsonArray());
        }
        return state.getAsJsonArray("dine_records");
    }

    /** The records still at their tables: not paid and not cancelled. */
    private List<JsonObject> openRecords() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records()) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("paid").getAsBoolean() && !r.get("cancelled").getAsBoolean()) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject record(ShopServer.Request request) {
        return find(records(), "table_flag", request.str("table_flag"));
    }

    private JsonObject newRecord(JsonObject table, ShopServer.Request request, int type) {
        JsonObject cate = find(state.getAsJsonArray("table_categories"), "table_cate_id", table.get("table_cate_id").getAsString());
        int flag = nextId("table_flag");
        JsonObject r = new JsonObject();
        r.addProperty("table_flag", flag);
        r.addProperty("table_flag_sn", new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", flag));
        r.add("table_id", table.get("table_id"));
        r.add("table_cate_id", table.get("table_cate_id"));
        r.add("table_name", table.get("table_name"));
        r.add("category_name", cate.get("category_name"));
        r.addProperty("type", type);
        r.addProperty("status", 1);
        r.addProperty("people", integer(request.body, "people"));
        r.addProperty("remark", request.str("remark") == null ? "" : request.str("remark"));
        for (String field : new String[]{"user_name", "phone", "address", "eamil", "meal_pick_up_time"}) {
            r.addProperty(field, request.str(field) == null ? "" : request.str(field));
        }
        r.addProperty("memappid", integer(request.body, "memappid"));
        r.addProperty("enterdate", now());
        r.addProperty("meal_time", now());
        r.add("start_time", JsonNull.INSTANCE);
        r.addProperty("paid", false);
        r.addProperty("cancelled", false);
        r.add("rmkname_arr", request.body.has("rmkname_arr") && request.body.get("rmkname_arr").isJsonArray()
                ? request.body.get("rmkname_arr") : new JsonArray());
        r.add("lines", new JsonArray());
        records().add(r);
        return r;
    }

    /** A record as the app reads it (DineRecord): its fields and its computed totals, lines left out. */
    private JsonObject recordView(JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("lines");
        v.remove("lock");
        double goods = goodsTotal(r);
        v.addProperty("all_qty", (int) quantity(r));
        v.addProperty("total_price", goods);
        v.addProperty("order_total_price", goods + serviceCharge(r));
        v.addProperty("service_charge_price", serviceCharge(r));
        return v;
    }

    /** The record's summary the cart screen shows (CartDetails.IndexInfo). */
    private JsonObject indexInfo(JsonObject r) {
        JsonObject v = recordView(r);
        v.addProperty("org_price", goodsTotal(r));
        v.addProperty("all_total_price", goodsTotal(r) + serviceCharge(r));
        v.addProperty("pay_type", -1);
        v.addProperty("card_price_all", 0);
        v.add("card_arr", new JsonArray());
        return v;
    }

    private static double quantity(JsonObject r) {
        double qty = 0;
        for (JsonElement e : r.getAsJsonArray("lines")) {
            qty += e.getAsJsonObject().get("goods_qty").getAsDouble();
        }
        return qty;
    }

    private static double goodsTotal(JsonObject r) {
        double total = 0;
        for (JsonElement e : r.getAsJsonArray("lines")) {
            total += e.getAsJsonObject().get("total_price").getAsDouble();
        }
        return round(total);
    }

    /** The store's service charge rate on a record's goods: dine-in for tables, take-out for take-out orders. */
    private double serviceCharge(JsonObject r) {
        JsonObject store = state.getAsJsonArray("stores").get(0).getAsJsonObject();
        double rate = store.get(r.get("type").getAsInt() == 2 ? "pos_waimai_service_charge" : "pos_tangshi_service_charge").getAsDouble();
        return round(goodsTotal(r) * rate);
    }

    /** What the vouchers used on a record take off its bill. */
    private static double cardsTotal(JsonObject r) {
        double total = 0;
        if (r.has("cards")) {
            for (JsonElement e : r.getAsJsonArray("cards")) {
                total += e.getAsJsonObject().get("use_price").getAsDouble();
            }
        }
        return round(total);
    }

    private static void total(JsonObject line) {
        line.addProperty("total_price", round(line.get("goods_qty").getAsDouble() * line.get("goods_price").getAsDouble()));
    }

    // ---- the tables ----

    /** A table as the table list shows it: its open records counted, with guests, dishes and what they owe. */
    private JsonObject tableView(JsonObject table) {
        JsonObject cate = find(state.getAsJsonArray("table_categories"), "table_cate_id", table.get("table_cate_id").getAsString());
        JsonObject v = table.deepCopy();
        v.add("category_name", cate.get("category_name"));
        v.add("table_cate_name", cate.get("category_name"));
        int count = 0;
        int people = 0;
        double qty = 0;
        double owed = 0;
        int startFlag = -1;
        String first = null;
        for (JsonObject r : openRecords()) {
            if (r.get("table_id").getAsInt() != table.get("table_id").getAsInt()) {
                continue;
            }
            count++;
            people += r.get("people").getAsInt();
            qty += quantity(r);
            owed += goodsTotal(r) + serviceCharge(r);
            startFlag = Math.max(startFlag, 0);
            if (!r.get("start_time").isJsonNull()) {
                startFlag = 1;
                if (first == null || r.get("start_time").getAsString().compareTo(first) < 0) {
                    first = r.get("start_time").getAsString();
                }
            }
        }
        v.addProperty("table_flag_count", count);
        v.addProperty("all_people", people);
        v.addProperty("all_goods_qty", (int) qty);
        v.addProperty("ordered_num", (int) qty);
        v.addProperty("ycc_all_price", round(owed));
        v.addProperty("start_time_flag", startFlag);
        v.addProperty("first_meal_time", first);
        return v;
    }

    private int takeoutCount() {
        int count = 0;
        for (JsonObject r : openRecords()) {
            if (r.get("type").getAsInt() == 2 && r.get("status").getAsInt() != 2) {
                count++;
            }
        }
        return count;
    }

    // ---- helpers ----

    private JsonObject store(ShopServer.Request request) {
        JsonObject store = find(state.getAsJsonArray("stores"), "stores_id", request.str("stores_id"));
        return store != null ? store : state.getAsJsonArray("stores").get(0).getAsJsonObject();
    }

    private int nextId(String name) {
        if (!state.has("dine_ids")) {
            state.add("dine_ids", new JsonObject());
        }
        JsonObject ids = state.getAsJsonObject("dine_ids");
        int id = ids.has(name) ? ids.get(name).getAsInt() + 1 : 1;
        ids.addProperty(name, id);
        return id;
    }

    private static int integer(JsonObject body, String field) {
        JsonElement e = body.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject expired() {
        return status(-5, "Session expired, please log in again");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
