/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of dine-in: tables, carts, kitchen transfer, dine checkout, take-out and QR orders,
 * answered from the state seeded by shop.json and from what they are sent.
 *
 * A table's guests are one "dine record" (a table flag) in state.dine_records: its table, people, remark,
 * state (status 1 unpaid, 3 QR order awaiting confirmation, 4 take-out waiting to be picked up, 2 picked up),
 * and its cart lines (cartstatus_id 0 new, 1 sent to the kitchen). A paid record leaves the table and
 * becomes an order in state.orders; the table's state and totals are computed from its open records.
 */
package shopserver;

import static shopserver.OfficeApi.expired;
import static shopserver.OfficeApi.find;
import static shopserver.OfficeApi.status;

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
        // The take-out counters are tables of a take-out category, and the QR pay type is one of
        // the store's pay types.
        JsonObject dine = state.getAsJsonObject("dine");
        state.getAsJsonArray("table_categories").addAll(dine.getAsJsonArray("takeout_categories"));
        state.getAsJsonArray("tables").addAll(dine.getAsJsonArray("takeout_tables"));
        state.getAsJsonArray("pay_types").addAll(dine.getAsJsonArray("pay_types"));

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
            JsonObject store = store(request);
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("tables")) {
                JsonObject table = e.getAsJsonObject();
                if (table.get("type").getAsInt() == 2) {
                    list.add(tableView(table));
                }
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("num_type", 2);
            reply.add("pos_tangshi_service_charge", store.get("pos_tangshi_service_charge"));
            reply.add("pos_waimai_service_charge", store.get("pos_waimai_service_charge"));
            reply.addProperty("waimai_order_count", takeoutCount());
            reply.add("list", list);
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
            if (integer(request.body, "soso_type") == 3) {
                return takeoutLists(tableId);
            }
            JsonArray list = new JsonArray();
            for (JsonObject r : openRecords()) {
                if (r.get("table_id").getAsInt() == tableId && !isLeft(r)) {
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

        // A take-out order opened at a take-out counter, ordered by the staff (type 4) or by the
        // customer's QR code (type 6).
        server.on("/estores/Home/PosApi3/tangshi_add_user_cart2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject table = find(state.getAsJsonArray("tables"), "table_id", request.str("table_id"));
            if (table == null || table.get("type").getAsInt() != 2) {
                return status(-1, "No take-out counter " + request.str("table_id"));
            }
            if (table.has("user_name") && table.get("user_name").getAsInt() == 1 && integer(request.body, "is_user_name_required") == 1
                    && (request.str("user_name") == null || request.str("user_name").trim().isEmpty())) {
                return status(-1, "The customer's name is needed");
            }
            JsonObject record = newRecord(table, request, 2);
            if (integer(request.body, "type") == 4) {
                record.addProperty("start_time", now());
            }
            JsonObject reply = status(1, "ok");
            reply.add("table_flag", record.get("table_flag"));
            reply.add("record", recordView(record));
            return reply;
        });

        // Take-out orders picked up (type 1) or back to waiting for pick-up (type 2).
        server.on("/estores/Home/PosApi5/tangshi_set_waimai_status_batch", this::pickUp);
        server.on("/estores/Home/PosApi5/tangshi_set_waimai_status", this::pickUp);

        // Orders found by serial, short serial or customer, newest first, one page of them. A scan
        // searches by the serial alone (soso_type 2, its other filters unset) among dine-in, held
        // and take-out orders alike.
        server.on("/estores/Home/PosApi15/tangshi_search_list_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String sn = request.str("table_flag_sn");
            String shortSn = request.str("short_table_flag_sn");
            String keyword = request.str("keyword") == null ? "" : request.str("keyword").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : records()) {
                JsonObject r = e.getAsJsonObject();
                if (integer(request.body, "soso_type") == 2) {
                    if (r.get("table_flag_sn").getAsString().equals(sn)) {
                        found.add(0, r);
                    }
                    continue;
                }
                if (sn != null && !sn.isEmpty() && !r.get("table_flag_sn").getAsString().equals(sn)) {
                    continue;
                }
                if (shortSn != null && !shortSn.isEmpty() && !shortSn(r).equals(shortSn)) {
                    continue;
                }
                String text = (r.get("table_name").getAsString() + " " + r.get("user_name").getAsString() + " "
                        + r.get("phone").getAsString() + " " + r.get("remark").getAsString()).toLowerCase();
                if (!keyword.isEmpty() && !text.contains(keyword)) {
                    continue;
                }
                String day = r.get("enterdate").getAsString().length() >= 10 ? r.get("enterdate").getAsString().substring(0, 10) : "";
                if (integer(request.body, "is_date") == 1 && (day.compareTo(request.str("startdate")) < 0 || day.compareTo(request.str("enddate")) > 0)) {
                    continue;
                }
                if (!searchStatus(r, request.body.has("status") ? integer(request.body, "status") : -1)) {
                    continue;
                }
                found.add(0, r);
            }
            int first = integer(request.body, "firstRow");
            int rows = integer(request.body, "listRows") > 0 ? integer(request.body, "listRows") : found.size();
            JsonArray list = new JsonArray();
            for (int i = first; i < Math.min(found.size(), first + rows); i++) {
                list.add(recordView(found.get(i)));
            }
            JsonObject reply = status(found.isEmpty() ? -1 : 1, found.isEmpty() ? "No order found" : "ok");
            reply.addProperty("count", found.size());
            reply.addProperty("firstRow", first);
            reply.addProperty("listRows", rows);
            reply.add("list", list);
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
            if (!record.has("lock") && !record.get("paid").getAsBoolean()) {
                lock(record, request);
            }
            JsonObject reply = status(1, "");
            reply.add("list", record.getAsJsonArray("lines").deepCopy());
            reply.add("index_info", indexInfo(record));
            reply.add("printing_arr", new JsonArray());
            if (record.has("lock")) {
                reply.add("lock_info", lockInfo(record, request));
            }
            return reply;
        });

        // Adds goods to a record's cart: new goods from the menu, or a sent line ordered again.
        server.on("/estores/Home/PosApi3/tangshi_add_product", this::addLines);
        server.on("/estores/Home/PosApi3/tangshi_add_product3", this::addLines);

        // The POS that opens a record's cart holds its lock (the others may only read it) until it
        // leaves the cart; another POS takes the lock over by switching.
        server.on("/estores/Home/PosApi10/tangshi_lock_switch", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            lock(record, request);
            JsonObject reply = status(1, "ok");
            reply.add("lock_info", lockInfo(record, request));
            return reply;
        });

        server.on("/estores/Home/PosApi10/tangshi_lock_leave", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null) {
                return status(-1, "No such order: " + request.str("table_flag"));
            }
            if (record.has("lock") && record.getAsJsonObject("lock").get("pos_id").getAsString().equals(request.str("pos_id"))) {
                record.remove("lock");
            }
            return status(1, "ok");
        });

        // Guests leaving their table (type 1): the order moves to the hold list and the table is
        // free; type 2 seats them again.
        server.on("/estores/Home/PosApi5/tangshi_set_leave_table", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("cancelled").getAsBoolean()) {
                return status(-1, "No such order: " + request.str("table_flag"));
            }
            int type = integer(request.body, "type");
            if (type == 1) {
                if (isLeft(record)) {
                    return status(-1, "The guests have already left");
                }
                record.addProperty("is_leave_status", 2);
                record.addProperty("leave_date", now());
                return status(1, record.get("table_name").getAsString() + " - " + shortSn(record) + " left the table");
            }
            if (!isLeft(record)) {
                return status(-1, "The guests are at their table");
            }
            record.addProperty("is_leave_status", 1);
            return status(1, record.get("table_name").getAsString() + " - " + shortSn(record) + " is back at the table");
        });

        // The orders whose guests have left their table.
        server.on("/estores/Home/PosApi5/tangshi_get_leave_table_flag_list", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : records()) {
                JsonObject r = e.getAsJsonObject();
                if (isLeft(r) && !r.get("cancelled").getAsBoolean()) {
                    list.add(recordView(r));
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            reply.addProperty("all_count", list.size());
            return reply;
        });

        // Guests, remark and contact of a record; a table_id other than its own moves the whole
        // record to that table.
        server.on("/estores/Home/PosApi3/tangshi_edit_table_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean() || record.get("cancelled").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            int tableId = integer(request.body, "table_id");
            if (tableId > 0 && tableId != record.get("table_id").getAsInt()) {
                JsonObject table = find(state.getAsJsonArray("tables"), "table_id", "" + tableId);
                if (table == null) {
                    return status(-1, "No such table: " + tableId);
                }
                JsonObject cate = find(state.getAsJsonArray("table_categories"), "table_cate_id", table.get("table_cate_id").getAsString());
                record.add("table_id", table.get("table_id"));
                record.add("table_cate_id", table.get("table_cate_id"));
                record.add("table_name", table.get("table_name"));
                record.add("category_name", cate.get("category_name"));
            }
            record.addProperty("people", integer(request.body, "people"));
            for (String field : new String[]{"remark", "user_name", "phone", "address", "eamil", "meal_pick_up_time"}) {
                if (request.str(field) != null) {
                    record.addProperty(field, request.str(field));
                }
            }
            if (request.body.has("rmkname_arr") && request.body.get("rmkname_arr").isJsonArray()) {
                record.add("rmkname_arr", request.body.get("rmkname_arr"));
            }
            JsonObject reply = status(1, "ok");
            reply.add("table_flag", record.get("table_flag"));
            return reply;
        });

        // The store's remark tags, offered when guests are seated and when their order is edited.
        server.on("/estores/Home/PosApi7/tangshi_select_stores_tag_beizhu", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray tags = new JsonArray();
            for (JsonElement e : state.getAsJsonObject("dine").getAsJsonArray("remark_tags")) {
                if (e.getAsJsonObject().get("stores_id").getAsInt() == integer(request.body, "stores_id")) {
                    tags.add(e.deepCopy());
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("tangshi_stores_tag", tags);
            return reply;
        });

        // The open orders a line or a whole order can be moved to, by serial and by table name.
        server.on("/estores/Home/PosApi11/tangshi_split_order_select", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String sn = request.str("keyword1") == null ? "" : request.str("keyword1");
            String desk = request.str("keyword2") == null ? "" : request.str("keyword2").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject r : openRecords()) {
                if (r.get("table_flag").getAsInt() != integer(request.body, "table_flag") && r.get("type").getAsInt() != 2
                        && r.get("table_flag_sn").getAsString().contains(sn)
                        && r.get("table_name").getAsString().toLowerCase().contains(desk)) {
                    list.add(recordView(r));
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // One line moved to another open order.
        server.on("/estores/Home/PosApi11/tangshi_split_order_part", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject from = record(request);
            JsonObject to = find(records(), "table_flag", request.str("new_table_flag"));
            String refused = splitRefused(from, to);
            if (refused != null) {
                return status(-1, refused);
            }
            JsonObject line = find(from.getAsJsonArray("lines"), "cart_id", request.str("cart_id"));
            if (line == null) {
                return status(-1, "No such line: " + request.str("cart_id"));
            }
            from.getAsJsonArray("lines").remove(line);
            to.getAsJsonArray("lines").add(line);
            return status(1, line.get("goods_name").getAsString() + " moved to " + to.get("table_name").getAsString());
        });

        // A whole order moved into another open order, which then holds all its lines.
        server.on("/estores/Home/PosApi11/tangshi_split_order_all", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject from = record(request);
            JsonObject to = find(records(), "table_flag", request.str("new_table_flag"));
            String refused = splitRefused(from, to);
            if (refused != null) {
                return status(-1, refused);
            }
            to.getAsJsonArray("lines").addAll(from.getAsJsonArray("lines"));
            to.addProperty("people", to.get("people").getAsInt() + from.get("people").getAsInt());
            from.add("lines", new JsonArray());
            from.addProperty("cancelled", true);
            from.add("merged_into", to.get("table_flag"));
            return status(1, "Moved to " + to.get("table_name").getAsString());
        });

        // An order given up before anything was served: only an order with nothing in its cart.
        server.on("/estores/Home/PosApi3/tangshi_cancel", this::cancel);
        server.on("/estores/Home/PosApi3/tangshi_delete_order", this::cancel);
        server.on("/estores/Home/PosApi4/tangshi_cancel_2", this::cancel);

        // The store's vouchers used on a record's bill: each takes off at most its balance (a
        // percentage voucher its share of what is left to pay) and never more than is left to pay;
        // a voucher used on another open order is refused.
        server.on("/estores/Home/PosApi6/tangshi_use_card", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || record.get("paid").getAsBoolean()) {
                return status(-1, "This order is not open");
            }
            if (!record.has("cards")) {
                record.add("cards", new JsonArray());
            }
            JsonArray cards = record.getAsJsonArray("cards");
            String today = now().substring(0, 10);
            for (JsonElement e : request.body.getAsJsonArray("card_arr")) {
                JsonObject wanted = e.getAsJsonObject();
                String sn = wanted.get("sn").getAsString();
                JsonObject voucher = find(state.getAsJsonArray("vouchers"), "sn", sn);
                if (voucher == null || voucher.get("isactive").getAsInt() != 1 || voucher.get("valid_end_date").getAsString().compareTo(today) < 0) {
                    return status(-1, "Voucher " + sn + " cannot be used");
                }
                for (JsonObject other : openRecords()) {
                    if (other != record && other.has("cards") && find(other.getAsJsonArray("cards"), "sn", sn) != null) {
                        return status(-1, "Voucher " + sn + " is used on order " + shortSn(other));
                    }
                }
                JsonObject old = find(cards, "sn", sn);
                if (old != null) {
                    cards.remove(old);
                }
                double open = goodsTotal(record) + serviceCharge(record) - cardsTotal(record);
                double left = voucher.get("discount").getAsDouble() > 0 ? round(open * voucher.get("discount").getAsDouble())
                        : voucher.get("leftmoney").getAsDouble() > 0 ? voucher.get("leftmoney").getAsDouble() : voucher.get("default_price").getAsDouble();
                double use = round(Math.max(0, Math.min(wanted.get("use_price").getAsDouble(), Math.min(left, open))));
                JsonObject card = new JsonObject();
                card.addProperty("sn", sn);
                card.add("goods_name", voucher.get("goods_name"));
                card.addProperty("ordercharge_id", nextId("ordercharge_id"));
                card.add("user_voucher_id", voucher.get("user_voucher_id"));
                card.add("total_price", voucher.get("total_price"));
                card.addProperty("left_price", left);
                card.addProperty("use_price", use);
                card.add("valid_end_date", voucher.get("valid_end_date"));
                card.add("discount", voucher.get("discount"));
                cards.add(card);
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("card_price_all", cardsTotal(record));
            reply.add("card_arr", cards.deepCopy());
            return reply;
        });

        server.on("/estores/Home/PosApi6/tangshi_use_card_del", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null || !record.has("cards")) {
                return status(-1, "No vouchers on this order");
            }
            for (JsonElement e : request.body.getAsJsonArray("card_arr")) {
                JsonObject card = find(record.getAsJsonArray("cards"), "sn", e.getAsJsonObject().get("sn").getAsString());
                if (card != null) {
                    record.getAsJsonArray("cards").remove(card);
                }
            }
            return status(1, "ok");
        });

        server.on("/estores/Home/PosApi21/get_card_list", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null) {
                return status(-1, "No such order: " + request.str("table_flag"));
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("card_price_all", cardsTotal(record));
            reply.add("card_arr", record.has("cards") ? record.getAsJsonArray("cards").deepCopy() : new JsonArray());
            return reply;
        });

        // ---- QR ordering ----

        // A table's own QR code, which guests scan to order at it.
        server.on("/estores/Home/PosApi18/tangshi_get_table_qrsn_url", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject table = find(state.getAsJsonArray("tables"), "table_id", request.str("table_id"));
            if (table == null) {
                return status(-1, "No such table: " + request.str("table_id"));
            }
            JsonObject reply = status(1, "ok");
            reply.addProperty("url", server.baseUrl() + ShopServer.PREFIX + "/qrorder/table/" + table.get("table_id").getAsString());
            return reply;
        });

        // The QR code of an order printed for its guests.
        server.on("/estores/Home/PosApi4/tangshi_set_print", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = record(request);
            if (record == null) {
                return status(-1, "No such order: " + request.str("table_flag"));
            }
            record.addProperty("isprintqr", "1");
            return status(1, "ok");
        });

        // What a guest's phone sends after scanning a table's code: the dishes chosen, paid by bank
        // transfer with its receipt uploaded. The order waits for the staff to check the payment.
        server.on("/qrorder/submit", request -> {
            JsonObject table = find(state.getAsJsonArray("tables"), "table_id", request.str("table_id"));
            if (table == null) {
                return status(-1, "No such table: " + request.str("table_id"));
            }
            JsonObject record = newRecord(table, request, 1);
            for (JsonElement e : request.body.getAsJsonArray("list")) {
                JsonObject chosen = e.getAsJsonObject();
                JsonObject goods = find(state.getAsJsonArray("goods"), "goods_id", chosen.get("goods_id").getAsString());
                if (goods == null) {
                    return status(-1, "No such goods: " + chosen.get("goods_id").getAsString());
                }
                JsonObject line = new JsonObject();
                line.addProperty("cart_id", nextId("cart_id"));
                for (String field : new String[]{"goods_id", "goods_itemid", "goods_sn", "goods_name"}) {
                    line.add(field, goods.get(field));
                }
                line.add("goods_qty", chosen.get("goods_qty"));
                line.add("base_price", goods.get("shop_price"));
                line.add("goods_price", goods.get("shop_price"));
                line.add("unitname", goods.get("sale_unit_name"));
                line.addProperty("cartstatus_id", 0);
                total(line);
                record.getAsJsonArray("lines").add(line);
            }
            record.addProperty("start_time", now());
            record.addProperty("order_id", "" + nextId("qr_order_id"));
            record.addProperty("pay_type", 1);
            record.addProperty("pay_id", 10);
            record.addProperty("pay_name", request.str("pay_name"));
            record.addProperty("status", 6);
            record.addProperty("read_status", 0);
            record.addProperty("offline_pay_submit_date", now());
            JsonArray images = new JsonArray();
            JsonObject image = new JsonObject();
            image.addProperty("img", request.str("img"));
            images.add(image);
            record.add("img_arr", images);
            JsonObject reply = status(1, "ok");
            reply.add("order_id", record.get("order_id"));
            return reply;
        });

        // The QR orders counted by state (and those not yet seen), for the title bar and the tabs.
        server.on("/estores/Home/PosApi14/tangshi_get_qr_flag_list_num", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject reply = status(1, "ok");
            int all = 0;
            int unread = 0;
            int dineIn = 0;
            int takeout = 0;
            for (int type = 1; type <= 5; type++) {
                int count = 0;
                int notSeen = 0;
                for (JsonObject r : qrOrders(type, request)) {
                    count++;
                    if (r.get("read_status").getAsInt() == 0) {
                        notSeen++;
                    }
                    if (r.get("type").getAsInt() == 2) {
                        takeout++;
                    } else {
                        dineIn++;
                    }
                }
                reply.addProperty("num_" + type, count);
                reply.addProperty("read_status_num_" + type, notSeen);
                all += count;
                unread += notSeen;
            }
            reply.addProperty("num_235", reply.get("num_2").getAsInt() + reply.get("num_3").getAsInt() + reply.get("num_5").getAsInt());
            reply.addProperty("read_status_num_235", reply.get("read_status_num_2").getAsInt() + reply.get("read_status_num_3").getAsInt()
                    + reply.get("read_status_num_5").getAsInt());
            reply.addProperty("all_num", all);
            reply.addProperty("read_status_num", unread);
            reply.addProperty("tangshi_count", dineIn);
            reply.addProperty("waimai_count", takeout);
            reply.add("error_list", new JsonArray());
            return reply;
        });

        // The QR orders of one state, seen from now on: 1 placed, 2 paid, 3 bank transfer to
        // check, 4 refused, 5 payment to be made again.
        for (int type = 1; type <= 5; type++) {
            final int state = type;
            server.on("/estores/Home/PosApi14/tangshi_get_qr_flag_list_" + type, request -> {
                if (server.sessionUser(request) == null) {
                    return expired();
                }
                JsonArray list = new JsonArray();
                for (JsonObject r : qrOrders(state, request)) {
                    r.addProperty("read_status", 1);
                    list.add(qrView(r));
                }
                JsonObject reply = status(1, list.size() > 0 ? "ok" : "No orders");
                reply.addProperty("count", list.size());
                reply.add("list", list);
                return reply;
            });
        }

        // The staff confirm that a QR order's bank transfer arrived: the order is paid.
        server.on("/estores/Home/PosApi16/tangshi_underlinepay_agree_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = find(records(), "order_id", request.str("order_id"));
            if (record == null || record.get("status").getAsInt() != 6) {
                return status(-1, "No payment to check for order " + request.str("order_id"));
            }
            String paidAt = request.str("pay_success_date") == null || request.str("pay_success_date").isEmpty() ? now() : request.str("pay_success_date");
            JsonObject pos = state.getAsJsonArray("pos").get(0).getAsJsonObject();
            for (JsonElement e : state.getAsJsonArray("pos")) {
                if (e.getAsJsonObject().has("is_tangshi")) {
                    pos = e.getAsJsonObject();
                }
            }
            JsonObject order = new JsonObject();
            int id = 9001;
            for (JsonElement e : state.getAsJsonArray("orders")) {
                id = Math.max(id, e.getAsJsonObject().get("storeorder_id").getAsInt() + 1);
            }
            double due = Math.round(goodsTotal(record) + serviceCharge(record));
            order.addProperty("storeorder_id", id);
            order.addProperty("order_sn", "Q" + record.get("table_flag_sn").getAsString());
            order.add("store_id", store(request).get("stores_id"));
            order.add("pos_id", pos.get("pos_id"));
            order.add("pos_name", pos.get("pos_name"));
            order.add("pos_history_id", pos.get("pos_history_id"));
            order.addProperty("order_type", "Dine in");
            order.addProperty("goods_type_id", 2);
            order.add("pay_id", record.get("pay_id"));
            order.add("pay_name", record.get("pay_name"));
            order.addProperty("org_price", goodsTotal(record));
            order.addProperty("service_charge_price", serviceCharge(record));
            order.addProperty("order_discount", 0);
            order.addProperty("total_price", due);
            order.addProperty("order_status", 3);
            order.addProperty("pay_status", 1);
            order.addProperty("is_tuikuan", 0);
            order.addProperty("enterdate", paidAt);
            order.addProperty("beizhu", request.str("beizhu"));
            order.add("table_flag", record.get("table_flag"));
            order.add("table_name", record.get("table_name"));
            order.add("items", new JsonArray());
            state.getAsJsonArray("orders").add(order);
            record.addProperty("storeorder_id", id);
            record.addProperty("status", 1);
            record.addProperty("paid", true);
            record.addProperty("pay_success_date", paidAt);
            record.addProperty("read_status", 0);
            JsonObject reply = status(1, "Payment confirmed");
            reply.add("table_flag_sn", record.get("table_flag_sn"));
            reply.addProperty("pay_success_date", paidAt);
            return reply;
        });

        // The staff refuse a QR order's payment; the guest must pay again.
        server.on("/estores/Home/PosApi16/tangshi_underlinepay_refuse_2", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = find(records(), "order_id", request.str("order_id"));
            if (record == null || record.get("status").getAsInt() != 6) {
                return status(-1, "No payment to check for order " + request.str("order_id"));
            }
            record.addProperty("status", 5);
            record.addProperty("refuse_reason", request.str("beizhu"));
            record.addProperty("read_status", 0);
            JsonObject reply = status(1, "Payment refused");
            reply.add("table_flag_sn", record.get("table_flag_sn"));
            return reply;
        });

        // A refused QR order put back to be checked again.
        server.on("/estores/Home/PosApi14/tangshi_underlinepay_rtbd", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject record = find(records(), "order_id", request.str("order_id"));
            if (record == null || record.get("status").getAsInt() != 5) {
                return status(-1, "Order " + request.str("order_id") + " was not refused");
            }
            record.addProperty("status", 6);
            return status(1, "ok");
        });

        // Sends new lines to the kitchen.
        server.on("/estores/Home/PosApi8/tangshi_transfer_kitchen_3", this::transferKitchen);

        // Before checkout: the amount to pay, after the service charge and the vouchers used, rounded
        // to whole dollars; refused (-2) when the POS works with service charges the store no longer has.
        server.on("/estores/Home/PosApi9/check_pay_card2", request -> {
            JsonObject refused = billRefusal(request);
            if (refused != null) {
                return refused;
            }
            JsonObject record = record(request);
            double exact = goodsTotal(record) + serviceCharge(record) - cardsTotal(record);
            double pay = Math.max(0, Math.round(exact));
            JsonObject reply = status(1, "ok");
            reply.addProperty("pos_order_price", pay);
            reply.addProperty("round_price", round(pay - Math.max(0, exact)));
            reply.addProperty("card_price_all", cardsTotal(record));
            reply.addProperty("gwk_all_money", 0);
            return reply;
        });

        // Checkout: the bill paid at once (201), split over several pay types (202), or an order
        // left unpaid for a QR payment the guest makes on a phone (301).
        server.on("/estores/Home/PosApi9/tangshi_create_order_201", request -> checkout(request, true));
        server.on("/estores/Home/PosApi9/tangshi_create_order_202", request -> checkout(request, true));
        server.on("/estores/Home/PosApi9/tangshi_create_order_301", request -> checkout(request, false));

        // The state of an order's QR payment, asked again and again while the guest pays.
        server.on("/estores/Home/PosApi/pos_pay_request", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject order = find(state.getAsJsonArray("orders"), "order_sn", request.str("order_sn"));
            if (order == null) {
                return status(-1, "No such order: " + request.str("order_sn"));
            }
            if (order.get("pay_status").getAsInt() != 1) {
                return status(0, "Not paid yet");
            }
            JsonObject reply = paidReply(order);
            reply.addProperty("status", 1);
            reply.addProperty("msg", "Paid");
            return reply;
        });

        // The guest's payment app paying an order's QR code (what the payment provider tells the
        // shop server); the POS learns of it by asking pos_pay_request.
        server.on("/estores/Home/PosApi/pos_payme_notify", request -> {
            JsonObject order = find(state.getAsJsonArray("orders"), "order_sn", request.str("order_sn"));
            if (order == null || order.get("pay_status").getAsInt() == 1) {
                return status(-1, "No unpaid order " + request.str("order_sn"));
            }
            if (request.body.get("amount").getAsDouble() != order.get("total_price").getAsDouble()) {
                return status(-1, "The amount paid is not the amount due");
            }
            settle(order);
            return status(1, "ok");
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
            line.add("goods_tags", tags);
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

    /**
     * Why the bill of the request's record can't be settled: the session gone, the order not open,
     * or the POS working with service charges the store no longer has (-2, with the store's); null
     * when it can.
     */
    private JsonObject billRefusal(ShopServer.Request request) {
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
        return null;
    }

    /**
     * Checkout of a record: the bill must be the one the server computes (goods, service charge,
     * vouchers, rounded to whole dollars) and, in cash, covered by the cash received. Paid at once,
     * the record leaves its table and the order joins the shift's sales; for a QR payment the order
     * waits unpaid and the table stays taken until the guest pays.
     */
    private Object checkout(ShopServer.Request request, boolean paidNow) {
        JsonObject refused = billRefusal(request);
        if (refused != null) {
            return refused;
        }
        JsonObject record = record(request);
        JsonObject store = store(request);
        if (record.getAsJsonArray("lines").size() == 0) {
            return status(-1, "There is nothing to pay for");
        }
        double exact = goodsTotal(record) + serviceCharge(record) - cardsTotal(record);
        double due = Math.max(0, Math.round(exact));
        if (request.body.get("pos_order_price").getAsDouble() != due) {
            return status(-1, "The amount due is " + due + ", not " + request.body.get("pos_order_price").getAsDouble());
        }
        JsonObject payType = find(state.getAsJsonArray("pay_types"), "tplpay_id", request.str("pay_id"));
        if (payType == null) {
            return status(-1, "No such pay type: " + request.str("pay_id"));
        }
        boolean cash = payType.get("pos_type").getAsInt() == 1;
        JsonArray parts = request.body.has("pay_data") && request.body.get("pay_data").isJsonArray()
                ? request.body.getAsJsonArray("pay_data") : null;
        if (parts != null) {
            double sum = 0;
            for (JsonElement e : parts) {
                sum += e.getAsJsonObject().get("price").getAsDouble();
            }
            if (round(sum) != due) {
                return status(-1, "The parts add up to " + round(sum) + ", not " + due);
            }
        } else if (paidNow && cash && request.body.get("pos_charge").getAsDouble() < due) {
            return status(-1, "The cash received does not cover " + due);
        }
        JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", request.str("pos_id"));
        JsonObject order = new JsonObject();
        int id = 9001;
        for (JsonElement e : state.getAsJsonArray("orders")) {
            id = Math.max(id, e.getAsJsonObject().get("storeorder_id").getAsInt() + 1);
        }
        boolean takeout = record.get("type").getAsInt() == 2;
        order.addProperty("storeorder_id", id);
        order.addProperty("order_sn", "D" + record.get("table_flag_sn").getAsString());
        order.add("store_id", store.get("stores_id"));
        order.add("pos_id", pos.get("pos_id"));
        order.add("pos_name", pos.get("pos_name"));
        order.add("pos_history_id", pos.get("pos_history_id"));
        order.addProperty("order_type", takeout ? "Take away" : "Dine in");
        order.addProperty("goods_type_id", takeout ? 3 : 2);
        order.add("pay_id", payType.get("tplpay_id"));
        order.add("pay_name", payType.get("pay_name"));
        if (parts != null) {
            order.add("pay_data", parts);
        }
        order.addProperty("org_price", goodsTotal(record));
        order.addProperty("service_charge_price", serviceCharge(record));
        order.addProperty("order_discount", cardsTotal(record));
        order.addProperty("round_price", round(due - Math.max(0, exact)));
        order.addProperty("total_price", due);
        order.addProperty("pos_charge", paidNow && cash ? request.body.get("pos_charge").getAsDouble() : due);
        order.addProperty("pos_give_change", paidNow && cash ? round(request.body.get("pos_charge").getAsDouble() - due) : 0);
        order.addProperty("order_status", 1);
        order.addProperty("pay_status", 0);
        order.addProperty("is_tuikuan", 0);
        order.addProperty("enterdate", now());
        order.add("cashier_username", request.body.get("cashier_username"));
        order.add("table_flag", record.get("table_flag"));
        order.add("table_name", record.get("table_name"));
        JsonArray items = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : new String[]{"goods_id", "goods_name", "goods_qty", "goods_price", "total_price"}) {
                item.add(field, line.get(field));
            }
            items.add(item);
        }
        order.add("items", items);
        state.getAsJsonArray("orders").add(order);
        record.addProperty("storeorder_id", id);
        if (paidNow) {
            settle(order);
        }
        JsonObject reply = paidReply(order);
        reply.addProperty("status", 1);
        reply.addProperty("msg", "ok");
        reply.addProperty("pay_status", order.get("pay_status").getAsInt());
        reply.add("pay_id", order.get("pay_id"));
        return reply;
    }

    /** An order paid: sold in its shift, its cash in the drawer, its record gone from the table. */
    private void settle(JsonObject order) {
        order.addProperty("order_status", 3);
        order.addProperty("pay_status", 1);
        JsonObject payType = find(state.getAsJsonArray("pay_types"), "tplpay_id", order.get("pay_id").getAsString());
        JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", order.get("pos_id").getAsString());
        if (payType.get("pos_type").getAsInt() == 1 && !order.has("pay_data")) {
            pos.addProperty("cash_sum", round(pos.get("cash_sum").getAsDouble() + order.get("total_price").getAsDouble()));
        }
        JsonObject record = find(records(), "table_flag", order.get("table_flag").getAsString());
        if (record.has("cards")) {
            for (JsonElement e : record.getAsJsonArray("cards")) {
                JsonObject card = e.getAsJsonObject();
                JsonObject voucher = find(state.getAsJsonArray("vouchers"), "sn", card.get("sn").getAsString());
                voucher.addProperty("leftmoney", round(card.get("left_price").getAsDouble() - card.get("use_price").getAsDouble()));
            }
        }
        record.addProperty("paid", true);
        record.addProperty("pay_success_date", now());
        if (record.get("type").getAsInt() == 2) {
            record.addProperty("status", 4);
        }
    }

    /** What the POS is told of an order it created or asked about. */
    private JsonObject paidReply(JsonObject order) {
        JsonObject record = find(records(), "table_flag", order.get("table_flag").getAsString());
        JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", order.get("pos_id").getAsString());
        JsonObject reply = new JsonObject();
        reply.add("storeorder_id", order.get("storeorder_id"));
        reply.add("order_id", order.get("storeorder_id"));
        reply.add("order_sn", order.get("order_sn"));
        reply.add("user_order_id", order.get("storeorder_id"));
        reply.add("user_order_sn", order.get("order_sn"));
        reply.add("org_price", order.get("total_price"));
        reply.add("enterdate", order.get("enterdate"));
        reply.add("table_flag_sn", record.get("table_flag_sn"));
        reply.addProperty("wait_num", record.get("table_flag").getAsInt());
        reply.add("cash_sum", pos.get("cash_sum"));
        reply.addProperty("card_price_all", order.get("order_discount").getAsDouble());
        reply.add("card_arr", new JsonArray());
        return reply;
    }

    /** A take-out counter's orders: not paid (list1), paid and waiting to be picked up (list2), picked up (list3). */
    private JsonObject takeoutLists(int tableId) {
        JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray()};
        for (JsonElement e : records()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("table_id").getAsInt() != tableId || r.get("cancelled").getAsBoolean()) {
                continue;
            }
            int status = r.get("status").getAsInt();
            if (!r.get("paid").getAsBoolean()) {
                lists[0].add(recordView(r));
            } else if (status == 4) {
                lists[1].add(recordView(r));
            } else if (status == 2) {
                lists[2].add(recordView(r));
            }
        }
        int all = lists[0].size() + lists[1].size();
        JsonObject reply = status(all + lists[2].size() > 0 ? 1 : -1, "ok");
        reply.addProperty("all_count", all);
        reply.addProperty("table_pay_type", 1);
        for (int i = 0; i < 3; i++) {
            reply.add("list" + (i + 1), lists[i]);
            reply.addProperty("list" + (i + 1) + "_count", lists[i].size());
        }
        return reply;
    }

    private Object pickUp(ShopServer.Request request) {
        if (server.sessionUser(request) == null) {
            return expired();
        }
        int type = integer(request.body, "type");
        JsonArray flags = request.body.has("table_flags") && request.body.get("table_flags").isJsonArray()
                ? request.body.getAsJsonArray("table_flags") : new JsonArray();
        if (flags.size() == 0 && request.str("table_flag") != null) {
            flags.add(request.str("table_flag"));
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement flag : flags) {
            JsonObject r = find(records(), "table_flag", flag.getAsString());
            if (r == null || r.get("type").getAsInt() != 2 || !r.get("paid").getAsBoolean()) {
                return status(-1, "Only paid take-out orders can be picked up");
            }
            if (r.get("status").getAsInt() == (type == 1 ? 2 : 4)) {
                return status(-1, "Order " + shortSn(r) + (type == 1 ? " was already picked up" : " is already waiting"));
            }
            chosen.add(r);
        }
        for (JsonObject r : chosen) {
            r.addProperty("status", type == 1 ? 2 : 4);
            r.addProperty("take_date", now());
        }
        return status(1, "ok");
    }

    /**
     * The search's state filter: -1 any, 0 cancelled, 1 not paid, 5 a QR order refused, 7 a QR
     * order waiting for its payment to be confirmed; the other states are paid orders.
     */
    private static boolean searchStatus(JsonObject r, int status) {
        boolean cancelled = r.get("cancelled").getAsBoolean();
        boolean paid = r.get("paid").getAsBoolean();
        switch (status) {
            case -1:
                return true;
            case 0:
                return cancelled;
            case 1:
                return !cancelled && !paid;
            case 5:
                return r.get("status").getAsInt() == 5;
            case 7:
                return r.get("status").getAsInt() == 3;
            default:
                return paid;
        }
    }

    /**
     * The QR orders in one state (see tangshi_get_qr_flag_list_N), filtered by the short serial
     * and by a keyword in the table name or customer.
     */
    private List<JsonObject> qrOrders(int type, ShopServer.Request request) {
        String shortSn = request.str("short_table_flag_sn");
        String keyword = request.str("keyword") == null ? "" : request.str("keyword").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records()) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("order_id") || r.get("cancelled").getAsBoolean()) {
                continue;
            }
            int status = r.get("status").getAsInt();
            boolean paid = r.get("paid").getAsBoolean();
            boolean in = type == 1 ? status == 3 : type == 2 ? paid : type == 3 ? status == 6 : type == 4 ? status == 5 : status == 1 && !paid;
            if (!in || (shortSn != null && !shortSn.isEmpty() && !shortSn(r).contains(shortSn))
                    || !(r.get("table_name").getAsString() + " " + r.get("user_name").getAsString()).toLowerCase().contains(keyword)) {
                continue;
            }
            list.add(r);
        }
        return list;
    }

    /** A QR order as the unconfirmed list shows it: the record with its dishes. */
    private JsonObject qrView(JsonObject r) {
        JsonObject v = recordView(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : new String[]{"cart_id", "goods_id", "goods_name", "goods_qty", "base_price", "goods_price", "total_price", "unitname", "cartstatus_id"}) {
                item.add(field, line.get(field));
            }
            items.add(item);
        }
        v.add("items", items);
        v.addProperty("total_price", Math.round(goodsTotal(r) + serviceCharge(r)));
        v.addProperty("underlinepay_enterdate", r.get("offline_pay_submit_date").getAsString());
        return v;
    }

    /** Gives the lock of a record to the POS of the request. */
    private void lock(JsonObject record, ShopServer.Request request) {
        JsonObject user = find(state.getAsJsonArray("users"), "id_user", server.sessionUser(request));
        JsonObject lock = new JsonObject();
        lock.addProperty("lock_id", nextId("lock_id"));
        lock.addProperty("pos_id", integer(request.body, "pos_id"));
        lock.add("user_id", user.get("id_user"));
        lock.add("user_name", user.get("publishedname"));
        lock.addProperty("enterdate", now());
        lock.add("table_flag", record.get("table_flag"));
        record.add("lock", lock);
    }

    /** The lock as the asking POS sees it: is_lock 1 when it holds it, else who is editing. */
    private JsonObject lockInfo(JsonObject record, ShopServer.Request request) {
        JsonObject lock = record.getAsJsonObject("lock").deepCopy();
        boolean mine = lock.get("pos_id").getAsString().equals(request.str("pos_id"));
        lock.addProperty("is_lock", mine ? 1 : 0);
        lock.add("edit_user_name", mine ? JsonNull.INSTANCE : lock.get("user_name"));
        return lock;
    }

    private static boolean isLeft(JsonObject record) {
        return record.has("is_leave_status") && record.get("is_leave_status").getAsInt() == 2;
    }

    private static String shortSn(JsonObject record) {
        String sn = record.get("table_flag_sn").getAsString();
        return sn.substring(sn.length() - 4);
    }

    /** Why lines may not move from one order to the other, or null. */
    private static String splitRefused(JsonObject from, JsonObject to) {
        if (from == null || to == null) {
            return "No such order";
        }
        if (from == to) {
            return "Choose another order";
        }
        for (JsonObject r : new JsonObject[]{from, to}) {
            if (r.get("paid").getAsBoolean() || r.get("cancelled").getAsBoolean()) {
                return r.get("table_name").getAsString() + " - " + shortSn(r) + " is not open";
            }
        }
        return null;
    }

    private Object cancel(ShopServer.Request request) {
        if (server.sessionUser(request) == null) {
            return expired();
        }
        JsonObject record = record(request);
        if (record == null || record.get("paid").getAsBoolean() || record.get("cancelled").getAsBoolean()) {
            return status(-1, "This order is not open");
        }
        if (record.getAsJsonArray("lines").size() > 0) {
            return status(-1, "Remove the dishes of this order first");
        }
        record.addProperty("cancelled", true);
        return status(1, "Order " + shortSn(record) + " cancelled");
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
            for (String field : new String[]{"goods_id", "goods_itemid", "goods_sn", "goods_name", "goods_uuid",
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
            if (goods.has("tag_arr") && goods.get("tag_arr").isJsonArray() && goods.getAsJsonArray("tag_arr").size() > 0) {
                line.add("goods_tags", goods.get("tag_arr"));
            }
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
        // A serial of 14 digits, as the app's scan and search look for; its last four are the short serial.
        r.addProperty("table_flag_sn", new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%08d", flag));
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
        v.addProperty("status_name", statusName(r));
        // The ordering screen offers Hold for 1 (guests at their table), Resume for 2 (left), neither
        // for 0 (take-out, paid or cancelled).
        boolean seated = r.get("type").getAsInt() != 2 && !r.get("paid").getAsBoolean() && !r.get("cancelled").getAsBoolean();
        v.addProperty("is_leave_status", !seated ? 0 : isLeft(r) ? 2 : 1);
        // The app shows its "cancelled" panel for 0 and 5.
        v.addProperty("table_flag_status_code", r.get("cancelled").getAsBoolean() ? 5 : 1);
        return v;
    }

    private static String statusName(JsonObject r) {
        if (r.get("cancelled").getAsBoolean()) {
            return "Cancelled";
        }
        switch (r.get("status").getAsInt()) {
            case 2:
                return "Picked up";
            case 3:
                return "Awaiting confirmation";
            case 4:
                return "Waiting for pick-up";
            case 5:
                return "Refused";
            case 6:
                return "Payment to check";
            default:
                return r.get("paid").getAsBoolean() ? "Paid" : "Unpaid";
        }
    }

    /** The record's summary the cart screen shows (CartDetails.IndexInfo). */
    private JsonObject indexInfo(JsonObject r) {
        JsonObject v = recordView(r);
        v.addProperty("org_price", goodsTotal(r));
        v.addProperty("all_total_price", goodsTotal(r) + serviceCharge(r));
        v.addProperty("pay_type", -1);
        v.addProperty("card_price_all", cardsTotal(r));
        v.add("card_arr", r.has("cards") ? r.getAsJsonArray("cards").deepCopy() : new JsonArray());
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
            if (r.get("table_id").getAsInt() != table.get("table_id").getAsInt() || isLeft(r)) {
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

    /** The take-out orders still to be dealt with: not paid, or paid and not yet picked up. */
    private int takeoutCount() {
        int count = 0;
        for (JsonElement e : records()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("type").getAsInt() == 2 && !r.get("cancelled").getAsBoolean()
                    && (!r.get("paid").getAsBoolean() || r.get("status").getAsInt() == 4)) {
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
