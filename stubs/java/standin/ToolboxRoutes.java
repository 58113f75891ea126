package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's login, user profile, invitations, cloud save, share image, WeChat login,
 * turntable login and update APK endpoints.
 */
class ToolboxRoutes {

    /** One user of the stand-in server. */
    static class User {
        int uid;
        String device;
        int balance;
        String nickname;
    }

    /** The users by id; a device logs in as the same user each time. */
    static Map<Integer, User> users(StandInServer server) {
        return server.state("users", HashMap::new);
    }

    /** The user a request names by "uid", or null. */
    static User user(StandInServer server, StandInServer.Request request) {
        String uid = request.param("uid");
        return uid == null ? null : users(server).get((int) Double.parseDouble(uid));
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("status", "ok");
        reply.addProperty("msg", "");
        reply.add("data", StandInServer.GSON.toJsonTree(data));
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("status", "error");
        reply.addProperty("msg", msg);
        return reply;
    }

    static void register(StandInServer server) {
        // A user per device; the reply carries the login config from the settings. The setting
        // "login_code" makes logins answer with that code instead (-200: disabled).
        server.route("/v1/login", request -> {
            JsonObject login = server.settings().getAsJsonObject("login");
            if (login.has("login_code")) {
                return StandInServer.Reply.json(fail(login.get("login_code").getAsInt(), "login refused"));
            }
            String device = String.valueOf(request.param("yldid"));
            Map<Integer, User> users = users(server);
            User user;
            synchronized (users) {
                user = users.values().stream().filter(u -> u.device.equals(device)).findFirst().orElse(null);
                if (user == null) {
                    user = new User();
                    user.uid = 1000 + users.size() + 1;
                    user.device = device;
                    user.balance = login.get("balance").getAsInt();
                    user.nickname = "player" + user.uid;
                    users.put(user.uid, user);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", user.uid);
            data.addProperty("balance", user.balance);
            data.addProperty("interval", login.get("interval").getAsInt());
            data.addProperty("status", login.get("status").getAsInt());
            data.addProperty("nickname", user.nickname);
            data.add("conf", login.get("conf"));
            if (login.has("unclaimed")) {
                data.add("unclaimed", login.get("unclaimed"));
            }
            return StandInServer.Reply.json(ok(data));
        });
    }
}
