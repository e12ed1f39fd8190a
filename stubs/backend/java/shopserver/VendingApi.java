/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the vending kiosk,
 * answered from the state seeded by shop.json and from what they are sent: the machines and their
 * slots ("vending_machines"), member cards ("vending_member_cards"), the kiosk's orders and
 * deliveries ("vending_orders", "vending_deliveries"), the machine log ("vending_logs"), the
 * playlist and board pages ("dforms") and the to-do groups and tasks ("todo_groups", "todos").
 * A task's date written "week+N HH:mm:ss" is day N of the week the stand-in starts in (0 is Monday).
 */
package shopserver;

import static shopserver.OfficeApi.expired;
import static shopserver.OfficeApi.find;
import static shopserver.OfficeApi.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VendingApi {

    private static final String POS = "/estores/Home/PosApi";

    private final ShopServer server;
    private final JsonObject state;

    VendingApi(ShopServer server) {
        this.server = server;
        this.state = server.state;
        for (String key : new String[]{"vending_orders", "vending_deliveries", "vending_logs"}) {
            if (!state.has(key)) {
                state.add(key, new JsonArray());
            }
        }
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (JsonElement e : array("todos")) {
            for (String field : new String[]{"date_created", "start_date", "due_date"}) {
                String date = e.getAsJsonObject().get(field).getAsString();
                if (date.startsWith("week+")) {
                    Calendar day = (Calendar) monday.clone();
                    day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(5, date.indexOf(' '))));
                    e.getAsJsonObject().addProperty(field, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + date.substring(date.indexOf(' ')));
                }
            }
        }

        // The sell state of the store's goods on one kiosk (and the machines it serves). The kiosk
        // sends its own address with each ask, which is where its deliveries are shipped.
        server.on(POS + "17/tangshi_get_sell_out_goods_vm", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject machine = find(array("vending_machines"), "pos_id", request.str("pos_id"));
            if (machine == null) {
                return status(-1, "POS " + request.str("pos_id") + " is no vending machine");
            }
            String ip = request.str("pos_ip");
            if (ip != null && !ip.isEmpty()) {
                machine.addProperty("pos_ip", ip);
            }
            int category = request.body.has("pos_cate_id") ? request.body.get("pos_cate_id").getAsInt() : 0;
            List<JsonObject> slots = slots(machine);
            JsonArray list = new JsonArray();
            for (JsonObject goods : storeRecords("goods", request.str("stores_id"))) {
                if (category != 0 && goods.get("pos_cate_id").getAsInt() != category) {
                    continue;
                }
                list.add(sellState(goods, slots));
                if (isSetMeal(goods)) {
                    for (JsonObject item : mealItems(goods)) {
                        list.add(sellState(item, slots));
                    }
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // An order paid afterwards at the payment terminal: its goods are held in the slots.
        server.on(POS + "17/tangshi_vm_create_order", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            return createOrder(request, null);
        });

        // An order paid at once from a member card's balance.
        server.on(POS + "19/tangshi_vm_member_create_order", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            String nfc = request.str("nfc");
            JsonObject card = find(array("vending_member_cards"), "nfc", nfc);
            if (card == null) {
                return status(-1, "No member card " + nfc);
            }
            return createOrder(request, card);
        });

        // An unpaid order given up: the goods it held go back to sale.
        server.on(POS + "17/tangshi_vm_cancel", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject order = find(array("vending_orders"), "table_flag", request.str("table_flag"));
            if (order == null) {
                return status(-1, "No order " + request.str("table_flag"));
            }
            if (!"unpaid".equals(order.get("state").getAsString())) {
                return status(-1, "Order " + order.get("order_sn").getAsString() + " is " + order.get("state").getAsString());
            }
            order.addProperty("state", "cancelled");
            setDeliveries(order, "reserved", "cancelled");
            return status(1, "ok");
        });

        // The terminal's approval of an order: the amount must be the order's; its goods are now due.
        server.on(POS + "17/set_vm_order_pay_succes", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject order = find(array("vending_orders"), "order_sn", request.str("order_sn"));
            if (order == null) {
                return status(-1, "No order " + request.str("order_sn"));
            }
            if (!"unpaid".equals(order.get("state").getAsString())) {
                return status(-1, "Order " + request.str("order_sn") + " is " + order.get("state").getAsString());
            }
            String amt = request.str("amt");
            long cents = Math.round(order.get("org_price").getAsDouble() * 100);
            if (amt != null && Long.parseLong(amt.trim()) != cents) {
                return status(-1, "Paid " + amt + " cents for an order of " + cents);
            }
            order.addProperty("state", "paid");
            order.addProperty("global_pay_json", request.str("global_pay_json"));
            order.addProperty("trace_no", request.str("traceNo"));
            setDeliveries(order, "reserved", "pending");
            JsonObject reply = status(1, "ok");
            reply.add("order_sn", order.get("order_sn"));
            reply.add("org_price", order.get("org_price"));
            reply.add("storeorder_id", order.get("storeorder_id"));
            return reply;
        });

        // What the machine said and was told.
        server.on(POS + "16/insert_vending_log", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            array("vending_logs").add(request.body.deepCopy());
            return status(1, "ok");
        });

        // A delivery shipped by the kiosk on its own ("auto") or by hand: the slot's stock goes down.
        server.on(POS + "17/tangshi_vmps_stock", request -> delivered(request, "auto"));
        server.on(POS + "17/tangshi_vending_delivery_update", request -> delivered(request, "hand"));

        // The store's paid deliveries not yet shipped, for manual shipment.
        server.on(POS + "17/tangshi_vending_delivery", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : array("vending_deliveries")) {
                JsonObject d = e.getAsJsonObject();
                if ("pending".equals(d.get("state").getAsString()) && d.get("stores_id").getAsString().equals(request.str("stores_id"))) {
                    list.add(vendingArr(d));
                }
            }
            JsonObject reply = status(1, "ok");
            reply.add("orderlist", list);
            return reply;
        });

        // Whether a delivery may still be shipped.
        server.on(POS + "17/tangshi_vending_delivery_check", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject d = find(array("vending_deliveries"), "vending_delivery_id", request.str("vending_delivery_id"));
            if (d == null) {
                return status(-1, "No delivery " + request.str("vending_delivery_id"));
            }
            String s = d.get("state").getAsString();
            return "pending".equals(s) ? status(1, "ok") : status(-1, "Delivery " + request.str("vending_delivery_id") + " is " + s);
        });

        // The terminal's payment record of an order, for its refund.
        server.on(POS + "17/get_global_pay_json", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject order = find(array("vending_orders"), "storeorder_id", request.str("storeorder_id"));
            if (order == null || !order.has("global_pay_json")) {
                return status(-1, "No payment for order " + request.str("storeorder_id"));
            }
            JsonObject reply = status(1, "ok");
            reply.add("global_pay_json", order.get("global_pay_json"));
            return reply;
        });

        // A paid order refunded at the terminal: what it has not yet shipped is not shipped.
        server.on(POS + "19/tangshi_vm_tuihuo_submit", request -> {
            if (server.sessionUser(request) == null) {
                return expired();
            }
            JsonObject order = find(array("vending_orders"), "storeorder_id", request.str("storeorder_id"));
            if (order == null || !"paid".equals(order.get("state").getAsString())) {
                return status(-1, "No paid order " + request.str("storeorder_id"));
            }
            order.addProperty("state", "refunded");
            setDeliveries(order, "pending", "refunded");
            return status(1, "ok");
        });

        // The playlist and board pages ("dforms"): one form, its playlist, the elements of a page.
        server.on("/site/public/rest_api/dformGet.php", request -> {
            JsonObject dform = find(array("dforms"), "dform_id", request.str("dform_id"));
            if (server.sessionUser(request) == null || dform == null) {
                return failure(dform == null ? "No form " + request.str("dform_id") : null);
            }
            JsonObject reply = ShopServer.reply(true, "success");
            reply.add("item", shown(dform));
            return reply;
        });

        server.on("/site/public/rest_api/dformPlayListGet.php", request -> {
            JsonObject dform = find(array("dforms"), "dform_id", request.str("dform_id"));
            if (server.sessionUser(request) == null || dform == null) {
                return failure(dform == null ? "No form " + request.str("dform_id") : null);
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : dform.getAsJsonArray("playlist")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject page = find(array("dforms"), "dform_id", entry.get("play_dform_id").getAsString());
                JsonObject item = page == null ? new JsonObject() : shown(page);
                item.add("play_dform_id", entry.get("play_dform_id"));
                item.add("playduration", entry.get("playduration"));
                item.addProperty("isPlaylist", true);
                items.add(item);
            }
            JsonObject reply = ShopServer.reply(true, "success");
            reply.addProperty("itemCount", items.size());
            reply.add("items", items);
            return reply;
        });

        server.on("/site/public/rest_api/dformPageGet.php", request -> {
            JsonObject dform = find(array("dforms"), "dform_id", request.str("dform_id"));
            if (server.sessionUser(request) == null || dform == null) {
                return failure(dform == null ? "No form " + request.str("dform_id") : null);
            }
            JsonArray items = new JsonArray();
            JsonArray pages = dform.getAsJsonArray("pages");
            if (pages != null) {
                for (JsonElement e : pages) {
                    JsonObject page = e.getAsJsonObject().deepCopy();
                    page.add("dform_id", dform.get("dform_id"));
                    items.add(page);
                }
            }
            JsonObject reply = ShopServer.reply(true, "success");
            reply.addProperty("itemCount", items.size());
            reply.add("items", items);
            return reply;
        });

        // The user's saved to-do groups, each with how many tasks its filter matches now.
        server.on("/site/public/rest_api/getDocTodoGroup.php", request -> {
            if (server.sessionUser(request) == null) {
                return failure(null);
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : array("todo_groups")) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                group.addProperty("count", matching(group.getAsJsonObject("json"), request.body).size());
                items.add(group);
            }
            JsonObject reply = ShopServer.reply(true, "success");
            reply.addProperty("status", 0);
            reply.addProperty("error", 0);
            reply.add("items", items);
            return reply;
        });

        // To-do tasks: a week's calendar grouped by creator, worker or state, or a filtered list.
        server.on("/site/public/rest_api/getDocTodoList.php", request -> {
            if (server.sessionUser(request) == null) {
                return failure(null);
            }
            JsonObject reply = ShopServer.reply(true, "success");
            reply.addProperty("status", 200);
            if ("calendar".equals(request.str("search_type"))) {
                return week(request.body, reply);
            }
            List<JsonObject> found = matching(request.body, null);
            int limit = request.body.has("itemsLimit") ? Integer.parseInt(request.str("itemsLimit")) : 0;
            JsonArray items = new JsonArray();
            for (JsonObject todo : found) {
                if (limit > 0 && items.size() == limit) {
                    break;
                }
                JsonObject matter = todo.deepCopy();
                matter.add("members", todo.get("executes").deepCopy());
                items.add(matter);
            }
            reply.addProperty("itemCount", found.size());
            reply.add("items", items);
            return reply;
        });
    }

    /** Creates a kiosk order from its lines, holding one slot unit per unit to ship; a card pays it. */
    private JsonObject createOrder(ShopServer.Request request, JsonObject card) {
        JsonObject machine = find(array("vending_machines"), "pos_id", request.str("pos_id"));
        if (machine == null) {
            return status(-1, "POS " + request.str("pos_id") + " is no vending machine");
        }
        List<JsonObject> slots = slots(machine);
        int orderId = nextId("vending_orders", "storeorder_id", 9001);
        int deliveryId = nextId("vending_deliveries", "vending_delivery_id", 8001);
        String state = card == null ? "reserved" : "pending";
        List<JsonObject> held = new ArrayList<>();
        double total = 0;
        for (JsonElement e : request.body.getAsJsonArray("list")) {
            JsonObject line = e.getAsJsonObject();
            int qty = line.get("goods_qty").getAsInt();
            String goodsId = line.get("goods_id").getAsString();
            JsonObject goods;
            if (line.get("set_meal_flag").getAsLong() != 0 && line.get("is_set_meal").getAsInt() == 0) {
                JsonObject meal = find(array("goods"), "goods_id", line.get("set_meal_goods_id").getAsString());
                goods = meal == null ? null : findIn(mealItems(meal), goodsId);
            } else {
                goods = find(array("goods"), "goods_id", goodsId);
            }
            if (goods == null) {
                return status(-1, "No goods " + goodsId);
            }
            total += goods.get("shop_price").getAsDouble() * qty;
            if (line.get("is_set_meal").getAsInt() == 1) {
                continue;
            }
            for (int i = 0; i < qty; i++) {
                JsonObject slot = freeSlot(slots, goodsId, held);
                if (slot == null) {
                    return status(-1, goods.get("goods_name").getAsString() + " is sold out");
                }
                JsonObject d = new JsonObject();
                d.addProperty("vending_delivery_id", deliveryId++);
                d.addProperty("storeorder_id", orderId);
                d.addProperty("table_flag", orderId - 2000);
                d.addProperty("stores_id", request.str("stores_id"));
                d.add("vending_id", slot.get("vending_id"));
                d.add("n1", slot.get("n1"));
                d.add("n2", slot.get("n2"));
                d.add("pos_id", slot.get("pos_id"));
                d.add("pos_ip", slot.get("pos_ip"));
                d.addProperty("goods_id", goodsId);
                d.add("goods_name", goods.get("goods_name"));
                d.add("en_goods_name", goods.get("en_goods_name"));
                d.addProperty("state", state);
                held.add(d);
            }
        }
        total = Math.round(total * 100) / 100.0;
        if (card != null) {
            double balance = card.get("balance").getAsDouble();
            if (balance < total) {
                return status(-1, "Card " + card.get("nfc").getAsString() + " holds only " + balance);
            }
            card.addProperty("balance", Math.round((balance - total) * 100) / 100.0);
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JsonObject order = new JsonObject();
        order.addProperty("storeorder_id", orderId);
        order.addProperty("table_flag", orderId - 2000);
        order.addProperty("order_sn", "VM" + day + orderId);
        order.addProperty("table_flag_sn", "VM-" + day + "-" + String.format("%04d", orderId % 10000));
        order.addProperty("stores_id", request.str("stores_id"));
        order.addProperty("pos_id", request.str("pos_id"));
        order.addProperty("pay_id", request.body.get("pay_id").getAsInt());
        order.addProperty("org_price", total);
        order.addProperty("state", card == null ? "unpaid" : "paid");
        if (card != null) {
            order.add("nfc", card.get("nfc"));
        }
        order.add("list", request.body.get("list").deepCopy());
        array("vending_orders").add(order);
        JsonArray vendingArr = new JsonArray();
        for (JsonObject d : held) {
            array("vending_deliveries").add(d);
            vendingArr.add(vendingArr(d));
        }
        JsonObject store = find(array("stores"), "stores_id", request.str("stores_id"));
        JsonObject reply = status(1, "ok");
        reply.addProperty("order_id", orderId);
        for (String key : new String[]{"order_sn", "org_price", "pay_id", "storeorder_id", "table_flag", "table_flag_sn"}) {
            reply.add(key, order.get(key));
        }
        reply.add("currency_code", store == null ? null : store.get("currency2"));
        reply.add("vending_arr", vendingArr);
        return reply;
    }

    /** A delivery reported shipped: it must be due; the slot it came from holds one less. */
    private JsonObject delivered(ShopServer.Request request, String how) {
        if (server.sessionUser(request) == null) {
            return expired();
        }
        JsonObject d = find(array("vending_deliveries"), "vending_delivery_id", request.str("vending_delivery_id"));
        if (d == null) {
            return status(-1, "No delivery " + request.str("vending_delivery_id"));
        }
        if (!"pending".equals(d.get("state").getAsString())) {
            return status(-1, "Delivery " + request.str("vending_delivery_id") + " is " + d.get("state").getAsString());
        }
        d.addProperty("state", "delivered");
        d.addProperty("shipped", how);
        d.addProperty("port_enterdate", request.str("port_enterdate"));
        for (JsonObject slot : slots(find(array("vending_machines"), "pos_id", d.get("pos_id").getAsString()))) {
            if (slot.get("vending_id").getAsInt() == d.get("vending_id").getAsInt()) {
                slot.addProperty("stock", slot.get("stock").getAsInt() - 1);
            }
        }
        return status(1, "ok");
    }

    /** The slots of a machine and of the machines it is master of, each with its machine's id and address. */
    private List<JsonObject> slots(JsonObject machine) {
        List<JsonObject> list = new ArrayList<>();
        int master = machine.get("pos_id").getAsInt();
        for (JsonElement e : array("vending_machines")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("pos_id").getAsInt() == master || m.get("master_pos_id").getAsInt() == master) {
                for (JsonElement s : m.getAsJsonArray("slots")) {
                    JsonObject slot = s.getAsJsonObject();
                    slot.add("pos_id", m.get("pos_id"));
                    slot.add("pos_ip", m.get("pos_ip"));
                    list.add(slot);
                }
            }
        }
        return list;
    }

    /** Units of a slot not yet held by an order (unpaid or not shipped), less those held now. */
    private int free(JsonObject slot, List<JsonObject> held) {
        int free = slot.get("stock").getAsInt();
        List<JsonObject> all = new ArrayList<>(held);
        for (JsonElement e : array("vending_deliveries")) {
            all.add(e.getAsJsonObject());
        }
        for (JsonObject d : all) {
            String s = d.get("state").getAsString();
            if (d.get("vending_id").getAsInt() == slot.get("vending_id").getAsInt() && d.get("pos_id").getAsInt() == slot.get("pos_id").getAsInt()
                    && ("reserved".equals(s) || "pending".equals(s))) {
                free--;
            }
        }
        return free;
    }

    private JsonObject freeSlot(List<JsonObject> slots, String goodsId, List<JsonObject> held) {
        for (JsonObject slot : slots) {
            if (slot.get("goods_id").getAsString().equals(goodsId) && free(slot, held) > 0) {
                return slot;
            }
        }
        return null;
    }

    private int freeUnits(List<JsonObject> slots, String goodsId) {
        int units = 0;
        boolean loaded = false;
        for (JsonObject slot : slots) {
            if (slot.get("goods_id").getAsString().equals(goodsId)) {
                loaded = true;
                units += Math.max(0, free(slot, new ArrayList<>()));
            }
        }
        return loaded ? units : -1;
    }

    /**
     * 1 on sale, -1 sold out, -3 not in this machine. A set meal is on sale while every rule can
     * still be filled to its minimum from the slots.
     */
    private JsonObject sellState(JsonObject goods, List<JsonObject> slots) {
        int status;
        if (isSetMeal(goods)) {
            status = 1;
            for (JsonElement r : goods.getAsJsonArray("sm_rule")) {
                JsonObject rule = r.getAsJsonObject();
                int units = 0;
                for (JsonElement i : rule.getAsJsonArray("sm_rule_list")) {
                    units += Math.max(0, freeUnits(slots, i.getAsJsonObject().get("goods_id").getAsString()));
                }
                if (units < rule.get("select_min").getAsInt()) {
                    status = -1;
                }
            }
        } else {
            int units = freeUnits(slots, goods.get("goods_id").getAsString());
            status = units < 0 ? -3 : units > 0 ? 1 : -1;
        }
        JsonObject one = new JsonObject();
        one.add("goods_id", goods.get("goods_id"));
        one.addProperty("goods_itemid", goods.has("goods_itemid") ? goods.get("goods_itemid").getAsInt() : 0);
        one.addProperty("status", status);
        one.addProperty("is_sell_out", status == -1 ? 1 : 0);
        one.addProperty("isactive", 1);
        return one;
    }

    private static boolean isSetMeal(JsonObject goods) {
        return goods.has("is_set_meal") && goods.get("is_set_meal").getAsInt() == 1 && goods.has("sm_rule");
    }

    private static List<JsonObject> mealItems(JsonObject meal) {
        List<JsonObject> items = new ArrayList<>();
        if (isSetMeal(meal)) {
            for (JsonElement r : meal.getAsJsonArray("sm_rule")) {
                for (JsonElement i : r.getAsJsonObject().getAsJsonArray("sm_rule_list")) {
                    items.add(i.getAsJsonObject());
                }
            }
        }
        return items;
    }

    private static JsonObject findIn(List<JsonObject> list, String goodsId) {
        for (JsonObject o : list) {
            if (o.get("goods_id").getAsString().equals(goodsId)) {
                return o;
            }
        }
        return null;
    }

    /** A delivery as the kiosk's Vending_Arr. */
    private static JsonObject vendingArr(JsonObject d) {
        JsonObject a = new JsonObject();
        for (String key : new String[]{"vending_delivery_id", "storeorder_id", "table_flag", "vending_id", "n1", "n2", "pos_id", "pos_ip", "goods_id", "goods_name", "en_goods_name"}) {
            a.add(key, d.get(key));
        }
        a.addProperty("qty", 1);
        return a;
    }

    private void setDeliveries(JsonObject order, String from, String to) {
        for (JsonElement e : array("vending_deliveries")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("storeorder_id").getAsInt() == order.get("storeorder_id").getAsInt() && from.equals(d.get("state").getAsString())) {
                d.addProperty("state", to);
            }
        }
    }

    /** A form without its playlist and pages, as dformGet shows it. */
    private static JsonObject shown(JsonObject dform) {
        JsonObject item = dform.deepCopy();
        item.remove("playlist");
        item.remove("pages");
        return item;
    }

    /**
     * The tasks a filter matches: the task states asked for (search_todo_status on "completed";
     * todo_status on the workflow step "wfstateseq", included or excluded), the senders and
     * workers included or excluded, a tag and a keyword. A second filter (a group's request) may
     * narrow the tag.
     */
    private List<JsonObject> matching(JsonObject filter, JsonObject also) {
        List<JsonObject> found = new ArrayList<>();
        int tag = tag(filter);
        int alsoTag = also == null ? 0 : tag(also);
        for (JsonElement e : array("todos")) {
            JsonObject todo = e.getAsJsonObject();
            int todoTag = todo.get("keywordtagid").getAsInt();
            if ((tag > 0 && todoTag != tag) || (alsoTag > 0 && todoTag != alsoTag)) {
                continue;
            }
            if (!in(filter, "search_todo_status", null, todo.get("completed").getAsString())
                    || !in(filter, "todo_status", "todo_status_is", todo.get("wfstateseq").getAsString())
                    || !in(filter, "senderids", "sender_is", todo.getAsJsonObject("creator").get("id_user").getAsString())) {
                continue;
            }
            boolean worker = false;
            for (JsonElement w : todo.getAsJsonArray("executes")) {
                worker |= in(filter, "workerids", "worker_is", w.getAsJsonObject().get("id_user").getAsString());
            }
            String keyword = filter.has("search_keyword") ? filter.get("search_keyword").getAsString() : "";
            String text = todo.get("msubject").getAsString() + " " + todo.get("message_body").getAsString();
            if (worker && text.toLowerCase().contains(keyword.toLowerCase())) {
                found.add(todo);
            }
        }
        return found;
    }

    private static int tag(JsonObject filter) {
        JsonElement t = filter.get("tagid");
        return t == null || t.isJsonNull() || t.getAsString().isEmpty() ? 0 : Integer.parseInt(t.getAsString());
    }

    /** Whether a value passes a list filter: an empty list passes all; "excludes" turns it round. */
    private static boolean in(JsonObject filter, String listKey, String isKey, String value) {
        JsonElement list = filter.get(listKey);
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return true;
        }
        boolean found = false;
        for (JsonElement v : list.getAsJsonArray()) {
            found |= v.getAsString().equals(value);
        }
        JsonElement is = isKey == null ? null : filter.get(isKey);
        return is != null && !is.isJsonNull() && "excludes".equals(is.getAsString()) ? !found : found;
    }

    /** The tasks whose chosen date falls in the week, grouped by creator ("0"), worker ("1") or state ("2"). */
    private JsonObject week(JsonObject request, JsonObject reply) {
        String dateType = request.has("date_type") ? request.get("date_type").getAsString() : "1";
        String field = "0".equals(dateType) ? "due_date" : "2".equals(dateType) ? "start_date" : "date_created";
        String from = request.get("date_from").getAsString();
        String to = request.get("date_to").getAsString();
        String groupType = request.has("group_type") ? request.get("group_type").getAsString() : "0";
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        int count = 0;
        for (JsonObject todo : matching(request, null)) {
            String day = todo.get(field).getAsString().split(" ")[0];
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                continue;
            }
            count++;
            List<String> names = new ArrayList<>();
            if ("1".equals(groupType)) {
                for (JsonElement w : todo.getAsJsonArray("executes")) {
                    names.add(w.getAsJsonObject().get("viewUserName").getAsString());
                }
            } else if ("2".equals(groupType)) {
                names.add(todo.get("completed").getAsInt() == 1 ? "Completed" : "Open");
            } else {
                names.add(todo.getAsJsonObject("creator").get("viewUserName").getAsString());
            }
            for (String name : names) {
                groups.computeIfAbsent(name, n -> new JsonArray()).add(todo.deepCopy());
            }
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("id", String.valueOf(items.size() + 1));
            group.addProperty("name", g.getKey());
            group.addProperty("count", g.getValue().size());
            group.add("items", g.getValue());
            items.add(group);
        }
        reply.addProperty("itemCount", count);
        reply.add("items", items);
        return reply;
    }

    private JsonArray array(String key) {
        JsonArray a = state.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    private List<JsonObject> storeRecords(String key, String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(key)) {
            JsonElement store = e.getAsJsonObject().get("stores_id");
            if (store == null || store.getAsString().equals(storeId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private int nextId(String key, String field, int first) {
        int id = first;
        for (JsonElement e : array(key)) {
            id = Math.max(id, e.getAsJsonObject().get(field).getAsInt() + 1);
        }
        return id;
    }

    /** A failed reply of the form endpoints; error -9 is a lost session, which closes the board. */
    private static JsonObject failure(String message) {
        JsonObject reply = ShopServer.reply(false, message == null ? "Session expired, please log in again" : message);
        reply.addProperty("error", message == null ? -9 : -1);
        return reply;
    }
}
