/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the kitchen, printers, weighing and store files,
 * answered from the state seeded by shop.json and from what they are sent.
 * The data lives under "kitchen" in shop.json: the store's kitchen printers (POS terminals of the
 * store, so they join "pos"), its weighed goods (goods of the store, so they join "goods"), the
 * files its store page offers for download, its kitchen print jobs (one ticket of an earlier day
 * seeded; the kitchen POS adds and updates the rest), the printer faults the POS reports and the
 * picture collections uploaded (none at the start).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KitchenApi {

    private final ShopServer server;
    private final JsonObject state;
    private final JsonObject kitchen;

    KitchenApi(ShopServer server) {
        this.server = server;
        this.state = server.state;
        this.kitchen = state.getAsJsonObject("kitchen");
        state.getAsJsonArray("pos").addAll(kitchen.getAsJsonArray("printers"));
        state.getAsJsonArray("goods").addAll(kitchen.getAsJsonArray("weighed_goods"));
        kitchen.add("collects", new JsonArray());

        // A kitchen printer POS taken into use: a new printer session (status 2 with its id), or
        // status 3 when another user has it.
        server.on("/estores/Home/PosApi2/open_retail_pos_history_2_printer", r -> {
            String user = server.sessionUser(r);
            if (user == null) return OfficeApi.expired();
            JsonObject pos = OfficeApi.find(state.getAsJsonArray("pos"), "pos_id", r.str("pos_id"));
            if (pos == null || !OfficeApi.flag(pos, "is_printer") && !OfficeApi.flag(pos, "is_follow")) {
                return OfficeApi.status(-1, "No kitchen printer " + r.str("pos_id"));
            }
            if (pos.get("history_status").getAsInt() == 3) {
                return OfficeApi.status(3, pos.get("pos_name").getAsString() + " is in use by " + pos.get("pos_history_create_username").getAsString());
            }
            int id = nextId(state.getAsJsonArray("pos"), "pos_history_id", 700);
            pos.addProperty("pos_history_id", id);
            pos.addProperty("history_status", 1);
            pos.addProperty("open_date", OfficeApi.now());
            pos.add("pos_history_create_username", OfficeApi.find(state.getAsJsonArray("users"), "id_user", user).get("username"));
            JsonObject reply = OfficeApi.status(2, "ok");
            reply.addProperty("pos_history_id", id);
            reply.addProperty("history_status", 1);
            reply.addProperty("close_date", "");
            return reply;
        });

        server.on("/estores/Home/PosApi2/close_retail_pos_history_printer", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject pos = OfficeApi.find(state.getAsJsonArray("pos"), "pos_id", r.str("pos_id"));
            if (pos == null || pos.get("pos_history_id").getAsInt() != r.body.get("pos_history_id").getAsInt()) {
                return OfficeApi.status(-1, "This printer session is not open");
            }
            String now = OfficeApi.now();
            pos.addProperty("history_status", 2);
            pos.addProperty("close_date", now);
            JsonObject reply = OfficeApi.status(1, pos.get("pos_name").getAsString() + " closed");
            reply.addProperty("history_status", 2);
            reply.addProperty("close_date", now);
            return reply;
        });

        // The print job of a kitchen ticket, as the kitchen POS received it (insert) and printed
        // it (update); one job per kitchen ticket and printer.
        server.on("/estores/Home/PosApi11/tangshi_tcp_insert_printjobs_record", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject job = job(r);
            if (job == null) {
                job = new JsonObject();
                job.addProperty("kitchen_id", r.str("kitchen_id"));
                job.addProperty("pos_id", Integer.parseInt(r.str("pos_id")));
                job.addProperty("stores_id", Integer.parseInt(r.str("stores_id")));
                job.addProperty("enterdate", OfficeApi.now());
                job.addProperty("is_printed", 0);
                jobs().add(job);
            }
            for (String field : new String[]{"table_flag", "pos_ip", "printer_ip", "appinfo", "insert_app_json", "recieve_app_json", "del_reason"}) {
                job.addProperty(field, r.str(field));
            }
            job.addProperty("insert_type", r.body.get("insert_type").getAsInt());
            job.addProperty("userid", r.str("userid"));
            return OfficeApi.status(1, "Print job " + r.str("kitchen_id") + " recorded");
        });

        server.on("/estores/Home/PosApi11/tangshi_tcp_update_printjobs_record", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject job = job(r);
            if (job == null) {
                return OfficeApi.status(-1, "No print job " + r.str("kitchen_id"));
            }
            job.addProperty("is_printed", 1);
            job.addProperty("print_date", OfficeApi.now());
            job.addProperty("print_app_json", r.str("print_app_json"));
            job.addProperty("print_user_id", r.str("userid"));
            return OfficeApi.status(1, "Print job " + r.str("kitchen_id") + " printed");
        });

        // The jobs of a printer still unprinted three minutes after they arrived.
        server.on("/estores/Home/PosApi11/tangshi_tcp_select_180_printjobs_record", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonArray list = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : jobs()) {
                JsonObject job = e.getAsJsonObject();
                if (job.get("pos_id").getAsString().equals(r.str("pos_id")) && job.get("is_printed").getAsInt() == 0
                        && !job.has("del_date") && now - time(job.get("enterdate").getAsString()) >= 180_000) {
                    JsonObject one = new JsonObject();
                    for (String field : new String[]{"table_flag", "pos_id", "kitchen_id", "enterdate"}) {
                        one.add(field, job.get(field));
                    }
                    list.add(one);
                }
            }
            JsonObject reply = OfficeApi.status(1, "ok");
            reply.add("list", list);
            return reply;
        });

        // A job the kitchen does not print (none of its goods are for this kitchen).
        server.on("/estores/Home/PosApi11/tangshi_tcp_delete_printjobs_record", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject job = job(r);
            if (job == null) {
                return OfficeApi.status(-1, "No print job " + r.str("kitchen_id"));
            }
            job.addProperty("del_date", OfficeApi.now());
            job.addProperty("del_reason", r.str("del_reason"));
            job.addProperty("del_remarks", r.str("del_remarks"));
            return OfficeApi.status(1, "Print job " + r.str("kitchen_id") + " removed");
        });

        // The print jobs of the store, of one printer or of all (pos_id 0), newest first, each
        // with its printer, its table and the seconds it waited to be printed.
        server.on("/estores/Home/PosApi12/tangshi_tcp_printjobs_goods_detail", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            int posId = r.body.get("pos_id").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = jobs().size() - 1; i >= 0; i--) {
                JsonObject job = jobs().get(i).getAsJsonObject();
                if (job.get("stores_id").getAsString().equals(r.str("stores_id")) && (posId == 0 || job.get("pos_id").getAsInt() == posId)) {
                    JsonObject one = job.deepCopy();
                    JsonObject pos = OfficeApi.find(state.getAsJsonArray("pos"), "pos_id", job.get("pos_id").getAsString());
                    one.add("pos_name", pos.get("pos_name"));
                    one.add("tcp_ipport", pos.get("tcp_ipport"));
                    one.addProperty("is_follow", OfficeApi.flag(pos, "is_follow") ? 1 : 0);
                    one.addProperty("type", OfficeApi.flag(pos, "is_follow") ? "follow" : "printer");
                    one.addProperty("short_enterdate", job.get("enterdate").getAsString().substring(11));
                    JsonObject ticket = JsonParser.parseString(job.get("insert_app_json").getAsString()).getAsJsonObject();
                    one.add("table_flag_sn", ticket.get("table_flag_sn"));
                    JsonObject table = ticket.has("table_id") ? OfficeApi.find(state.getAsJsonArray("tables"), "table_id", ticket.get("table_id").getAsString()) : null;
                    one.addProperty("table_name", table != null ? table.get("table_name").getAsString() : "");
                    if (job.has("print_date")) {
                        one.addProperty("short_print_date", job.get("print_date").getAsString().substring(11));
                        one.addProperty("diff_miao", "" + (time(job.get("print_date").getAsString()) - time(job.get("enterdate").getAsString())) / 1000);
                    }
                    list.add(one);
                }
            }
            JsonObject reply = OfficeApi.status(list.size() > 0 ? 1 : -1, list.size() > 0 ? "ok" : "No print job yet");
            reply.add("list", list);
            return reply;
        });

        // The wait number the store gave an order.
        server.on("/estores/Home/PosApi2/get_waitnum_by_storeorderid", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject order = OfficeApi.find(state.getAsJsonArray("orders"), "storeorder_id", r.str("storeorder_id"));
            if (order == null || !order.has("wait_num") || order.get("wait_num").getAsInt() == 0) {
                return OfficeApi.status(-1, "No wait number for order " + r.str("storeorder_id"));
            }
            JsonObject reply = OfficeApi.status(1, "ok");
            reply.addProperty("wait_num", order.get("wait_num").getAsString());
            return reply;
        });

        // A printer fault the kitchen POS reports.
        server.on("/estores/Home/PosApi11/tangshi_insert_pos_error", r -> {
            if (server.sessionUser(r) == null) return OfficeApi.expired();
            JsonObject error = r.body.deepCopy();
            error.addProperty("enterdate", OfficeApi.now());
            kitchen.getAsJsonArray("errors").add(error);
            return OfficeApi.status(1, "Error of " + r.str("pos_name") + " recorded");
        });

        // The store page of the back office: the store's share fields, read by the app's script
        // bridge, and a link to each of its files, marked as the app's upload action.
        server.on("/estores/Mstore/Mystore/index", r -> {
            JsonObject store = OfficeApi.find(state.getAsJsonArray("stores"), "stores_id", r.query.get("stores_id"));
            if (store == null) {
                return "<html><body>No such store</body></html>";
            }
            StringBuilder page = new StringBuilder("<html><body><h1>").append(store.get("stores_name").getAsString()).append("</h1>")
                    .append("<input type=hidden id=getDomTitle value=\"").append(store.get("stores_name").getAsString()).append("\">")
                    .append("<input type=hidden id=getDomSubtitle value=\"").append(store.get("geoloc_address").getAsString()).append("\">")
                    .append("<input type=hidden id=getDomUrl value=\"").append(server.baseUrl()).append(ShopServer.PREFIX)
                    .append("/estores/Mstore/Mystore/index?stores_id=").append(store.get("stores_id").getAsString()).append("\">")
                    .append("<input type=hidden id=getDomImg value=\"").append(store.get("stores_logo").getAsString()).append("\">");
            for (JsonElement e : kitchen.getAsJsonArray("files")) {
                String title = e.getAsJsonObject().get("title").getAsString();
                page.append("<p><a href=\"").append(ShopServer.PREFIX).append("/estores/Mstore/Mystore/file?beginappi&action=upload&title=")
                        .append(title).append("&endappi\">").append(title).append("</a></p>");
            }
            return page.append("</body></html>").toString();
        });

        // The store's files: the store page links each one as an upload action, and the link
        // itself downloads it.
        server.on("/estores/Mstore/Mystore/file", r -> {
            JsonObject file = OfficeApi.find(kitchen.getAsJsonArray("files"), "title", r.query.get("title"));
            return file == null ? "" : file.get("content").getAsString();
        });

        // A picture uploaded as multipart form data (part "fileToUpload"): added to the collection
        // collectId names, or to a new collection; its bytes are kept (Base64) under
        // kitchen.collects. The reply names the collection and its pictures.
        server.on("/site/public/rest_api/addCollectElem_binary.php", r -> {
            String user = server.sessionUser(r);
            if (user == null) return ShopServer.reply(false, "Your session has expired, please log in again");
            String[] part = part(r, "fileToUpload");
            if (part == null) return ShopServer.reply(false, "No file uploaded");
            JsonArray collects = kitchen.getAsJsonArray("collects");
            String id = r.query.get("collectId");
            JsonObject collect = id == null ? null : OfficeApi.find(collects, "collect_id", id);
            if (id != null && collect == null) return ShopServer.reply(false, "No collection " + id);
            if (collect == null) {
                collect = new JsonObject();
                collect.addProperty("collect_id", nextId(collects, "collect_id", 900));
                collect.addProperty("creatoruserid", Integer.parseInt(user));
                collect.addProperty("enterdate", OfficeApi.now());
                collect.add("elems", new JsonArray());
            }
            byte[] bytes = part[1].getBytes(StandardCharsets.ISO_8859_1);
            JsonObject elem = new JsonObject();
            elem.addProperty("id", collect.getAsJsonArray("elems").size() + 1);
            elem.add("collect_id", collect.get("collect_id"));
            elem.addProperty("wffilename", part[0]);
            elem.addProperty("wfextension", part[0].substring(part[0].lastIndexOf('.') + 1));
            elem.addProperty("wfsize", bytes.length);
            elem.addProperty("subject", r.query.get("crmk"));
            elem.addProperty("enterdate", OfficeApi.now());
            elem.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            collect.getAsJsonArray("elems").add(elem);
            if (id == null) {
                collects.add(collect);
            }
            JsonObject item = collect.deepCopy();
            for (JsonElement e : item.getAsJsonArray("elems")) {
                e.getAsJsonObject().remove("data");
            }
            JsonObject reply = ShopServer.reply(true, part[0] + " uploaded");
            reply.addProperty("status", 200);
            reply.add("item", item);
            return reply;
        });
    }

    /** The file name and content (ISO-8859-1, byte for byte) of the named part of a multipart body, or null. */
    private static String[] part(ShopServer.Request r, String name) {
        // A multipart body opens with its boundary line ("--" and the boundary).
        if (!r.raw.startsWith("--") || r.raw.indexOf("\r\n") < 0) return null;
        String boundary = r.raw.substring(0, r.raw.indexOf("\r\n"));
        for (String part : r.raw.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"" + name + "\"")) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            return new String[]{file.find() ? file.group(1) : name, part.substring(end + 4, part.length() - 2)};
        }
        return null;
    }

    private JsonArray jobs() {
        return kitchen.getAsJsonArray("printjobs");
    }

    /** The job of the ticket and printer a request names, or null. */
    private JsonObject job(ShopServer.Request r) {
        for (JsonElement e : jobs()) {
            JsonObject job = e.getAsJsonObject();
            if (job.get("kitchen_id").getAsString().equals(r.str("kitchen_id")) && job.get("pos_id").getAsString().equals(r.str("pos_id"))) {
                return job;
            }
        }
        return null;
    }

    private static int nextId(JsonArray array, String field, int first) {
        int id = first;
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(field)) {
                id = Math.max(id, e.getAsJsonObject().get(field).getAsInt() + 1);
            }
        }
        return id;
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (java.text.ParseException e) {
            return new Date().getTime();
        }
    }
}
