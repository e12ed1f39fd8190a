/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of members: lists, edits, reviews, levels, tags, vouchers and messages,
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

import static shopserver.OfficeApi.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

class MemberApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int ORDER_PAGE_SIZE = 10;

    private final ShopServer server;
    private final JsonObject state;

    MemberApi(ShopServer server) {
        this.server = server;
        this.state = server.state;

        // Levels: the three groups (all, without card, awaiting review), then the store's levels.
        on("/estores/Home/PosApi13/member_cate", (r, store) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("member_groups")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                int id = g.get("memclass_id").getAsInt();
                g.addProperty("memclass_count", members(store, m -> inGroup(m, id)).size());
                list.add(g);
            }
            for (JsonElement e : state.getAsJsonArray("member_levels")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                int id = l.get("memclass_id").getAsInt();
                l.addProperty("memclass_count", members(store, m -> card(m, id) != null).size());
                list.add(l);
            }
            return list(list);
        });

        // A page of members of one group or level, narrowed by level, card state and name or phone.
        on("/estores/Home/PosApi13/member_listMore", (r, store) -> {
            int cate = r.body.get("cate_id").getAsInt();
            int level = r.body.get("memclass_id").getAsInt();
            List<JsonObject> rows = members(store, m -> inGroup(m, cate) && (level <= 0 || card(m, level) != null));
            return memberPage(r, store, rows);
        });

        // The same page for one tag; tag 0 lists the members without a tag.
        on("/estores/Home/PosApiVoucher/keyword_memapp_listmore", (r, store) -> {
            int tag = r.body.get("keywordtagid").getAsInt();
            List<JsonObject> rows = members(store, m -> m.get("statusid").getAsInt() != 3
                    && (tag == 0 ? m.getAsJsonArray("tags").size() == 0 : hasTag(m, tag)));
            return memberPage(r, store, rows);
        });

        on("/estores/Home/PosApiVoucher/cal_total_price_count", (r, store) -> {
            List<JsonObject> all = members(store, m -> true);
            double total = 0;
            for (JsonObject m : all) {
                total += spent(m);
            }
            return status(1, String.format(Locale.US, "Totals of %d members: %s%.2f", all.size(), currency(store), total));
        });

        // Member pictures: the collection the member names, as the picture upload keeps it (kitchen.collects),
        // each picture given as a data URL of its bytes.
        server.on("/site/public/rest_api/getCollect.php", r -> {
            JsonObject collect = OfficeApi.find(state.getAsJsonObject("kitchen").getAsJsonArray("collects"), "collect_id", r.str("collect_id"));
            if (collect != null) {
                JsonObject item = collect.deepCopy();
                for (JsonElement e : item.getAsJsonArray("elems")) {
                    JsonObject elem = e.getAsJsonObject();
                    elem.addProperty("url", "data:image/" + elem.get("wfextension").getAsString() + ";base64," + elem.remove("data").getAsString());
                }
                JsonObject reply = ShopServer.reply(true, "ok");
                reply.addProperty("status", 200);
                reply.add("item", item);
                return reply;
            }
            JsonObject reply = ShopServer.reply(false, "No pictures for collection " + r.str("collect_id"));
            reply.addProperty("status", 404);
            reply.add("item", null);
            return reply;
        });

        // Tags, the first entry standing for the members without a tag.
        on("/estores/Home/PosApiVoucher/get_keyword_list", (r, store) -> {
            JsonArray list = new JsonArray();
            JsonObject none = new JsonObject();
            none.addProperty("keywordtagid", 0);
            none.addProperty("keywordcaption", "No tag");
            none.addProperty("count", members(store, m -> m.getAsJsonArray("tags").size() == 0).size());
            list.add(none);
            for (JsonElement e : tags()) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                int id = t.get("keywordtagid").getAsInt();
                t.addProperty("count", members(store, m -> hasTag(m, id)).size());
                list.add(t);
            }
            return list(list);
        });

        on("/estores/Home/PosApiVoucher/add_keyword", (r, store) -> {
            String caption = trim(r.str("keywordcaption"));
            JsonObject refused = checkCaption(caption, 0);
            if (refused != null) {
                return refused;
            }
            int id = 0;
            for (JsonElement e : tags()) {
                id = Math.max(id, e.getAsJsonObject().get("keywordtagid").getAsInt());
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("keywordtagid", id + 1);
            tag.addProperty("keywordcaption", caption);
            // A new tag comes first, where the tag screen shows it.
            JsonArray reordered = new JsonArray();
            reordered.add(tag);
            reordered.addAll(tags());
            state.add("member_tags", reordered);
            JsonObject reply = status(1, "Tag " + caption + " added");
            reply.addProperty("new_id", id + 1);
            return reply;
        });

        on("/estores/Home/PosApiVoucher/edit_keyword", (r, store) -> {
            JsonObject tag = tag(r.body.get("keywordtagid").getAsInt());
            if (tag == null) {
                return status(-1, "No such tag");
            }
            String caption = trim(r.str("keywordcaption"));
            JsonObject refused = checkCaption(caption, tag.get("keywordtagid").getAsInt());
            if (refused != null) {
                return refused;
            }
            tag.addProperty("keywordcaption", caption);
            return status(1, "Tag renamed to " + caption);
        });

        on("/estores/Home/PosApiVoucher/delete_keyword", (r, store) -> {
            JsonObject tag = tag(r.body.get("keywordtagid").getAsInt());
            if (tag == null) {
                return status(-1, "No such tag");
            }
            tags().remove(tag);
            for (JsonElement e : state.getAsJsonArray("members")) {
                e.getAsJsonObject().getAsJsonArray("tags").remove(tag.get("keywordtagid"));
            }
            return status(1, "Tag " + tag.get("keywordcaption").getAsString() + " deleted");
        });

        // The tags in the order sent; ids the store doesn't have are passed over.
        on("/estores/Home/PosApiVoucher/sortorder_keyword", (r, store) -> {
            JsonArray sorted = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("keywordtagid_arr")) {
                JsonObject tag = tag(id.getAsInt());
                if (tag != null && !sorted.contains(tag)) {
                    sorted.add(tag);
                }
            }
            for (JsonElement e : tags()) {
                if (!sorted.contains(e)) {
                    sorted.add(e);
                }
            }
            state.add("member_tags", sorted);
            return status(1, "Tag order saved");
        });

        // A member's tags become the ones sent.
        on("/estores/Home/PosApiVoucher/give_keyword", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null) {
                return status(-1, "No such member");
            }
            JsonArray ids = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("keywordtagid_arr")) {
                if (tag(id.getAsInt()) != null && !ids.contains(id)) {
                    ids.add(id.getAsInt());
                }
            }
            m.add("tags", ids);
            return status(1, ids.size() + " tags set for " + name(m));
        });

        // Levels: 1 edit, 2 add, 3 delete (refused while members hold it), 4 order ("6,5").
        on("/estores/Home/PosApi13/member_cate_do", (r, store) -> {
            int type = r.body.get("type").getAsInt();
            JsonArray levels = state.getAsJsonArray("member_levels");
            if (type == 4) {
                JsonArray sorted = new JsonArray();
                for (String id : r.str("memclass_id_str").split(",")) {
                    JsonObject l = level(Integer.parseInt(id.trim()));
                    if (l != null && !sorted.contains(l)) {
                        sorted.add(l);
                    }
                }
                for (JsonElement e : levels) {
                    if (!sorted.contains(e)) {
                        sorted.add(e);
                    }
                }
                state.add("member_levels", sorted);
                return status(1, "Level order saved");
            }
            String name = trim(r.str("memclassname"));
            if ((type == 1 || type == 2) && name.isEmpty()) {
                return status(-1, "Please enter the level name");
            }
            if (type == 2) {
                int id = 0;
                for (JsonElement e : levels) {
                    id = Math.max(id, e.getAsJsonObject().get("memclass_id").getAsInt());
                }
                JsonObject l = new JsonObject();
                l.addProperty("memclass_id", id + 1);
                levels.add(l);
                setLevel(l, r, name);
                JsonObject reply = status(1, "Level " + name + " added");
                reply.addProperty("memclass_id", id + 1);
                return reply;
            }
            JsonObject l = level(r.body.get("memclass_id").getAsInt());
            if (l == null) {
                return status(-1, "No such level");
            }
            JsonObject reply = status(1, "");
            reply.add("memclass_id", l.get("memclass_id"));
            if (type == 1) {
                setLevel(l, r, name);
                reply.addProperty("msg", "Level " + name + " saved");
            } else if (type == 3) {
                int holders = members(store, m -> card(m, l.get("memclass_id").getAsInt()) != null).size();
                if (holders > 0) {
                    return status(-1, "Level " + l.get("memclassname").getAsString() + " still has " + holders + " members");
                }
                levels.remove(l);
                reply.addProperty("msg", "Level " + l.get("memclassname").getAsString() + " deleted");
            } else {
                return status(-1, "Unknown operation " + type);
            }
            return reply;
        });

        // New member (memappid 0) or edit. A phone another member has is reported (status -2)
        // until the user confirms it (confirm_status not 0).
        on("/estores/Home/PosApi4/member_apply", (r, store) -> {
            int id = r.body.get("memappid").getAsInt();
            JsonObject m = id == 0 ? null : member(store, id);
            if (id != 0 && m == null) {
                return status(-1, "No such member");
            }
            String phone = trim(r.str("mobilenum"));
            String[] fields = {"fullname", "surname", "firstname", "e_mail", "gender", "birthday", "belongings_selfkeep"};
            if ((trim(r.str("fullname")) + trim(r.str("surname")) + trim(r.str("firstname")) + phone
                    + trim(r.str("belongings_selfkeep"))).isEmpty()) {
                return status(-1, "Please enter the member's name, phone or address");
            }
            if (!phone.isEmpty() && r.body.get("confirm_status").getAsInt() == 0) {
                JsonArray same = new JsonArray();
                for (JsonObject other : members(store, o -> phone.equals(o.get("mobilenum").getAsString()))) {
                    if (other != m) {
                        JsonObject repeat = new JsonObject();
                        repeat.add("member_code", other.get("member_code"));
                        repeat.add("fullname", other.get("fullname"));
                        repeat.add("belongings_selfkeep", other.get("belongings_selfkeep"));
                        same.add(repeat);
                    }
                }
                if (same.size() > 0) {
                    JsonObject reply = status(-2, "Phone " + phone + " is already used by " + same.size() + " member(s). Save anyway?");
                    reply.addProperty("confirm_status", 1);
                    reply.add("name_arr", same);
                    return reply;
                }
            }
            if (m == null) {
                int next = 0;
                for (JsonElement e : state.getAsJsonArray("members")) {
                    next = Math.max(next, e.getAsJsonObject().get("memappid").getAsInt());
                }
                m = new JsonObject();
                m.addProperty("memappid", next + 1);
                m.addProperty("stores_id", store);
                m.addProperty("member_code", String.format("M%04d", next + 1));
                m.addProperty("submitdate", LocalDateTime.now().format(TIME));
                m.addProperty("enter_type", "2");
                m.addProperty("statusid", 2);
                m.addProperty("userid", "0");
                m.addProperty("jifen", 0);
                m.add("tags", new JsonArray());
                m.add("cards", new JsonArray());
                state.getAsJsonArray("members").add(m);
            }
            for (String f : fields) {
                m.addProperty(f, trim(r.str(f)));
            }
            m.addProperty("mobilenum", phone);
            m.addProperty("collectid", r.body.get("collectid").getAsInt());
            JsonObject reply = status(1, (id == 0 ? "Member " : "Changes of ") + name(m) + " saved");
            JsonObject info = new JsonObject();
            for (String f : fields) {
                info.add(f, m.get(f));
            }
            info.add("mobilenum", m.get("mobilenum"));
            info.add("memappid", m.get("memappid"));
            info.addProperty("name", name(m));
            reply.add("member_info", info);
            return reply;
        });

        // Members like the one being typed: type 1-3 name, 4 phone, 5 e-mail, 6 address.
        on("/estores/Home/PosApi4/member_check_apply", (r, store) -> {
            String key = trim(r.str("keyword")).toLowerCase(Locale.ROOT);
            int type = r.body.get("type").getAsInt();
            String[] fields = {"fullname", "surname", "firstname", "mobilenum", "e_mail", "belongings_selfkeep"};
            JsonArray list = new JsonArray();
            if (!key.isEmpty() && type >= 1 && type <= 6) {
                for (JsonObject m : members(store, m -> m.get(fields[type - 1]).getAsString().toLowerCase(Locale.ROOT).contains(key))) {
                    list.add(view(m, store));
                }
            }
            return list(list);
        });

        // Applications awaiting review, for the order screens' review dialog.
        on("/estores/Home/PosApi4/member_apply_list", (r, store) -> {
            String key = trim(r.str("keyword"));
            JsonArray list = new JsonArray();
            for (JsonObject m : members(store, m -> m.get("statusid").getAsInt() == 1 && matches(m, key))) {
                list.add(view(m, store));
            }
            JsonObject reply = list(list);
            reply.add("class_list", cardChoices());
            return reply;
        });

        // Agreeing gives the member the cards sent (also used to change a member's cards).
        on("/estores/Home/PosApi4/member_apply_agree", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null || m.get("statusid").getAsInt() == 3) {
                return status(-1, "No such application");
            }
            JsonArray cards = new JsonArray();
            for (JsonElement e : r.body.getAsJsonArray("class_data")) {
                JsonObject sent = e.getAsJsonObject();
                if (level(sent.get("memclass_id").getAsInt()) == null) {
                    return status(-1, "No such level " + sent.get("memclass_id"));
                }
                JsonObject c = new JsonObject();
                c.add("memclass_id", sent.get("memclass_id"));
                c.add("classmember_code", sent.get("carcode"));
                c.add("startdate", sent.get("startdate"));
                c.add("enddate", sent.get("enddate"));
                cards.add(c);
            }
            if (cards.size() == 0) {
                return status(-1, "Please choose a level");
            }
            m.add("cards", cards);
            m.addProperty("statusid", 2);
            m.addProperty("rmkseenbystore", trim(r.str("rmkseenbystore")));
            return status(1, name(m) + " is a member now");
        });

        on("/estores/Home/PosApi4/member_apply_refuse", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null || m.get("statusid").getAsInt() != 1) {
                return status(-1, "This application is not awaiting review");
            }
            m.addProperty("statusid", 3);
            m.addProperty("rmkseenbyapplicant", trim(r.str("rmkseenbyapplicant")));
            m.addProperty("rmkseenbystore", trim(r.str("rmkseenbystore")));
            return status(1, "Application of " + name(m) + " refused");
        });

        on("/estores/Home/PosApi4/member_del", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null) {
                return status(-1, "No such member");
            }
            state.getAsJsonArray("members").remove(m);
            return status(1, name(m) + " removed");
        });

        // The store's vouchers by kind: 1 stamps, 2 tickets, 3 coupons, 4 shopping cards.
        on("/estores/Home/PosApiVoucher/get_store_voucher_list", (r, store) -> {
            JsonObject reply = status(1, "ok");
            for (int type = 1; type <= 4; type++) {
                JsonArray list = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("member_store_vouchers")) {
                    JsonObject v = e.getAsJsonObject();
                    if (v.get("stores_id").getAsInt() == store && v.get("voucher_type").getAsInt() == type) {
                        list.add(v);
                    }
                }
                reply.add("voucher_" + type + "_list", list);
            }
            return reply;
        });

        // Giving and buying store vouchers: "goods_id--count" each; buying spends the member's
        // points, one market_price a voucher.
        on("/estores/Home/PosApiVoucher/give_user_voucher", (r, store) -> handOut(r, store, false));
        on("/estores/Home/PosApiVoucher/buy_user_voucher", (r, store) -> handOut(r, store, true));

        // The member's unused vouchers of one kind (0 all) and points.
        on("/estores/Home/PosApiVoucher/get_user_voucher_list", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null) {
                return status(-1, "No such member");
            }
            int type = r.body.get("voucher_type").getAsInt();
            JsonObject reply = status(1, "ok");
            reply.add("voucher_list", vouchers(m, type));
            reply.add("jifen", m.get("jifen"));
            return reply;
        });

        // The member's stamps, grouped by the voucher they count towards.
        on("/estores/Home/PosApiVoucher/get_user_yinhua", (r, store) -> {
            JsonObject m = member(store, r.body.get("memappid").getAsInt());
            if (m == null) {
                return status(-1, "No such member");
            }
            JsonArray groups = new JsonArray();
            for (JsonElement e : vouchers(m, 1)) {
                JsonObject v = e.getAsJsonObject();
                JsonObject group = null;
                for (JsonElement g : groups) {
                    if (g.getAsJsonObject().get("goods_id").equals(v.get("goods_id"))) {
                        group = g.getAsJsonObject();
                    }
                }
                if (group == null) {
                    group = new JsonObject();
                    group.add("goods_id", v.get("goods_id"));
                    group.add("goods_name", v.get("goods_name"));
                    group.add("expire_date", v.get("valid_end_date"));
                    group.add("list", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("list").add(v);
                group.addProperty("count", group.getAsJsonArray("list").size());
            }
            JsonObject reply = status(1, "ok");
            reply.add("voucher_list", groups);
            return reply;
        });

        // A voucher handed back leaves the member.
        on("/estores/Home/PosApiVoucher/back_voucher", (r, store) -> {
            int id = r.body.get("user_voucher_id").getAsInt();
            for (JsonElement e : state.getAsJsonArray("member_vouchers")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("user_voucher_id").getAsInt() == id && v.get("isused").getAsInt() == 0) {
                    state.getAsJsonArray("member_vouchers").remove(v);
                    v.addProperty("rmk", r.str("rmk"));
                    return status(1, v.get("goods_name").getAsString() + " returned");
                }
            }
            return status(-1, "No such voucher");
        });

        // The member's orders between two dates, by status (-1 all, 3 paid, 5/6 refunded), order
        // number and table, ten a page; the reply's page is the next one, 0 after the last.
        on("/estores/Home/PosApi13/member_order_list", (r, store) -> {
            int memappid = r.body.get("memappid").getAsInt();
            String from = trim(r.str("start_date"));
            String to = trim(r.str("end_date"));
            int orderStatus = r.body.get("order_status").getAsInt();
            String sn = trim(r.str("order_sn"));
            String table = trim(r.str("table_flag_sn"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : purchases(memappid, store)) {
                String day = p.get("enterdate").getAsString().substring(0, 10);
                if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                        && (orderStatus == -1 || p.get("order_status").getAsInt() == orderStatus)
                        && p.get("storeorder_sn").getAsString().contains(sn)
                        && p.get("table_flag_sn").getAsString().contains(table)) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparing((JsonObject p) -> p.get("enterdate").getAsString()).reversed());
            int page = Math.max(1, r.body.get("page").getAsInt());
            int from0 = (page - 1) * ORDER_PAGE_SIZE;
            if (from0 >= rows.size()) {
                JsonObject reply = status(0, rows.isEmpty() ? "No orders" : "No more orders");
                reply.addProperty("count", rows.size());
                return reply;
            }
            JsonArray list = new JsonArray();
            for (JsonObject p : rows.subList(from0, Math.min(rows.size(), from0 + ORDER_PAGE_SIZE))) {
                list.add(p);
            }
            JsonObject reply = status(1, rows.size() + " orders");
            reply.add("list", list);
            reply.addProperty("count", rows.size());
            reply.addProperty("page", from0 + ORDER_PAGE_SIZE < rows.size() ? page + 1 : 0);
            return reply;
        });

        // Messages of a promotion to chosen members, by e-mail or WhatsApp: the text, the list of
        // chosen members, adding and removing one, marking one sent, refreshing the texts, and
        // the last 30 days of what a member was sent.
        on("/estores/Home/PosApi16/get_promotion_emailtext", (r, store) -> {
            JsonObject p = promotion(store, r.str("promotionid"));
            if (p == null) {
                return status(-1, "No such promotion");
            }
            JsonObject reply = status(1, p.get("promotion_name").getAsString());
            reply.add("emailtext", p.get("emailtext"));
            reply.add("msubject", p.get("msubject"));
            return reply;
        });
        on("/estores/Home/PosApi16/get_cuxiao_list", (r, store) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("member_promotions")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("stores_id").getAsInt() == store) {
                    JsonObject row = new JsonObject();
                    row.add("promotionid", p.get("promotionid"));
                    row.add("promotion_name", p.get("promotion_name"));
                    row.add("htmltext", p.get("emailtext"));
                    row.add("start_time", p.get("start_time"));
                    row.add("end_time", p.get("end_time"));
                    list.add(row);
                }
            }
            return list(list);
        });
        for (String channel : new String[]{"email", "whatsapp"}) {
            String path = "/estores/Home/PosApi18/" + channel + "_memappid_";
            on(path + "initia", (r, store) -> {
                JsonArray rows = new JsonArray();
                for (JsonObject row : messages(channel, store, r.str("promotionid"))) {
                    rows.add(row);
                }
                JsonObject reply = status(1, rows.size() + " members chosen");
                reply.add("memappid_arr", rows);
                reply.addProperty("emailbatchid", channel.charAt(0) + r.str("promotionid"));
                return reply;
            });
            on(path + "insert", (r, store) -> {
                JsonObject p = promotion(store, r.str("promotionid"));
                JsonObject m = member(store, r.body.get("memappid").getAsInt());
                if (p == null || m == null) {
                    return status(-1, p == null ? "No such promotion" : "No such member");
                }
                for (JsonObject row : messages(channel, store, r.str("promotionid"))) {
                    if (row.get("memappid").equals(m.get("memappid"))) {
                        JsonObject reply = status(3, name(m) + " is already chosen");
                        reply.add("id", row.get("id"));
                        return reply;
                    }
                }
                int id = 0;
                for (JsonElement e : state.getAsJsonArray("member_messages")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", id + 1);
                row.addProperty("channel", channel);
                row.addProperty("stores_id", store);
                row.addProperty("promotionid", r.str("promotionid"));
                row.add("memappid", m.get("memappid"));
                for (String f : new String[]{"fullname", "firstname", "surname", "e_mail", "mobilenum", "belongings_selfkeep"}) {
                    row.add(f, m.get(f));
                }
                row.add("emailtext", p.get("emailtext"));
                row.add("msubject", p.get("msubject"));
                row.add("img_url", p.get("img_url"));
                row.addProperty("send_" + channel + "_msg", "");
                state.getAsJsonArray("member_messages").add(row);
                JsonObject reply = row.deepCopy();
                reply.addProperty("status", 1);
                reply.addProperty("msg", name(m) + " chosen");
                return reply;
            });
            on("/estores/Home/PosApi18/" + channel + (channel.equals("email") ? "_memappid_delete_1" : "_memappid_delete"), (r, store) -> {
                JsonObject row = message(channel, store, r.body.get("id").getAsInt());
                if (row == null) {
                    return status(-1, "Not on the list");
                }
                state.getAsJsonArray("member_messages").remove(row);
                return status(1, row.get("fullname").getAsString() + " taken off the list");
            });
            on(path + "set_sent", (r, store) -> {
                JsonObject row = message(channel, store, r.body.get("id").getAsInt());
                if (row == null) {
                    return status(-1, "Not on the list");
                }
                row.addProperty("send_" + channel + "_msg", "1");
                row.addProperty("sentdate", LocalDateTime.now().format(TIME));
                row.addProperty("senduserid", server.sessionUser(r));
                return status(1, "Sent to " + row.get("fullname").getAsString());
            });
            on(path + "update", (r, store) -> {
                JsonObject p = promotion(store, r.str("promotionid"));
                if (p == null) {
                    return status(-1, "No such promotion");
                }
                JsonArray updated = new JsonArray();
                for (JsonElement e : r.body.getAsJsonArray("memappid_arr")) {
                    JsonObject row = message(channel, store, e.getAsJsonObject().get("id").getAsInt());
                    if (row != null) {
                        row.add("emailtext", p.get("emailtext"));
                        row.add("msubject", p.get("msubject"));
                        row.add("img_url", p.get("img_url"));
                        updated.add(row);
                    }
                }
                JsonObject reply = status(1, updated.size() + " messages updated");
                reply.add("update_arr", updated);
                return reply;
            });
            on("/estores/Home/PosApi18/" + channel + "_get_member_records_30days", (r, store) -> {
                JsonArray list = new JsonArray();
                for (JsonObject row : sent(channel, store, Integer.parseInt(r.str("memappid")))) {
                    JsonObject record = row.deepCopy();
                    record.addProperty("send_username", user(row.get("senduserid").getAsString()));
                    list.add(record);
                }
                JsonObject reply = status(list.size() > 0 ? 1 : 250, list.size() > 0 ? "ok" : "Nothing sent in 30 days");
                reply.add("list", list);
                return reply;
            });
        }
    }

    private interface StoreEndpoint {
        Object answer(ShopServer.Request request, int storesId);
    }

    /** An endpoint of a logged-in user's store; without a live session it answers status -5. */
    private void on(String path, StoreEndpoint endpoint) {
        server.on(path, r -> {
            if (server.sessionUser(r) == null) {
                return status(-5, "Session expired, please log in again");
            }
            JsonElement store = r.body.get("stores_id");
            return endpoint.answer(r, store == null || store.isJsonNull() ? 0 : store.getAsInt());
        });
    }

    private static JsonObject list(JsonArray list) {
        JsonObject reply = status(1, "ok");
        reply.add("list", list);
        return reply;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private List<JsonObject> members(int store, Predicate<JsonObject> which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("stores_id").getAsInt() == store && which.test(m)) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonObject member(int store, int memappid) {
        List<JsonObject> found = members(store, m -> m.get("memappid").getAsInt() == memappid);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String name(JsonObject m) {
        String full = m.get("fullname").getAsString();
        return full.isEmpty() ? m.get("mobilenum").getAsString() : full;
    }

    /** Groups: 0 all, -1 without a card, -2 awaiting review; a level id: holding that card. */
    private boolean inGroup(JsonObject m, int group) {
        int status = m.get("statusid").getAsInt();
        if (group == -2) {
            return status == 1;
        }
        if (status == 3) {
            return false;
        }
        if (group == 0) {
            return true;
        }
        if (group == -1) {
            return status == 2 && m.getAsJsonArray("cards").size() == 0;
        }
        return card(m, group) != null;
    }

    private static JsonObject card(JsonObject m, int level) {
        for (JsonElement e : m.getAsJsonArray("cards")) {
            if (e.getAsJsonObject().get("memclass_id").getAsInt() == level) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean valid(JsonObject card) {
        return card.get("enddate").getAsString().compareTo(LocalDate.now().toString()) >= 0;
    }

    private static boolean hasTag(JsonObject m, int tag) {
        for (JsonElement e : m.getAsJsonArray("tags")) {
            if (e.getAsInt() == tag) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject m, String key) {
        String k = key.toLowerCase(Locale.ROOT);
        for (String f : new String[]{"fullname", "surname", "firstname", "mobilenum"}) {
            if (m.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page of members after the card state (hyzt 1 valid card, 2 only expired cards), the
     * search and the order (sort_type 0 newest, 1 turnover, 2 visits). The reply's page is the
     * next one to ask for; an empty page answers status 0 with the count of all matches.
     */
    private JsonObject memberPage(ShopServer.Request r, int store, List<JsonObject> rows) {
        int hyzt = r.body.get("hyzt").getAsInt();
        String key = trim(r.str("keyword"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : rows) {
            boolean anyValid = false;
            for (JsonElement c : m.getAsJsonArray("cards")) {
                anyValid |= valid(c.getAsJsonObject());
            }
            boolean hasCard = m.getAsJsonArray("cards").size() > 0;
            if ((hyzt == 1 && !anyValid) || (hyzt == 2 && (!hasCard || anyValid)) || !matches(m, key)) {
                continue;
            }
            hits.add(m);
        }
        int sort = r.body.get("sort_type").getAsInt();
        if (sort == 1) {
            hits.sort(Comparator.comparingDouble((JsonObject m) -> spent(m)).reversed());
        } else if (sort == 2) {
            hits.sort(Comparator.comparingInt((JsonObject m) -> purchases(m.get("memappid").getAsInt(), store).size()).reversed());
        } else {
            hits.sort(Comparator.comparing((JsonObject m) -> m.get("submitdate").getAsString()).reversed());
        }
        int size = state.get("member_page_size").getAsInt();
        int page = Math.max(1, r.body.get("page").getAsInt());
        int pages = (hits.size() + size - 1) / size;
        JsonObject reply;
        if (page > pages) {
            reply = status(0, hits.isEmpty() ? "No members" : "No more members");
            reply.add("list", new JsonArray());
        } else {
            JsonArray list = new JsonArray();
            for (JsonObject m : hits.subList((page - 1) * size, Math.min(hits.size(), page * size))) {
                list.add(view(m, store));
            }
            reply = list(list);
            reply.addProperty("page", page + 1);
        }
        reply.addProperty("count", hits.size());
        reply.addProperty("pagenum", pages);
        reply.addProperty("base_curr", currency(store));
        return reply;
    }

    /** A member as the app reads it: state, tags, cards, turnover and messages sent. */
    private JsonObject view(JsonObject m, int store) {
        JsonObject v = m.deepCopy();
        int memappid = m.get("memappid").getAsInt();
        v.addProperty("name", name(m));
        int status = m.get("statusid").getAsInt();
        v.addProperty("do_type", status == 1 ? "do_0" : "0".equals(m.get("userid").getAsString()) ? "do_1" : "do_2");
        JsonArray tags = new JsonArray();
        for (JsonElement id : m.getAsJsonArray("tags")) {
            JsonObject tag = tag(id.getAsInt());
            if (tag != null) {
                tags.add(tag.deepCopy());
            }
        }
        v.add("keyword_list", tags);
        JsonArray cards = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject level = level(c.get("memclass_id").getAsInt());
            c.addProperty("memclassname", level == null ? "" : level.get("memclassname").getAsString());
            boolean ok = valid(c);
            c.addProperty("status1", ok ? 1 : 2);
            c.addProperty("hyzt", ok ? 1 : 2);
            c.addProperty("status_text", ok ? "Valid" : "Expired");
            c.addProperty("expirydate", c.get("enddate").getAsString() + " 00:00:00");
            cards.add(c);
        }
        v.add("gmuc_list", cards);
        v.addProperty("all_sell_price", String.format(Locale.US, "%.2f", spent(m)));
        v.addProperty("order_count", purchases(memappid, store).size());
        v.addProperty("email_num", sent("email", store, memappid).size());
        v.addProperty("whatsapp_num", sent("whatsapp", store, memappid).size());
        return v;
    }

    /** The levels an application can be given, the first one chosen by default. */
    private JsonArray cardChoices() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("member_levels")) {
            JsonObject level = e.getAsJsonObject().deepCopy();
            level.addProperty("isdefault", list.size() == 0 ? 1 : 0);
            list.add(level);
        }
        return list;
    }

    private JsonArray tags() {
        return state.getAsJsonArray("member_tags");
    }

    private JsonObject tag(int id) {
        for (JsonElement e : tags()) {
            if (e.getAsJsonObject().get("keywordtagid").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject checkCaption(String caption, int self) {
        if (caption.isEmpty()) {
            return status(-1, "Please enter the tag name");
        }
        for (JsonElement e : tags()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("keywordtagid").getAsInt() != self && t.get("keywordcaption").getAsString().equalsIgnoreCase(caption)) {
                return status(-1, "Tag " + caption + " already exists");
            }
        }
        return null;
    }

    private JsonObject level(int id) {
        for (JsonElement e : state.getAsJsonArray("member_levels")) {
            if (e.getAsJsonObject().get("memclass_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void setLevel(JsonObject level, ShopServer.Request r, String name) {
        level.addProperty("memclassname", name);
        level.addProperty("memclassbrief", trim(r.str("memclassbrief")));
        level.addProperty("memclassdesc", trim(r.str("memclassdesc")));
    }

    private String currency(int store) {
        for (JsonElement e : state.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("stores_id").getAsInt() == store) {
                return e.getAsJsonObject().get("currency1").getAsString();
            }
        }
        return "";
    }

    /** A member's orders at the store, dated from their age in days. */
    private List<JsonObject> purchases(int memappid, int store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("member_purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("memappid").getAsInt() == memappid && p.get("stores_id").getAsInt() == store) {
                JsonObject row = p.deepCopy();
                row.addProperty("enterdate", LocalDate.now().minusDays(p.get("days_ago").getAsInt()) + " 12:30:00");
                row.addProperty("pay_status", p.get("order_status").getAsInt() == 3 ? "Paid" : "Refunded");
                list.add(row);
            }
        }
        return list;
    }

    private double spent(JsonObject m) {
        double total = 0;
        for (JsonObject p : purchases(m.get("memappid").getAsInt(), m.get("stores_id").getAsInt())) {
            total += p.get("total_price").getAsDouble();
        }
        return total;
    }

    private JsonArray vouchers(JsonObject m, int type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("member_vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("memappid").equals(m.get("memappid")) && v.get("isused").getAsInt() == 0
                    && (type == 0 || v.get("voucher_type").getAsInt() == type)) {
                list.add(v);
            }
        }
        return list;
    }

    /** Gives (or, buying, sells for points) "goods_id--count" store vouchers to a member. */
    private JsonObject handOut(ShopServer.Request r, int store, boolean buy) {
        JsonObject m = member(store, r.body.get("memappid").getAsInt());
        if (m == null) {
            return status(-1, "No such member");
        }
        List<JsonObject> goods = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        int points = 0;
        for (JsonElement e : r.body.getAsJsonArray("goods_id_arr")) {
            String[] part = e.getAsString().split("--");
            int count = part.length > 1 ? Integer.parseInt(part[1]) : 1;
            JsonObject g = null;
            for (JsonElement s : state.getAsJsonArray("member_store_vouchers")) {
                if (s.getAsJsonObject().get("goods_id").getAsString().equals(part[0]) && s.getAsJsonObject().get("stores_id").getAsInt() == store) {
                    g = s.getAsJsonObject();
                }
            }
            if (g == null) {
                return status(-1, "No such voucher " + part[0]);
            }
            if (g.get("isstockcount").getAsInt() == 1 && g.get("kucun").getAsInt() < count) {
                return status(-1, g.get("goods_name").getAsString() + ": only " + g.get("kucun").getAsInt() + " left");
            }
            goods.add(g);
            counts.add(count);
            points += count * (int) Math.round(g.get("market_price").getAsDouble());
        }
        if (goods.isEmpty()) {
            return status(-1, "Please choose a voucher");
        }
        if (buy && m.get("jifen").getAsInt() < points) {
            return status(-1, "Not enough points: " + points + " needed, " + m.get("jifen").getAsInt() + " left");
        }
        if (buy) {
            m.addProperty("jifen", m.get("jifen").getAsInt() - points);
        }
        JsonArray given = new JsonArray();
        int id = 0;
        for (JsonElement e : state.getAsJsonArray("member_vouchers")) {
            id = Math.max(id, e.getAsJsonObject().get("user_voucher_id").getAsInt());
        }
        for (int i = 0; i < goods.size(); i++) {
            JsonObject g = goods.get(i);
            g.addProperty("kucun", g.get("kucun").getAsInt() - counts.get(i));
            for (int n = 0; n < counts.get(i); n++) {
                id++;
                JsonObject v = new JsonObject();
                v.addProperty("user_voucher_id", id);
                v.add("memappid", m.get("memappid"));
                v.add("goods_id", g.get("goods_id"));
                v.add("goods_name", g.get("goods_name"));
                v.add("voucher_type", g.get("voucher_type"));
                v.addProperty("sn", "V-" + id);
                v.addProperty("enterdate", LocalDateTime.now().format(TIME));
                v.add("valid_end_date", g.get("valid_end_date"));
                v.addProperty("default_price", g.get("market_price").getAsDouble());
                v.addProperty("isused", 0);
                state.getAsJsonArray("member_vouchers").add(v);
                given.add(v);
            }
        }
        JsonObject reply = status(1, given.size() + (buy ? " vouchers bought for " + points + " points by " : " vouchers given to ") + name(m));
        reply.add("related_voucher_list", given);
        return reply;
    }

    private JsonObject promotion(int store, String id) {
        for (JsonElement e : state.getAsJsonArray("member_promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("stores_id").getAsInt() == store && p.get("promotionid").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private List<JsonObject> messages(String channel, int store, String promotion) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("member_messages")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("channel").getAsString().equals(channel) && row.get("stores_id").getAsInt() == store
                    && (promotion == null || row.get("promotionid").getAsString().equals(promotion))) {
                list.add(row);
            }
        }
        return list;
    }

    private JsonObject message(String channel, int store, int id) {
        for (JsonObject row : messages(channel, store, null)) {
            if (row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /** What a member was sent on a channel in the last 30 days, newest first. */
    private List<JsonObject> sent(String channel, int store, int memappid) {
        String since = LocalDateTime.now().minusDays(30).format(TIME);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : messages(channel, store, null)) {
            if (row.get("memappid").getAsInt() == memappid && row.has("sentdate")
                    && row.get("sentdate").getAsString().compareTo(since) >= 0) {
                list.add(row);
            }
        }
        list.sort(Comparator.comparing((JsonObject row) -> row.get("sentdate").getAsString()).reversed());
        return list;
    }

    private String user(String id) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id_user").getAsString().equals(id)) {
                return e.getAsJsonObject().get("username").getAsString();
            }
        }
        return id;
    }
}
