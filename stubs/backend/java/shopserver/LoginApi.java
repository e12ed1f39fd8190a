/*
 * Part of the shop-server stand-in (see ShopServer): login, logout and the server modes offered at
 * login, answered from the "users" and "modes" of shop.json.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LoginApi {

    LoginApi(ShopServer server) {
        JsonObject state = server.state;

        server.on("/site/public/rest_api/login.php", request -> {
            String name = request.str("userName");
            String password = request.str("password");
            for (JsonElement e : state.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.get("loginname").getAsString().equals(name)) {
                    if (!user.get("password").getAsString().equals(password)) {
                        return ShopServer.reply(false, "Wrong password for " + name);
                    }
                    JsonObject reply = ShopServer.reply(true, "ok");
                    String session = server.newSession(user.get("id_user").getAsString());
                    reply.addProperty("user_login_sn", "login-" + session);
                    JsonObject other = new JsonObject();
                    other.addProperty("session_id", session);
                    JsonObject shown = user.deepCopy();
                    shown.remove("password");
                    other.add("user", shown);
                    reply.add("other", other);
                    return reply;
                }
            }
            return ShopServer.reply(false, "No such user: " + name);
        });

        server.on("/site/public/rest_api/logout.php", request -> {
            boolean known = server.sessionUser(request) != null;
            server.endSession(request.query.get("session_id"));
            JsonObject reply = ShopServer.reply(known, known ? "ok" : "not logged in");
            reply.addProperty("error", known ? 0 : 1);
            return reply;
        });

        server.on("/site/public/rest_api/getAppMode.php", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("isSuccess", true);
            reply.addProperty("status", "ok");
            JsonArray items = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("modes")) {
                JsonObject mode = e.getAsJsonObject().deepCopy();
                if (!mode.has("domainname")) {
                    mode.addProperty("domainname", server.baseUrl());
                }
                items.add(mode);
            }
            reply.add("items", items);
            return reply;
        });
    }
}
