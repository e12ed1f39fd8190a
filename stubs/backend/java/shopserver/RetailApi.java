/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of retail selling: orders, payments, vouchers and members at checkout,
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

import static shopserver.OfficeApi.expired;
import static shopserver.OfficeApi.find;
import static shopserver.OfficeApi.now;
import static shopserver.OfficeApi.status;
import static shopserver.OfficeApi.storeRecords;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

class RetailApi {

    RetailApi(ShopServer server) {
        JsonObject state = server.state;

        // The members of a store whose name, phone or member code holds the keyword typed.
        server.on("/estores/Home/PosApi/member_list", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String keyword = request.str("keyword") == null ? "" : request.str("keyword").trim().toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject member : storeRecords(state, "members", request)) {
                String text = "";
                for (String field : new String[]{"fullname", "mobilenum", "member_code"}) {
                    text += member.has(field) ? member.get(field).getAsString().toLowerCase() + " " : "";
                }
                if (!keyword.isEmpty() && text.contains(keyword)) {
                    list.add(member);
                }
            }
            JsonObject reply = status(list.size() > 0 ? 1 : -1, list.size() > 0 ? "ok" : "No member matches " + keyword);
            reply.add("list", list);
            return reply;
        });

        // A voucher looked up by the number scanned at checkout, with what is left on it.
        server.on("/estores/Home/PosApi2/get_card_by_sn", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String sn = request.str("sn");
            JsonObject voucher = null;
            for (JsonObject v : storeRecords(state, "vouchers", request)) {
                if (v.get("sn").getAsString().equalsIgnoreCase(sn)) {
                    voucher = v;
                }
            }
            if (voucher == null || voucher.get("isactive").getAsInt() != 1) {
                return status(-1, "No voucher numbered " + sn);
            }
            if (voucher.get("valid_end_date").getAsString().compareTo(now().substring(0, 10)) < 0) {
                return status(-1, "Voucher " + sn + " expired on " + voucher.get("valid_end_date").getAsString());
            }
            if (voucher.get("discount").getAsDouble() == 0 && voucher.get("leftmoney").getAsDouble() <= 0) {
                return status(-1, "Voucher " + sn + " is used up");
            }
            JsonObject card = new JsonObject();
            for (String field : new String[]{"user_voucher_id", "sn", "valid_end_date", "rmk", "goods_name", "discount", "total_price"}) {
                card.add(field, voucher.get(field));
            }
            card.add("left_price", voucher.get("leftmoney"));
            JsonObject reply = status(1, "ok");
            reply.add("list", card);
            return reply;
        });

        // Wait numbers taken ahead for a POS shift: num new numbers, each with its own order id and sn.
        server.on("/estores/Home/PosApi3/create_cloud_order", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            int num = request.body.get("num").getAsInt();
            if (num < 1 || num > 1000) {
                return status(-1, "Between 1 and 1000 numbers can be taken, not " + num);
            }
            JsonArray reserved = array(state, "reserved_orders");
            int historyId = request.body.get("pos_history_id").getAsInt();
            int waitNum = 0;
            for (JsonElement e : reserved) {
                if (e.getAsJsonObject().get("pos_history_id").getAsInt() == historyId) {
                    waitNum = Math.max(waitNum, e.getAsJsonObject().get("wait_num").getAsInt());
                }
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < num; i++) {
                JsonObject one = new JsonObject();
                int id = 70001 + reserved.size();
                one.add("stores_id", request.body.get("stores_id"));
                one.add("pos_id", request.body.get("pos_id"));
                one.addProperty("pos_history_id", historyId);
                one.addProperty("wait_num", ++waitNum);
                one.addProperty("user_order_id", id);
                one.addProperty("user_order_sn", "U" + historyId + "-" + id);
                one.addProperty("storeorder_id", 0);
                one.addProperty("sort_id", 1);
                one.addProperty("used", false);
                reserved.add(one);
                list.add(one);
            }
            JsonObject reply = status(1, num + " numbers taken, from " + (waitNum - num + 1) + " to " + waitNum);
            reply.add("list", list);
            return reply;
        });

        // A paid retail order: its total is worked out again from the lines and vouchers sent (a
        // percentage voucher takes its share of the goods), cash must cover it, the order is kept
        // as paid, vouchers are drawn down and cash goes into the POS drawer.
        server.on("/estores/Home/PosApi/create_order_23", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject body = request.body;
            JsonArray lines = body.has("list") ? body.getAsJsonArray("list") : new JsonArray();
            if (lines.size() == 0) {
                return status(0, "The order has no goods");
            }
            JsonObject pos = find(state.getAsJsonArray("pos"), "pos_id", request.str("pos_id"));
            if (pos == null || pos.get("pos_history_id").getAsInt() != body.get("pos_history_id").getAsInt()
                    || pos.get("history_status").getAsInt() != 1) {
                return status(0, "No open shift " + request.str("pos_history_id") + " on POS " + request.str("pos_id"));
            }
            int userOrderId = body.has("user_order_id") ? body.get("user_order_id").getAsInt() : 0;
            JsonObject reservedOrder = null;
            if (userOrderId != 0) {
                reservedOrder = find(array(state, "reserved_orders"), "user_order_id", "" + userOrderId);
                if (reservedOrder == null) {
                    return status(0, "No number was taken with order id " + userOrderId);
                }
                JsonObject done = find(state.getAsJsonArray("orders"), "user_order_id", "" + userOrderId);
                if (done != null) {
                    // the same order sent twice: answered with the order already made
                    JsonObject reply = orderReply(done, pos);
                    reply.addProperty("status", -2);
                    reply.addProperty("msg", "Order " + done.get("user_order_sn").getAsString() + " was already created");
                    return reply;
                }
            }

            BigDecimal goods = BigDecimal.ZERO;
            JsonArray items = new JsonArray();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                BigDecimal amount = BigDecimal.valueOf(line.get("base_price").getAsDouble())
                        .multiply(BigDecimal.valueOf(line.get("goods_qty").getAsDouble()));
                goods = goods.add(amount);
                JsonObject item = new JsonObject();
                item.add("goods_id", line.get("goods_id"));
                item.add("goods_name", line.get("goods_name"));
                item.add("goods_qty", line.get("goods_qty"));
                item.add("goods_price", line.get("base_price"));
                item.addProperty("total_price", money(amount));
                item.addProperty("set_meal_goods_itemid", line.has("set_meal_goods_itemid") ? line.get("set_meal_goods_itemid").getAsInt() : 0);
                items.add(item);
            }
            BigDecimal deduct = BigDecimal.ZERO;
            JsonArray cards = body.has("card_arr") && body.get("card_arr").isJsonArray() ? body.getAsJsonArray("card_arr") : new JsonArray();
            for (JsonElement e : cards) {
                JsonObject card = e.getAsJsonObject();
                JsonObject voucher = find(state.getAsJsonArray("vouchers"), "sn", card.get("sn").getAsString());
                if (voucher == null) {
                    return status(0, "No voucher numbered " + card.get("sn").getAsString());
                }
                double use = voucher.get("discount").getAsDouble() > 0
                        ? money(goods.multiply(BigDecimal.valueOf(voucher.get("discount").getAsDouble()))) : card.get("use_price").getAsDouble();
                if (voucher.get("discount").getAsDouble() == 0 && use > voucher.get("leftmoney").getAsDouble() + 0.001) {
                    return status(0, "Voucher " + card.get("sn").getAsString() + " has only " + voucher.get("leftmoney").getAsDouble() + " left");
                }
                deduct = deduct.add(BigDecimal.valueOf(use));
            }
            double total = money(goods.subtract(deduct).max(BigDecimal.ZERO));
            double price = body.get("pos_order_price").getAsDouble();
            if (Math.abs(total - price) > 0.005) {
                return status(0, "The order total " + price + " does not match its goods less vouchers: " + total);
            }
            int payType = body.get("pay_pos_type").getAsInt();
            double charge = body.has("pos_charge") ? body.get("pos_charge").getAsDouble() : 0;
            if (payType == 1 && charge < total) {
                return status(0, "Cash " + charge + " is less than the total " + total);
            }

            for (JsonElement e : cards) {
                JsonObject card = e.getAsJsonObject();
                JsonObject voucher = find(state.getAsJsonArray("vouchers"), "sn", card.get("sn").getAsString());
                if (voucher.get("discount").getAsDouble() == 0) {
                    voucher.addProperty("leftmoney", money(BigDecimal.valueOf(voucher.get("leftmoney").getAsDouble())
                            .subtract(BigDecimal.valueOf(card.get("use_price").getAsDouble()))));
                } else {
                    voucher.addProperty("isactive", 0);
                }
            }
            if (payType == 1) {
                pos.addProperty("cash_sum", money(BigDecimal.valueOf(pos.get("cash_sum").getAsDouble()).add(BigDecimal.valueOf(total))));
            }
            if (reservedOrder != null) {
                reservedOrder.addProperty("used", true);
            }

            JsonArray orders = state.getAsJsonArray("orders");
            int storeOrderId = 9001;
            for (JsonElement e : orders) {
                storeOrderId = Math.max(storeOrderId, e.getAsJsonObject().get("storeorder_id").getAsInt() + 1);
            }
            JsonObject order = new JsonObject();
            order.addProperty("storeorder_id", storeOrderId);
            order.add("store_id", body.get("stores_id"));
            order.add("pos_id", body.get("pos_id"));
            order.add("pos_name", body.get("pos_name"));
            order.add("pos_history_id", body.get("pos_history_id"));
            order.addProperty("user_order_id", userOrderId != 0 ? userOrderId : storeOrderId);
            order.addProperty("user_order_sn", reservedOrder != null ? reservedOrder.get("user_order_sn").getAsString()
                    : "R" + body.get("pos_history_id").getAsInt() + "-" + storeOrderId);
            order.addProperty("wait_num", reservedOrder != null ? reservedOrder.get("wait_num").getAsInt() : 0);
            // the take method of its lines (2 Dine in, 3 Take away), as the store names it
            JsonObject first = lines.get(0).getAsJsonObject();
            order.add("goods_type_id", first.get("goods_type_id"));
            order.add("order_type", first.get("goods_type_name"));
            order.add("pay_id", body.get("pay_id"));
            order.add("pay_name", body.get("pay_name"));
            order.addProperty("org_price", money(goods));
            order.addProperty("order_discount", money(deduct));
            order.addProperty("total_price", total);
            order.addProperty("pos_charge", charge);
            order.addProperty("pos_give_change", payType == 1 ? money(BigDecimal.valueOf(charge).subtract(BigDecimal.valueOf(total))) : 0);
            order.add("buyer_id", body.get("buyer_id"));
            order.add("memappid", body.get("memappid"));
            order.addProperty("order_status", 3);
            order.addProperty("pay_status", 1);
            order.addProperty("xrate", 1);
            order.add("org_curr", find(state.getAsJsonArray("stores"), "stores_id", request.str("stores_id")).get("currency1"));
            order.addProperty("is_tuikuan", 1);
            order.addProperty("is_revoke_pay", 1);
            order.addProperty("enterdate", now());
            order.add("cashier_username", body.get("cashier_username"));
            order.add("items", items);
            order.add("card_arr", cards);
            orders.add(order);
            return orderReply(order, pos);
        });
    }

    /** What create_order_23 answers for an order kept in the state. */
    private static JsonObject orderReply(JsonObject order, JsonObject pos) {
        JsonObject reply = status(1, "Order " + order.get("user_order_sn").getAsString() + " created");
        reply.add("user_order_id", order.get("user_order_id"));
        reply.add("user_order_sn", order.get("user_order_sn"));
        reply.add("order_sn", order.get("user_order_sn"));
        reply.add("storeorder_id", order.get("storeorder_id"));
        reply.add("org_price", order.get("org_price"));
        reply.add("enterdate", order.get("enterdate"));
        reply.add("cash_sum", pos.get("cash_sum"));
        reply.add("wait_num", order.get("wait_num"));
        reply.addProperty("wait_num_status", order.get("wait_num").getAsInt() > 0 ? 1 : 0);
        reply.add("bar_code", order.get("user_order_sn"));
        return reply;
    }

    /** The state's array under key, made empty the first time it is asked for. */
    private static JsonArray array(JsonObject state, String key) {
        if (!state.has(key)) {
            state.add(key, new JsonArray());
        }
        return state.getAsJsonArray(key);
    }

    private static double money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
