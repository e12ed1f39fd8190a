/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the manager machine and customer-service calls,
 * answered from the state seeded by shop.json and from what they are sent.
 *
 * The data lives under "calls" in shop.json: the store's calling machine, menu-board terminal,
 * manager machine and customer-service desk (POS terminals of the store, so they join "pos"), the
 * menu cards saved on the server, the wait numbers of orders, the customer-service table S1 (it
 * joins "tables") with its unpaid orders (they join the dine records), the people who call (elders
 * at the tables, floor staff) and the calls ("meetings": 0 ringing, 1 in progress, 2 ended, with
 * their times given as minutes ago). The crash logs the app uploads are kept under "crash_logs".
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CallsApi {

    private static final String API = "/site/public/rest_api/";
    private final ShopServer server;
    private final JsonObject calls;

    CallsApi(ShopServer server) {
        this.server = server;
        JsonObject state = server.state;
        calls = state.getAsJsonObject("calls");
        state.getAsJsonArray("pos").addAll(calls.getAsJsonArray("devices"));
        state.getAsJsonArray("tables").addAll(calls.getAsJsonArray("tables"));
        if (!state.has("dine_records")) {
            state.add("dine_records", new JsonArray());
        }
        JsonArray records = state.getAsJsonArray("dine_records");
        for (JsonElement e : calls.getAsJsonArray("carts")) {
            JsonObject cart = e.getAsJsonObject().deepCopy();
            cart.addProperty("enterdate", OfficeApi.now());
            cart.addProperty("meal_time", OfficeApi.now());
            records.add(cart);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : calls.getAsJsonArray("meetings")) {
            JsonObject m = e.getAsJsonObject();
            long start = now - m.get("minutes_ago").getAsLong() * 60000;
            m.addProperty("enterdate", time(start));
            if (m.get("meetstatus").getAsInt() == 2 && m.has("jointype") && m.get("jointype").getAsInt() == 1) {
                m.addProperty("start_date", time(start));
            }
            if (m.has("minutes_long")) {
                m.addProperty("end_date", time(start + m.get("minutes_long").getAsLong() * 60000));
                m.add("end_userid", m.get("sender_userid"));
            }
        }
        calls.add("crash_logs", new JsonArray());

        // ---- menu cards ----

        // The store's menu cards in their saved order.
        server.on("/estores/Home/PosApi4/download_pos_menu", r -> {
            if (server.sessionUser(r) == null) {
                return OfficeApi.expired();
            }
            JsonArray list = new JsonArray();
            for (JsonObject menu : storeMenus(r.str("stores_id"))) {
                list.add(menu);
            }
            JsonObject reply = OfficeApi.status(list.size() > 0 ? 1 : 0, list.size() > 0 ? "ok" : "No menu cards for this store");
            reply.add("list", list);
            return reply;
        });

        // A menu card saved: a new card, or the store's card of that name saved again.
        server.on("/estores/Home/PosApi4/inset_pos_menu", r -> {
            if (server.sessionUser(r) == null) {
                return OfficeApi.expired();
            }
            String name = r.str("menu_name");
            if (name == null || name.trim().isEmpty() || r.str("menu_json") == null) {
                return OfficeApi.status(0, "A menu card needs a name and its content");
            }
            JsonObject menu = null;
            for (JsonObject m : storeMenus(r.str("stores_id"))) {
                if (m.get("menu_name").getAsString().equals(name)) {
                    menu = m;
                }
            }
            if (menu == null) {
                menu = new JsonObject();
                int id = 1;
                for (JsonElement e : menus()) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                menu.addProperty("id", id);
                menu.addProperty("stores_id", r.str("stores_id"));
                menu.addProperty("menu_name", name);
                menu.addProperty("sortorder", "" + (storeMenus(r.str("stores_id")).size() + 1));
                menu.addProperty("enter_userid", r.str("enter_userid"));
                menu.addProperty("enter_date", r.str("last_save_date"));
                menus().add(menu);
            }
            menu.addProperty("menu_json", r.str("menu_json"));
            menu.addProperty("last_save_date", r.str("last_save_date"));
            menu.addProperty("last_save_ipaddress", r.str("last_save_ipaddress"));
            menu.addProperty("save_userid", r.str("userid"));
            return OfficeApi.status(1, "Menu card " + name + " saved");
        });

        // A menu card renamed (type 1), deleted (type 2), or the store's cards put in order (type 3).
        server.on("/estores/Home/PosApi4/do_pos_menu", r -> {
            if (server.sessionUser(r) == null) {
                return OfficeApi.expired();
            }
            int type = r.body.get("type").getAsInt();
            if (type == 3) {
                int order = 1;
                for (JsonElement id : r.body.getAsJsonArray("ids")) {
                    JsonObject menu = OfficeApi.find(menus(), "id", id.getAsString());
                    if (menu != null) {
                        menu.addProperty("sortorder", "" + order++);
                    }
                }
                return OfficeApi.status(1, "Menu cards ordered");
            }
            JsonObject menu = OfficeApi.find(menus(), "id", r.str("id"));
            if (menu == null || !menu.get("stores_id").getAsString().equals(r.str("stores_id"))) {
                return OfficeApi.status(0, "No menu card " + r.str("id"));
            }
            if (type == 2) {
                menus().remove(menu);
                return OfficeApi.status(1, "Menu card deleted");
            }
            menu.addProperty("menu_name", r.str("menu_name"));
            menu.addProperty("menu_json", r.str("menu_json"));
            menu.addProperty("save_userid", r.str("userid"));
            return OfficeApi.status(1, "Menu card renamed");
        });

        // ---- manager machine ----

        // The wait number the server gave an order: a seeded one, or that of an order it recorded.
        server.on("/estores/Home/PosApi2/get_waitnum_by_user_order_sn", r -> {
            if (server.sessionUser(r) == null) {
                return OfficeApi.expired();
            }
            JsonArray known = calls.getAsJsonArray("wait_nums").deepCopy();
            known.addAll(state.getAsJsonArray("orders"));
            for (JsonElement e : known) {
                JsonObject w = e.getAsJsonObject();
                if (w.has("user_order_sn") && w.get("user_order_sn").getAsString().equals(r.str("user_order_sn"))
                        && w.get(w.has("stores_id") ? "stores_id" : "store_id").getAsString().equals(r.str("stores_id"))
                        && !"0".equals(w.get("wait_num").getAsString())) {
                    JsonObject reply = OfficeApi.status(1, "ok");
                    reply.add("wait_num", w.get("wait_num"));
                    return reply;
                }
            }
            return OfficeApi.status(0, "No wait number for order " + r.str("user_order_sn"));
        });

        // ---- customer-service calls ----

        // A table taken by the customer-service desk ("bind") or given back ("unbind").
        server.on(API + "memberappBind.php", r -> {
            if (server.sessionUser(r) == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject table = OfficeApi.find(state.getAsJsonArray("tables"), "table_id", r.str("table_id"));
            if (table == null) {
                return answer(false, 1, "No such table: " + r.str("table_id"));
            }
            boolean bind = "bind".equals(r.str("type"));
            table.addProperty("is_customer_use", bind ? 1 : 0);
            return answer(true, 0, "Table " + table.get("table_name").getAsString() + (bind ? " now calls this desk" : " released"));
        });

        // The calls ringing in the store since the given time, each with its caller.
        server.on(API + "meeting_attend_get.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) {
                JsonObject reply = answer(false, -9, "Session expired, please log in again");
                reply.addProperty("error", -9);
                return reply;
            }
            JsonArray items = new JsonArray();
            for (JsonObject m : storeMeetings(r.str("store_id"))) {
                if (m.get("meetstatus").getAsInt() == 0 && m.get("enterdate").getAsString().compareTo(r.str("date_from")) >= 0) {
                    items.add(item(m));
                }
            }
            JsonObject reply = answer(true, 1, "ok");
            reply.addProperty("error", 0);
            reply.addProperty("itemCount", "" + items.size());
            reply.add("items", items);
            reply.add("self_info", person(user));
            return reply;
        });

        // The unpaid orders of a table.
        server.on("/estores/Home/PosApi18/tangshi_zmkf_get_table_flag_list", r -> {
            if (server.sessionUser(r) == null) {
                return OfficeApi.expired();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : records) {
                JsonObject rec = e.getAsJsonObject();
                if (rec.get("table_id").getAsString().equals(r.str("table_id"))
                        && !rec.get("paid").getAsBoolean() && !rec.get("cancelled").getAsBoolean()) {
                    JsonObject one = new JsonObject();
                    one.addProperty("table_flag", rec.get("table_flag").getAsString());
                    one.addProperty("table_flag_sn", rec.get("table_flag_sn").getAsString());
                    list.add(one);
                }
            }
            JsonObject reply = OfficeApi.status(1, "ok");
            reply.addProperty("count", list.size());
            reply.add("list", list);
            return reply;
        });

        // A call placed from a table: a new room with the desk's user in it.
        server.on(API + "meeting_add.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject table = OfficeApi.find(state.getAsJsonArray("tables"), "table_id", r.str("table_id"));
            if (table == null) {
                return answer(false, -1, "No such table: " + r.str("table_id"));
            }
            JsonArray meetings = calls.getAsJsonArray("meetings");
            int id = 1;
            for (JsonElement e : meetings) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("roomid", "room-" + id);
            m.addProperty("meettype", "1");
            m.addProperty("stores_id", r.str("store_id"));
            m.addProperty("table_id", r.str("table_id"));
            m.addProperty("sender_userid", user);
            String receiver = r.str("receiver_userid");
            m.addProperty("receiver_userid", receiver == null ? "" : receiver);
            JsonArray users = new JsonArray();
            users.add(user);
            m.add("users", users);
            m.addProperty("meetstatus", 1);
            m.addProperty("jointype", 0);
            m.addProperty("enterdate", OfficeApi.now());
            meetings.add(m);
            JsonObject reply = answer(true, 0, "Calling from table " + table.get("table_name").getAsString());
            reply.add("item", item(m));
            return reply;
        });

        // The desk answers a call: it joins the room.
        server.on(API + "meeting_join.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject m = meeting(r.str("channel"));
            if (m == null || m.get("meetstatus").getAsInt() == 2) {
                return answer(false, -1, m == null ? "No call " + r.str("channel") : "The call " + r.str("channel") + " has ended");
            }
            if (!m.getAsJsonArray("users").contains(new JsonPrimitive(user))) {
                m.getAsJsonArray("users").add(user);
            }
            m.addProperty("meetstatus", 1);
            m.addProperty("jointype", 1);
            m.addProperty("start_date", OfficeApi.now());
            if (m.get("receiver_userid").getAsString().isEmpty()) {
                m.addProperty("receiver_userid", user);
            }
            JsonObject reply = answer(true, 0, "Joined " + m.get("roomid").getAsString());
            reply.add("item", item(m));
            return reply;
        });

        // A call hung up or ignored: the room closes.
        server.on(API + "meeting_leave.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject m = meeting(r.str("channel"));
            if (m == null) {
                return answer(false, -1, "No call " + r.str("channel"));
            }
            m.addProperty("meetstatus", 2);
            m.addProperty("end_date", OfficeApi.now());
            m.addProperty("end_userid", user);
            return answer(true, 0, "Call " + m.get("roomid").getAsString() + " ended");
        });

        // The people in a room.
        server.on(API + "meeting_users.php", r -> {
            if (server.sessionUser(r) == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject m = meeting(r.str("channel"));
            if (m == null) {
                return answer(false, -1, "No call " + r.str("channel"));
            }
            JsonObject reply = answer(true, 0, "ok");
            reply.add("users", item(m).get("users"));
            return reply;
        });

        // The token that lets this user into the room's video channel.
        server.on(API + "getAliRTCToken.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            JsonObject m = meeting(r.str("channel"));
            if (m == null || m.get("meetstatus").getAsInt() == 2) {
                return answer(true, -1, m == null ? "No call " + r.str("channel") : "The call " + r.str("channel") + " has ended");
            }
            long timestamp = System.currentTimeMillis() / 1000 + 24 * 3600;
            String nonce = "AK-" + m.get("id").getAsString() + "-" + user;
            JsonObject data = new JsonObject();
            data.addProperty("appid", "harbour-pos");
            data.addProperty("userid", user);
            data.addProperty("nonce", nonce);
            data.addProperty("timestamp", timestamp);
            data.addProperty("token", sha256("harbour-pos" + m.get("roomid").getAsString() + user + nonce + timestamp));
            JsonArray gslb = new JsonArray();
            gslb.add(server.baseUrl() + "/rtc");
            data.add("gslb", gslb);
            data.add("channel", m.get("roomid"));
            JsonObject reply = answer(true, 0, "ok");
            reply.add("data", data);
            return reply;
        });

        // The store's calls of the last days, newest first.
        server.on(API + "meeting_log.php", r -> {
            if (server.sessionUser(r) == null) {
                return answer(false, -5, "Session expired, please log in again");
            }
            int days = r.str("days") == null ? 45 : Integer.parseInt(r.str("days"));
            String from = time(System.currentTimeMillis() - days * 24L * 3600000);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : storeMeetings(r.str("store_id"))) {
                if (m.get("enterdate").getAsString().compareTo(from) >= 0) {
                    found.add(m);
                }
            }
            found.sort((a, b) -> b.get("enterdate").getAsString().compareTo(a.get("enterdate").getAsString()));
            JsonArray items = new JsonArray();
            for (JsonObject m : found) {
                JsonObject log = new JsonObject();
                for (String field : new String[]{"id", "roomid", "meettype", "sender_userid", "receiver_userid", "end_userid",
                        "enterdate", "start_date", "end_date", "jointype"}) {
                    if (m.has(field)) {
                        log.add(field, m.get(field));
                    }
                }
                log.addProperty("project_id", m.get("stores_id").getAsString());
                log.add("sender", logUser(m.get("sender_userid").getAsString()));
                JsonArray receivers = new JsonArray();
                String receiver = m.get("receiver_userid").getAsString();
                if (!receiver.isEmpty()) {
                    log.add("receiver", logUser(receiver));
                    receivers.add(logUser(receiver));
                }
                log.add("receivers", receivers);
                items.add(log);
            }
            JsonObject reply = answer(true, 1, "ok");
            reply.add("items", items);
            JsonObject next = new JsonObject();
            next.addProperty("itemsIndexMin", items.size());
            next.addProperty("itemsLimit", "" + items.size());
            next.addProperty("isGetItems", false);
            reply.add("next", next);
            return reply;
        });

        // ---- the program's services ----

        // A crash log the app recorded, uploaded when a POS is next entered.
        server.on("/estores/Home/PosApi2/insert_crash_log", r -> {
            if (OfficeApi.find(state.getAsJsonArray("pos"), "pos_id", r.str("pos_id")) == null) {
                return OfficeApi.status(-1, "No such POS: " + r.str("pos_id"));
            }
            if (r.str("log_content") == null || r.str("log_content").isEmpty()) {
                return OfficeApi.status(-1, "Empty crash log " + r.str("log_name"));
            }
            JsonObject log = r.body.deepCopy();
            log.remove("filePath");
            calls.getAsJsonArray("crash_logs").add(log);
            return OfficeApi.status(1, "Crash log " + r.str("log_name") + " recorded");
        });
    }

    private JsonArray menus() {
        return calls.getAsJsonArray("menus");
    }

    private List<JsonObject> storeMenus(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : menus()) {
            if (e.getAsJsonObject().get("stores_id").getAsString().equals(storeId)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Integer.compare(a.get("sortorder").getAsInt(), b.get("sortorder").getAsInt()));
        return list;
    }

    private List<JsonObject> storeMeetings(String storeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : calls.getAsJsonArray("meetings")) {
            if (e.getAsJsonObject().get("stores_id").getAsString().equals(storeId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject meeting(String roomId) {
        return roomId == null ? null : OfficeApi.find(calls.getAsJsonArray("meetings"), "roomid", roomId);
    }

    /** A call as the app reads it (MeetingGet.Item): its fields and its people. */
    private JsonObject item(JsonObject m) {
        JsonObject item = m.deepCopy();
        item.remove("minutes_ago");
        item.remove("minutes_long");
        item.add("userid", m.get("sender_userid"));
        JsonArray users = new JsonArray();
        for (JsonElement id : m.getAsJsonArray("users")) {
            users.add(person(id.getAsString()));
        }
        item.add("users", users);
        return item;
    }

    /** One person (MeetingGet.User): a caller or staff member of "calls", else a user of the shop. */
    private JsonObject person(String id) {
        JsonObject p = OfficeApi.find(calls.getAsJsonArray("people"), "id_user", id);
        if (p != null) {
            JsonObject user = p.deepCopy();
            user.remove("online");
            user.addProperty("onlinetime", p.get("online").getAsBoolean() ? OfficeApi.now() : "2026-01-01 00:00:00");
            return user;
        }
        JsonObject u = OfficeApi.find(server.state.getAsJsonArray("users"), "id_user", id);
        JsonObject user = new JsonObject();
        user.addProperty("id_user", id);
        user.addProperty("fullname", u == null ? id : u.get("username").getAsString());
        user.addProperty("viewUserName", u == null ? id : u.get("viewUserName").getAsString());
        user.addProperty("role_id", 1);
        user.addProperty("onlinetime", OfficeApi.now());
        return user;
    }

    /** One person as the call log shows them (MeetingLog.CallLogUser). */
    private JsonObject logUser(String id) {
        JsonObject p = person(id);
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        for (String field : new String[]{"viewUserName", "role_id", "icon", "onlinetime", "memappid"}) {
            if (p.has(field)) {
                user.add(field, p.get(field));
            }
        }
        return user;
    }

    private static JsonObject answer(boolean ok, int status, String message) {
        JsonObject reply = ShopServer.reply(ok, message);
        reply.addProperty("status", status);
        return reply;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
